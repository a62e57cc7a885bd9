/*
 * Entry point for HTTP calls: get and post first stamp the common headers onto the given
 * RequestParams, then hand it and both callbacks to VolleyHelper with the application context. No
 * request state is kept here, so the shared instance and separately constructed ones behave the
 * same.
 */
package com.garmetra.basebusiness.https;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONObject;

public class HttpHelper {

    private static HttpHelper instance;

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static HttpHelper getInstance() {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    public HttpHelper() {
    }

    public void get(Context context, RequestParams request, Response.Listener<String> success, Response.ErrorListener error) {
        request.addCommonHeaders(context);
        VolleyHelper.executeGet(context.getApplicationContext(), request, success, error);
    }

    public void post(Context context, RequestParams requestParams, Response.Listener<String> success, Response.ErrorListener error) {
        requestParams.addCommonHeaders(context);
        VolleyHelper.executePost(context.getApplicationContext(), requestParams, success, error);
    }

    public interface ResponseCallback{
         void onResponse(int resultCode, boolean succ, JSONObject resp, String retMsg);
    }

}
