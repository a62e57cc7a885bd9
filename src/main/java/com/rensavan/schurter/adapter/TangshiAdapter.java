/*
 * Lists poems with their title, author and content, plus either the stored best time or a lock
 * icon. The first three positions are always shown unlocked. Later positions ask the
 * AppLockManager singleton whether the model's id is unlocked. Unlocked rows read the time from
 * the TangshiController singleton and format it to two decimals.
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
import com.rensavan.schurter.controller.AppLockManager;
import com.rensavan.schurter.controller.TangshiController;
import com.rensavan.schurter.model.TangshiModel;
import com.rensavan.schurter.util.FormatUtils;

import java.util.List;

public class TangshiAdapter extends BaseAdapter{
	
	@SuppressWarnings("unused")
	private static final String TAG = "TangshiAdapter";
	private Context context;
	private List<TangshiModel> models;
	
	public TangshiAdapter(Context context, List<TangshiModel> models) {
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
		// Returns the position itself, boxed, rather than the TangshiModel at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TangshiModel model = models.get(position);
		TangshiViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new TangshiViewHolder();
			// The inflater is fetched from the context on each new row instead of being cached as
			// a field.
			convertView = LayoutInflater.from(context).inflate(R.layout.tangshi_item, null);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.authorView = (TextView) convertView.findViewById(R.id.tvAuthor);
			viewHolder.contentView = (TextView) convertView.findViewById(R.id.tvContent);
			viewHolder.recordView = (TextView) convertView.findViewById(R.id.tvRecord);
			viewHolder.lockView = (ImageView) convertView.findViewById(R.id.ivLock);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TangshiViewHolder) convertView.getTag();
		}
		viewHolder.titleView.setText(model.title);
		// The author is prefixed with a dash separator, so "X" is shown as " —— X".
		viewHolder.authorView.setText(" —— "+model.author);
		viewHolder.contentView.setText(model.content);
		
		// Positions 0 to 2 skip the lock check. From position 3 on, the lock shows unless
		// checkLock returns true for the model's id. INVISIBLE keeps both views' space, so the row
		// layout does not shift.
		if (position >= 3 && !AppLockManager.getInstance().checkLock(context.getApplicationContext(), model.id)) {
			viewHolder.lockView.setVisibility(View.VISIBLE);
			viewHolder.recordView.setVisibility(View.INVISIBLE);
		}else {
			viewHolder.lockView.setVisibility(View.INVISIBLE);
			viewHolder.recordView.setVisibility(View.VISIBLE);
			// The time gets the 0.00 pattern and an " s" suffix, so 12.5 becomes "12.50 s".
			float record = TangshiController.getInstance().getRecord(model.id);
			viewHolder.recordView.setText(FormatUtils.createDecimalFormat("0.00").format(record)+" s");
		}
		return convertView;
	}
	
	class TangshiViewHolder{
		TextView titleView;
		TextView authorView;
		TextView contentView;
		TextView recordView;
		ImageView lockView;
	}
	
}
