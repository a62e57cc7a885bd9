/*
 * Shows a small popup of two or three tappable text actions placed just above an anchor view, and
 * reports the chosen one to an ActionListener. The constructors only store the texts, the anchor
 * and the listener. onCreate records the anchor's screen position, inflates the layout, fills in
 * the texts and registers a pre-draw hook. Once the button row has been measured, that hook moves
 * the window so the popup sits centred over the anchor. A click maps the tapped view to an ACTION
 * constant, calls the listener and then closes the dialog.
 */
package com.rensavan.schurter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.util.AppHelper;

/**
 * Description:上拉菜单</br>
 */

public class ActionDialog extends Dialog implements View.OnClickListener {
    /**
     * These ids are passed to ActionListener.onActionSelected, so callers should compare against
     * the constants rather than raw numbers.
     */
    public static final int ACTION_1 = 0;
    public static final int ACTION_2 = 1;
    public static final int ACTION_3 = 3;

    String action1Text;
    String action2Text;
    String action3Text;
    ActionListener listener;
    /**
     * Set by the pre-draw hook after the first positioning, so later draws leave the window where
     * it was placed.
     */
    boolean laidOut = false;
    LinearLayout buttonLayout;
    TextView action1View;
    TextView action2View;
    TextView action3View;
    View dividerView;
    View anchorView;
    /**
     * Replaced with the measured row width in the pre-draw hook before it is used to centre the
     * popup.
     */
    int popupWidth = 50;
    /**
     * Holds the anchor's on-screen x and y, captured once in onCreate; it stays at zeros when no
     * anchor is given.
     */
    int[] location;

    public ActionDialog(Activity context, View anchorView,String action1Text, String action2Text, ActionListener listener) {
        super(context);
        this.action1Text = action1Text;
        this.action2Text = action2Text;
        this.anchorView = anchorView;
        this.listener = listener;
    }

    public ActionDialog(Activity context, View anchorView,String action1Text, String action2Text, String action3Text, ActionListener listener) {
        super(context);
        this.action1Text = action1Text;
        this.action2Text = action2Text;
        this.action3Text = action3Text;
        this.anchorView = anchorView;
        this.listener = listener;
    }

    /**
     * Any exception from dismiss is printed and swallowed, so the click handler can close the
     * dialog without a failure escaping.
     */
    public void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is told first and the dialog closes afterwards; taps on any other view are
        // ignored.
        switch (v.getId()) {
            case R.id.tvAction1:
                listener.onActionSelected(ACTION_1);
                dismissSafely();
                break;
            case R.id.tvAction2:
                listener.onActionSelected(ACTION_2);
                dismissSafely();
                break;
            case R.id.tvAction3:
                listener.onActionSelected(ACTION_3);
                dismissSafely();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        location = new int[2];
        if (anchorView != null) {
            anchorView.getLocationOnScreen(location);
        }
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_action);
        final Window window = getWindow();
        ColorDrawable drawable = new ColorDrawable(0x00ff00);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(drawable);
        buttonLayout = (LinearLayout) findViewById(R.id.linearlayout);
        action1View = (TextView) findViewById(R.id.tvAction1);
        action2View = (TextView) findViewById(R.id.tvAction2);
        action3View = (TextView) findViewById(R.id.tvAction3);
        dividerView = findViewById(R.id.divider2);
        // Positioning waits for pre-draw because the button row has no measured width until layout
        // has run.
        buttonLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                    // Example: an anchor at x=100 with width 80 and a row 200 wide gives lp.x =
                    // 100 + 40 - 100 = 40, so the popup's centre lines up with the anchor's
                    // centre. lp.y lifts the popup a fixed 55dp above the anchor's top edge.
                    if (!laidOut) {
                        popupWidth = buttonLayout.getMeasuredWidth();
                        laidOut = true;
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.gravity = Gravity.LEFT | Gravity.TOP;
                        lp.y = location[1] - AppHelper.dpToPx(getContext(), 55.0F);
                        lp.x = location[0] + anchorView.getWidth() / 2 - popupWidth / 2;
                        window.setAttributes(lp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true lets the current draw go ahead; an exception during positioning
                // is printed and drawing still proceeds.
                return true;
            }
        });

        action1View.setText(action1Text);
        action2View.setText(action2Text);
        action1View.setOnClickListener(this);
        action2View.setOnClickListener(this);
        // The third action and its divider are shown and wired only when a non-empty third text
        // was given, which the two-text constructor never supplies.
        if (!TextUtils.isEmpty(action3Text)) {
            action3View.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            action3View.setText(action3Text);
            action3View.setOnClickListener(this);
        }
    }

    /**
     * Receives ACTION_1, ACTION_2 or ACTION_3 when the matching text is tapped.
     */
    public interface ActionListener {
        void onActionSelected(int id);
    }
}
