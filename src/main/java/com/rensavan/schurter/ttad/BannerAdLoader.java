/*
 * Builds a banner request for one ad unit id and passes it to the ad SDK, and the loaded express
 * ad or error reaches the caller only through the given listener. No state is kept between calls.
 */
package com.rensavan.schurter.ttad;

import android.app.Activity;

import com.rensavan.schurter.util.AppHelper;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class BannerAdLoader {
    private static final String TAG = "a";
    public void loadBannerAd(Activity activity, String adUnitId, TTAdNative.NativeExpressAdListener nativeExpressAdListener) {
        // The accepted image size is 300 by 45 dp, converted to pixels for this activity's screen.
        // The mediation slot is muted and allows a close button.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adUnitId)
                .setImageAcceptedSize(
                        AppHelper.dpToPx(activity, 300f),
                        AppHelper.dpToPx(activity, 45f)
                )
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .setAllowShowCloseBtn(true)
                        .build())
                .build();
        TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(adSlot, nativeExpressAdListener);
    }
}
