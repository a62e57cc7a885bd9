/*
 * Loads rewarded video ads for one held activity, either with GmIdManager's default id or with an
 * id the caller passes. The loaded ad reaches this class only if the listener hands it to
 * setRewardVideoAd. release clears both the ad and the activity, so any load has to happen before
 * release, because both load paths use the activity.
 */
package com.rensavan.schurter.ttad;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

import java.util.Objects;

public class RewardVideoAdManager {
    private static final String TAG = "AdRewardManager";

    private TTRewardVideoAd rewardVideoAd;

    private Activity activity;

    public RewardVideoAdManager(Activity activity) {
        this.activity = activity;
    }

    public TTRewardVideoAd getRewardVideoAd() {
        return rewardVideoAd;
    }

    public void loadDefaultRewardVideoAd(TTAdNative.RewardVideoAdListener listener) {
        // The id comes from the tablet check and the ad gate, read through the held activity's
        // application context.
        loadRewardVideoAd(GmIdManager.getInstance().getRewardVideoAdId(activity.getApplicationContext()), listener);
    }

    public void loadRewardVideoAd(String adUnitId, TTAdNative.RewardVideoAdListener listener) {
        // The mediation slot is muted and asks for a reward under a fixed name with an amount of
        // 1, and the SDK receives both with the request.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adUnitId)
                // vertical orientation
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .setRewardName("解锁钥匙")
                        .setRewardAmount(1)
                        .build())
                .build();
        TTAdSdk
                .getAdManager()
                .createAdNative(activity)
                .loadRewardVideoAd(adSlot, listener);
    }

    public void release() {
        // Only the reference is dropped; nothing is called on the ad itself.
        if (Objects.nonNull(this.rewardVideoAd)) {
            this.rewardVideoAd = null;
        }
        this.activity = null;
    }

    public void setRewardVideoAd(TTRewardVideoAd rewardVideoAd) {
        this.rewardVideoAd = rewardVideoAd;
    }
}
