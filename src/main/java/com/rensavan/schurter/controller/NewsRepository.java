/*
 * Talks to a news web service over HTTP POST through HttpHelper. Each request puts its fields in a
 * string parameter map, adds an MD5 signature of that map from SignUtil, and hands the reply to
 * Volley listeners. loadNews wraps fetchNewsPage and turns the reply's data array into NewsModel
 * objects for a ResultCallback. On a request error it passes null instead. parseNewsList
 * separately turns a bare JSON array string into models holding only title, pic and url.
 */
package com.rensavan.schurter.controller;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rensavan.schurter.model.NewsModel;
import com.rensavan.schurter.util.AppUtils;
import com.garmetra.basebusiness.https.HttpHelper;
import com.garmetra.basebusiness.https.RequestParams;
import com.garmetra.basebusiness.https.SignUtil;
import com.rensavan.schurter.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless single instance from the nested holder; methods can be called from any caller without
 * setup.
 */
public class NewsRepository {
    public static final String NEWS_LIST_ID_1 = "news_1";
    public static final String NEWS_LIST_ID_2 = "news_2";

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;

    public static NewsRepository getInstance() {
        return NewsRepository.InstanceHolder.instance;
    }

    public void addNews(Context context, String newsListId, String title, String url, String img, int imgHeight, int imgWidth, Response.Listener listener, Response.ErrorListener errorListener) {
        String key = "SIGN_KEY_PLACEHOLDER";
        Map<String, String> headers = new HashMap<>();
        Map<String, String> parameters = new HashMap();
        parameters.put("news_list_id", newsListId);
        parameters.put("title", title);
        parameters.put("url", url);
        parameters.put("pic", img);
        // Height and width go out as decimal strings because every parameter value in the map must
        // be a String.
        parameters.put("pic_height", "" + imgHeight);
        parameters.put("pic_width", "" + imgWidth);
        // The signature is computed before "sign" itself is put in the map, so it covers only the
        // other fields; adding a field after this line would leave it out of the signature.
        parameters.put("sign", SignUtil.signMd5(parameters, key));
        String url1 = "http://news.example/api/news/add";
        RequestParams requestParams = new RequestParams(url1, headers, parameters);
        HttpHelper.getInstance().post(context, requestParams, listener, errorListener);
    }

    /**
     * Sends one page request: pageIndex and pageSize are passed as decimal strings, signed the
     * same way as addNews, and the raw reply reaches listener unchanged.
     */
    public void fetchNewsPage(Context context, String newsListId, int pageIndex, int pageSize, Response.Listener listener, Response.ErrorListener errorListener) {
        String secretKey = "SIGN_KEY_PLACEHOLDER";
        Map<String, String> headers = new HashMap();
        Map<String, String> parameters = new HashMap();
        parameters.put("news_list_id", newsListId);
        parameters.put("page_index", "" + pageIndex);
        parameters.put("page_size", "" + pageSize);
        parameters.put("sign", SignUtil.signMd5(parameters, secretKey));
        String url = "http://news.example/api/news";
        RequestParams requestParams = new RequestParams(url, headers, parameters);
        HttpHelper.getInstance().post(context, requestParams, listener, errorListener);
    }

    /**
     * startPage and newsPerfetch become page_index and page_size. On a reply the callback always
     * gets a list, possibly empty; on a request error it gets null, which lets callers tell a
     * failed request from an empty page.
     */
    public void loadNews(Context context, String listId, int startPage, int newsPerfetch, final callback.ResultCallback loadNewsCallback) {
        this.fetchNewsPage(context, listId, startPage, newsPerfetch, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                AppUtils.logEvent("news:" + response);
                List list = new ArrayList<>();
                if(response != null) {
                    try {
                        // The reply is cast to String and parsed as a JSON object; a body that
                        // org.json cannot parse is caught below and leaves the list empty.
                        JSONObject jsonObject = new JSONObject((String) response);
                        // A reply without a data field also yields an empty list; the data array
                        // is re-serialized and handed to fastjson to bind each element to
                        // NewsModel.
                        if (jsonObject.has("data")) {
                            JSONArray array = jsonObject.getJSONArray("data");
                            if (array != null)
                                list = JSON.parseArray(array.toString(), NewsModel.class);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                loadNewsCallback.onResult(list);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the application context for the toast, then reports failure to the callback
                // as null.
                AppUtils.showToastMessage(context.getApplicationContext(), "数据请求失败，请重试～");
                loadNewsCallback.onResult(null);
            }
        });
    }

    /**
     * Expects a top-level JSON array, unlike loadNews, which reads an array under data; other
     * NewsModel fields stay at their defaults. Null or empty input returns an empty list.
     */
    public List<NewsModel> parseNewsList(String response) {
        ArrayList list = new ArrayList();

        try {
            if(!TextUtils.isEmpty(response)) {
                JSONArray array = new JSONArray(response);
                if (array.length() > 0) {
                    for(int i = 0; i < array.length(); ++i) {
                        JSONObject object = array.getJSONObject(i);
                        NewsModel model = new NewsModel();
                        model.title = JsonUtil.optString(object, "title");
                        model.pic = JsonUtil.optString(object, "pic");
                        model.url = JsonUtil.optString(object, "url");
                        list.add(model);
                    }
                }
            }
        } catch (JSONException e) {
            // The list is filled element by element, so a malformed element part way through
            // leaves the models parsed before it in the returned list.
            e.printStackTrace();
        }

        return list;
    }

    private NewsRepository() {
    }

    private static class InstanceHolder {
        private static final NewsRepository instance = new NewsRepository();
    }
}
