/*
 * Runnable that, when run, sends a window-focus-change report with the host's token and the target
 * activity's class name to the live room service.
 */
package com.bytedance.android.openliveplugin.stub.activity;

import com.byazt.vx.w_2;
import com.bytedance.android.live.base.api.IOuterLiveRoomService;
import com.bytedance.android.live.base.api.JavaCallsUtils;
import com.bytedance.android.openliveplugin.LivePluginHelper;

/**
 * Reports a window focus change of the hosted target activity to the live room service.
 */
class FocusChangeReporter implements Runnable {
    final StubActivity.SuperActivity superActivity;

    FocusChangeReporter(StubActivity.SuperActivity superActivity) {
        this.superActivity = superActivity;
    }

    @Override
    public void run() {
        IOuterLiveRoomService service = LivePluginHelper.getLiveRoomService();
        // No report is made when the service is unavailable or no target activity is attached.
        if (service != null && this.superActivity.mTargetActivity != null) {
            try {
                // mToken is looked up by field name on the host activity.
                service.callExpandMethod(
                        "report_window_focus_change",
                        JavaCallsUtils.getField(this.superActivity, "mToken"),
                        this.superActivity.mTargetActivity.getClass().getCanonicalName()
                );
            } catch (Throwable e) {
                // Any failure in the lookup or call is caught here and passed to w_2.n rather than
                // propagated.
                w_2.n(e);
            }

        }
    }
}
