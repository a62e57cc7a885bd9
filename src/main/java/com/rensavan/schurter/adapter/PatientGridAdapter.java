/*
 * Lays out a grid of numbers sized from the screen for the two patient training screens. Each
 * touched cell's position goes to whichever of those screens owns this adapter. The constructor
 * fixes the cell width and height, plus a text size for three-digit numbers. getView clamps the
 * cell to a square when the setting is on, picks the text size for each number and sets the cell
 * size.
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
import com.rensavan.schurter.R;
import com.rensavan.schurter.activitys.PatientTrainActivity;
import com.rensavan.schurter.activitys.PatientTrainTimerActivity;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.BrowserUtils;
import com.rensavan.schurter.widget.SecTextView;
import com.garmetra.basebusiness.util.DeviceInfo;

public class PatientGridAdapter extends BaseAdapter {

    private int[] numbers;
    private Activity activity;
    private LayoutInflater inflater;
    private int itemWidth;
    private int itemHeight;
    /**
     * Text size in sp for numbers above 99; the 30 is replaced in the constructor.
     */
    private int textSize = 30;
    private boolean isSquare;
    private float fontScale;
    private int padding = 2;

    public PatientGridAdapter(Activity activity, int[] numbers, int column) {
        this.activity = activity;
        this.numbers = numbers;
        this.columnCount = column;
        inflater = LayoutInflater.from(activity);
        shakeAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.shake_vertical);
        this.isSquare = AppHelper.getInstance(this.activity).getBoolean2("isSquare", true);
        this.padding = AppHelper.dpToPx(this.activity, 2.0f);
        int rowCount = this.rowCount;
        // Rows are the ceiling of numbers over columns, so 23 numbers in 5 columns give 5 rows;
        // column must be non-zero or the division throws.
        if (numbers.length % columnCount == 0) {
            rowCount = numbers.length / columnCount;
        } else {
            rowCount = numbers.length / columnCount + 1;
        }
        this.rowCount = rowCount;
        this.itemWidth = BrowserUtils.getScreenWidth(this.activity) / columnCount;
        // One extra row of height is kept free: 2160 pixels over 5 + 1 rows gives 360.
        this.itemHeight = BrowserUtils.getScreenHeight(this.activity) / (rowCount + 1);
        // Integer arithmetic on a width of 108 gives (108 - 4) / 3 = 34 px before conversion;
        // unlike the other text size, fontScale is not applied.
        textSize = DeviceInfo.px2sp(activity.getApplicationContext(), (itemWidth - 4) / 3);
        fontScale = SPUtils.getInstance("SchurterPrefsFile").getFloat("font_size_scale", 1.0f);
        AppUtils.logEvent("patient:textsize:" + textSize);
    }

    /**
     * Only the width follows the new count; row count, height and text size stay as built.
     */
    public void setColumnCount(int count) {
        this.columnCount = count;
        this.itemWidth = BrowserUtils.getScreenWidth(activity) / columnCount;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item, null);
        }

        int number = this.numbers[position];
        SecTextView nameText = convertView.findViewById(R.id.tv_item_name);
        // Every accessibility action is reported as handled without being performed.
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
                // On the first finger down, the position goes to the first of the two training
                // screens whose current instance is this adapter's activity, then the cell shakes.
                // Returning true consumes the gesture, so no click listener fires.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (activity.equals(PatientTrainActivity.getInstance())) {
                        PatientTrainActivity.getInstance().clickAction(position);
                    } else if (activity.equals(PatientTrainTimerActivity.getInstance())) {
                        PatientTrainTimerActivity.getInstance().clickAction(position);
                    }

                    v.startAnimation(shakeAnimation);
                }
                return true;
            }
        });

        // This changes the shared field on the first bind, so every later cell uses the clamped
        // height too.
        if (isSquare) {
            if (itemHeight > itemWidth) {
                itemHeight = itemWidth;
            }
        }
        // Three-digit numbers use the fixed width-based size. Others use the smaller cell side
        // over 2.5 times fontScale, for example 108 / 2.5 = 43.2 px at scale 1.
        if (number > 99) {
            nameText.setTextSize(textSize);
        } else {
            nameText.setTextSize(SizeUtils.px2sp((itemWidth < itemHeight ? itemWidth : itemHeight) / 2.5f * fontScale));
        }

        // Subtracting padding leaves a small gap under each cell.
        nameText.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight - padding));

        return convertView;
    }

    private int columnCount;
    private int rowCount = 1;
}
