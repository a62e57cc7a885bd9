package com.rensavan.schurter.ttad;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.BrowserUtils;

import java.util.List;

public class FeedAdLoader {
    private static final String TAG = "b";

    private List<TTFeedAd> feedAds;

    /**
     * The width is used as given, in pixels, and the height is dpToPx of 0. adCount sets how many
     * ads one request asks for, and they arrive through the listener.
     */
    public void loadFeedAdWithWidth(Activity activity, String adUnitId, TTAdNative.FeedAdListener nativeExpressAdListener, int adCount, int width) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adUnitId)
                .setImageAcceptedSize(
                        width,
                        AppHelper.dpToPx(activity, 0)
                )
                .setAdCount(adCount)
                .build();
        TTAdSdk.getAdManager()
                .createAdNative(activity)
                .loadFeedAd(adSlot, nativeExpressAdListener);
    }

    /**
     * Uses the screen width from BrowserUtils as the slot width.
     */
    public void loadFeedAds(Activity activity, String adUnitId, TTAdNative.FeedAdListener nativeExpressAdListener, int adCount) {
        loadFeedAdWithWidth(activity, adUnitId, nativeExpressAdListener, adCount, BrowserUtils.getScreenWidth(activity));
    }

    /**
     * Does nothing when no list was set or it is empty. The list itself is not cleared here.
     */
    public void destroyAds() {
        if (null != feedAds && feedAds.size() > 0) {
            for (TTFeedAd feedNativeAd : feedAds) {
                feedNativeAd.destroy();
            }
        }
    }

    /**
     * destroyAds only reaches ads stored through this setter.
     */
    public void setFeedAds(List<TTFeedAd> ads) {
        this.feedAds = ads;
    }
}
