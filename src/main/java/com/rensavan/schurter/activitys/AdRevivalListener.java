/*
 * Handles the revival button on the result dialog. A tap requests a rewarded video, and the
 * callback passed to requestRewardVideo puts PatientTrainActivity back into a state where the same
 * run can resume, then shows a toast and logs an analytics event.
 */
package com.rensavan.schurter.activitys;

import android.view.View;

import com.rensavan.schurter.ttad.RewardVideoController;
import com.rensavan.schurter.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

class AdRevivalListener implements View.OnClickListener {
    final PatientTrainActivity owner;

    AdRevivalListener(PatientTrainActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View v) {
        RewardVideoController.getInstance().requestRewardVideo(owner, result -> {
            // Set before dismiss so the dialog's dismiss listener sees true and skips resetting
            // the game, keeping the score for the next startTraining.
            owner.canContinue = true;
            owner.dialog.dismiss();
            owner.showRestartPanel();
            AppUtils.showToastMessage(owner.getApplicationContext(),
                    "恭喜您成功复活，请您继续训练吧～～");
            MobclickAgent.onEvent(owner.getApplicationContext(),
                    "rv_ad_verify_revival_patient");
        });
    }
}
