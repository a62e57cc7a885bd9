/*
 * Renders settings rows for a ListView, each with a title, an optional icon, a "new" marker and an
 * optional colour swatch. Rows are recycled through a holder stored in the view's tag. Every
 * optional view is set or cleared on each bind, so a reused row never shows the previous item's
 * icon, marker or colour.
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

public class SettingListAdapter2 extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is read directly by getCount, getItem and getView.
	 */
	private List<SettingListItem> items;
	
	private LayoutInflater inflater;
	
	public SettingListAdapter2(Context context, List<SettingListItem> items) {
		super();
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingListItem item = new SettingListItem();
		item = items.get(position);

		SettingViewHolder viewHolder = null;
		if (convertView == null) {
			// A row is inflated only when there is no recycled view to reuse; otherwise the tagged
			// holder is taken back.
			convertView = inflater.inflate(R.layout.setting_list_row_view, null);
			viewHolder = new SettingViewHolder();
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.slrv_tv_title);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.slrv_iv_icon);
			viewHolder.newView = (ImageView) convertView.findViewById(R.id.slrv_iv_new);
			viewHolder.colorView = (ImageView) convertView.findViewById(R.id.slrv_iv_color);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SettingViewHolder) convertView.getTag();
		}
		viewHolder.titleView.setText(item.getTitle());
		// Only positive ids are treated as icon resources. Otherwise the drawable is cleared so a
		// recycled row does not keep an old icon.
		if (item.getIconId() > 0) {
			viewHolder.iconView.setImageResource(item.getIconId());
		} else {
			viewHolder.iconView.setImageDrawable(null);
		}
		// The marker is GONE rather than INVISIBLE, so it takes no space when the item is not new.
		if (item.isNew()) {
			viewHolder.newView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.newView.setVisibility(View.GONE);
		}
		
		// Reads the item's isColorType and colorId fields directly. colorId is applied as the
		// swatch's background resource.
		if (item.isColorType) {
			viewHolder.colorView.setVisibility(View.VISIBLE);
			viewHolder.colorView.setBackgroundResource(item.colorId);
			
		}else {
			viewHolder.colorView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class SettingViewHolder {
		TextView titleView;
		ImageView iconView;
		ImageView newView;
		ImageView colorView;
	}

}
