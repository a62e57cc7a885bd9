/*
 * Reward-video click handler for the revival button, which resumes a PatientTrainTimerActivity
 * round once the video callback fires. It does so by setting the activity's running flag,
 * dismissing the result dialog and showing the continue button.
 */
package com.rensavan.schurter.activitys;

import android.view.View;

import com.rensavan.schurter.ttad.RewardVideoController;
import com.rensavan.schurter.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

class RevivalAdClickListener implements View.OnClickListener {
    final PatientTrainTimerActivity activity;

    RevivalAdClickListener(PatientTrainTimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        RewardVideoController.getInstance().requestRewardVideo(this.activity, result -> {
            // Set before dismiss so the dialog's dismiss listener skips resetState and the score
            // and remaining seconds survive.
            activity.running = true;
            activity.dialog.dismiss();
            activity.showContinueButton();
            AppUtils.showToastMessage(activity.getApplicationContext(), "恭喜您成功复活，请您继续训练吧～～");
            MobclickAgent.onEvent(activity.getApplicationContext(), "rv_ad_verify_revival_patient_timer");
        });
    }
}
