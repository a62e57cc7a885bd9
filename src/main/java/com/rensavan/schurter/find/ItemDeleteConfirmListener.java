/*
 * Callback for the delete confirmation dialog: both outcomes dismiss it, and only confirm calls
 * deleteModel, which removes the stored position, refreshes the list and saves the remaining sets.
 */
package com.rensavan.schurter.find;

import com.rensavan.schurter.widget.CommonDialog;

import callback.DialogCallback;

class ItemDeleteConfirmListener implements DialogCallback {
    final ItemActionListener actionListener;
    final CommonDialog dialog;

    ItemDeleteConfirmListener(ItemActionListener actionListener, CommonDialog dialog) {
        this.actionListener = actionListener;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm(Object param) {
        dialog.dismiss();
        actionListener.longClickListener.activity.deleteModel(actionListener.position);
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
