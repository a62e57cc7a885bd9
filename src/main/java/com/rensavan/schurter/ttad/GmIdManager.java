/*
 * Ids are worked out again on every call and nothing is cached, so a change in the gate's answer
 * affects the next request. Each ad type has three ids: a tablet one, a gate-true one and a
 * gate-false one. Reward and splash share their tablet id V and gate-true id O and differ only
 * when the gate is false (D versus E). Managers such as FullScreenVideoAdManager and
 * RewardVideoAdManager call these getters just before building an AdSlot.
 */
package com.rensavan.schurter.ttad;

import android.content.Context;

import com.blankj.utilcode.util.DeviceUtils;
import com.rensavan.schurter.advert.AdGate;
import com.rensavan.schurter.util.AppUtils;

/**
 * Picks the ad unit id for each ad type, depending on the device check and the ad gate.
 */
public class GmIdManager {

    /**
     * Used only by the log line in getFeedAdId.
     */
    private static final String TAG = "GmIdManager";

    public static GmIdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private GmIdManager() {

    }

    private static class InstanceHolder {
        /**
         * Created lazily on first getInstance, once, through class initialisation.
         */
        private static final GmIdManager INSTANCE = new GmIdManager();
    }

    /**
     * Every getter checks DeviceUtils.isTablet() first and returns its own fixed id when it is true, so the ad
     * gate is not consulted. Otherwise isAdAllowed chooses: here true gives N and false gives G.
     */
    public String getBannerAdId(Context context) {
        if (DeviceUtils.isTablet()) {
            return AdUnitIds.AD_UNIT_ID_U;
        }
        return AdGate.getInstance().isAdAllowed(context)
                ? AdUnitIds.AD_UNIT_ID_N
                : AdUnitIds.AD_UNIT_ID_G;
    }

    public String getFullScreenAdId(Context context) {
        if (DeviceUtils.isTablet()) {
            return AdUnitIds.AD_UNIT_ID_W;
        }

        return AdGate.getInstance().isAdAllowed(context)
                ? AdUnitIds.AD_UNIT_ID_Q
                : AdUnitIds.AD_UNIT_ID_H;
    }

    public String getInterstitialAdId(Context context) {
        if (DeviceUtils.isTablet()) {
            return AdUnitIds.AD_UNIT_ID_S;
        }
        return AdGate.getInstance().isAdAllowed(context)
                ? AdUnitIds.AD_UNIT_ID_L
                : AdUnitIds.AD_UNIT_ID_F;
    }

    public String getNativeExpressAdId(Context context) {
        if (DeviceUtils.isTablet()) {
            return AdUnitIds.AD_UNIT_ID_T;
        }
        return AdGate.getInstance().isAdAllowed(context)
                ? AdUnitIds.AD_UNIT_ID_M
                : AdUnitIds.AD_UNIT_ID_J;
    }

    public String getRewardVideoAdId(Context context) {
        if (DeviceUtils.isTablet()) {
            return AdUnitIds.AD_UNIT_ID_V;
        }
        // isLimit holds the isAdAllowed result, so true picks O, the gate-true id.
        boolean isLimit = AdGate.getInstance().isAdAllowed(context);
        return isLimit ? AdUnitIds.AD_UNIT_ID_O : AdUnitIds.AD_UNIT_ID_D;
    }

    public String getSplashAdId(Context context) {
        if (DeviceUtils.isTablet()) {
            // Same tablet id as getRewardVideoAdId, so both ad types share one unit on tablets.
            return AdUnitIds.AD_UNIT_ID_V;
        }
        boolean isLimit = AdGate.getInstance().isAdAllowed(context);
        return isLimit ? AdUnitIds.AD_UNIT_ID_O : AdUnitIds.AD_UNIT_ID_E;
    }

    public String getFeedAdId(Context context) {
        if (DeviceUtils.isTablet()) {
            return AdUnitIds.AD_UNIT_ID_R;
        }

        // The gate is queried here and again below, so the logged value and the chosen id come
        // from two separate calls.
        AppUtils.logTagged(TAG, "isLimit:" + AdGate.getInstance().isAdAllowed(context));

        return AdGate.getInstance().isAdAllowed(context)
                ? AdUnitIds.AD_UNIT_ID_K
                : AdUnitIds.AD_UNIT_ID_B;
    }
}
