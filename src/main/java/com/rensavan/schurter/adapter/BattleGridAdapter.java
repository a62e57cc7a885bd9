/*
 * Fills a grid with numbered cells for the battle screens and sends each touch to the hosting
 * battle activity. Cell size is fixed once at construction from the screen size, the value count
 * and the column count; getView reuses those sizes and the stored font scale. On ACTION_DOWN the
 * touch goes to whichever of the three battle activity singletons equals the adapter's activity,
 * using clickAction1 or clickAction2 by mode, and the touched cell then plays a shake animation.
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
import com.rensavan.schurter.activitys.ChildBattleActivity;
import com.rensavan.schurter.activitys.FaceBattleActivity;
import com.rensavan.schurter.activitys.ParentChildBattleActivity;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.BrowserUtils;

public class BattleGridAdapter extends BaseAdapter {

    public static final String TAG = "BattleGridAdapter";
    /**
     * The starting value of 2 is replaced by 10 dp converted to pixels in computeLayout.
     */
    private int margin = 2;
    private int spacing;// gridview的列间距
    private int rowCount = 1;//表格行数
    private int columnCount = 5;//表格列数
    private int cellWidth;
    private int cellHeight;
    private int cellSize;
    private LayoutInflater inflater;
    private Activity activity;
    private int[] values;
    private float fontScale;
    Animation shakeAnimation;
    /**
     * Mode 1 or 2 chooses which click action the host receives, and mode 2 also turns the text
     * black. The two-argument constructor leaves it at 0, so touches only shake the cell.
     */
    private int mode;


    public BattleGridAdapter(Activity activity, int[] values) {
        this.activity = activity;
        this.values = values;
        inflater = LayoutInflater.from(activity);
        shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake_vertical);
        computeLayout();
    }

    /**
     * perRow becomes the divisor for the row count and cell width, so it must be positive. Mode is
     * set after computeLayout, which does not read it.
     */
    public BattleGridAdapter(Activity activity, int[] values, int perRow, int mode) {
        this.activity = activity;
        this.values = values;
        this.columnCount = perRow;
        inflater = LayoutInflater.from(activity);
        shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake_vertical);
        computeLayout();
        this.mode = mode;
    }

    /**
     * Width splits the full screen width less the margin across the columns. Height splits half
     * the screen height less the margin across the rows. For example, on a 1080 x 2160 px screen
     * at 3x density, margin 30, spacing 6, 5 columns and 4 rows: width is 1050 / 5 - 6 = 204 and
     * height is 1050 / 4 - 6 = 256, so cellSize is 204.
     */
    private void computeLayout() {
        margin = AppHelper.dpToPx(activity.getApplicationContext(), 10);
        spacing = AppHelper.dpToPx(activity.getApplicationContext(), 2);
        int dataLength = values.length;
        // Row count is rounded up. 23 values in 5 columns give 4 full rows plus one partial row,
        // so 5 rows. An empty array gives 0 rows, and the height division then throws.
        if (dataLength % columnCount == 0) {
            rowCount = dataLength / columnCount;
        } else {
            rowCount = dataLength / columnCount + 1;
        }
        int width = (BrowserUtils.getScreenWidth(activity) - margin)
                / columnCount - spacing;
        int height = (BrowserUtils.getScreenHeight(activity) / 2 - margin)
                / rowCount - spacing;
        // 计算每个Cell的宽高
        cellWidth = width;
        cellHeight = height;
        // 使得每次按钮为正圆
        cellSize = cellWidth < cellHeight ? cellWidth : cellHeight;

        // The user's font scale is read from the shared preferences file, defaults to 1.0, and
        // multiplies every text size set in getView.
        float fontScale = SPUtils.getInstance("SchurterPrefsFile").getFloat("font_size_scale", 1.0f);
        this.fontScale = fontScale;
    }

    /**
     * Only columnCount and cellWidth change here. rowCount, cellHeight and cellSize keep their
     * constructor values, and the new width uses the whole screen width with no margin or spacing.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        cellWidth = BrowserUtils.getScreenWidth(activity) / this.columnCount;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept, so the text view is looked up again on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.battle_item, null);
        }

        final int value = values[position];
        TextView textView = (TextView) convertView.findViewById(R.id.tv_item_name);

        if (mode == 2) {
            textView.setTextColor(activity.getResources().getColor(R.color.xiangqi_black));
        }

        textView.setText("" + value);
        // A new listener replaces the previous one on each bind, so a recycled view reports its
        // current position. It returns true for every event, consuming the whole gesture.
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The first activity singleton equal to the host handles the touch. If none
                    // matches, or mode is neither 1 nor 2, the cell only shakes.
                    if (activity.equals(FaceBattleActivity.getInstance())) {
                        if (mode == 1) {
                            FaceBattleActivity.getInstance().clickAction1(position);
                        } else if (mode == 2) {
                            FaceBattleActivity.getInstance().clickAction2(position);
                        }
                    } else if (activity.equals(ParentChildBattleActivity.getInstance())) {
                        if (mode == 1) {
                            ParentChildBattleActivity.getInstance().clickAction1(position);
                        } else if (mode == 2) {
                            ParentChildBattleActivity.getInstance().clickAction2(position, (TextView) v);
                        }
                    } else if (activity.equals(ChildBattleActivity.getInstance())) {
                        if (mode == 1) {
                            ChildBattleActivity.getInstance().clickAction1(position, (TextView) v);
                        } else if (mode == 2) {
                            ChildBattleActivity.getInstance().clickAction2(position, (TextView) v);
                        }
                    }
                    v.startAnimation(shakeAnimation);
                }
                return true;
            }
        });
        // The divisor of the smaller cell side shrinks from 3 to 2 as the row count rises. With a
        // 204 px side, scale 1.0 and at most 4 rows, 68 is passed to SizeUtils.px2sp.
        if (rowCount > 7) {
            textView.setTextSize(
                    SizeUtils.px2sp((cellWidth < cellHeight ? cellWidth : cellHeight) / 2.0f * fontScale));
        } else if (rowCount > 5) {
            textView.setTextSize(
                    SizeUtils.px2sp((cellWidth < cellHeight ? cellWidth : cellHeight) / 2.25f * fontScale));
        } else if (rowCount > 4) {
            textView.setTextSize(
                    SizeUtils.px2sp((cellWidth < cellHeight ? cellWidth : cellHeight) / 2.5f * fontScale));
        } else {
            textView.setTextSize(
                    SizeUtils.px2sp((cellWidth < cellHeight ? cellWidth : cellHeight) / 3f * fontScale));
        }

        // Both sides use cellSize, the smaller of width and height, so the cell stays square even
        // when its grid slot is wider or taller.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cellSize, cellSize);
        textView.setLayoutParams(layoutParams);
        return convertView;
    }

}
