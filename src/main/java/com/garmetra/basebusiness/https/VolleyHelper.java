package com.garmetra.basebusiness.https;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.rensavan.schurter.util.AppUtils;

import java.util.Map;

public class VolleyHelper {

    private static RequestQueue requestQueue;


    public static void cancelRequests( Context ctx, String tag) {
        try {
            if (getQueue(ctx) != null) {
                getQueue(ctx).cancelAll(tag);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    public static StringRequest executeGet(Context context, RequestParams requestParams, Response.Listener<String> onSuccess,
                                  Response.ErrorListener onError) {
        AppUtils.logInfo("REQUEST GET:" + requestParams.getUrl() + ";parm:" + requestParams.getParams().toString());
        StringRequest js = new StringRequest(Request.Method.GET, requestParams.getUrl(), onSuccess, onError) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return requestParams.getHeaders();
            }
        };
        js.setTag(context.getClass().getSimpleName());

        RetryPolicy retryPolicy = createRetryPolicy();
        // 设置超时请求
        js.setRetryPolicy(retryPolicy);
        getQueue(context).add(
                js);
        return js;
    }

    public static String getCachedResponse(Context ctx, String url) {
        try {
            if (getQueue(ctx) != null) {
                byte[] cachedByteUrl = getQueue(ctx).getCache().get(url).data;
                String cachedStrUrl = new String(cachedByteUrl);
                return cachedStrUrl;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        return "";
    }

    public static RetryPolicy createRetryPolicy() {
        // 30 秒超时，不重试
        RetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 0, 1.0f);
        return retryPolicy;
    }

    public static RequestQueue getQueue(Context ctx) {
        if (requestQueue == null) {
            // The one setting that points the app's server hosts at a replacement (see README);
            // read for each request, as the queue outlives a test and its server
            requestQueue = System.getProperty("schurter.server") == null ? Volley.newRequestQueue(ctx.getApplicationContext())
                    : Volley.newRequestQueue(ctx.getApplicationContext(), new HurlStack(url -> url.replaceFirst(
                    "^https?://(api\\.example|news\\.example|api\\.sample-service\\.example|www\\.sample-service\\.example)",
                    System.getProperty("schurter.server", "$0"))));
        }
        return requestQueue;
    }

    public static StringRequest executePost(Context context, RequestParams params, Response.Listener<String> onSuccess,
                                   Response.ErrorListener onError) {
        AppUtils.logInfo("REQUEST Post:" + params.getUrl() + ";parm:" + params.getParams().toString());
        StringRequest js = new StringRequest(Request.Method.POST, params.getUrl(), onSuccess, onError) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return params.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params.getParams();

            }
        };
        js.setTag(context.getClass().getSimpleName());
        RetryPolicy retryPolicy = createRetryPolicy();
        js.setRetryPolicy(retryPolicy);
        getQueue(context).add(
                js);
        return js;
    }


}
