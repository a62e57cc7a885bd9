/*
 * Exchanges app-level settings with the server and adds two helpers, one for customer service and
 * one for update info. submitQuestionnaire and addSetting post signed forms, while fetchSettings
 * issues a plain GET for a package. syncSettings calls fetchSettings for the running app and
 * copies selected fields of the response into local preference stores. parseUpdateInfo turns an
 * update-info JSON string, of the kind syncSettings stores under app_update_info, into an
 * AppUpdateInfo.
 */
package com.rensavan.schurter.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rensavan.schurter.util.JsonUtil;
import com.rensavan.schurter.util.SchurterPrefs;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garmetra.basebusiness.https.HttpHelper;
import com.garmetra.basebusiness.https.RequestParams;
import com.garmetra.basebusiness.https.SignUtil;
import com.garmetra.basebusiness.util.AppUtils;
import com.garmetra.basebusiness.widget.update.AppUpdateInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingController {

    public static SettingController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    //提交问卷
    public void submitQuestionnaire(Context context, String result, String questionnaireType, Response.Listener successListener,
                           Response.ErrorListener errorListener) {
        HashMap<String, String> headersTmp = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        // The uid is read from UserController and signed together with result and
        // questionnaire_type.
        params.put("uid", UserController.getInstance().getQqUid(context.getApplicationContext()));
        params.put("result", result);
        params.put("questionnaire_type", questionnaireType);
        String sign = SignUtil.signMd5(params, "YOUR_SIGN_KEY");
        params.put("sign", sign);
        RequestParams requestParams = new RequestParams("https://api.example/api/questionnaire/result/add", headersTmp, params);
        HttpHelper.getInstance().post(context, requestParams, successListener, errorListener);
    }

    //添加设置项
    public void addSetting(Context context, String key, String value, String packageName, Response.Listener successListener,
                           Response.ErrorListener errorListener) {
        HashMap<String, String> headersTmp = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("value", value);
        // package_name is passed in by the caller rather than read from the context.
        params.put("package_name", packageName);
        String sign = SignUtil.signMd5(params, "YOUR_SIGN_KEY");
        params.put("sign", sign);
        RequestParams requestParams = new RequestParams("https://api.example/api/setting/add", headersTmp, params);
        HttpHelper.getInstance().post(context, requestParams, successListener, errorListener);
    }

    //获取设置项
    public void fetchSettings(Context context, String packageName, Response.Listener successListener,
                              Response.ErrorListener errorListener) {
        HashMap<String, String> headersTmp = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        // Unsigned GET with the package name as the last path segment.
        RequestParams requestParams = new RequestParams("https://api.example/api/setting/all/" + packageName, headersTmp, params);
        HttpHelper.getInstance().get(context, requestParams, successListener, errorListener);
    }

    //同步设置项参数
    public void syncSettings(Context context) {
        // Always requests the settings for the running app's own package.
        fetchSettings(context, context.getPackageName(), new Response.Listener() {
            @Override
            public void onResponse(Object object) {
                if (object != null) {
                    // The response is expected to be a String, and only JSONException is caught
                    // below.
                    String resultStr = (String) object;
                    if (!TextUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject jsonObject = new JSONObject(resultStr);
                            // getJSONObject throws when data is missing, so in that case nothing
                            // below is stored.
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            if (dataJson != null) {
                                // Each field is stored under its own JSON key name. A key missing
                                // from data is written with whatever JsonUtil returns for it,
                                // replacing the earlier value.
                                String ad_channels_config = JsonUtil.optString(dataJson, "ad_channels_config");
                                AppUtils.getInstance(context.getApplicationContext()).putString2("ad_channels_config", ad_channels_config);
                                String customer_desc = JsonUtil.optString(dataJson, "customer_desc");
                                AppUtils.getInstance(context.getApplicationContext()).putString2("customer_desc", customer_desc);
                                boolean is_show_vip = JsonUtil.optBoolean(dataJson, "is_show_vip");
                                AppUtils.getInstance(context.getApplicationContext()).putBoolean2("is_show_vip", is_show_vip);
                                String app_update_info = JsonUtil.optString(dataJson, "app_update_info");
                                AppUtils.getInstance(context.getApplicationContext()).putString2("app_update_info", app_update_info);
                                int newsCount = JsonUtil.optInt(dataJson, "setting_news_count");
                                AppUtils.getInstance(context.getApplicationContext()).putInt2("setting_news_count", newsCount);
                                int adAssignCount = JsonUtil.optInt(dataJson, "ad_assign_count");
                                // ad_assign_count goes to SchurterPrefs instead of the AppUtils
                                // store that holds the other fields.
                                SchurterPrefs.getInstance().getPrefs().put("ad_assign_count", adAssignCount);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed sync only logs an event, so the previously stored settings stay as they
                // were.
                com.rensavan.schurter.util.AppUtils.logEvent("onErrorResponse");
            }
        });
    }

    public void openCustomerService(Activity context) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        // The request is sent only when the installed app reports a supported API level at or
        // above this threshold; otherwise the call does nothing.
        if (iwxapi.getWXAppSupportAPI() >= 671090490) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_CORP_ID"; // 企业ID
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
            iwxapi.sendReq(req);
        }
    }

    /**
     * Maps the server's key names onto AppUpdateInfo: versionDes to content, apkUrl to the
     * download URL, constraintCode to the minimum version code and ignore to ignorable. An empty
     * string or invalid JSON returns a fresh AppUpdateInfo with its fields unset.
     */
    public AppUpdateInfo parseUpdateInfo(String info) {
        AppUpdateInfo updateInfo = new AppUpdateInfo();
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject jsonObject = new JSONObject(info);
                updateInfo.setVersionCode(JsonUtil.optInt(jsonObject, "versionCode"));
                updateInfo.setVersionName(JsonUtil.optString(jsonObject, "versionName"));
                updateInfo.setContent(JsonUtil.optString(jsonObject, "versionDes"));
                updateInfo.setDownloadUrl(JsonUtil.optString(jsonObject, "apkUrl"));
                updateInfo.setMinVersionCode(JsonUtil.optInt(jsonObject, "constraintCode"));
                updateInfo.setIgnorable(JsonUtil.optBoolean(jsonObject,"ignore"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return updateInfo;
    }

    private SettingController() {

    }

    /**
     * Holder idiom: the single instance is created on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final SettingController INSTANCE = new SettingController();
    }
}
