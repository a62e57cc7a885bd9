/*
 * Builds GET requests for the ranked game list, a single ranked game and the PK opponent, all sent
 * through the shared HttpHelper. Each request takes the user's uid from UserController, using the
 * application context, and puts it into the URL path, after the game id where there is one.
 * Headers and parameters are always sent empty. The listeners get whatever HttpHelper delivers,
 * and the caller does the parsing.
 */
package com.rensavan.schurter.controller;

import android.content.Context;

import com.android.volley.Response;
import com.garmetra.basebusiness.https.HttpHelper;
import com.garmetra.basebusiness.https.RequestParams;

import java.util.HashMap;

/**
 * 排位赛和 PK 赛的接口
 */
public class GameController {

    public static GameController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 排位赛列表，回复 {"data":[GameModel]}，state 按当前用户给出
     */
    public void fetchGameInfo(Context context, Response.Listener successListener, Response.ErrorListener errorListener) {
        HashMap<String, String> headersTmp = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        // The uid is the last path segment, so the list is per app package and per user: with
        // package p and uid u the path is api/game/list/p/u.
        String uid = UserController.getInstance().getQqUid(context.getApplicationContext());
        String apiPath = "api/game/list/" + context.getPackageName() + "/" + uid;
        RequestParams requestParams = new RequestParams("https://api.example/" + apiPath, headersTmp, params);
        HttpHelper.getInstance().get(context, requestParams, successListener, errorListener);
    }

    /**
     * 单个排位赛，回复 {"data":GameModel}
     */
    public void fetchGameInfoById(Context context, String gameId, Response.Listener successListener,
                                  Response.ErrorListener errorListener) {
        HashMap<String, String> headersTmp = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        String uid = UserController.getInstance().getQqUid(context.getApplicationContext());
        // gameId comes before uid in the path, and both are appended as given.
        String apiPath = "api/game/" + gameId + "/" + uid;
        RequestParams requestParams = new RequestParams("https://api.example/" + apiPath, headersTmp, params);
        HttpHelper.getInstance().get(context, requestParams, successListener, errorListener);
    }

    /**
     * PK 对手信息
     */
    public void fetchPkUser(Context context, Response.Listener successListener, Response.ErrorListener errorListener) {
        HashMap<String, String> headersTmp = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        String uid = UserController.getInstance().getQqUid(context.getApplicationContext());
        // Unlike the game list, this path carries no package name.
        String apiPath = "api/pk/user/" + uid;
        RequestParams requestParams = new RequestParams("https://api.example/" + apiPath, headersTmp, params);
        HttpHelper.getInstance().get(context, requestParams, successListener, errorListener);
    }

    private GameController() {

    }

    private static class InstanceHolder {
        public static final GameController INSTANCE = new GameController();
    }
}
