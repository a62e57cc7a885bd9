/*
 * Wraps the GDT ad SDK. A single shared instance initialises and starts the SDK, records whether
 * the start succeeded, picks splash and reward position IDs based on AdGate, and builds splash and
 * reward video ads. Each ad load first calls applyGlobalSettings, so the SDK's extra user data and
 * install-status collection reflect the current prefs and AdGate. init runs initSdk, which
 * registers the app ID without starting, before startGdtSdk.
 */
package com.rensavan.schurter.gdt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.rensavan.schurter.R;
import com.rensavan.schurter.advert.AdGate;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.SchurterPrefs;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.util.HashMap;
import java.util.Map;

public class GdtController {
    private static final String TAG = "GdtController";

    private boolean started = false;
	private GdtController() {}
	
	/**
	 * The holder class gives a lazily created single instance, built once when getInstance first
	 * reads it.
	 */
	private static class InstanceHolder {
        public static final GdtController INSTANCE = new GdtController();
    }
	
	public static GdtController getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	public SplashAD loadSplashAd(Activity activity, SplashADListener adListener, String posId) {
        AppUtils.logTagged(TAG, "loadGdtSplash");
		getInstance().applyGlobalSettings(activity.getApplicationContext());
		SplashAD splashAd = new SplashAD(activity, posId, adListener, 5000);
        splashAd.setDeveloperLogo(R.drawable.ic_launcher);
        splashAd.fetchFullScreenAdOnly();
        return splashAd;
	}

    /**
     * Returns the variant ID when AdGate allows ads and the standard one otherwise; getRewardPosId
     * follows the same rule.
     */
    public String getSplashPosId(Context context) {
        if (AdGate.getInstance().isAdAllowed(context)) {
            return GdtIds.SPLASH_POS_ID_VARIANT;
        }
        return GdtIds.SPLASH_POS_ID;
    }

    public String getRewardPosId(Context context) {
        if (AdGate.getInstance().isAdAllowed(context)) {
            return GdtIds.REWARD_POS_ID_VARIANT;
        }

        return GdtIds.REWARD_POS_ID;
    }
	
	public void init(Context context) {
		initSdk(context);
		startGdtSdk();
	}

	/**
	 * Returns the ad right after starting its load; load results arrive through adListener.
	 */
	public RewardVideoAD loadRewardVideo(Activity activity, String posId, RewardVideoADListener adListener) {
		getInstance().applyGlobalSettings(activity.getApplicationContext());
		RewardVideoAD rewardVideoAD = new RewardVideoAD(activity, posId, adListener);
		rewardVideoAD.loadAD();
		
		return rewardVideoAD;
	}
	
	public void initSdk(Context context) {
		applyGlobalSettings(context);
		GDTAdSdk.initWithoutStart(context, GdtIds.APP_ID);
	}

    public boolean isStarted() {
        return started;
    }

    /**
     * Sends the stored wx_openid only when it is non-empty, always adds sensor_ts, and enables
     * install-status collection exactly when AdGate does not allow ads.
     */
    public void applyGlobalSettings(Context context) {
        String openId = SchurterPrefs.getInstance().getPrefs().getString("wx_openid");
        Map<String, String> data = new HashMap<>();
        if (!TextUtils.isEmpty(openId)) {
            data.put("wxopenid", openId);
        }
        data.put("sensor_ts", "1");

        GlobalSetting.setExtraUserData(data);
        GlobalSetting.setEnableCollectAppInstallStatus(!AdGate.getInstance().isAdAllowed(context));
    }


    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * started becomes true only on success; a failed start leaves it false and drops the
     * exception.
     */
    public void startGdtSdk() {
		startSdk(new GDTAdSdk.OnStartListener() {
			@Override
			public void onStartSuccess() {
				started = true;
			}

			@Override
			public void onStartFailed(Exception e) {
			}
		});
	}
	
	public void startSdk(GDTAdSdk.OnStartListener onStartListener) {
		GDTAdSdk.start(onStartListener);
	}

}
