/*
 * Supplies motivational text in two ways: it picks entries from the bundled MotivationalQuotes
 * arrays, and it fetches a dated quote record from the server. The random getters draw a fresh
 * index on every call. The daily getters derive the index from whole days elapsed since a fixed
 * start instant, so calls within the same day return the same entry. fetchQuotesByDate builds the
 * signed POST that getTodayQuotes and preloadShareImage both reuse, and each success handler
 * parses the response into a QuotesModel and caches it under "today_quotes", which getCachedQuotes
 * reads back. preloadShareImage also warms Glide's disk cache with the record's share image.
 */
package com.rensavan.schurter.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import callback.FailListener;
import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.rensavan.schurter.model.QuotesModel;
import com.rensavan.schurter.util.DateUtil;
import com.rensavan.schurter.util.MotivationalQuotes;
import com.garmetra.basebusiness.https.HttpHelper;
import com.garmetra.basebusiness.https.RequestParams;
import com.garmetra.basebusiness.https.SignUtil;
import com.garmetra.basebusiness.util.AppUtils;
import com.rensavan.schurter.util.JsonUtil;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class QuotesController {
    public static final String TAG = "QuotesController";

    public static QuotesController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Creates a new Random on each call and picks a uniformly random index into
     * MotivationalQuotes.entries2; nextInt throws IllegalArgumentException if that array is empty.
     */
    public String getRandomQuote() {
        final Random random = new Random();
        String[] arr = MotivationalQuotes.entries2;
        int randomIndex = random.nextInt(arr.length);
        String randomQuote = arr[randomIndex];
        return randomQuote;
    }

    /**
     * Same draw as getRandomQuote, but over MotivationalQuotes.quotes2.
     */
    public String getRandomWord() {
        final Random random = new Random();
        String[] arr = MotivationalQuotes.quotes2;
        int randomIndex = random.nextInt(arr.length);
        String randomWord = arr[randomIndex];
        return randomWord;
    }

    /**
     * Same draw as getRandomQuote, but over MotivationalQuotes.lines.
     */
    public String getRandomPhrase() {
        final Random random = new Random();
        String[] arr = MotivationalQuotes.lines;
        int randomIndex = random.nextInt(arr.length);
        String randomPhrase = arr[randomIndex];
        return randomPhrase;
    }

    public String getDailyQuote() {
        String[] arr = MotivationalQuotes.entries2;
        int size = arr.length;
        long startTime = 1603123200000L;
        // Counts whole 86,400,000 ms days since startTime, and Math.abs keeps the count
        // non-negative if the device clock is before startTime. The index therefore advances once
        // per elapsed day at a fixed instant rather than at local midnight.
        long daysBetween = Math.abs((System.currentTimeMillis() - startTime) / 86400000L);
        // Example: 45 elapsed days over a 30-entry array gives index 45 % 30 = 15, and every call
        // returns that entry until the next day boundary.
        int randomIndex = (int) daysBetween % size;
        String dailyQuote = arr[randomIndex];
        return dailyQuote;
    }

    public String getDailyWord() {
        String[] words = MotivationalQuotes.quotes2;
        int size = words.length;
        // Uses a different start instant from getDailyQuote, so the two daily indexes shift
        // independently; the day count and the modulo work the same way.
        long startTime = 1556640000000L;
        long daysBetween = Math.abs((System.currentTimeMillis() - startTime) / 86400000L);
        int randomIndex = (int) daysBetween % size;
        String dailyWord = words[randomIndex];
        return dailyWord;
    }



    /**
     * Posts the date with an MD5 signature to the quotes endpoint. The listeners are handed
     * straight to HttpHelper, so each caller does its own parsing.
     */
    public void fetchQuotesByDate(Context context, String date, Response.Listener successListener,
                                   Response.ErrorListener errorListener) {
        HashMap<String, String> headersTmp = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("date", date);
        // The signature covers only the params present at this point, so any new field must be put
        // before signing, and sign itself is added afterwards.
        String sign = SignUtil.signMd5(params, "YOUR_SIGN_KEY");
        params.put("sign", sign);
        RequestParams requestParams = new RequestParams("https://api.example/api/quotes", headersTmp, params);
        HttpHelper.getInstance().post(context, requestParams, successListener, errorListener);
    }

    /**
     * Fetches the record for the given date and, for each response, fires at most one of the two
     * callbacks. callback receives the parsed model on success. failCallback fires on a
     * non-success code, a null model, a parsing exception or a network error. A null response body
     * fires neither, and either callback may be null.
     */
    public void getTodayQuotes(final Context context, final String date, final ResultCallback callback, final FailListener failCallback) {
        fetchQuotesByDate(context, date,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object object) {
                        com.rensavan.schurter.util.AppUtils.logTagged(TAG, "getTodayQuotesInfo:" + object);
                        if (object != null) {
                            try {
                                // String.valueOf lets the listener accept whatever object type the
                                // helper delivers, as long as its string form is JSON.
                                JSONObject jsonObject = new JSONObject(String.valueOf(object));
                                int errorCode = JsonUtil.optInt(jsonObject, "code");
                                if (errorCode == 10000) { //获取成功
                                    JSONObject dataJson = JsonUtil.optJsonObject(jsonObject, "data");
                                    QuotesModel model = JSON.parseObject(dataJson.toString(), QuotesModel.class);
                                    if (model != null) {
                                        // The model is cached before the callback runs, so
                                        // getCachedQuotes already returns it inside onResult.
                                        AppUtils.getInstance(context.getApplicationContext()).putString2("today_quotes", JSON.toJSONString(model));
                                        if (callback != null) {
                                            callback.onResult(model);
                                        }
                                    } else {
                                        if (failCallback != null) {
                                            failCallback.onFail();
                                        }
                                    }
                                } else {
                                    if (failCallback != null) {
                                        failCallback.onFail();
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception thrown while parsing ends in failCallback rather
                                // than propagating out of the listener.
                                e.printStackTrace();
                                if (failCallback != null) {
                                    failCallback.onFail();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (failCallback != null) {
                            failCallback.onFail();
                        }
                    }
                });
    }

    /**
     * Reads back the JSON cached under "today_quotes" by the two fetch handlers and deserializes
     * it with fastjson, so the result reflects whichever fetch succeeded last.
     */
    public QuotesModel getCachedQuotes(Context context) {
        String json = AppUtils.getInstance(context.getApplicationContext()).getString3("today_quotes");
        QuotesModel model = JSON.parseObject(json, QuotesModel.class);
        return model;
    }

    //预加载分享图片
    public void preloadShareImage(Context context) {
        // Requests the record for today's date, formatted as yyyy-MM-dd from the device clock.
        String dateStr = DateUtil.format2(System.currentTimeMillis(), "yyyy-MM-dd");
        fetchQuotesByDate(context, dateStr,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object object) {
                        com.rensavan.schurter.util.AppUtils.logTagged(TAG, "getTodayQuotesInfo:" + object);
                        if (object != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(String.valueOf(object));
                                int errorCode = JsonUtil.optInt(jsonObject, "code");
                                if (errorCode == 10000) { //获取成功
                                    JSONObject dataJson = JsonUtil.optJsonObject(jsonObject, "data");
                                    QuotesModel model = JSON.parseObject(dataJson.toString(), QuotesModel.class);
                                    if (model != null) {
                                        // Writes the same cache key as getTodayQuotes, so a
                                        // preload also updates what getCachedQuotes returns.
                                        AppUtils.getInstance(context.getApplicationContext()).putString2("today_quotes", JSON.toJSONString(model));
                                        // Only a non-empty share_img URL triggers a download.
                                        if (!TextUtils.isEmpty(model.getShare_img())) {
                                            Glide.with(context.getApplicationContext())
                                                    .load(model.getShare_img())
                                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                                    .listener(new RequestListener<Drawable>() {//监听预加载回调
                                                        @Override
                                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                            com.rensavan.schurter.util.AppUtils.logTagged(TAG, "图片预加载成功");
                                                            // Returning true tells Glide the event is handled,
                                                            // so the preload target is not notified further; the
                                                            // failure handler below returns true for the same
                                                            // reason.
                                                            return true;
                                                        }

                                                        @Override
                                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                            com.rensavan.schurter.util.AppUtils.logTagged(TAG, "图片预加载失败");
                                                            return true;
                                                        }
                                                    })
                                                    .preload();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Parsing errors are only printed, because this preload has no
                                // caller callback to report to.
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    private QuotesController() {

    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization guarantees that creation happens once, even across threads.
     */
    private static class InstanceHolder {
        public static final QuotesController INSTANCE = new QuotesController();

    }
}
