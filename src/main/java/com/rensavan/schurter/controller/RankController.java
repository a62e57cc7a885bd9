/*
 * Talks to the ranking service and shapes its data for the ranking screens. The add methods post a
 * signed score for the stored QQ uid, and the delete methods post signed removals. The fetch
 * methods issue unsigned GETs and carry their parameters in the URL path. The build methods
 * produce JSON arrays of name/id options whose ids combine rankId with a suffix. The parse methods
 * turn fetch responses into RankModel objects and return empty or default results instead of
 * throwing on bad input.
 */
package com.rensavan.schurter.controller;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.blankj.utilcode.util.DeviceUtils;
import com.rensavan.schurter.model.RankModel;
import com.rensavan.schurter.util.JsonUtil;
import com.garmetra.basebusiness.https.HttpHelper;
import com.garmetra.basebusiness.https.RequestParams;
import com.garmetra.basebusiness.https.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankController {

    public static RankController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 添加排行记录
     */
    public void addRank(Context context, String rankId, float score, Response.Listener successListener,
                        Response.ErrorListener errorListener) {
        // Nothing is sent on a rooted device or when no QQ uid is stored, and in both cases
        // neither listener is called, so a caller must not wait on one.
        if (!DeviceUtils.isDeviceRooted()) {
            HashMap<String, String> headersTmp = new HashMap<>();
            HashMap<String, String> params = new HashMap<>();
            params.put("rank_id", rankId);
            String userId = UserController.getInstance().getQqUid(context.getApplicationContext());
            if (!TextUtils.isEmpty(userId)) {
                params.put("uid", userId);
                // The score is sent as its float string form; for example, 12.5f becomes "12.5".
                params.put("score", String.valueOf(score));
                // Unlike addGameRecord, this request also carries the JSON string from
                // SignUtil.buildInfoJson. It is put before signing so that the signature covers
                // it.
                params.put("common_params", SignUtil.buildInfoJson(context.getApplicationContext()));
                String sign = SignUtil.signMd5(params, "YOUR_SIGN_KEY");
                params.put("sign", sign);
                RequestParams requestParams = new RequestParams("https://api.example/api/v2/rank/add", headersTmp, params);
                HttpHelper.getInstance().post(context, requestParams, successListener, errorListener);
            }
        }
    }

    /**
     * 添加游戏记录
     */
    public void addGameRecord(Context context, String rankId, float score, Response.Listener successListener,
                              Response.ErrorListener errorListener) {
        // Same rooted and uid guards and the same signed fields as addRank, minus common_params,
        // posted to the game-record endpoint.
        if (!DeviceUtils.isDeviceRooted()) {
            HashMap<String, String> headersTmp = new HashMap<>();
            HashMap<String, String> params = new HashMap<>();
            params.put("rank_id", rankId);
            String userId = UserController.getInstance().getQqUid(context.getApplicationContext());
            if (!TextUtils.isEmpty(userId)) {
                params.put("uid", userId);
                params.put("score", String.valueOf(score));
                String sign = SignUtil.signMd5(params, "YOUR_SIGN_KEY");
                params.put("sign", sign);
                RequestParams requestParams = new RequestParams("https://api.example/api/rank/game/add", headersTmp, params);
                HttpHelper.getInstance().post(context, requestParams, successListener, errorListener);
            }
        }
    }

    //删除游戏记录
    public void deleteGameRecord(Context context, String gameId, Response.Listener successListener,
                                 Response.ErrorListener errorListener) {
        // No rooted or uid check here: only the game id is signed and posted.
        HashMap<String, String> headersTmp = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", gameId);
        String sign = SignUtil.signMd5(params, "YOUR_SIGN_KEY");
        params.put("sign", sign);
        RequestParams requestParams = new RequestParams("https://api.example/api/game/record/del", headersTmp, params);
        HttpHelper.getInstance().post(context, requestParams, successListener, errorListener);
    }

    //删除指定排名的记录
    public void deleteRank(Context context, String rankId, String uid, Response.Listener successListener,
                           Response.ErrorListener errorListener) {
        // The uid comes from the caller, not from UserController as in the add methods.
        HashMap<String, String> headersTmp = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("rank_id", rankId);
        params.put("uid", uid);
        String sign = SignUtil.signMd5(params, "YOUR_SIGN_KEY");
        params.put("sign", sign);
        RequestParams requestParams = new RequestParams("https://api.example/api/rank/del", headersTmp, params);
        HttpHelper.getInstance().post(context, requestParams, successListener, errorListener);
    }

    //构建选项列表
    public JSONArray buildOptionList(String rankId) {
        // Returns ten fixed options in display order, each id being rankId followed by a mode
        // suffix. For example, rankId "r" gives "r_bdc_desc" first and "r_fs_2_60_desc" last. The
        // method returns null only if a JSONException is caught.
        try {
            JSONArray optionArr = new JSONArray();
            JSONObject optionJson1 = new JSONObject();
            optionJson1.put("name", "耐心指数");
            optionJson1.put("id", rankId + "_bdc_desc");
            optionArr.put(optionJson1);

            JSONObject optionJson2 = new JSONObject();
            optionJson2.put("name", "别点错30秒");
            optionJson2.put("id", rankId + "_bdc_30_desc");
            optionArr.put(optionJson2);

            JSONObject optionJson3 = new JSONObject();
            optionJson3.put("name", "别点错60秒");
            optionJson3.put("id", rankId + "_bdc_60_desc");
            optionArr.put(optionJson3);

            JSONObject optionJson4 = new JSONObject();
            optionJson4.put("name", "专注1分钟");
            optionJson4.put("id", rankId + "_zz_60_desc");
            optionArr.put(optionJson4);

            JSONObject optionJson5 = new JSONObject();
            optionJson5.put("name", "速算舒尔特");
            optionJson5.put("id", rankId + "_ss_25");
            optionArr.put(optionJson5);

            JSONObject optionJson6 = new JSONObject();
            optionJson6.put("name", "指速5秒");
            optionJson6.put("id", rankId + "_fs_2_5_desc");
            optionArr.put(optionJson6);

            JSONObject optionJson7 = new JSONObject();
            optionJson7.put("name", "指速10秒");
            optionJson7.put("id", rankId + "_fs_2_10_desc");
            optionArr.put(optionJson7);

            JSONObject optionJson8 = new JSONObject();
            optionJson8.put("name", "指速15秒");
            optionJson8.put("id", rankId + "_fs_2_15_desc");
            optionArr.put(optionJson8);

            JSONObject optionJson9 = new JSONObject();
            optionJson9.put("name", "指速30秒");
            optionJson9.put("id", rankId + "_fs_2_30_desc");
            optionArr.put(optionJson9);

            JSONObject optionJson10 = new JSONObject();
            optionJson10.put("name", "指速60秒");
            optionJson10.put("id", rankId + "_fs_2_60_desc");
            optionArr.put(optionJson10);
            return optionArr;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //构建选项范围
    public JSONArray buildRangeOptions(String keyName, String prefix, String rankId, int min, int max) {
        // Builds one entry per size from min to max inclusive, then appends the two letter
        // variants after them. Example: keyName "K", prefix "p", rankId "r", min 3 and max 4 give
        // the names K3x3, K4x4, KA-Z and Ka-z with the ids r_p_3, r_p_4, r_p_AZ and r_p_az. If min
        // > max, only the two letter entries remain; on a JSONException the result is null.
        try {
            JSONArray mnArr = new JSONArray();
            for (int i = min; i <= max; i++) {
                JSONObject mnJson = new JSONObject();
                mnJson.put("name", keyName + i + "x" + i);
                mnJson.put("id", rankId + "_" + prefix + "_" + i);
                mnArr.put(mnJson);
            }
            JSONObject azJson = new JSONObject();
            azJson.put("name", keyName + "A-Z");
            azJson.put("id", rankId + "_" + prefix + "_AZ");
            mnArr.put(azJson);

            JSONObject AZJson = new JSONObject();
            AZJson.put("name", keyName + "a-z");
            AZJson.put("id", rankId + "_" + prefix + "_az");
            mnArr.put(AZJson);
            return mnArr;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like buildRangeOptions, but with no letter entries, no prefix and no separator in the id,
     * and the result is returned as a JSON string. For example, rankId "r" with min 5 and max 6
     * gives the ids r5 and r6. Returns an empty string on a JSONException.
     */
    public String buildRangeJson(String keyName, String rankId, int min, int max) {
        try {
            JSONArray mnArr = new JSONArray();
            for (int i = min; i <= max; i++) {
                JSONObject mnJson = new JSONObject();
                mnJson.put("name", keyName + i + "x" + i);
                mnJson.put("id", rankId + i);
                mnArr.put(mnJson);
            }
            return mnArr.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the GET path from the package name, rankId, page index and page size, e.g.
     * api/rank/<package>/r/1/20. The params map stays empty and nothing is signed.
     */
    public void fetchRankList(Context context, String rankId, int pageIndex, int pageSize,
                              Response.Listener successListener, Response.ErrorListener errorListener) {
        HashMap<String, String> headersTmp = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        String apiPath = "api/rank/" + context.getPackageName() + "/" + rankId + "/" + pageIndex + "/" + pageSize;
        RequestParams requestParams = new RequestParams("https://api.example/" + apiPath, headersTmp, params);
        HttpHelper.getInstance().get(context, requestParams, successListener, errorListener);
    }

    /**
     * Returns a list and never null, with entries in the order the server sends them. If a
     * JSONException is thrown partway, for example because the data array is missing or an element
     * is not an object, the list keeps the entries parsed before it.
     */
    public List<RankModel> parseRankList(String result) {
        List<RankModel> listData = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject resJson = new JSONObject(result);
                JSONArray dataArray = resJson.getJSONArray("data");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject jsonObject = dataArray.getJSONObject(i);
                        RankModel model = new RankModel();
                        model.setUid(JsonUtil.optString(jsonObject, "uid"));
                        model.setName(JsonUtil.optString(jsonObject, "name"));
                        model.setIconUrl(JsonUtil.optString(jsonObject, "icon_url"));
                        model.setRank(JsonUtil.optInt(jsonObject, "rank"));
                        model.setScore(JsonUtil.optDouble(jsonObject, "score"));
                        model.setUserLevel(JsonUtil.optInt(jsonObject, "user_level"));
                        listData.add(model);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listData;
    }

    /**
     * The path is api/rank/<rankId>/<uid>, with the uid read from UserController at call time.
     */
    public void fetchUserRank(Context context, String rankId, Response.Listener successListener, Response.ErrorListener errorListener) {
        HashMap<String, String> headersTmp = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        String uid = UserController.getInstance().getQqUid(context.getApplicationContext());
        String apiPath = "api/rank/" + rankId + "/" + uid;
        RequestParams requestParams = new RequestParams("https://api.example/" + apiPath, headersTmp, params);
        HttpHelper.getInstance().get(context, requestParams, successListener, errorListener);
    }

    /**
     * Returns a RankModel in every case, but fills only uid, rank and score. These stay at the
     * model's defaults when result is empty or the data object is missing.
     */
    public RankModel parseRank(String result) {
        RankModel model = new RankModel();
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject resJson = new JSONObject(result);
                JSONObject dataJson = resJson.getJSONObject("data");
                model.setUid(JsonUtil.optString(dataJson, "uid"));
                model.setRank(JsonUtil.optInt(dataJson, "rank"));
                model.setScore(JsonUtil.optDouble(dataJson, "score"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    private RankController() {

    }

    /**
     * Same holder idiom as the other controllers: the instance is built once, on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        public static final RankController INSTANCE = new RankController();

    }

}
