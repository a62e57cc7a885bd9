package com.rensavan.schurter.controller;

import android.content.Context;

import com.android.volley.Response;
import com.rensavan.schurter.model.ChatModel;
import com.rensavan.schurter.util.AppUtils;
import com.garmetra.basebusiness.https.HttpHelper;
import com.garmetra.basebusiness.https.RequestParams;
import com.garmetra.basebusiness.https.SignUtil;
import com.rensavan.schurter.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the chat bot of the app's server: the user's text goes out as a signed form post, the
 * reply comes back as {"code":int,"text":"...","url":"..."} and is turned into a ChatModel.
 */
public class ChatBotController {
    public static final String TAG = "ChatBotController";

    public static ChatBotController getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The listener gets the raw reply body (a String); parseChatReply turns it into a message.
     */
    public void askRobot(Context context, String text, Response.Listener listener, Response.ErrorListener errorListener) {
        String secretKey = "YOUR_SIGN_KEY";
        Map<String, String> headers = new HashMap<>();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("text", text);
        // Put last, so the signature covers every parameter sent.
        parameters.put("sign", SignUtil.signMd5(parameters, secretKey));
        String url = "http://api.sample-service.example/api/chat";
        RequestParams requestParams = new RequestParams(url, headers, parameters);
        HttpHelper.getInstance().post(context, requestParams, listener, errorListener);
    }

    /**
     * The reply is the bot's message (shown as HTML), its code and an optional link. A body that
     * does not parse gives a message with empty text.
     */
    public ChatModel parseChatReply(String response) {
        ChatModel model = new ChatModel();
        model.isMine = false;
        try {
            AppUtils.logTagged(TAG, "reply:" + response);
            JSONObject jsonObject = new JSONObject(response);
            model.code = JsonUtil.optInt(jsonObject, "code");
            model.message = JsonUtil.optString(jsonObject, "text");
            model.url = JsonUtil.optString(jsonObject, "url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    private ChatBotController() {
    }

    private static class InstanceHolder {
        private static final ChatBotController instance = new ChatBotController();
    }
}
