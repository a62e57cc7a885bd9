/*
 * Handles taps in the mode list. A lockable mode that is still locked shows a reward-video unlock
 * dialog. Any other mode starts its training activity, with the mode's id and name passed as
 * extras.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.view.View;

import com.rensavan.schurter.controller.AppLockManager;
import com.rensavan.schurter.model.ProjectModel;
import com.rensavan.schurter.ttad.GmIdManager;
import com.rensavan.schurter.ttad.RewardVideoController;
import com.rensavan.schurter.util.StringUtils;

import callback.ResultCallback;
import listener.OnItemClickListener;

class ListenActionItemClickListener implements OnItemClickListener {
    final ListenActionActivity activity;

    ListenActionItemClickListener(ListenActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View itemView, int position) {
        ProjectModel project = activity.projects.get(position);
        // Only ids listed in AppLockManager.ALL_KEYS can be locked; for those, a false result from
        // checkLock means the mode may not open yet.
        if (StringUtils.arrayContains(project.id, AppLockManager.ALL_KEYS) && !AppLockManager.getInstance().checkLock(activity.getApplicationContext(), project.id)) {
            RewardVideoController.getInstance().showUnlockDialogWithCallback(activity,
                    GmIdManager.getInstance().getRewardVideoAdId(activity.getApplicationContext()),
                    project.id, project.name, new ResultCallback() {
                @Override
                public void onResult(Object locked) {
                    // Redraws the whole list once the unlock dialog reports back, whatever its
                    // result.
                    activity.adapter.notifyDataSetChanged();
                }
            });
            return;
        }
        Intent intent = new Intent(activity, project.activityClass);
        // ListenActionTrainActivity.readIntentExtras reads these two keys, so they must match
        // there.
        intent.putExtra("modeId", project.id);
        intent.putExtra("modeName", project.name);
        activity.startActivity(intent);
    }
}
