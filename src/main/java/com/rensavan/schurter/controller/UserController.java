/*
 * Wraps the signed-in user's session and the user-related server calls for the app. Third-party
 * login results are written into key-value storage through AppUtils, and getters, isLoggedIn and
 * getUserModel read them back, so a stored, non-empty "q_uid" is what marks a session as logged
 * in. Request methods build a parameter map, and most of them append an MD5 "sign" over the other
 * parameters before posting through HttpHelper. refreshUserInfo fetches the profile, caches it
 * under "user_info_" plus the uid, and then dispatches event 100. clearUserInfo wipes the profile
 * cache and the "q_" keys.
 */
package com.rensavan.schurter.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rensavan.schurter.activitys.LoginActivity;
import com.rensavan.schurter.model.UserModel;
import com.rensavan.schurter.util.EventBus;
import com.rensavan.schurter.util.JsonUtil;
import com.rensavan.schurter.widget.CommonDialog;
import com.garmetra.basebusiness.https.HttpHelper;
import com.garmetra.basebusiness.https.RequestParams;
import com.garmetra.basebusiness.https.SignUtil;
import com.garmetra.basebusiness.util.AppUtils;
import com.garmetra.basebusiness.util.Base64Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import callback.DialogCallback;

public class UserController {
    private static final String TAG = "UserController";

    /**
     * A private constructor forces callers through getInstance, so every caller shares the single
     * holder-created instance.
     */
    private UserController() {}

    public static UserController getInstance() {
        return UserInstanceHolder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE only when getInstance first touches this holder class, and class
     * initialization runs once even with several threads.
     */
    private static class UserInstanceHolder {
        private static final UserController INSTANCE = new UserController();
    }

    /**
     * Reads login state only from local storage, never from the server: any non-empty stored
     * "q_uid" counts as logged in.
     */
    public boolean isLoggedIn(Context context) {
        String q_uid = getQqUid(context);
        if (TextUtils.isEmpty(q_uid)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Expects the login map keys "uid", "name", "iconurl", "openid", "gender", "province" and
     * "city". Nothing is written when the map is null.
     */
    public void saveThirdPartyInfo(Context context, Map<String, String> hashMap, int platformType) {

        if (hashMap != null) {
            String id = hashMap.get("uid");
            String name = hashMap.get("name");
            String iconUrl = hashMap.get("iconurl");
            String openId = hashMap.get("openid");


            // "q_info" is rebuilt and overwritten on every call, even if some keys are missing.
            // bindAccount later sends this Base64 JSON as "q_i".
            JSONObject q_i = new JSONObject();
            try {
                q_i.put("gender", hashMap.get("gender"));
                q_i.put("province", hashMap.get("province"));
                q_i.put("city", hashMap.get("city"));
                q_i.put("platformType", platformType);
                q_i.put("source", 2);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppUtils.getInstance(context).putString2("q_info", Base64Util.encodeString(q_i.toString()));

            // Empty values are skipped rather than stored, so a login that lacks a name or icon
            // keeps the earlier stored values.
            if (!TextUtils.isEmpty(id)) {
                AppUtils.getInstance(context).putString2("q_uid", id);
            }

            if (!TextUtils.isEmpty(name)) {
                AppUtils.getInstance(context).putString2("q_name", name);

            }

            if (!TextUtils.isEmpty(iconUrl)) {
                AppUtils.getInstance(context).putString2("q_iconurl", iconUrl);

            }

            // The openid is stored only when platformType is 2, under its own key, and
            // clearUserInfo does not touch it.
            if (platformType == 2 && !TextUtils.isEmpty(openId)) {
                AppUtils.getInstance(context).putString2("wx_openid", openId);

            }

        }

    }

    public void unregister(Context context, String uid, Response.Listener listener, Response.ErrorListener errorListener) {

        HashMap<String, String> httpHeaders = new HashMap<>();
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("uid", uid);
        // The sign is computed before "sign" is added, so it covers only the other parameters.
        // Adding parameters after this line would leave them out of the signature.
        String sign = SignUtil.signMd5(requestParams, "YOUR_SIGN_SECRET");
        requestParams.put("sign", sign);

        RequestParams params = new RequestParams("http://api.example/api/users/unregister", httpHeaders, requestParams);
        HttpHelper.getInstance().post(context, params, listener, errorListener);
    }


    public void bindAccount(Context context, String qq_id, String name, String icon_url,
                            Response.Listener listener, Response.ErrorListener errorListener) {

        HashMap<String, String> httpHeaders = new HashMap<>();
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("uid", qq_id);
        requestParams.put("name", name);
        requestParams.put("icon_url", icon_url);
        // Sends the Base64 JSON that saveThirdPartyInfo stored. If nothing was saved, this is
        // whatever getString3 returns for an absent key.
        requestParams.put("q_i", getQqInfo(context.getApplicationContext()));

        String sign = SignUtil.signMd5(requestParams, "YOUR_SIGN_SECRET");
        requestParams.put("sign", sign);

        RequestParams params = new RequestParams("http://api.example/api/users/bind", httpHeaders, requestParams);
        HttpHelper.getInstance().post(context, params, listener, errorListener);
    }

    public void removeFromBlacklist(Context context, String uid, Response.Listener listener, Response.ErrorListener errorListener) {

        HashMap<String, String> httpHeaders = new HashMap<>();
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("uid", uid);
        String sign = SignUtil.signMd5(requestParams, "YOUR_SIGN_SECRET");
        requestParams.put("sign", sign);

        RequestParams params = new RequestParams("http://api.example/api/users/black/del", httpHeaders, requestParams);
        HttpHelper.getInstance().post(context, params, listener, errorListener);
    }



    /**
     * Uses the stored uid, not a parameter. The sign goes both into the GET path, as
     * ".../count/{uid}/{sign}", and into the parameter map.
     */
    public void fetchUserCount(Context context, Response.Listener listener, Response.ErrorListener errorListener) {
        String q_uid = getQqUid(context);
        HashMap<String, String> httpHeaders = new HashMap<>();
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("uid", q_uid);
        String sign = SignUtil.signMd5(requestParams, "YOUR_SIGN_SECRET");
        requestParams.put("sign", sign);
        String path = "http://api.example/api/users/count/" + q_uid + "/" + sign;
        RequestParams params = new RequestParams(path, httpHeaders, requestParams);
        HttpHelper.getInstance().get(context, params, listener, errorListener);
    }

    /**
     * Sends no signature. The host package name from the utilcode library is added as the last
     * path segment.
     */
    public void fetchUserById(Context context, String id, Response.Listener listener, Response.ErrorListener errorListener) {
        HashMap<String, String> httpHeaders = new HashMap<>();
        HashMap<String, String> requestParams = new HashMap<>();

        String path = "http://api.example/api/user/" + id + "/" + com.blankj.utilcode.util.AppUtils.getAppPackageName();
        RequestParams params = new RequestParams(path, httpHeaders, requestParams);
        HttpHelper.getInstance().get(context, params, listener, errorListener);
    }

    public void fetchUserDetail(Context context, String uid, Response.Listener listener, Response.ErrorListener errorListener) {
        HashMap<String, String> httpHeaders = new HashMap<>();
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("uid", uid);
        requestParams.put("package_name", context.getPackageName());
        // The millisecond timestamp makes each request's signature different, even for the same
        // uid.
        requestParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        String sign = SignUtil.signMd5(requestParams, "YOUR_SIGN_SECRET");
        requestParams.put("sign", sign);


        RequestParams params = new RequestParams("http://api.example/api/user/detail", httpHeaders, requestParams);

        HttpHelper.getInstance().post(context, params, listener, errorListener);
    }

    public String getQqUid(Context context) {
        return AppUtils.getInstance(context.getApplicationContext()).getString3("q_uid");
    }

    public String getQqName(Context context) {
        return AppUtils.getInstance(context.getApplicationContext()).getString3("q_name");
    }

    public String getQqIconUrl(Context context) {
        return AppUtils.getInstance(context.getApplicationContext()).getString3("q_iconurl");
    }

    public String getQqInfo(Context context) {
        return AppUtils.getInstance(context.getApplicationContext()).getString3("q_info");
    }

    public int getUserVipState(Context context) {
        UserModel u = getUserModel(context);
        if (u != null) {
            return u.getVipState();
        }
        return 0;
    }

    public int getUserLevel(Context context) {
        UserModel u = getUserModel(context);
        if (u != null) {
            return u.getLevel();
        }
        return 0;
    }

    /**
     * Never returns null when nothing is cached: with no stored JSON it returns a freshly
     * constructed UserModel. The cache key depends on the current "q_uid", so after logout it
     * reads "user_info_" plus an empty uid.
     */
    public UserModel getUserModel(Context context) {
        UserModel u = new UserModel();
        String user_info_ = AppUtils.getInstance(context).getString3("user_info_" + getInstance().getQqUid(context));
        if (!TextUtils.isEmpty(user_info_)) {
            u = JSON.parseObject(user_info_, UserModel.class);
        }
        return u;
    }

    /**
     * Does nothing when logged out. On success it caches the JSON under "data" and dispatches
     * event 100 so listeners can reread getUserModel. A response without "data" changes nothing.
     */
    public void refreshUserInfo(final Context context) {
        if (isLoggedIn(context)) {
            fetchUserById(context, getQqUid(context), new Response.Listener() {
                @Override
                public void onResponse(final Object response) {
                    com.rensavan.schurter.util.AppUtils.logTagged(TAG, "userInfo:" + response.toString());

                    com.rensavan.schurter.util.AppUtils.logTagged(TAG, "userInfo:" + response.toString());
                    try {
                        // Assumes HttpHelper delivers the body as a String. A ClassCastException
                        // would not be caught by the JSONException handler.
                        JSONObject responseJson = new JSONObject((String) response);
                        if (responseJson.has("data")) {
                            String data = JsonUtil.optJsonObject(responseJson, "data").toString();
                            // The uid for the cache key is read when the response arrives, not
                            // when the request was sent.
                            AppUtils.getInstance(context.getApplicationContext()).putString2("user_info_" + getQqUid(context), data);
                            EventBus.getInstance().dispatch(100, null);
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    com.rensavan.schurter.util.AppUtils.logTagged(TAG, "userInfo:error" + volleyError.getMessage());
                }
            });
        }
    }

    /**
     * The profile key must be cleared first, while "q_uid" still holds the old uid. Blanking
     * "q_uid" first would clear "user_info_" instead and leave the old profile cached.
     */
    public void clearUserInfo(Context context) {
        AppUtils.getInstance(context.getApplicationContext()).putString2("user_info_" + getQqUid(context), "");
        AppUtils.getInstance(context).putString2("q_uid", "");
        AppUtils.getInstance(context).putString2("q_name", "");
        AppUtils.getInstance(context).putString2("q_iconurl", "");
        AppUtils.getInstance(context).putString2("q_info", "");

    }


    /**
     * The gap is 1000*60*60*24 = 86,400,000 ms, which fits in an int. With no stored time the
     * default 0 makes the first logged-out call show the dialog.
     */
    public void showLoginDialog(final Activity activity) {
        boolean isLoggedIn = isLoggedIn(activity.getApplicationContext());
        // 没登录而且距离上次显示登陆对话框时间超过一天了
        if (!isLoggedIn && (System.currentTimeMillis() - AppUtils.getInstance(activity.getApplicationContext()).getLong("last_show_login_time", 0L) >= 1000 * 60 * 60 * 24) ) {

            // The show time is saved before the dialog appears, so the one-day wait applies
            // whether the user confirms or cancels.
            AppUtils.getInstance(activity.getApplicationContext()).putLong2("last_show_login_time", System.currentTimeMillis());

            final CommonDialog dialog = new CommonDialog(activity, "温馨提示","亲，登录后才能参与排行榜获取经验值哦～～","不登录了","去登录");
            // Confirm dismisses the dialog and opens LoginActivity. Cancel only dismisses it.
            dialog.setCallback(new DialogCallback() {
                @Override
                public void onConfirm(Object data) {
                    dialog.dismiss();

                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    public void submitFeedback(Context context, String content, Response.Listener listener, Response.ErrorListener errorListener) {

        HashMap<String, String> httpHeaders = new HashMap<>();

        HashMap<String, String> requestParams = new HashMap<>();

        // The uid comes from local storage, so logged-out feedback is sent with whatever is stored
        // for "q_uid".
        requestParams.put("uid", getQqUid(context.getApplicationContext()));
        requestParams.put("content", content);
        requestParams.put("package_name", context.getPackageName());
        String sign = SignUtil.signMd5(requestParams, "YOUR_SIGN_SECRET");
        requestParams.put("sign", sign);

        RequestParams params = new RequestParams("http://api.example/api/feedback/add", httpHeaders, requestParams);
        HttpHelper.getInstance().post(context, params, listener, errorListener);

    }

    /**
     * Returns true when logged in. Otherwise it launches LoginActivity and returns false, so
     * callers can stop the protected action.
     */
    public boolean requireLogin(Activity activity) {
        boolean isLoggedIn = isLoggedIn(activity);
        if (!isLoggedIn) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            return false;
        }
        return true;
    }
}
