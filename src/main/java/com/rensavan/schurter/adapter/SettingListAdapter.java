/*
 * Shows settings entries as rows with a title and an optional icon, inflated from list_row_view.
 * Rows cache their two views in a holder tag and reset both on every bind.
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
import com.rensavan.schurter.model.SettingListItem;

import java.util.List;

public class SettingListAdapter extends BaseAdapter {

    private List<SettingListItem> items;
    private LayoutInflater inflater;
    private Context context;

    class SettingViewHolder {
        TextView title;
        ImageView icon;
    }

    public SettingListAdapter(Context context, List<SettingListItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);

    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        SettingListItem item = new SettingListItem();
        item = items.get(index);
        SettingViewHolder holder;
        // Views are looked up only when a row is first inflated. Recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_view, null);
            holder = new SettingViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.lrv_tv_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.lrv_iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (SettingViewHolder) convertView.getTag();
        }
        holder.title.setText(item.getTitle());
        // An icon id of 0 or below means no icon. The image is then cleared so that a recycled row
        // does not keep the previous entry's icon.
        if (item.getIconId() > 0) {
            holder.icon.setImageResource(item.getIconId());
        } else {
            holder.icon.setImageDrawable(null);
        }
        return convertView;
    }

}
