/*
 * Runs the rewarded-video flow through one shared controller. requestRewardVideo chooses GDT or
 * Pangle (TT), and the load method it calls falls back once to the other network on error. A
 * cached video is then shown, and the caller's ResultCallback fires when the reward arrives. Each
 * request creates one FullScreenVideoAdManager and passes it through every call, so an
 * interstitial preloaded while the reward video plays is the one shown when it closes. The unlock
 * and VIP dialogs build on requestRewardVideo, and the only persisted state is the
 * reward_video_times counter in SchurterPrefs.
 */
package com.rensavan.schurter.ttad;

import android.app.Activity;
import android.os.Bundle;

import callback.CacheCallback;
import callback.DialogCallback;
import callback.ResultCallback;

import com.rensavan.schurter.controller.AppInfoController;
import com.rensavan.schurter.controller.AppLockManager;
import com.rensavan.schurter.controller.QuotesController;
import com.rensavan.schurter.gdt.GdtController;
import com.rensavan.schurter.gdt.RewardAdManager;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.SchurterPrefs;
import com.rensavan.schurter.widget.CommonDialog;
import com.rensavan.schurter.widget.LoadingDialog;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RewardVideoController {

    private static final String TAG = "RewardVideoController";

    private RewardVideoController() {
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, the first time getInstance
     * touches Holder, with no explicit locking.
     */
    private static class Holder {
        private static final RewardVideoController INSTANCE = new RewardVideoController();
    }

    public static RewardVideoController getInstance() {
        return Holder.INSTANCE;
    }

    // 判断 yu（rewardVideoAdLoadTimes%10）是否落在按间隔选出的 assignCount 个数字之中
    private boolean isInSampleSet(int yu, int assignCount) {
        // For a non-negative count, yu is 0..9 while the picked values lie in 1..10, so yu 0 never
        // matches. With the default count 5 the set is {1,3,5,7,9}, so counts ending in 1, 3, 5, 7
        // or 9 go to GDT and the other five go to TT.
        List<Integer> sampleSpacedIndices = pickSpacedIndices(assignCount);
        for (int index : sampleSpacedIndices) {
            if (index == yu) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param number 取值区间[1,10]
     * @return 从 1~10 中选出的 number 个数字，尽量互不相邻
     */
    private List<Integer> pickSpacedIndices(int number) {
        List<Integer> list = new ArrayList<>();
        List<Integer> spacedList = new ArrayList<>();

        // A count outside 1..10 yields an empty list, so isInSampleSet returns false and every
        // request goes to TT.
        if(number < 1 || number > 10) {
            return spacedList;
        }

        for (int i = 1; i <= 10; i++) {
            list.add(i);
        }

        // 第一步：按间隔选取
        for (int i = 0; spacedList.size() < number && i < list.size(); i++) {
            if (spacedList.isEmpty() || list.get(i) - spacedList.get(spacedList.size() - 1) >= 2) {
                spacedList.add(list.get(i));
            }
        }

        // 第二步：如果不够，补齐到指定个数（可能导致部分连续）
        if (spacedList.size() < number) {
            Set<Integer> used = new HashSet<>(spacedList);
            for (int num : list) {
                if (!used.contains(num)) {
                    spacedList.add(num);
                    if (spacedList.size() == number) {
                        break;
                    }
                }
            }
        }

        return spacedList;
    }

    public void requestRewardVideo(Activity activity, ResultCallback callback) {
        // Read before any branch but written back only at the end of the non-launch-window path,
        // so launch-window requests and failed SDK checks leave the counter unchanged.
        int rewardVideoAdLoadTimes = SchurterPrefs.getInstance().getPrefs().getInt("reward_video_times", 0);
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage("加载中...");
        // One interstitial manager per request, passed down through load, fallback and show, so
        // the interstitial preloaded during this reward video is the one shown after it.
        FullScreenVideoAdManager fullScreenVideoAdManager = new FullScreenVideoAdManager();
        // While the launch window is active only GDT is used and the counter is not advanced.
        if (AppInfoController.getInstance().isInLaunchWindow()) { // 保护期内只使用广点通
            AppUtils.logTagged(TAG, "gdt isInitSuccess:" + GdtController.getInstance().isStarted());
            // If GDT has not started, kick off initialization and ask the user to retry instead of
            // waiting. The loading dialog has not been shown yet, so nothing needs dismissing.
            if (!GdtController.getInstance().isStarted()) {
                GdtController.getInstance().init(activity.getApplicationContext());

                AppUtils.showToastMessage(activity.getApplicationContext(), "正在初始化，请重试～");
                return;
            }
            loadingDialog.show();
            loadGdtRewardVideo(activity, GdtController.getInstance().getSplashPosId(activity.getApplicationContext()), false, loadingDialog, fullScreenVideoAdManager, callback);
        } else { // 保护期外按逻辑走
            // GM_SDK
            boolean isInitSuccess = TTAdManagerHolder.ensureInitialized(activity.getApplicationContext(), true);
            if (!isInitSuccess) {
                return;
            }
            loadingDialog.show();

            // How many of the ten slots are routed to GDT (default 5); pickSpacedIndices decides
            // which slots those are.
            int adAssignCount = SchurterPrefs.getInstance().getPrefs().getInt("ad_assign_count", 5);
            // Example with the default count 5: a stored count of 23 gives yu 3, which is in
            // {1,3,5,7,9}, so this request loads GDT. A stored count of 24 gives yu 4 and loads
            // TT.
            int yu = rewardVideoAdLoadTimes % 10;
            AppUtils.logTagged(TAG, "adAssignCount:" + adAssignCount + ";rewardVideoAdLoadTimes:" + rewardVideoAdLoadTimes + ";yu:" + yu);

            if (!isInSampleSet(yu, adAssignCount)) {
                loadTTRewardVideo(activity, GmIdManager.getInstance().getRewardVideoAdId(activity.getApplicationContext()), false, loadingDialog, fullScreenVideoAdManager, callback);
            } else {
                loadGdtRewardVideo(activity, GdtController.getInstance().getSplashPosId(activity.getApplicationContext()), false, loadingDialog, fullScreenVideoAdManager, callback);
            }

            // The counter advances as soon as a load is started, whether that load later succeeds,
            // falls back or fails.
            rewardVideoAdLoadTimes++;
            SchurterPrefs.getInstance().getPrefs().put("reward_video_times", rewardVideoAdLoadTimes);
        }
    }

    /**
     * Loads a Pangle rewarded video. On error it falls back to GDT with isRetry true, and GDT's
     * error path falls back to TT only when isRetry is false, so one request makes at most two
     * attempts.
     */
    public void loadTTRewardVideo(Activity activity, String codeId, boolean isRetry, LoadingDialog loadingDialog, FullScreenVideoAdManager fullScreenVideoAdManager, ResultCallback callback) {
        MobclickAgent.onEvent(activity.getApplicationContext(), "rv_ad_start");
        RewardVideoAdManager rewardVideoAdManager = new RewardVideoAdManager(activity);
        rewardVideoAdManager.loadRewardVideoAd(codeId, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                MobclickAgent.onEvent(activity.getApplicationContext(), "rv_ad_error");
                AppUtils.logTagged(TAG, "onRewardedAdonError" + i + ";" + s);
                if (!isRetry) { // 兜底
                    loadGdtRewardVideo(activity, GdtController.getInstance().getSplashPosId(activity.getApplicationContext()), true, loadingDialog, fullScreenVideoAdManager, callback);
                    return;
                }

                // Second failure in the chain: close the dialog opened by requestRewardVideo and
                // tell the user.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                AppUtils.showToastMessage(activity.getApplicationContext(), "视频加载失败，请检查网络～");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                MobclickAgent.onEvent(activity.getApplicationContext(), "rv_ad_loaded");
                AppUtils.logTagged(TAG, "onRewardVideoAdLoad");

                // Keep the loaded ad and start preloading the interstitial now, while the video is
                // still caching. The video is shown only from the cached callback below.
                rewardVideoAdManager.setRewardVideoAd(ttRewardVideoAd);

                loadInterstitialAd(activity, fullScreenVideoAdManager, null);
            }

            @Override
            public void onRewardVideoCached() {
                AppUtils.logTagged(TAG, "onRewardVideoCached....缓存成功0");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                MobclickAgent.onEvent(activity.getApplicationContext(), "rv_ad_cached");
                rewardVideoAdManager.setRewardVideoAd(ttRewardVideoAd);
                // Showing happens after caching rather than on load, with the loading dialog
                // dismissed just before playback starts.
                loadingDialog.dismiss();
                AppUtils.logTagged(TAG, "onRewardVideoCached....缓存成功1");

                showLoadedRewardVideo(activity, rewardVideoAdManager, fullScreenVideoAdManager, callback);
            }
        });
    }

    /**
     * Loads a GDT rewarded video. loadRewardVideoAd returns the ad object, which is stored on the
     * manager so the callbacks below can reach it through getRewardVideoAd.
     */
    public void loadGdtRewardVideo(Activity activity, String posId, boolean isRetry, LoadingDialog loadingDialog, FullScreenVideoAdManager fullScreenVideoAdManager, ResultCallback callback) { // GDT
        RewardAdManager rewardAdManager = new RewardAdManager(activity);
        rewardAdManager.setRewardVideoAd(rewardAdManager.loadRewardVideoAd(activity, posId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                AppUtils.logTagged(TAG, "gdt rv onADLoad");
            }

            @Override
            public void onVideoCached() { // 视频缓存完成后展示广告
                AppUtils.logTagged(TAG, "gdt rv onVideoCached");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // The isValid and hasShown checks keep a stale or already played ad from being
                // shown, for example if caching is reported more than once.
                if (rewardAdManager.getRewardVideoAd() != null && rewardAdManager.getRewardVideoAd().isValid() && !rewardAdManager.getRewardVideoAd().hasShown()) {
                    rewardAdManager.getRewardVideoAd().showAD();
                }

                // Preload the interstitial while the reward video plays, so onADClose can show it.
                loadInterstitialAd(activity, fullScreenVideoAdManager, null);
            }

            @Override
            public void onADShow() {
                AppUtils.logTagged(TAG, "gdt rv onADShow");
            }

            @Override
            public void onADExpose() {
                AppUtils.logTagged(TAG, "gdt rv onADExpose");
            }

            @Override
            public void onReward(Map<String, Object> map) { // 发放奖励
                AppUtils.logTagged(TAG, "gdt rv onReward");
                // The reward is granted here, independent of the close event; the interstitial
                // only follows on close.
                callback.onResult("");
            }

            @Override
            public void onADClick() {
                AppUtils.logTagged(TAG, "gdt rv onADClick");
            }

            @Override
            public void onVideoComplete() {
                AppUtils.logTagged(TAG, "gdt rv onVideoComplete");
            }

            @Override
            public void onADClose() {
                AppUtils.logTagged(TAG, "gdt rv onADClose");

                // Shows the interstitial only if it has finished loading; otherwise nothing
                // follows the reward video.
                showInterstitialAd(activity, fullScreenVideoAdManager);
            }

            @Override
            public void onError(AdError adError) {
                AppUtils.logTagged(TAG, "gdt rv adError:" + adError.getErrorCode() + ";" + adError.getErrorMsg());
                if (!isRetry) { // 兜底
                    // First GDT failure retries once on TT with isRetry true, and the loading
                    // dialog stays open for that attempt.
                    loadTTRewardVideo(activity, GmIdManager.getInstance().getRewardVideoAdId(activity.getApplicationContext()), true, loadingDialog, fullScreenVideoAdManager, callback);
                    return;
                }

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                AppUtils.showToastMessage(activity.getApplicationContext(), "网络错误，请检查后重试～");
            }
        }));
    }

    /**
     * Attaches the interaction listener before calling showRewardVideoAd, so the listener is in
     * place when playback events start. A null manager or a null ad only produces a toast.
     */
    private void showLoadedRewardVideo(Activity activity, RewardVideoAdManager rewardVideoAdManager, FullScreenVideoAdManager fullScreenVideoAdManager, ResultCallback callback) {
        if (rewardVideoAdManager != null) {
            if (rewardVideoAdManager.getRewardVideoAd() != null) {
                rewardVideoAdManager.getRewardVideoAd().setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        MobclickAgent.onEvent(activity.getApplicationContext(), "rv_ad_show");
                        AppUtils.logTagged(TAG, "onRewardedAdShow");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        MobclickAgent.onEvent(activity.getApplicationContext(), "rv_ad_click");
                        AppUtils.logTagged(TAG, "onRewardClick");
                    }

                    @Override
                    public void onAdClose() {
                        MobclickAgent.onEvent(activity.getApplicationContext(), "rv_ad_close");
                        AppUtils.logTagged(TAG, "onRewardedAdClosed");

                        // Closing the reward video is the point where the preloaded interstitial,
                        // if ready, is shown.
                        showInterstitialAd(activity, fullScreenVideoAdManager);
                    }

                    @Override
                    public void onVideoComplete() {
                        MobclickAgent.onEvent(activity.getApplicationContext(), "rv_ad_complete");
                        AppUtils.logTagged(TAG, "onVideoComplete");
                    }

                    @Override
                    public void onVideoError() {
                        MobclickAgent.onEvent(activity.getApplicationContext(), "rv_ad_show_error");

                        AppUtils.logTagged(TAG, "onVideoError");

                        AppUtils.showToastMessage(activity.getApplicationContext(), "视频加载失败，请检查网络～");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                        // Only logs; on this path the reward is passed on in onRewardArrived.
                        AppUtils.logTagged(TAG, "onRewardVerify");
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        MobclickAgent.onEvent(activity.getApplicationContext(), "rv_ad_reward_arrived");
                        AppUtils.logTagged(TAG, "onRewardArrived");
                        // The callback is null-checked here and is the single place this path
                        // reports a reward.
                        if (callback != null) {
                            callback.onResult("");
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        MobclickAgent.onEvent(activity.getApplicationContext(), "rv_ad_skip");
                        AppUtils.logTagged(TAG, "onSkippedVideo");
                    }
                });
                rewardVideoAdManager.getRewardVideoAd().showRewardVideoAd(activity);
            } else {
                AppUtils.showToastMessage(activity.getApplicationContext(), "显示失败，请重试～");
            }
        } else {
            AppUtils.showToastMessage(activity.getApplicationContext(), "请先加载视频");
        }
    }

    /**
     * Starts an interstitial load unless the launch window is active or an interstitial is already
     * loaded and ready, so repeated calls within a request do not load a second one. cacheCallback
     * is optional and is told when caching finishes; the callers in this class pass null.
     */
    public void loadInterstitialAd(Activity activity, FullScreenVideoAdManager fullScreenVideoAdManager, CacheCallback cacheCallback) {
        if (AppInfoController.getInstance().isInLaunchWindow() || (fullScreenVideoAdManager != null && fullScreenVideoAdManager.getFullScreenVideoAd() != null && fullScreenVideoAdManager.getFullScreenVideoAd().getMediationManager().isReady())) {
            return;
        }

        fullScreenVideoAdManager.loadAd(activity, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                MobclickAgent.onEvent(activity.getApplicationContext(), "inter_ad_error");
                AppUtils.logTagged(TAG, "onInterstitialFullLoadFail：" + i + ";" + s);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                MobclickAgent.onEvent(activity.getApplicationContext(), "inter_ad_loaded");
                AppUtils.logTagged(TAG, "onInterstitialFullAdLoad");
                // Stored on load so the ready check above and showInterstitialAd can see it; it
                // becomes showable once its mediation manager reports ready.
                fullScreenVideoAdManager.setFullScreenVideoAd(ttFullScreenVideoAd);
            }

            @Override
            public void onFullScreenVideoCached() {
                AppUtils.logTagged(TAG, "onInterstitialFullCached des");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                MobclickAgent.onEvent(activity.getApplicationContext(), "inter_ad_cached");
                AppUtils.logTagged(TAG, "onInterstitialFullCached");
                if (cacheCallback != null) {
                    cacheCallback.onCached();
                }
            }
        });
    }

    public void showInterstitialAd(Activity activity, FullScreenVideoAdManager fullScreenVideoAdManager) {
        // Shows the stored interstitial only when its mediation manager reports it ready;
        // otherwise the call does nothing.
        if (fullScreenVideoAdManager != null && fullScreenVideoAdManager.getFullScreenVideoAd() != null && fullScreenVideoAdManager.getFullScreenVideoAd().getMediationManager().isReady()) {
            fullScreenVideoAdManager.getFullScreenVideoAd().setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    MobclickAgent.onEvent(activity.getApplicationContext(), "inter_ad_show");
                    AppUtils.logTagged(TAG, "onInterstitialFullShow");
                }

                @Override
                public void onAdVideoBarClick() {
                    MobclickAgent.onEvent(activity.getApplicationContext(), "inter_ad_click");
                    AppUtils.logTagged(TAG, "onInterstitialFullClick");
                }

                @Override
                public void onAdClose() {
                    MobclickAgent.onEvent(activity.getApplicationContext(), "inter_ad_close");
                    AppUtils.logTagged(TAG, "onInterstitialFullClose");
                }

                @Override
                public void onVideoComplete() {
                    MobclickAgent.onEvent(activity.getApplicationContext(), "inter_ad_complete");

                    AppUtils.logTagged(TAG, "onInterstitialFullComplete");
                }

                @Override
                public void onSkippedVideo() {
                    MobclickAgent.onEvent(activity.getApplicationContext(), "inter_ad_skip");
                    AppUtils.logTagged(TAG, "onInterstitialFullSkip");
                }
            });
            fullScreenVideoAdManager.getFullScreenVideoAd().showFullScreenVideoAd(activity);
        }
    }

    public void showUnlockTip(Activity activity, String tag, int projectId, String projectName) {
        // Converts the numeric id to a String and opens the unlock dialog with no follow-up
        // callback.
        showUnlockDialog(activity, tag, String.valueOf(projectId), projectName);
    }

    public void showVipTip(Activity activity, String msg, ResultCallback callback) {
        // Analytics events mark both the tip being shown and the user choosing to watch.
        MobclickAgent.onEvent(activity.getApplicationContext(), "rv_ad_vip_tip");
        CommonDialog dialog = new CommonDialog(activity, "温馨提示", msg, "放弃机会", "免费领取");
        dialog.setCallback(new DialogCallback() {
            @Override
            public void onConfirm(Object object) {
                dialog.dismiss();
                MobclickAgent.onEvent(activity.getApplicationContext(), "rv_ad_vip_start");
                // The caller's callback is handed straight to requestRewardVideo, so it fires when
                // the reward is granted, with no unlock step in between.
                requestRewardVideo(activity, callback);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showRewardUnlockConfirm(Activity activity, String tag, int projectId, String projectName, ResultCallback callback) {
        // Builds the fixed unlock message around projectName and delegates to
        // showUnlockConfirmDialog, which unlocks through the int id.
        String msg = "亲，免费永久解锁「" + projectName + "」功能，请观看视频或完成任务即可解锁～";
        showUnlockConfirmDialog(activity, tag, projectId, projectName, msg, callback);
    }

    public void doNothing() {
        // do nothing
    }

    public void showUnlockConfirmDialog(Activity activity, String tag, int projectId, String projectName, String msg, ResultCallback callback) {
        CommonDialog dialog = new CommonDialog(activity, "解锁提示", msg, "不想解锁", "观看解锁");
        dialog.setCallback(new DialogCallback() {
            @Override
            public void onConfirm(Object object) {
                dialog.dismiss();

                // Wraps the caller's callback. On reward it records analytics, unlocks the project
                // through setLock with the int id and shows a toast with a random quote. Only
                // after that is the caller, if any, notified.
                requestRewardVideo(activity, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        MobclickAgent.onEvent(activity.getApplicationContext(), "rv_ad_verify_unlock");
                        MobclickAgent.onEvent(activity.getApplicationContext(), "rv_ad_unlock_project_" + projectId);

                        AppLockManager.getInstance().setLock(activity.getApplicationContext(), projectId);
                        AppUtils.showToastMessage(activity.getApplicationContext(), "恭喜您成功解锁，请继续体验吧～～\n\n【小贴士：" + QuotesController.getInstance().getRandomQuote() + "】");
                        if (callback != null) {
                            callback.onResult("");
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showUnlockDialog(Activity activity, String tag, String projectId, String projectName) {
        showUnlockDialogWithCallback(activity, tag, projectId, projectName, null);
    }

    /**
     * Same flow as showUnlockConfirmDialog, but the project id is a String and the unlock goes
     * through storeLock. The callback may be null, as showUnlockDialog passes.
     */
    public void showUnlockDialogWithCallback(Activity activity, String tag, String projectId, String projectName, ResultCallback callback) {
        String msg = "亲，免费永久解锁「" + projectName + "」功能，请观看视频或完成任务即可解锁～";
        CommonDialog dialog = new CommonDialog(activity, "解锁提示", msg, "不想解锁", "观看解锁");
        dialog.setCallback(new DialogCallback() {
            @Override
            public void onConfirm(Object object) {
                dialog.dismiss();
                requestRewardVideo(activity, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        MobclickAgent.onEvent(activity.getApplicationContext(), "rv_ad_verify_unlock");
                        MobclickAgent.onEvent(activity.getApplicationContext(), "rv_ad_unlock_project_" + projectId);

                        AppLockManager.getInstance().storeLock(activity.getApplicationContext(), projectId);
                        AppUtils.showToastMessage(activity.getApplicationContext(), "恭喜您成功解锁，请继续体验吧～～\n\n【小贴士：" + QuotesController.getInstance().getRandomQuote() + "】");
                        if (callback != null) {
                            callback.onResult("");
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
