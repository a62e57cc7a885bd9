/*
 * Runs a timed tapping round over the numbers 1 to 25 shown in a grid, which must be hit in
 * ascending order. Tapping start shuffles the numbers into order, builds a GridNumberAdapter over
 * them, and starts a Handler tick that shows the elapsed time. clickAction receives each tapped
 * cell index and advances progress on a correct tap, recording per-tap intervals and the times at
 * which 1 and 20 were hit. The tap on 25 stops the timer, saves training totals and the record,
 * may upload a rank, and shows a ResultDialog whose statistics read those shared fields. onCreate
 * must run findViews before loadSettings, because loadSettings styles the found views and creates
 * the decimalFormat the timer relies on.
 */
package com.rensavan.schurter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rensavan.schurter.adapter.GridNumberAdapter;
import com.rensavan.schurter.controller.RankController;
import com.rensavan.schurter.controller.TrainController;
import com.rensavan.schurter.controller.TrainDataController;
import com.rensavan.schurter.model.TrainDataModel;
import com.rensavan.schurter.sound.SoundManager;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.BitmapUtil;
import com.rensavan.schurter.util.DateUtil;
import com.rensavan.schurter.util.ImageCache;
import com.rensavan.schurter.util.ScreenshotUtil;
import com.rensavan.schurter.util.SettingsManager;
import com.rensavan.schurter.util.ThemeConfig;
import com.rensavan.schurter.widget.ResultDialog;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.garmetra.basebusiness.ShareHelper;
import com.garmetra.basebusiness.util.StatsUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import share.ShareCallback;
import callback.SaveCallback;

public class SchurterActivity extends BaseActivity {
    private static final String TAG = "SchurterActivity";

    private RelativeLayout container;

    private GridView gridView;
    private GridNumberAdapter adapter;

    private Button startButton;
    private ImageButton resetButton;

    private TextView promptView;
    private TextView timeView;

    /**
     * Holds the values shown in the grid, so order[index] is the number at cell index; startRound
     * replaces it with a fresh array each round.
     */
    private int[] order = new int[25];
    /**
     * intervals[k] is the seconds between correct tap k and tap k+1, with slot 0 measured from the
     * round start; its variance is shown as the wave figure.
     */
    private double[] intervals = new double[25];

    private Handler handler = new Handler();
    private Random random = new Random();

    private long startTime = 0;    // Start time in milliseconds
    private float finishTime = 0;   // Finish time in seconds
    private long checkpointTime = 0; // When point 20 is hit
    private long midTime = 0;       // When point 1 is hit
    private long lastTapTime = 0;     // Last tap time

    /**
     * Last correct number tapped, 0 before the first tap; the expected next value is progress + 1.
     */
    private int progress = 0;           // Progress

    private float recordTime = 0;       // Current record, saved as float in seconds
    /**
     * Kept only in memory; 0 means nothing has been uploaded yet, and uploadRank lowers it as
     * better times are sent.
     */
    private float lastClickError = 0;   //已上传排行榜的最好时间 单位秒
    private int errorCount = 0;         //点击错误的次数
    private float elapsedSeconds = 0;   // float in seconds

    private AppHelper prefs;
    Animation shakeAnimation;
    Vibrator vibrator;
    private boolean vibrateEnabled = true;

    private boolean stopped = false;
    private String lastText;
    private ResultDialog resultDialog;
    private TrainDataModel trainData;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this activity, so
     * destroying an older activity does not clear a newer one.
     */
    private static SchurterActivity instance;

    /**
     * Built with US symbols so the decimal separator is always ".", which is what Float.valueOf
     * parses after the timer and finish code format a value.
     */
    DecimalFormat decimalFormat;

    /**
     * 调试信息上报
     */
    private void reportSortStatus(int[] order) {
        // Scans order for the value 1, logs whether it was found, and sends a "sort_exception"
        // event when it is missing.
        if (order != null && order.length > 0) {
            boolean result = false;
            for (int i = 0; i < order.length; i++) {
                if (order[i] == 1) {
                    result = true;
                    break;
                }
            }
            AppUtils.logTagged(TAG, "sort status:" + result);
            if (!result) {
                MobclickAgent.onEvent(getApplicationContext(), "sort_exception");
            }
        }
    }

    private View.OnClickListener onGridClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startRound();
        }
    };

    /**
     * 游戏结束，重置游戏场景
     */
    private void resetRound() {
        // The timer is stopped first so a pending tick cannot overwrite the "0.00 s" text that
        // resetViews writes.
        stopTimer();
        resetViews();
    }

    private void shuffleOrder() {
        // Fisher–Yates shuffle: for each i from 24 down to 0 it swaps slot i with a random slot k
        // in [0, i], so every permutation is equally likely; the i = 0 step swaps slot 0 with
        // itself.
        for (int i = order.length - 1; i >= 0; i--) {
            int k = random.nextInt(i + 1);
            swapOrder(k, i);
        }
    }

    private void saveRecord(float record) {
        // Ignore unrealistically fast times
        if (record < 2.5) {
            return;
        }
        SettingsManager.getInstance().setRecord(getApplicationContext(), record);
    }

    /** 设置按钮监听 */
    private void bindListeners() {
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetRound();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRound();
            }
        });
    }

    private void showResultDialog(String title, String message) {
        // The dialog is created once and reused; every call sets all texts and button handlers
        // again.
        if (resultDialog == null) {
            resultDialog = new ResultDialog(this);
        }
        // Reaction is the time to tap 1, and speed spreads the rest of the round over the 24 later
        // taps: a 12.00 s finish with 1 hit at 1.20 s gives (12.00 − 1.20) / 24 = 0.45 s.
        resultDialog.setTitleText(title)
                .setMessageText(message)
                .setModeText("标准训练")
                .setReactText("反应：" + decimalFormat.format((midTime - startTime) / 1000.0) + " s")
                .setSpeedText("手速：" + decimalFormat.format((finishTime - (midTime - startTime) / 1000.0) / 24.0) + " s")
                .setErrorText("错误：" + errorCount + " 次")
                .setWaveText("波动：" + decimalFormat.format(StatsUtils.variance(intervals)) + " s")
                .setBestText("纪录：" + recordTime + " s")
                .setAverageText("日均：" + decimalFormat.format(trainData.totalTime / trainData.times) + " s")
                .setPositiveButton("继续玩", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resultDialog.dismiss();
                    }
                }).setNegativeButton("不玩了", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
                finish();
            }
        }).setNeutralButton("炫一下", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(SchurterActivity.this, "xuan_yi_xia");
                // Sharing captures the dialog as a bitmap, saves it asynchronously under a
                // millisecond-stamped name, and only on a successful save passes the cached file
                // to ShareHelper; a failed save ends the flow silently.
                ScreenshotUtil.captureDialog(SchurterActivity.this, resultDialog, new ScreenshotUtil.ResultCallback() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        BitmapUtil.saveBitmapToFileAsync(SchurterActivity.this, bitmap, "screenshot" + System.currentTimeMillis(), new SaveCallback() {
                            @Override
                            public void onSaved(boolean result, String s) {
                                if (!result) {
                                    return;
                                }
                                ShareHelper.getInstance().shareImageFileWithBoard(SchurterActivity.this, resultDialog.getTitleView(), "注意力不集中怎么办？", "我标准训练模式成绩是" + finishTime + "秒，你敢来挑战吗？", ImageCache.getInstance(getApplicationContext()).getCacheFile(s), new ShareCallback() {
                                    @Override
                                    public void onShareResult(String platform, String title, String message) {

                                    }
                                });
                            }
                        });
                    }
                });
            }
        }).setTrainingCount(trainData.times);
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.show();
        // Called after every text is set, because resetViews clears errorCount and progress, which
        // the error line above has already read; it also hides the grid behind the dialog.
        resetViews();
    }

    @SuppressLint("NewApi")
    private void startRound() {

        //重置游戏相关变量
        elapsedSeconds = 0;
        startButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.VISIBLE);
        gridView.setEnabled(true);
        gridView.setVisibility(View.VISIBLE);

        // Fresh arrays each round, so no intervals from the previous round survive and order
        // always starts as 1..25 before shuffling.
        order = new int[25];
        for (int i = 0; i < 25; i++) {
            order[i] = i + 1;
        }
        intervals = new double[25];
        shuffleOrder();
        // ensureValidOrder may replace order, so the adapter must be built after it.
        ensureValidOrder();
        adapter = new GridNumberAdapter(this, order);
        gridView.setAdapter(adapter);

        // lastTapTime starts at startTime so intervals[0] is the time to the first correct tap;
        // checkpointTime is zeroed so the previous round's value cannot affect the finish check.
        // midTime needs no reset because 1 is always hit before any later number.
        startTime = System.currentTimeMillis();
        checkpointTime = 0;
        lastTapTime = startTime;
        startTimer();
    }

    private void startTimer() {
        stopped = false;
        // The first tick runs after 10 ms, and each tick then reposts itself every 100 ms.
        handler.postDelayed(timerTick, 10);
    }
    private void stopTimer() {
        // Each tick posts the next one, so removing the single pending callback ends the chain.
        handler.removeCallbacks(timerTick);
    }
    private Runnable timerTick = new Runnable() {
        public void run() {
            // Elapsed time is rounded to two decimals and parsed back, for example 3456 ms gives
            // "3.46", then 3.46f; String.valueOf prints 3.50 as "3.5".
            elapsedSeconds = Float.valueOf(decimalFormat.format((System.currentTimeMillis() - startTime) / 1000f));
            timeView.setText(String.valueOf(elapsedSeconds) + " s");
            handler.postDelayed(timerTick, 100);
        }
    };

    private void demoShuffle() {
        // The fixed seed 47 makes both shuffles give the same output on every run.
        Random rnd = new Random(47);

        Integer[] ar = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        // The ArrayList is a copy, so shuffling it leaves ar unchanged, which the next print
        // shows.
        ArrayList<Integer> arr = new ArrayList<Integer>(Arrays.asList(ar));
        System.out.println("Before shufflig: " + arr);
        Collections.shuffle(arr, rnd);
        System.out.println("After shuffling: " + arr);
        System.out.println("array: " + Arrays.toString(ar));

        // Arrays.asList returns a view backed by ar, so this shuffle reorders ar itself.
        List<Integer> list = Arrays.asList(ar);
        System.out.println("Before shuffling: " + list);
        Collections.shuffle(list, rnd);
        System.out.println("After shuffling: " + list);
        System.out.println("array: " + Arrays.toString(ar));
    }

    /**
     * 保存训练数据 总次数，总时间，最好时间
     */
    private void saveTrainTime(float result) {
        // Ignore unrealistically fast times
        if (result < 2) {
            return;
        }
        // bestTime 0 means no best yet, so the first accepted result becomes the best.
        trainData.totalTime += result;
        trainData.times++;
        if (trainData.bestTime == 0 || trainData.bestTime > result) {
            trainData.bestTime = result;
        }
        // The updated totals are persisted after each accepted round.
        TrainDataController.getInstance().saveTrainData(getApplicationContext(), trainData);
    }

    /**
     * 上传排行榜
     *
     * @param time 单位秒
     */
    private void uploadRank(float time) {
        AppUtils.logTagged(TAG, "clickError:" + errorCount);
        // Times under 2 s or rounds with more than 50 wrong taps are never uploaded.
        if (time < 2f || errorCount > 50) {
            return;
        }
        // A time is uploaded only if it ties or beats lastClickError. With 10 s stored, 10 s
        // passes both checks and is sent again, while 10.5 s returns. The field is updated before
        // the request, so an upload that fails still counts.
        if (lastClickError == 0 || lastClickError > time) {
            lastClickError = time;
        } else {
            if (time > lastClickError) {
                return;
            }
        }
        // Both the success and the error callbacks only log the result.
        RankController.getInstance().addRank(getApplicationContext(), "jd_5", time, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                AppUtils.logEvent("rank onResponse:" + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logEvent("rank onErrorResponse:" + error.getMessage());
            }
        });
    }

    /**
     * Returns null before any onCreate and after the current activity is destroyed.
     */
    public static SchurterActivity getInstance() {
        return instance;
    }

    /**
     * 校验打乱后的顺序，异常时重新生成
     */
    private void ensureValidOrder() {
        try {
            // Applies the same check as reportSortStatus; if 1 is missing, order is regenerated
            // through randomUnique(1, 25, 25) and checked once more. After a second regeneration
            // the result is not checked again. An exception is printed and swallowed, leaving
            // order as last assigned.
            if (order == null || order.length <= 0) {
                return;
            }
            boolean result = false;
            for (int i = 0; i < order.length; i++) {
                if (order[i] == 1) {
                    result = true;
                    break;
                }
            }
            AppUtils.logTagged(TAG, "sort status:" + result);
            if (!result) {
                MobclickAgent.onEvent(getApplicationContext(), "sort_exception0");
                order = TrainController.getInstance().randomUnique(1, 25, 25);
                if (order == null || order.length <= 0) {
                    return;
                }
                result = false;
                for (int i = 0; i < order.length; i++) {
                    if (order[i] == 1) {
                        result = true;
                        break;
                    }
                }
                AppUtils.logTagged(TAG, "sort status:" + result);
                if (!result) {
                    MobclickAgent.onEvent(getApplicationContext(), "sort_exception2");
                    order = TrainController.getInstance().randomUnique(1, 25, 25);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Swaps two slots of order; a == b leaves it unchanged.
     */
    private void swapOrder(int a, int b) {
        int t = order[a];
        order[a] = order[b];
        order[b] = t;
    }

    private void loadSettings() {
        // Must run after findViews, because it styles container, timeView and promptView.
        SoundManager.getInstance(getApplicationContext()).reloadSoundType();
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        prefs = new AppHelper(this);
        vibrateEnabled = prefs.getBoolean2("isVibrate", true);
        int index = SettingsManager.getInstance().getColorType(getApplicationContext());
        int[] bgs = ThemeConfig.themeResIds;
        // An index at or past the number of theme backgrounds leaves the layout's background in
        // place.
        if (index < bgs.length) {
            container.setBackgroundResource(bgs[index]);
        }
        if (SettingsManager.getInstance().isShowTime(getApplicationContext())) {
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.INVISIBLE);
        }

        if (SettingsManager.getInstance().isDarkText(getApplicationContext())) {
            // Dark text only overrides the colours; otherwise the colours from the layout stay.
            timeView.setTextColor(getResources().getColor(R.color.s_dark_gray));
            promptView.setTextColor(getResources().getColor(R.color.s_dark_gray));
        }

        decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

        // 0 is treated like a missing value and replaced by 100, so any first finish of at least 2
        // s under 100 s counts as a new record.
        recordTime = prefs.getFloat("record", 100);

        // Initial condition, just in case
        if (recordTime == 0) {
            recordTime = 100;
        }

        loadTrainData();
    }

    /**
     * 重置轮数，时间，状态，视图
     */
    @SuppressLint("NewApi")
    private void resetViews() {
        // progress 0 makes 1 the expected next tap, and the grid stays disabled and hidden until
        // start is pressed. Exceptions are printed and swallowed.
        try {
            SoundManager.getInstance(getApplicationContext()).pickSequence();
            timeView.setText("0.00 s");
            startButton.setVisibility(View.VISIBLE);
            startButton.setText("标准训练\n\n\n\n开始");
            resetButton.setVisibility(View.INVISIBLE);
            promptView.setText("");
            gridView.setEnabled(false);
            gridView.setVisibility(View.INVISIBLE);
            progress = 0;
            errorCount = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadTrainData() {
        // Loads the type-1 training data; when nothing is found or the date is empty, a new model
        // stamped with today's date is used.
        trainData = TrainDataController.getInstance().getTrainData(getApplicationContext(), 1);
        if (trainData == null || TextUtils.isEmpty(trainData.date)) {
            trainData = new TrainDataModel();
            trainData.type = 1;
            trainData.date = DateUtil.today();
        }
    }

    private void findViews() {
        container = findViewById(R.id.flContainer);
        gridView = findViewById(R.id.gridView1);
        // A transparent selector keeps tapped cells from showing the default highlight.
        gridView.setSelector(R.color.transparent_background);
        startButton = findViewById(R.id.start);
        resetButton = findViewById(R.id.ibReset);
        promptView = findViewById(R.id.tv_schurter_prompt);
        timeView = findViewById(R.id.tv_schurter_time);
    }

    /**
     * A tap counts only if the cell holds progress + 1; any other value is a wrong tap.
     */
    public void clickAction(int index) {
        int value = order[index];

        if (value == progress + 1) {

            long tapTime = System.currentTimeMillis();
            // The slot is indexed by progress before it advances, so hitting 1 fills intervals[0]
            // and hitting 25 fills intervals[24], leaving all 25 slots set at the finish.
            intervals[progress] = (tapTime - lastTapTime) / 1000.0;
            lastTapTime = tapTime;
            progress = value;

            if (value == 25) {
                stopTimer();
                // Rounded like the timer, for example 12341 ms gives 12.34 s.
                finishTime = Float.valueOf(decimalFormat.format((tapTime - startTime) / 1000f));
                saveTrainTime(finishTime);
                // checkpointTime is set when 20 is hit, earlier in the round; only a final tap
                // later than that checkpoint uploads a rank, and otherwise a "bzwg" event is
                // logged.
                if (tapTime > checkpointTime) {
                    uploadRank(finishTime);
                } else {
                    MobclickAgent.onEvent(getApplicationContext(), "bzwg");
                }
                // Finishes under 2 s get an error title instead of a time.
                String titleText = finishTime < 2 ? "数据异常" : decimalFormat.format(finishTime) + (tapTime < checkpointTime ? "（秒）" : " s");
                String message = TrainController.getInstance().formatReaction(startTime, midTime, tapTime, 25);
                // Built with the previous recordTime, so the message still shows the old record.
                String ms = message + "\n\n历史最优：" + recordTime + " s" + "\n今天平均：" + decimalFormat.format(trainData.totalTime / trainData.times) + " s";
                message = "未破纪录，继续加油\n" + ms;
                String title = titleText;

                // A new record must beat the in-memory record and take at least 2 s. The dialog is
                // shown before recordTime is updated, so its record line also shows the old value.
                if (finishTime < recordTime && finishTime >= 2) {
                    message = "新纪录，必须炫一下\n" + ms;
                    SoundManager.getInstance(getApplicationContext()).playCheer();
                    showResultDialog(title, message);
                    // Set the new record
                    recordTime = finishTime;
                    saveRecord(recordTime);
                } else {
                    showResultDialog(title, message);
                }
                MobclickAgent.onEvent(getApplicationContext(), "bzsl");
            } else {
                // Log intermediate times
                if (value == 1) {
                    midTime = System.currentTimeMillis();
                }
                if (value == 20) {
                    checkpointTime = System.currentTimeMillis();
                }
            }
            // Sound and a 30 ms vibration accompany every correct tap, including the final one.
            SoundManager.getInstance(getApplicationContext()).playNextCharacter();
            if (vibrateEnabled) {
                vibrator.vibrate(30);
            }
            // Clean up the prompt word
            if (!promptView.getText().equals("")) {
                promptView.setText("");
            }
        } else {
            // Have to start by 1, and finish as last number
            if (progress == 25) {
                return;
            }
            // Shows the expected number: after 1 to 6 have been hit, a wrong tap shows "7".
            promptView.setText(String.valueOf(progress + 1));
            promptView.startAnimation(shakeAnimation);
            if (vibrateEnabled) {
                vibrator.vibrate(60);
            }
            SoundManager.getInstance(getApplicationContext()).playTouch();
            // errorCount feeds the dialog's error line and the cap of 50 in uploadRank.
            errorCount++;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to UMShareAPI so share flows started from the dialog get their
        // results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is requested before the layout is inflated.
        if (SettingsManager.getInstance().isLandScape(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.schurter);
        ImmersionBar.with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        // The order matters: views are found before loadSettings styles them, and resetViews runs
        // last to show the idle layout.
        instance = this;
        findViews();
        loadSettings();
        bindListeners();
        resetViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps ticks from running against a destroyed activity; the share API
        // is released afterwards.
        stopTimer();
        stopped = false;
        if (instance == this) {
            instance = null;
        }
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the activity abandons a round in progress: the timer stops and the start button
        // is shown again on return.
        stopTimer();
        stopped = true;
        resetViews();
    }
}
