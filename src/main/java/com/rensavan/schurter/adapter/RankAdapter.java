/*
 * Binds each ranking entry from a shared list into a recycled list row, caching the row's subviews
 * in a holder kept as the view's tag. For every row, getView sets the rank text, a display name,
 * the score text, an avatar loaded through Glide, a medal image for the top three ranks, and a
 * level badge looked up by drawable name. The hideScores flag decides whether scores are formatted
 * or masked. Every visibility is set on every bind, so a recycled row never keeps the previous
 * row's medal or badge.
 */
package com.rensavan.schurter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rensavan.schurter.R;
import com.rensavan.schurter.model.RankModel;
import com.rensavan.schurter.util.FormatUtils;
import com.rensavan.schurter.widget.CircleImageView;

import java.util.List;

public class RankAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Only the reference is stored, so getCount, getItem and getView always read the caller's
	 * current list contents.
	 */
	private List<RankModel> rankModels;
	private LayoutInflater inflater;
	
	/**
	 * When true, getView writes asterisks in place of every score instead of formatting it; it
	 * starts false.
	 */
	private boolean hideScores = false;
	
	public RankAdapter(Context context, List<RankModel> rankModels) {
		super();
		this.context = context;
		this.rankModels = rankModels;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return rankModels.size();
	}

	@Override
	public Object getItem(int position) {
		return rankModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position must be between 0 and size-1, or List.get throws.
		RankModel rankModel = rankModels.get(position);
		RankViewHolder viewHolder = null;
		if (convertView == null) {
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// saved in the tag is reused.
			convertView = inflater.inflate(R.layout.rank_row_view, null);
			viewHolder = new RankViewHolder();
			
			viewHolder.headView = (CircleImageView) convertView.findViewById(R.id.ivHead);
			viewHolder.rankView = (TextView) convertView.findViewById(R.id.tvRank);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.scoreView = (TextView) convertView.findViewById(R.id.tvScore);
			viewHolder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_rank_row);
			viewHolder.markView = (ImageView) convertView.findViewById(R.id.ivMark);
			viewHolder.levelView = (ImageView) convertView.findViewById(R.id.ivLevel);
			
			// Storing the holder as the tag lets later binds skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RankViewHolder) convertView.getTag();
		}
		
		viewHolder.rankView.setText(String.valueOf(rankModel.getRank()));
		// TextUtils.isEmpty is true for both null and "", so either falls back to the fixed name
		// text.
		if (TextUtils.isEmpty(rankModel.getName())) {
			viewHolder.nameView.setText("训练玩家");
		} else {
			viewHolder.nameView.setText(rankModel.getName());
		}
		
		// 隐藏用户的成绩
		if(hideScores) {
			// With masking off, a score with no fraction is shown as an integer (87.0 -> "87"),
			// and any other score uses the 0.00 pattern (87.5 -> "87.50").
			viewHolder.scoreView.setText("***");
		}else {
			// 小数点位数
			if (rankModel.getScore() % 1 == 0) {
				// 去掉小数
				viewHolder.scoreView.setText(String.valueOf((int)rankModel.getScore()));
			}else {
				// 小数点进行格式化
				viewHolder.scoreView.setText(FormatUtils.createDecimalFormat("0.00").format(rankModel.getScore()));
			}
			// This runs after formatting, so a score of exactly 10000.0 replaces the text already
			// set with a dash placeholder.
			if (rankModel.getScore() == 10000.0) {
				viewHolder.scoreView.setText("— —");
			}
		}
		
		// 设置头像
		Glide.with(context.getApplicationContext())
				.load(rankModel.getIconUrl())
				.placeholder(R.drawable.icon1_128_gray)
				.into(viewHolder.headView);
		
		// 名次标志
		if (rankModel.getRank() == 1) {
			// Ranks 1 to 3 hide the number and show a medal image. Each branch sets both views
			// because a recycled row may still carry another rank's state.
			viewHolder.rankView.setVisibility(View.GONE);
			viewHolder.markView.setImageResource(R.drawable.gold);
			viewHolder.markView.setVisibility(View.VISIBLE);
		}else if(rankModel.getRank() == 2) {
			viewHolder.rankView.setVisibility(View.GONE);
			viewHolder.markView.setImageResource(R.drawable.silver);
			viewHolder.markView.setVisibility(View.VISIBLE);
		}else if(rankModel.getRank() == 3){
			viewHolder.rankView.setVisibility(View.GONE);
			viewHolder.markView.setImageResource(R.drawable.bronze);
			viewHolder.markView.setVisibility(View.VISIBLE);
		}else {
			// Undoes any medal state left on a recycled row, so ranks of 4 and above show their
			// number.
			viewHolder.rankView.setVisibility(View.VISIBLE);
			viewHolder.markView.setVisibility(View.GONE);
		}
		// 用户等级
		if (rankModel.getUserLevel() == 0) {
			// A level of 0 hides the badge entirely.
			viewHolder.levelView.setVisibility(View.GONE);
		}else {
			// Builds the drawable name from the level (level 3 -> "lv3"). getIdentifier returns 0
			// when no drawable has that name.
			int resId = context.getResources().getIdentifier("lv"+rankModel.getUserLevel(), "drawable", context.getPackageName());
			viewHolder.levelView.setImageResource(resId);
			viewHolder.levelView.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Holds the row's subviews after the first lookup; getView reads rankView, nameView,
	 * scoreView, markView, levelView and headView.
	 */
	class RankViewHolder{
		RelativeLayout rowLayout;
		CircleImageView headView;
		TextView rankView;
		TextView nameView;
		TextView scoreView;
		ImageView markView;
		ImageView levelView;
	}
	
}
