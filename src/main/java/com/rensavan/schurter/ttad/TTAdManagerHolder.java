/*
 * Initializes and starts the Pangle ad SDK with mediation enabled. initSdk builds the config from
 * the config_gm.json asset and a privacy controller, and startSdk must follow it; restartSdk runs
 * both in that order. The controller withholds location, Android ID and MAC address while
 * AppInfoController reports the launch window, and otherwise defers to the SDK defaults.
 * ensureInitialized lets callers check readiness before loading ads, re-running init and start
 * when the SDK is not ready.
 */
package com.rensavan.schurter.ttad;

import android.content.Context;

import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.AppInfoController;
import com.rensavan.schurter.util.AppUtils;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责穿山甲 SDK 的初始化与启动
 */
public class TTAdManagerHolder {
    private final static String TAG = "TTAdManagerHolder";


    public static void initSdk(Context context) {
        TTAdSdk.init(context, buildConfig(context));
    }

    private static TTAdConfig buildConfig(Context context) {
        // If the asset text does not parse as JSON, for example when reading it failed, obj stays
        // null and null is passed as the local mediation config.
        JSONObject obj = null;
        try {
            obj = new JSONObject(readSdkConfig("config_gm.json", context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new TTAdConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .appName(context.getResources().getString(R.string.app_name))
                .debug(false)
                .useMediation(true)
                .directDownloadNetworkType(3, 5, 6, 4)
                .customController(createCustomController(context))
                .setMediationConfig(new MediationConfig.Builder()
                        .setCustomLocalConfig(obj) // 本地配置，读取自 assets/config_gm.json
                        .setWxAppId("YOUR_WX_APP_ID")
                        .build())
                .build();
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    /**
     * Starts the SDK with a callback that only logs the outcome; initSdk must have run first.
     */
    public static void startSdk() {
        startSdkWithCallback(new TTAdSdk.Callback() {
            @Override
            public void success() {
                AppUtils.logTagged(TAG, "success: " + TTAdSdk.isSdkReady());
            }

            @Override
            public void fail(int code, String msg) {
                AppUtils.logTagged(TAG, "fail:  code = " + code + " msg = " + msg);
            }
        });
    }

    public static void startSdkWithCallback(TTAdSdk.Callback callback) {
        TTAdSdk.start(callback);
    }

    public static void restartSdk(Context context) {
        // Init first, then start, since start relies on the configuration that init sets up.
        initSdk(context);
        // 重新调用start
        startSdk();
    }

    // 配置用户信息
    private static TTCustomController createCustomController(Context context) {
        // The launch-window checks run each time the SDK calls these methods, not once at init, so
        // the same controller begins allowing location, Android ID and MAC once the window ends.
        return new TTCustomController() {

            @Override
            public boolean isCanUseLocation() {
                if (AppInfoController.getInstance().isInLaunchWindow()) {
                    return false;
                }
                return super.isCanUseLocation();
            }

            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        // 此处true表示不允许sdk展示个性化广告，false表示允许sdk展示个性化广告。
                        return super.isLimitPersonalAds();
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }
                };
            }

            @Override
            public String getMacAddress() {
                if (AppInfoController.getInstance().isInLaunchWindow()) {
                    // During the launch window an empty MAC string is returned in place of the
                    // default value.
                    return "";
                }
                return super.getMacAddress();
            }

            @Override
            public boolean isCanUseAndroidId() {
                if (AppInfoController.getInstance().isInLaunchWindow()) {
                    return false;
                }
                return super.isCanUseAndroidId();
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return super.isCanUsePermissionRecordAudio();
            }
        };
    }

    /**
     * Asset 读取 sdk 的配置文件
     *
     * @param fileName .json 配置文件名称
     * @return 配置文件内容
     */
    public static String readSdkConfig(String fileName, Context context) {
        // Lines are concatenated without their line breaks. On an IOException the text read so
        // far, possibly none, is returned instead of throwing.
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            bufferedReader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(fileName)));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally whether reading succeeded or not; a failure while
            // closing is only printed.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }

    public static boolean ensureInitialized(Context context, boolean isShowToast) {
        // Returns false whenever the SDK is not ready, even though a restart was just triggered,
        // so callers such as requestRewardVideo abort and the user retries once start completes.
        // isShowToast only controls the retry toast.
        if (!TTAdSdk.isSdkReady()) {
            MobclickAgent.onEvent(context.getApplicationContext(), "check_init_again");
            AppUtils.logTagged(TAG, "TT_GM_SDK reInit");
            restartSdk(context);
            if (isShowToast) {
                AppUtils.showToastMessage(context.getApplicationContext(), "正在初始化，请重试～");
            }
            return false;
        }

        return true;
    }
}
