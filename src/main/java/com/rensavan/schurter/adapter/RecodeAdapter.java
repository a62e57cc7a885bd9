/*
 * Feeds a RecyclerView with records and an optional header view placed at position 0. Once a
 * header is set, the item count grows by one, position 0 reports the header type, and record rows
 * subtract one to find their list index. onCreateViewHolder wraps the stored header view for the
 * header type and inflates a record row otherwise, while onBindViewHolder leaves the header
 * untouched. Row clicks pass the raw adapter position, header included, to an optional listener.
 */
package com.rensavan.schurter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.model.RecodeModel;

import java.util.ArrayList;

import listener.OnItemClickListener;

public class RecodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View-type codes returned by getItemViewType and checked again in onCreateViewHolder and
	 * onBindViewHolder.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;
	
	private Activity activity;
	private ArrayList<RecodeModel> records;
	private OnItemClickListener itemClickListener;
	
	/**
	 * Null means no header. It also switches getItemCount, getItemViewType and the index offset
	 * used in binding.
	 */
	private View headerView;
	
	public RecodeAdapter(Activity activity, ArrayList<RecodeModel> records) {
		super();
		this.activity = activity;
		this.records = records;
		this.headerView = headerView;
	}
	
	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public int getItemCount() {
		// For example, 5 records with a header give 6 items, and without one they give 5.
		return headerView == null ? records.size() : records.size()+1;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is reported as the header type when a header is set.
		if (headerView != null && position == 0) {
			return TYPE_HEADER;
		}
		return TYPE_ITEM;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// The header view comes from outside with nothing to fill, so binding stops here.
		if (getItemViewType(position) == TYPE_HEADER) {
			return;
		}
		
		if (holder instanceof RecordViewHolder) {
			final RecordViewHolder recordHolder = (RecordViewHolder) holder;
			// Subtracts one to skip the header when set, e.g. adapter position 1 maps to records index 0.
			int poi = recordHolder.getAdapterPosition() - (headerView == null ? 0 : 1);
			RecodeModel model = records.get(poi);
			recordHolder.nameView.setText(model.getName());
			recordHolder.scoreView.setText(String.valueOf(model.getScore()));
			int rank = model.getRank();
			// A rank of 100000 or more shows the fixed "10万+" label, and any lower rank shows its
			// exact number.
			recordHolder.rankView.setText(rank >= 100000 ? "10万+" : String.valueOf(model.getRank()));
			
			// A new listener is set on each bind. It reads getAdapterPosition at click time, so
			// the value includes the header offset (the first record reports 1 when a header is
			// set).
			recordHolder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is optional, so a click with none set does nothing.
					if (itemClickListener != null) {
						itemClickListener.onItemClick(v, recordHolder.getAdapterPosition());
					}
				}
			});
		}
	
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			// The same header view instance is wrapped every time this type is requested.
			return new HeaderViewHolder(headerView);
		}else {
			// Passing the parent with attachToRoot false applies the parent's layout params and
			// leaves attaching to RecyclerView.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_list_item, parent, false);
            RecordViewHolder holder = new RecordViewHolder(view);
			return holder;
		}
	}
	
	// 开始组件
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    // 记录列表
    class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView scoreView;
        TextView rankView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            scoreView = (TextView) itemView.findViewById(R.id.tvScore);
            rankView = (TextView) itemView.findViewById(R.id.tvRank);
        }
    }
	
}
