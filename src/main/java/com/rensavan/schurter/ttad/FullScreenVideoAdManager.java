/*
 * Loads full-screen video ads with the unit id that GmIdManager picks, and keeps whatever ad the
 * caller later stores. The load result only comes back through the listener, so the listener has
 * to call setFullScreenVideoAd for getFullScreenVideoAd and destroy to see the ad. Expected order:
 * loadAd, then the setter in the callback, then destroy when done.
 */
package com.rensavan.schurter.ttad;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import java.util.Objects;

public class FullScreenVideoAdManager {

    private static final String TAG = "c";
    private TTFullScreenVideoAd fullScreenVideoAd;

    private void loadFullScreenVideoAd(Activity activity, String adUnitId, TTAdNative.FullScreenVideoAdListener listener) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adUnitId)
                // vertical orientation
                .setOrientation(1)
                .build();
        TTAdSdk
                .getAdManager()
                .createAdNative(activity)
                .loadFullScreenVideoAd(adSlot, listener);
    }

    public void destroy() {
        // Nothing happens if no ad was stored. Destroying the mediation manager leaves the field
        // still holding the ad.
        if (Objects.nonNull(fullScreenVideoAd)) {
            fullScreenVideoAd.getMediationManager().destroy();
        }
    }

    public TTFullScreenVideoAd getFullScreenVideoAd() {
        return fullScreenVideoAd;
    }

    public void loadAd(Activity activity, TTAdNative.FullScreenVideoAdListener listener) {
        // The application context is used for the lookup, so the id depends only on the tablet
        // check and the ad gate, not on this activity.
        String adUnitId = GmIdManager.getInstance().getFullScreenAdId(activity.getApplicationContext());
        loadFullScreenVideoAd(activity, adUnitId, listener);
    }

    public void setFullScreenVideoAd(TTFullScreenVideoAd fullScreenVideoAd) {
        this.fullScreenVideoAd = fullScreenVideoAd;
    }
}
