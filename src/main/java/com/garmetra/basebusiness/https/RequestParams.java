/*
 * Mutable holder for one HTTP request: URL, form parameters and header map, plus a tag, status
 * code and cache/retry flags carried alongside. Before sending, HttpHelper calls addCommonHeaders,
 * which fills the header map in place with app and device identity and a timestamp. VolleyHelper
 * then reads the URL, params and headers through the getters.
 */
package com.garmetra.basebusiness.https;

import android.content.Context;

import com.garmetra.basebusiness.util.DeviceInfo;
import com.rensavan.schurter.util.AppHelper;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {
    private String tag;
    private int statusCode;
    private String url;
    private boolean isCacheable;
    private boolean isRetryable;
    private Map<String,String> params;
    private Map<String,String> headers;

    /**
     * Leaves tag null, status code 0 and both flags false. The maps are stored by reference, so
     * changes made later by the caller or by addCommonHeaders are seen on both sides.
     */
    public RequestParams(String url, Map<String,String> headers,  Map<String,String> params) {
        super();
        this.url = url;
        this.headers = headers;
        this.params = params;
    }

    /**
     * Adds five entries and overwrites any existing keys with the same names; a null header map is
     * first replaced by a new HashMap. If a lookup throws, the exception is printed and the
     * entries put before it stay, so the map can end up partly filled. Calling it again refreshes
     * the timestamp to the current epoch milliseconds.
     */
    public void addCommonHeaders(Context ctx){

        if(this.headers  == null){
            headers = new HashMap<String, String>();
        }
        try {
            headers.put("package_name",ctx.getPackageName());
            headers.put("version_name",AppHelper.getVersionName(ctx.getApplicationContext()));
            headers.put("version_code",String.valueOf(AppHelper.getVersionCode(ctx.getApplicationContext())));
            headers.put("timestamp",String.valueOf(System.currentTimeMillis()));
            headers.put("yg_tag",DeviceInfo.getClientTag(ctx.getApplicationContext()));

        }catch (Exception e){
            e.printStackTrace();
        }
         return ;
    }

    public String getTag() {
        return tag;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCacheable() {
        return isCacheable;
    }

    public boolean isRetryable() {
        return isRetryable;
    }


    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCacheable(boolean cacheable) {
        isCacheable = cacheable;
    }

    public void setRetryable(boolean retryable) {
        isRetryable = retryable;
    }

    /**
     * Sets every field directly, unlike the three-argument constructor, which leaves the flags,
     * tag and status code at their defaults.
     */
    public RequestParams(int statusCode, String url, boolean isCacheable, String tag, boolean isRetryable, Map<String, String> headers, Map<String, String> params) {
        this.statusCode = statusCode;
        this.url = url;
        this.isCacheable = isCacheable;
        this.tag = tag;
        this.isRetryable = isRetryable;
        this.headers = headers;
        this.params = params;
    }
}
