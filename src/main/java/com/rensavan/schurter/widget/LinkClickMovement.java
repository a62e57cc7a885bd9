/*
 * Movement method that fires clickable spans in a TextView only when the finger lifts within half
 * a second of touching down, so long presses do not trigger the link. One shared instance from
 * getInstance serves every widget that uses it, and it keeps the last down time for all of them.
 */
package com.rensavan.schurter.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.rensavan.schurter.util.AppUtils;

public class LinkClickMovement  extends LinkMovementMethod {

    private static final long CLICK_INTERVAL = 500; // 按下到抬起的最长间隔（毫秒），超过则不算点击

    private static LinkClickMovement instance;
    private long lastDownTime;

    public static LinkClickMovement getInstance() {
        if (instance == null) {
            instance = new LinkClickMovement();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // The touch point is turned into a character offset: subtract the text padding, add the
        // scroll, then ask the layout for the line and the offset within it. Example: a tap at
        // x=50 with left padding 10 and no scroll looks up horizontal position 40.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int xInWidget = (int) event.getX();
            int yInWidget = (int) event.getY();

            xInWidget -= widget.getTotalPaddingLeft();
            yInWidget -= widget.getTotalPaddingTop();

            xInWidget += widget.getScrollX();
            yInWidget += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(yInWidget);
            int offset = layout.getOffsetForHorizontal(line, xInWidget);

            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);

            // Touches away from any link clear the selection and fall back to the default
            // handling; touches on a link are consumed by returning true.
            if (links.length == 0) {
                Selection.removeSelection(buffer);
                return super.onTouchEvent(widget, buffer, event);
            } else if (action == MotionEvent.ACTION_UP) {
                // 只有按下后在间隔内抬起才触发点击，长按不触发
                if (System.currentTimeMillis() - lastDownTime < CLICK_INTERVAL) {
                    // A CustomUrlTextView is marked with setLinkClick(true) before the span's
                    // onClick runs; other TextViews only get the click.
                    if (widget instanceof CustomUrlTextView) {
                        CustomUrlTextView ctv = (CustomUrlTextView) widget;
                        ctv.setLinkClick(true);
                    }
                    AppUtils.logEvent("Clickable on click");
                    links[0].onClick(widget);
                }
            } else if (action == MotionEvent.ACTION_DOWN) {
                // On touch down, the link text is selected and the time is stored for the interval
                // check on lift.
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                lastDownTime = System.currentTimeMillis(); // 记录down事件的时间
            }
            return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
