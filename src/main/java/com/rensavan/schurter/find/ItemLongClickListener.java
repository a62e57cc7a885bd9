/*
 * Opens the share, edit and delete menu anchored at the long-pressed row and hands the row
 * position to ItemActionListener.
 */
package com.rensavan.schurter.find;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;

import com.rensavan.schurter.widget.ActionDialog;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final PersonalCustomActivity activity;

    ItemLongClickListener(PersonalCustomActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View anchorView, int position, long id) {
        try {
            ActionDialog dialog = new ActionDialog(activity, anchorView, "分享",  "编辑", "删除", new ItemActionListener(this, position));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true marks the long press as consumed, so the row's ordinary click listener
        // does not also start a training round.
        return true;
    }
}
