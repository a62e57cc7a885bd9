/*
 * Binds a list of AnalysisDataModel records to rows inflated from analysis_row_view, one row per
 * list entry in list order. Each row shows the mode name and four numeric fields and gets a
 * striped background by position.
 */
package com.rensavan.schurter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.model.AnalysisDataModel;

import java.util.List;

public class AnalysisRowAdapter extends BaseAdapter {

    private List<AnalysisDataModel> data;
    private LayoutInflater inflater;
    private Context context;


    public AnalysisRowAdapter(Context context, List<AnalysisDataModel> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnalysisDataModel item = data.get(position);
        AnalysisViewHolder holder;
        // A new row is inflated once and its five text views are cached in a holder stored as the
        // view's tag. Recycled rows take the holder back from the tag, so findViewById runs only
        // on first inflation.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.analysis_row_view, null);
            holder = new AnalysisViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.avgTimeView = (TextView) convertView.findViewById(R.id.tvAvgTime);
            holder.trainTimesView = (TextView) convertView.findViewById(R.id.tvTrainTimes);
            holder.cardTimesView = (TextView) convertView.findViewById(R.id.tvCardTimes);
            holder.bestView = (TextView) convertView.findViewById(R.id.tvRecord);
            convertView.setTag(holder);
        } else {
            holder = (AnalysisViewHolder) convertView.getTag();
        }
        // The background is set on every bind, not only at inflation, because a recycled view
        // keeps the stripe of the position it last showed. Even positions are white and odd
        // positions light blue.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.all_white_rec_selector);
        } else {
            convertView.setBackgroundResource(R.drawable.all_light_blue_rec_selector);
        }
        holder.nameView.setText(item.modeName);
        // The numeric fields are turned into strings first, since TextView.setText with a bare int
        // would treat it as a string resource id.
        holder.avgTimeView.setText(String.valueOf(item.avgTime));
        holder.cardTimesView.setText(String.valueOf(item.cardTimes));
        holder.bestView.setText(String.valueOf(item.bestTime));
        holder.trainTimesView.setText(String.valueOf(item.times));
        return convertView;
    }

    class AnalysisViewHolder {
        RelativeLayout rootView;
        TextView nameView;
        TextView avgTimeView;
        TextView cardTimesView;
        TextView bestView;
        TextView trainTimesView;
    }
}
