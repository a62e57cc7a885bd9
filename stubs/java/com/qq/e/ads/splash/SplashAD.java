// Stand-in for the Tencent GDT (Youlianghui) ad SDK (not served by any registry): a splash ad request that always answers "no ad", posted to the main looper.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    /** The SDK's "no ad" error. */
    private static final int NO_AD_CODE = 5004;

    private final SplashADListener listener;
    private int developerLogo;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void setDeveloperLogo(int logoResId) {
        this.developerLogo = logoResId;
    }

    public void fetchFullScreenAdOnly() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(NO_AD_CODE, "no ad"));
            }
        });
    }

    /** Never reached: no ad is ever loaded. */
    public void showFullScreenAd(ViewGroup container) {
    }
}
