/*
 * Lists training records, each showing a date, a best time with a seconds suffix, and a coloured
 * dot. The dot colour comes from a fixed array indexed by the row position modulo its length, so
 * the colours repeat in the same order every seven rows. Rows are recycled through a holder stored
 * in the view's tag.
 */
package com.rensavan.schurter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.model.TrainDataModel;

import java.util.List;

public class TrainRecordAdapter extends BaseAdapter{
	
	private Context context;
	private List<TrainDataModel> models;
	
	/**
	 * The array order sets the colour cycle: position 0 takes the first entry, and position 7
	 * starts again from it.
	 */
	private int[] dotColors = {
            R.drawable.icon_dot_blue,
            R.drawable.icon_dot_green,
            R.drawable.icon_dot_light_blue,
            R.drawable.icon_dot_orange,
            R.drawable.icon_dot_purplue,
            R.drawable.icon_dot_red,
            R.drawable.icon_dot_yellow
    };

	public TrainRecordAdapter(Context context, List<TrainDataModel> models) {
		super();
		this.context = context;
		this.models = models;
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
		TrainRecordViewHolder holder = null;
		if (convertView == null) {
			holder = new TrainRecordViewHolder();
			// A row is inflated only when no recycled view is given; otherwise the tagged holder
			// is reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.record_item, null);
			holder.scoreView = (TextView) convertView.findViewById(R.id.tvScore);
			holder.dateView = (TextView) convertView.findViewById(R.id.tvDate);
			holder.dotView = (ImageView) convertView.findViewById(R.id.ivDot);
            convertView.setTag(holder);
		} else {
			holder = (TrainRecordViewHolder) convertView.getTag();
		}
		holder.dateView.setText(model.date);
		// The time is joined as plain string conversion with no number pattern, so 3.5 shows as
		// "3.5 秒".
		holder.scoreView.setText(model.bestTime + " 秒");
		// The modulo repeats every seven rows across indices 0 to 6, e.g. row 8 uses index 1.
		int dotColorIndex = position % dotColors.length;
        holder.dotView.setImageResource(dotColors[dotColorIndex]);
		return convertView;
	}
	
	class TrainRecordViewHolder{
		TextView scoreView;
		TextView dateView;
		ImageView dotView;
	}
	
}
