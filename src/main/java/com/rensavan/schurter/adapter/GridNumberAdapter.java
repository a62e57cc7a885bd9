/*
 * Builds the cells of a number grid sized from the screen, and sends each touched cell's position
 * to whichever game or training screen owns the adapter. The constructors store the numbers and
 * column count, then call calculateSizes. That method fixes one cell width, height, text size and
 * padding shared by every cell, and getView only applies those values. On a touch, the stored
 * activity is matched against each screen's static getInstance and the position goes to that
 * screen's clickAction; the cell then plays a shake animation shared by all cells.
 */
package com.rensavan.schurter.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.rensavan.schurter.R;
import com.rensavan.schurter.SchurterActivity;
import com.rensavan.schurter.activitys.CalculateTrainActivity;
import com.rensavan.schurter.activitys.ChallengeTrainActivity;
import com.rensavan.schurter.activitys.ClassicGameActivity;
import com.rensavan.schurter.activitys.ClassicTrainActivity;
import com.rensavan.schurter.activitys.CrazySchurterActivity;
import com.rensavan.schurter.activitys.CrazyTrainActivity;
import com.rensavan.schurter.activitys.NewerHelperActivity;
import com.rensavan.schurter.activitys.NewerTrainActivity;
import com.rensavan.schurter.activitys.OneMinuteActivity;
import com.rensavan.schurter.activitys.PkGameRunActivity;
import com.rensavan.schurter.battle.BluetoothBattleActivity;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.BrowserUtils;
import com.rensavan.schurter.util.SettingsManager;
import com.rensavan.schurter.widget.SecTextView;

/**
 * Each cell shows numbers[position], and the position also serves as the item id.
 */
public class GridNumberAdapter extends BaseAdapter {

    private int[] numbers;
    private Activity activity;
    private LayoutInflater inflater;
    private int itemWidth;
    private int itemHeight;
    private int textSize;
    private int spacing;
    /**
     * Text size in sp, derived in calculateSizes from the smaller cell side and fontScale.
     */
    private float itemTextSize;
    private boolean isSquare;
    private float fontScale;
    /**
     * Pixels taken off every cell's height; the 2 is replaced in calculateSizes by
     * AppHelper.dpToPx(activity, 2.0f).
     */
    private int padding = 2;

    /**
     * Needs numbers and columnCount set first, since both feed the row count; a columnCount of
     * zero makes the integer division throw ArithmeticException. The shake animation is loaded
     * once here and reused by every cell.
     */
    private void calculateSizes() {
        shakeAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.shake_vertical);
        this.isSquare = AppHelper.getInstance(this.activity).getBoolean2("isSquare", true);
        this.isTablet = DeviceUtils.isTablet();
        this.padding = AppHelper.dpToPx(this.activity, 2.0f);
        fontScale = SPUtils.getInstance("SchurterPrefsFile").getFloat("font_size_scale", 1.0f);
        // The row count is the ceiling of numbers over columns: 25 numbers in 5 columns give 5
        // rows, 23 give 4 + 1 = 5 rows, and an empty array gives 0.
        int rowCount = this.rowCount;
        if (numbers.length % columnCount == 0) {
            rowCount = numbers.length / columnCount;
        } else {
            rowCount = numbers.length / columnCount + 1;
        }
        this.rowCount = rowCount;
        // Integer division drops the remainder, so a 1080-pixel width with 5 columns gives 216 per
        // cell.
        this.itemWidth = BrowserUtils.getScreenWidth(this.activity) / columnCount;
        // one extra row of height is reserved, two when isTablet is set
        int heightRateInt = rowCount;
        if (this.isTablet) {
            heightRateInt += 2;
        } else {
            heightRateInt += 1;
        }
        // On a 2160-pixel phone screen with 5 rows this is 2160 / 6 = 360.
        this.itemHeight = BrowserUtils.getScreenHeight(this.activity) / heightRateInt;
        // When the square setting is on (its default is true), a cell taller than it is wide is
        // cut to its width, so the 360 above becomes 216; a wider cell is left as is.
        if (isSquare && itemHeight > itemWidth) {
            this.itemHeight = this.itemWidth;
        }
        // The divisor shrinks as rows grow: more than 7 rows use 2, 6 or 7 rows use 2.25, exactly
        // 5 rows use 2.5, and 4 or fewer use 3, each times fontScale. With the 216 cell and 5 rows
        // this is 86.4 before SizeUtils.px2sp.
        if (rowCount > 7) {
            itemTextSize = SizeUtils.px2sp((itemWidth < itemHeight ? itemWidth : itemHeight) / 2.0f * fontScale);
        } else if (rowCount > 5) {
            itemTextSize = SizeUtils.px2sp((itemWidth < itemHeight ? itemWidth : itemHeight) / 2.25f * fontScale);
        } else if (rowCount > 4) {
            itemTextSize = SizeUtils.px2sp((itemWidth < itemHeight ? itemWidth : itemHeight) / 2.5f * fontScale);
        } else {
            itemTextSize = SizeUtils.px2sp((itemWidth < itemHeight ? itemWidth : itemHeight) / 3.0f * fontScale);
        }
    }

    /**
     * Defaults to five columns; columnCount must be set before calculateSizes runs.
     */
    public GridNumberAdapter(Activity activity, int[] numbers) {
        this.columnCount = 5;
        this.activity = activity;
        this.numbers = numbers;
        inflater = LayoutInflater.from(activity);
        calculateSizes();
    }

    /**
     * column must be non-zero, because calculateSizes divides by it.
     */
    public GridNumberAdapter(Activity activity, int[] numbers, int column) {
        this.activity = activity;
        this.numbers = numbers;
        this.columnCount = column;
        inflater = LayoutInflater.from(activity);
        calculateSizes();
    }

    @Override
    public int getCount() {
        return numbers.length;
    }

    @Override
    public Object getItem(int arg0) {
        return numbers[arg0];
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    Animation shakeAnimation;
    private boolean isTablet;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row view handed back by the grid is reused, so every per-cell value below is set again
        // on each call. Inflating with a null parent applies no layout params from the XML, so
        // they are supplied explicitly further down.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item, null);
        }

        int number = this.numbers[position];

        SecTextView nameText = convertView.findViewById(R.id.tv_item_name);
        // Reports every accessibility action as handled without performing it, so such actions
        // never reach the view's own handling.
        nameText.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                return true;
            }
        });
        nameText.setText(number + "");
        nameText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on the first finger down rather than on release, so a cell responds as soon
                // as it is touched.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The stored activity is compared with each screen's current instance in turn,
                    // and only the first match receives the position; three of them also get the
                    // touched view. If none match, nothing is called but the cell still shakes.
                    if (activity.equals(SchurterActivity.getInstance())) {
                        SchurterActivity.getInstance().clickAction(position);
                    } else if (activity.equals(CrazySchurterActivity.getInstance())) {
                        CrazySchurterActivity.getInstance().clickAction(position);
                    } else if (activity.equals(ClassicGameActivity.getInstance())) {
                        ClassicGameActivity.getInstance().clickAction(position);
                    } else if (activity.equals(ClassicTrainActivity.getInstance())) {
                        ClassicTrainActivity.getInstance().clickAction(position);
                    } else if (activity.equals(PkGameRunActivity.getInstance())) {
                        PkGameRunActivity.getInstance().clickAction(position);
                    } else if (activity.equals(CrazyTrainActivity.getInstance())) {
                        CrazyTrainActivity.getInstance().clickAction(position);
                    } else if (activity.equals(ChallengeTrainActivity.getInstance())) {
                        ChallengeTrainActivity.getInstance().clickAction(position);
                    } else if (activity.equals(NewerTrainActivity.getInstance())) {
                        NewerTrainActivity.getInstance().clickAction(position, (SecTextView) v);
                    } else if (activity.equals(OneMinuteActivity.getInstance())) {
                        OneMinuteActivity.getInstance().clickAction(position);
                    } else if (activity.equals(CalculateTrainActivity.getInstance())) {
                        CalculateTrainActivity.getInstance().clickAction(position, (SecTextView) v);
                    } else if (activity.equals(BluetoothBattleActivity.getInstance())) {
                        BluetoothBattleActivity.getInstance().clickAction(position);
                    } else if (activity.equals(NewerHelperActivity.getInstance())) {
                        NewerHelperActivity.getInstance().clickAction(position, (SecTextView) v);
                    }

                    v.startAnimation(shakeAnimation);
                }
                // Returning true for every event consumes the whole gesture, so no click or
                // long-click listener on the cell fires.
                return true;
            }
        });

        nameText.setTextSize(itemTextSize);
        // Subtracting padding from the height leaves a small gap under each cell.
        nameText.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight - padding));
        // Logged on every bind, so once for each cell drawn.
        AppUtils.logEvent("gridview:itemWidth:" + itemWidth + ";itemHeight:" + itemHeight + ";screenWidth:" + BrowserUtils.getScreenWidth(activity));

        return convertView;
    }

    private int columnCount;

    /**
     * Recomputes only the width; row count, height and text size keep the values calculateSizes
     * derived from the old column count.
     */
    public void setColumnCount(int count) {
        this.columnCount = count;
        this.itemWidth = BrowserUtils.getScreenWidth(activity) / columnCount;
    }

    /**
     * Placeholder until calculateSizes stores the real count.
     */
    private int rowCount = 1;
}
