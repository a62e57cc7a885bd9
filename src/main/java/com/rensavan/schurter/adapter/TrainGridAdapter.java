/*
 * Lays out string labels as a grid of touchable cells for the training screens and sends each
 * touch to the hosting training activity. Every size is fixed in initialize, which all three
 * constructors call, from the screen size, the item count, the items per row, the longest label
 * and the saved font scale. getView applies those precomputed sizes, and on ACTION_DOWN it calls
 * clickAction on whichever training activity singleton equals the host, then shakes the touched
 * cell.
 */
package com.rensavan.schurter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.rensavan.schurter.R;
import com.rensavan.schurter.activitys.CharTrainActivity;
import com.rensavan.schurter.activitys.TangshiTrainActivity;
import com.rensavan.schurter.find.CustomTrainActivity;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.BrowserUtils;

public class TrainGridAdapter extends BaseAdapter {

	/**
	 * Despite its name, this holds the number of rows, the item count divided by perRow and
	 * rounded up.
	 */
	private int columnCount = 1;//表格行数
	private int perRow = 5;//每行数量
	private int itemWidth;
	private int itemHeight;
	private int spacing = 2;// gridview的列间距
	private LayoutInflater inflater;
	private Activity activity;
	private String[] items;
	private boolean isSquare;
    private float textSize;
	Animation shakeAnimation;
	private int maxLength = 1;//label最长字数
	private float fontScale;

	/**
	 * When the caller gives no shape, the "isSquare" preference decides it, defaulting to true.
	 * Per row defaults to 5 here.
	 */
	public TrainGridAdapter(Activity activity, String[] items) {
		initialize(activity,items,5,AppHelper.getInstance(activity).getBoolean2("isSquare",true));
	}

	public TrainGridAdapter(Activity activity, String[] items, int perRow) {
        initialize(activity,items,perRow,AppHelper.getInstance(activity).getBoolean2("isSquare",true));
	}
	public TrainGridAdapter(Activity activity, String[] items, int perRow, boolean isSquare) {
		initialize(activity,items,perRow,isSquare);
	}

	/**
	 * Returns the longest label length, but never less than 1, so an empty array or all-empty
	 * labels give 1.
	 */
	private int maxItemLength() {
		String[] arr = items;
		int maxLength = 1;
		for (String item : arr ) {
			if (item.length() > maxLength) {
				maxLength = item.length();
			}
		}
		return maxLength;
	}

	private void initialize(Activity activity, String[] items, int perRow, boolean isSquare) {
		this.activity = activity;
		this.items = items;
		// A perRow of zero or less is ignored and the default of 5 is kept, which also keeps the
		// divisions below from dividing by zero.
		if (perRow > 0) {
			this.perRow = perRow;
		}
		inflater = LayoutInflater.from(this.activity);
		shakeAnimation = AnimationUtils.loadAnimation(this.activity,
				R.anim.shake_vertical);
		spacing = AppHelper.dpToPx(activity, 2);
		this.isSquare = isSquare;

		int dataLength = items.length;
		if (dataLength % this.perRow == 0) {columnCount = dataLength / this.perRow ;}
		else {columnCount = dataLength / this.perRow + 1;}

		float fontScale = SPUtils.getInstance("SchurterPrefsFile").getFloat("font_size_scale", 1.0f);
		this.fontScale = fontScale;

		maxLength = maxItemLength();
		// Height divides the screen by rows plus one, leaving one row's share free. For example,
		// on a 1080 x 2160 px screen with 12 items and 5 per row: there are 3 rows, width is 216
		// and height is 2160 / 4 = 540, which square mode caps to 216.
		itemWidth = BrowserUtils.getScreenWidth(activity) / this.perRow;
        itemHeight = BrowserUtils.getScreenHeight(activity) / (columnCount + 1) ;
        if (isSquare) {
            if (itemHeight > itemWidth) {
                itemHeight = itemWidth;
            }
        }

		// The divisor is 2 above 7 rows, 2.25 for 6 to 7 rows, 2.5 for 5 rows, and otherwise 3.
		// With 4 or fewer rows and a label longer than 2 characters, it becomes length + 1
		// instead. A 216 px side with a 4-character label gives 216 / 5 = 43.2 px before px2sp.
		if (columnCount > 7) {
            textSize = SizeUtils.px2sp((itemWidth < itemHeight ? itemWidth : itemHeight) / 2.0f * fontScale);
		} else if (columnCount > 5) {
			textSize = SizeUtils.px2sp((itemWidth < itemHeight ? itemWidth : itemHeight) / 2.25f * fontScale);
		} else if (columnCount > 4) {
			textSize = SizeUtils.px2sp((itemWidth < itemHeight ? itemWidth : itemHeight) / 2.5f * fontScale);
		} else {
			// 多于2个字，textSize小于3字大小
			if (maxLength > 2) {
				textSize = SizeUtils.px2sp((itemWidth < itemHeight ? itemWidth : itemHeight) / (float) (maxLength + 1) * fontScale);
			} else {
                textSize = SizeUtils.px2sp((itemWidth < itemHeight ? itemWidth : itemHeight) / 3f * fontScale);
            }
		}
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tv_item_name);

        // Only the TangshiTrainActivity host gets black text. Other hosts keep the layout's own
        // color.
        if (this.activity.equals(TangshiTrainActivity.getInstance())) {
            textView.setTextColor(activity.getResources().getColor(R.color.xiangqi_black));
        }

		textView.setText(String.valueOf(items[position]));
		// The listener returns true for every event, consuming the gesture. If no activity
		// singleton equals the host, the cell only shakes.
		textView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (activity.equals(CharTrainActivity.getInstance())) {
						CharTrainActivity.getInstance().clickAction(position, (TextView) v);
					} else if (activity.equals(CustomTrainActivity.getInstance())) {
						CustomTrainActivity.getInstance().clickAction(position, (TextView) v);
					} else if (activity.equals(TangshiTrainActivity.getInstance())) {
						TangshiTrainActivity.getInstance().clickAction(position, (TextView) v);
					}
					v.startAnimation(shakeAnimation);
				}
				return true;
			}
		});
		textView.setTextSize(textSize);

        // The width fills the full column share, while the height is reduced by the 2 dp spacing
        // so that rows stay apart.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight - spacing);
		textView.setLayoutParams(layoutParams);
		return convertView;
	}

}
