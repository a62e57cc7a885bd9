/*
 * Handles taps on BackRepeatActivity's list: a locked level opens a reward-video unlock dialog,
 * and any other level starts its activity.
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

class ItemClickListener implements OnItemClickListener {

    final BackRepeatActivity activity;
    ItemClickListener(BackRepeatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        final ProjectModel model = activity.projects.get(position);
        // Only ids listed in AppLockManager.ALL_KEYS are lockable; any other id opens directly.
        if (StringUtils.arrayContains(model.id, AppLockManager.ALL_KEYS) &&
                !AppLockManager.getInstance().checkLock(activity.getApplicationContext(), model.id)) {
            // The callback's argument is ignored; the whole list is redrawn so the lock state it
            // shows is refreshed.
            RewardVideoController.getInstance().showUnlockDialogWithCallback(
                    activity, GmIdManager.getInstance().getRewardVideoAdId(activity.getApplicationContext()),
                    model.id, model.name, is -> activity.adapter.notifyDataSetChanged());
        } else {
            // The target screen receives the level id and a fixed mode name.
            Intent intent = new Intent(activity, model.activityClass);
            intent.putExtra("modeId", model.id);
            intent.putExtra("modeName", "听数倒背");
            activity.startActivity(intent);
        }
    }
}
