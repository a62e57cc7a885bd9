/*
 * Handles VIP membership: it asks the server to add VIP days, fetches the current VIP record, and
 * caches the VIP state locally. Both requests are keyed by the uid that UserController stored.
 * loadVipInfo writes the state under the record's uid plus "v_state", and isVip reads it back
 * under the local uid plus "v_state". isVip reflects only the last successful load, not a live
 * server check.
 */
package com.rensavan.schurter.controller;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rensavan.schurter.model.VipModel;
import com.rensavan.schurter.util.JsonUtil;
import com.garmetra.basebusiness.https.HttpHelper;
import com.garmetra.basebusiness.https.RequestParams;
import com.garmetra.basebusiness.https.SignUtil;
import com.garmetra.basebusiness.util.AppUtils;

import java.util.HashMap;

import org.json.JSONObject;

import callback.FailListener;
import callback.ResultCallback;

public class VipController {

    /**
     * State 1 and TRIAL state 2 are the only values isVip treats as VIP; any other cached value
     * counts as not VIP.
     */
    public static final int VIP_STATE_ACTIVE = 1;

    public static final int VIP_STATE_TRIAL = 2;

    private VipController() {}

    public static VipController getInstance() {
        return VipInstanceHolder.INSTANCE;
    }

    /**
     * payStatus is sent as "up_type". Like the other signed calls, the sign is computed over days,
     * uid, package_name, timestamp and up_type before "sign" is added.
     */
    public void addVip(Context context, int days, int payStatus, Response.Listener listener, Response.ErrorListener errorListener) {
        HashMap<String, String> httpHeaders = new HashMap<>();
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("days", String.valueOf(days));
        String uid = UserController.getInstance().getQqUid(context);
        requestParams.put("uid", uid);
        requestParams.put("package_name", context.getPackageName());
        requestParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        requestParams.put("up_type", String.valueOf(payStatus));
        String sign = SignUtil.signMd5(requestParams, "YOUR_SIGN_SECRET");
        requestParams.put("sign", sign);

        RequestParams params = new RequestParams("http://api.example/api/vip/add", httpHeaders, requestParams);
        HttpHelper.getInstance().post(context, params, listener, errorListener);
    }

    /**
     * An unsigned GET whose path is ".../vip/{package}/{uid}", with an empty parameter map.
     */
    public void fetchVip(Context context, Response.Listener listener, Response.ErrorListener errorListener) {

        String uid = UserController.getInstance().getQqUid(context);
        HashMap<String, String> httpHeaders = new HashMap<>();
        HashMap<String, String> requestParams = new HashMap<>();
        String path = "http://api.example/api/vip/" + context.getPackageName() + "/" + uid;
        RequestParams params = new RequestParams(path, httpHeaders, requestParams);

        HttpHelper.getInstance().get(context, params, listener, errorListener);
    }

    public boolean isVip(Context context) {
        int v_state = AppUtils.getInstance(context).getInt(UserController.getInstance().getQqUid(context) + "v_state");
        return v_state == VIP_STATE_ACTIVE || v_state == VIP_STATE_TRIAL;
    }

    /**
     * Reads a locally stored flag that defaults to false; nothing in this class ever writes it.
     */
    public boolean isShowVip(Context context) {

        boolean result =  AppUtils.getInstance(context.getApplicationContext()).getBoolean("is_show_vip", false);

        return result;
    }

    /**
     * Only response code 10000 counts as success. It caches the state and passes the VipModel to
     * resultCallback. A different code, a null model or a network error calls failListener. Both
     * callbacks may be null.
     */
    public void loadVipInfo(final Context context, final ResultCallback resultCallback, final FailListener failListener) {

        fetchVip(context, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // When the response is null, or parsing throws, only a stack trace may be printed;
                // neither callback runs.
                if (response != null) {
                    String jStr = String.valueOf(response);
                    try {
                        JSONObject jsonObject = new JSONObject(jStr);

                        int code = JsonUtil.optInt(jsonObject, "code");
                        if (code == 10000) {
                            JSONObject dataJson = JsonUtil.optJsonObject(jsonObject, "data");
                            VipModel vipModel = JSON.parseObject(dataJson.toString(), VipModel.class);
                            if (vipModel != null) {

                                // The key uses the uid from the server record. isVip finds it only
                                // when that uid equals the locally stored "q_uid".
                                AppUtils.getInstance(context).putInt2(vipModel.getUid() + "v_state", vipModel.getVipState());
                                if (resultCallback != null) {
                                    resultCallback.onResult(vipModel);
                                }
                            } else {
                                if (failListener != null) {
                                    failListener.onFail();
                                }
                            }
                        } else {
                            if (failListener != null) {
                                failListener.onFail();
                            }
                        }



                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (failListener != null) {
                    failListener.onFail();
                }
            }
        });

    }

    /**
     * The holder defers creating INSTANCE until getInstance first runs, and the JVM runs class
     * initialization only once.
     */
    private static class VipInstanceHolder {
        public static final VipController INSTANCE = new VipController();
    }
}
