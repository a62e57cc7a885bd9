/*
 * Acts on the option picked from a row's long-press menu: share, edit or delete that row's saved
 * training set. It reaches PersonalCustomActivity through the long-click listener that created it,
 * and the row position is fixed when the menu opens.
 */
package com.rensavan.schurter.find;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.rensavan.schurter.model.PersonalCustomModel;
import com.rensavan.schurter.widget.ActionDialog;
import com.rensavan.schurter.widget.CommonDialog;
import com.garmetra.basebusiness.ShareHelper;

class ItemActionListener implements ActionDialog.ActionListener {
    final ItemLongClickListener longClickListener;
    final int position;

    ItemActionListener(ItemLongClickListener longClickListener, int position) {
        this.longClickListener = longClickListener;
        this.position = position;
    }

    @Override
    public void onActionSelected(int itemType) {
        // The model is looked up when the action is chosen, at the position captured during the
        // long press.
        PersonalCustomModel model = longClickListener.activity.models.get(position);

        switch (itemType) {
            case ActionDialog.ACTION_1:
                ShareHelper.getInstance().shareTextToPlatforms(longClickListener.activity, model.getContent());
                break;
            case ActionDialog.ACTION_2:
                Intent i = new Intent(longClickListener.activity, AddPersonalCustomActivity.class);
                // The edit screen receives the model as JSON plus its position; when it returns
                // RESULT_OK, the activity's resultLauncher reloads the whole list.
                i.putExtra("train_model", JSON.toJSONString(model));
                i.putExtra("position", position);
                longClickListener.activity.resultLauncher.launch(i);
                break;
            case ActionDialog.ACTION_3:
                // 删除确认
                CommonDialog dialog = new CommonDialog(longClickListener.activity, "提示", "确认删除「" + model.getTitle() + "」吗？");
                // Deletion waits for confirmation; the confirm listener reaches the activity and
                // position through this object.
                dialog.setCallback(new ItemDeleteConfirmListener(this, dialog));
                dialog.show();
                break;
            default:
                break;
        }
    }
}
