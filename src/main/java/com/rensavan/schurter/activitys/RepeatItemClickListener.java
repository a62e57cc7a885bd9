/*
 * Handles taps on the number-repeat list. A mode whose id is among AppLockManager.ALL_KEYS and is
 * not yet unlocked opens a reward-video unlock dialog, and any other mode starts its activity with
 * modeId and a fixed modeName.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.view.View;

import com.rensavan.schurter.controller.AppLockManager;
import com.rensavan.schurter.model.ProjectModel;
import com.rensavan.schurter.ttad.GmIdManager;
import com.rensavan.schurter.ttad.RewardVideoController;
import com.rensavan.schurter.util.StringUtils;

import listener.OnItemClickListener;

class RepeatItemClickListener implements OnItemClickListener {
    private final RepeatActivity activity;

    RepeatItemClickListener(RepeatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes projects directly, so it must match the adapter's order.
        ProjectModel model = activity.projects.get(position);
        boolean needLock = StringUtils.arrayContains(model.id, AppLockManager.ALL_KEYS) && !AppLockManager.getInstance().checkLock(activity.getApplicationContext(), model.id);

        if (needLock) {
            RewardVideoController.getInstance().showUnlockDialogWithCallback(
                    activity,
                    GmIdManager.getInstance().getRewardVideoAdId(activity.getApplicationContext()),
                    model.id,
                    model.name,
                    v -> activity.adapter.notifyDataSetChanged()
            );
        } else {
            Intent intent = new Intent(activity, model.activityClass);
            intent.putExtra("modeId", model.id);
            intent.putExtra("modeName", "听数报数");
            activity.startActivity(intent);
        }
    }
}
