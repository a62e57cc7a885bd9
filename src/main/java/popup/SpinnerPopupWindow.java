/*
 * Shows a white ListView in a focusable, outside-touchable PopupWindow. Callers fill it through
 * setAdapter and receive the choice through setOnItemClickListener. A tap on a row first dismisses
 * the popup and then passes the tapped view and its position on, so the popup is already closed
 * when the listener runs.
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import listener.OnItemClickListener;

/**
 * 下拉选择框：在锚点下方弹出一个列表，点中一项后回调它的位置并关闭
 */
public class SpinnerPopupWindow extends PopupWindow {

    private ListView listView;
    /**
     * Null until setOnItemClickListener is called; until then a tap on a row only dismisses the
     * popup.
     */
    private OnItemClickListener itemClickListener;

    public SpinnerPopupWindow(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismiss comes before the callback, so a listener that opens another popup or
                // screen does not find this one still showing.
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
            }
        });
        setContentView(listView);
        // WRAP_CONTENT in both directions sizes the popup to the list's measured rows rather than
        // to the anchor.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The popup background is transparent, so only the list's own white background is seen.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
