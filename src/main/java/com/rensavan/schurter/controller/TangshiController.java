/*
 * Fetches poem data from a remote service and keeps small pieces of it on the device, all through
 * one lazily created shared instance. Each request is built from a URL, an empty header map and a
 * parameter map. Where the endpoint needs it, the parameters carry an MD5 signature; the request
 * then goes to HttpHelper, whose Volley listeners carry the reply back. loadPoems wraps
 * requestPoems and turns the JSON reply into TangshiModel objects, while cacheTangshi wraps
 * loadTangshi and stores the Base64-decoded body under the key "tangshi". Per-tag float scores
 * live in the "sp_tangshi" preferences file.
 */
package com.rensavan.schurter.controller;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.SPUtils;
import com.rensavan.schurter.model.TangshiModel;
import com.rensavan.schurter.util.AppUtils;
import com.garmetra.basebusiness.https.HttpHelper;
import com.garmetra.basebusiness.https.RequestParams;
import com.garmetra.basebusiness.https.SignUtil;
import com.garmetra.basebusiness.util.Base64Util;
import com.rensavan.schurter.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TangshiController {

    private TangshiController() {
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation guarantees the single construction happens once even with concurrent callers.
     */
    private static class Holder {
        public final static TangshiController INSTANCE = new TangshiController();
    }

    public static TangshiController getInstance() {
        return Holder.INSTANCE;
    }




    /**
     * Posts a new poem into the list identified by listId; the response and any error go straight
     * to the caller's listeners.
     */
    public void addPoem(final Context context,final String listId,final String title,final String author,final String content,String trainContent,String note,Response.Listener responseListener,Response.ErrorListener errorListener){

        String url = "http://api.sample-service.example/api/poem/add";
        Map<String,String> header = new HashMap<>();

        Map<String,String> params = new HashMap<>();
        params.put("list_id",listId);
        params.put("title",title);
        params.put("author",author);
        // unescapeJava turns escape sequences such as a literal backslash-n into real characters,
        // so content and note are sent with actual line breaks; title, author and trainContent are
        // sent as given.
        params.put("content", StringEscapeUtils.unescapeJava(content));
        params.put("train_content",trainContent);
        params.put("note",StringEscapeUtils.unescapeJava(note));

        // The signature is computed over the six parameters already in the map and added last, so
        // any parameter put after this line would not be covered by it.
        params.put("sign", SignUtil.signMd5(params, "YOUR_SIGN_KEY"));

        RequestParams requestParams = new RequestParams(url,header,params);
        HttpHelper.getInstance().post(context,requestParams,responseListener,errorListener);


    }


    /**
     * 加载唐诗数据
     */
    public void loadTangshi(Context context,Response.Listener responseListener,Response.ErrorListener errorListener){
        // Plain GET with no parameters and no signature; the raw body is passed to
        // responseListener unchanged.
        String url = "http://www.sample-service.example/api/tangshi.json";
        Map<String,String> header = new HashMap<>();

        Map<String,String> params = new HashMap<>();

        RequestParams requestParams = new RequestParams(url,header,params);

        HttpHelper.getInstance().get(context,requestParams,responseListener,errorListener);
    }





    public void loadPoems(final Context context,int pageIndex,int pageSize,final callback.ResultCallback callback){

        // The list id is fixed here, so pageIndex and pageSize are the only inputs the caller
        // controls.
        String listId = "poem_1";

        requestPoems(context, listId, pageIndex, pageSize, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Starts as an empty list, so a null body, a reply without "data" or a
                // JSONException all deliver an empty list rather than null.
                List<TangshiModel> list = new ArrayList<>();
                if(response != null){
                    try {
                        // The response is cast to String, so this relies on HttpHelper delivering
                        // the body as text.
                        AppUtils.logTagged("TangshiController", (String) response);
                        JSONObject jSONObject = new JSONObject((String) response);
                        if(jSONObject.has("data")){
                            JSONArray jSONArray = jSONObject.getJSONArray("data");
                            if(jSONArray != null){
                                // The array is serialised back to text and parsed by fastjson,
                                // which maps each element's keys onto TangshiModel fields.
                                list = JSON.parseArray(jSONArray.toString(),TangshiModel.class);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                if(callback != null)
                    callback.onResult(list);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the callback gets null instead of a list, which lets
                // callers tell a failed request from an empty page.
                AppUtils.showToastMessage(context.getApplicationContext(),"数据请求失败，请重试～");
                if(callback != null)
                    callback.onResult(null);
            }
        });

    }

    /**
     * 获取诗词列表
     */
    public void requestPoems(Context context,String listId,int pageIndex,int pageSize,Response.Listener responseListener,Response.ErrorListener errorListener){
        // Parameters are signed before sending, and page numbers are sent as decimal strings, so
        // pageIndex 2 becomes "2".
        String url = "http://api.sample-service.example/api/poems";
        Map<String,String> header = new HashMap<>();

        Map<String,String> params = new HashMap<>();
        params.put("list_id",listId);
        params.put("page_index",String.valueOf(pageIndex));
        params.put("page_size",String.valueOf(pageSize));
        params.put("sign", SignUtil.signMd5(params,"YOUR_SIGN_KEY"));

        RequestParams requestParams = new RequestParams(url,header,params);

        HttpHelper.getInstance().post(context,requestParams,responseListener,errorListener);
    }


    public float getRecord(String tag){
        // Scores are stored per tag under "record_" + tag, so tag "5" uses key "record_5"; a tag
        // that was never saved reads as 0.0.
        SPUtils SP = SPUtils.getInstance("sp_tangshi");
        return SP.getFloat("record_" + tag, 0.0f);
    }

    public void saveRecord(String tag,float record){
        SPUtils SP = SPUtils.getInstance("sp_tangshi");
        SP.put("record_" + tag,record);
    }


    public void cacheTangshi(Context context){
        loadTangshi(context.getApplicationContext(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    // The body is treated as Base64 text and is decoded and stored only when
                    // non-empty; any decoding or storage exception is printed and dropped, and
                    // nothing is stored.
                    if(response != null && !TextUtils.isEmpty(response.toString())){
                        com.garmetra.basebusiness.util.AppUtils.getInstance(context.getApplicationContext()).putString2("tangshi", Base64Util.decodeToString(response.toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }


    /**
     * Builds models by hand from a JSON array of objects, reading id, title, author, content,
     * train_content and note from each element; train_content fills the trainContent field.
     */
    public List<TangshiModel> parseTangshi(String json){

        // Null or empty input returns this empty list; on a JSONException the models already added
        // are returned, so a bad element ends the parse but keeps the earlier entries.
        List<TangshiModel> list = new ArrayList<>();

        try {
            if(!TextUtils.isEmpty(json)){
                JSONArray jSONArray = new JSONArray(json);
                int length = jSONArray.length();
                if(length > 0){
                    for (int i = 0; i < length; i++) {
                        JSONObject jSONObject = jSONArray.getJSONObject(i);

                        TangshiModel model = new TangshiModel();
                        model.id = JsonUtil.optString(jSONObject,"id");
                        model.title = JsonUtil.optString(jSONObject,"title");
                        model.author = JsonUtil.optString(jSONObject,"author");
                        model.content = JsonUtil.optString(jSONObject,"content");
                        model.trainContent = JsonUtil.optString(jSONObject,"train_content");
                        model.note = JsonUtil.optString(jSONObject,"note");

                        list.add(model);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;

    }

}
