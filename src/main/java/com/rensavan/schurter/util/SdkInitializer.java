package com.rensavan.schurter.util;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/**
 * Starts the third-party SDKs once the user has agreed to the privacy policy.
 */
public class SdkInitializer {

    private static final String TAG = "SdkInitializer";
    private static final SdkInitializer instance = new SdkInitializer();

    private SdkInitializer() {
    }

    public static SdkInitializer getInstance() {
        return instance;
    }

    /**
     * Full Umeng start (analytics and share) with the app key and the manifest channel; the
     * pre-init before agreement sends nothing.
     */
    public void initThirdPartySdks(Context context) {
        UMConfigure.init(context, ThemeConfig.umengAppKey, AppHelper.getUmengChannel(context),
                UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    /**
     * The Tencent X5 web core is not part of this build: the web screens use the system
     * WebView, which needs no start-up.
     */
    public void initX5WebView(Context context) {
        AppUtils.logTagged(TAG, "web view: system WebView");
    }
}
