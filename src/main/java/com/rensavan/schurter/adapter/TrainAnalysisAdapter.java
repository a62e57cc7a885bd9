/*
 * Displays per-day training statistics for a list: the date, an attempt count, and average and
 * best times. Rows are recycled through a tagged holder. Each bind sets the count's icon and the
 * row background, so recycled rows never keep stale styling.
 */
package com.rensavan.schurter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.model.TrainDataModel;
import com.rensavan.schurter.util.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

public class TrainAnalysisAdapter extends BaseAdapter{
	
	private Context context;
	private List<TrainDataModel> models;
	
	private LayoutInflater inflater;
	/**
	 * One 0.00 formatter is created in the constructor and reused for both time columns on every
	 * bind.
	 */
	private DecimalFormat format;

	public TrainAnalysisAdapter(Context context, List<TrainDataModel> models) {
		super();
		this.context = context;
		this.models = models;
		inflater = LayoutInflater.from(context);
		format = new DecimalFormat("0.00");
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrainDataModel model = models.get(position);
		AnalysisViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.train_analysis_item, null);
			viewHolder = new AnalysisViewHolder();
			viewHolder.dateView = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.timesView = (TextView) convertView.findViewById(R.id.tvTimes);
			viewHolder.avgTimeView = (TextView) convertView.findViewById(R.id.tvAvgTime);
			viewHolder.bestTimeView = (TextView) convertView.findViewById(R.id.tvBestTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AnalysisViewHolder) convertView.getTag();
		}
		viewHolder.dateView.setText(model.date);
		viewHolder.timesView.setText(String.valueOf(model.times));
		// Counts of 32 or more get the icon drawn to the left of the number (40 shows it, 31 does
		// not). The else branch clears it on recycled rows.
		if (model.times >= 32) {
			StringUtils.setCompoundDrawablesWithBounds(viewHolder.timesView, context.getResources().getDrawable(R.drawable.analysis_normal), null, null, null);
		} else {
			StringUtils.setCompoundDrawablesWithBounds(viewHolder.timesView, null, null, null, null);
		}
		// Both times use the shared 0.00 pattern, so 3.5 becomes "3.50".
		viewHolder.avgTimeView.setText(format.format(model.avgTime));
		viewHolder.bestTimeView.setText(format.format(model.bestTime));
		// Backgrounds alternate by position: even rows are white and odd rows light blue. They are
		// set on every bind because views are reused at other positions.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.color.white);
		}else {
			convertView.setBackgroundResource(R.color.bg_light_blue);
		}
		return convertView;
	}

	class AnalysisViewHolder{
		TextView dateView;
		TextView timesView;
		TextView avgTimeView;
		TextView bestTimeView;
	}
	
}
