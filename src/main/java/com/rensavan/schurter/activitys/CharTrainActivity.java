/*
 * Runs a timed drill in which the player taps grid cells in a fixed target order. onCreate reads
 * the intent, splits the content into target items with a shuffled copy, requests the best time
 * and daily data through callbacks, resets the UI and wires the buttons. startGame shuffles the
 * grid, builds the adapter and starts a 100 ms timer. Each tap goes to the public clickAction,
 * which advances an index into the target order, records the time between taps and, on the last
 * item, saves the data, submits a rank and shows the result dialog. The mode value changes the
 * rules: 2 dims tapped cells, 3 ends the round on any wrong tap and hides the reset button, and 4
 * reshuffles after each correct tap.
 */
package com.rensavan.schurter.activitys;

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
import com.rensavan.schurter.BaseActivity;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.TrainGridAdapter;
import com.rensavan.schurter.controller.RankController;
import com.rensavan.schurter.controller.TrainController;
import com.rensavan.schurter.model.TrainDataModel;
import com.rensavan.schurter.sound.SoundManager;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.BitmapUtil;
import com.rensavan.schurter.util.DateUtil;
import com.rensavan.schurter.util.ScreenshotUtil;
import com.rensavan.schurter.util.ThemeConfig;
import com.rensavan.schurter.widget.ResultDialog;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

import callback.ResultCallback;
import callback.SaveCallback;

public class CharTrainActivity extends BaseActivity {

    private static final String TAG = "CharTrainActivity";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to the activity being
     * destroyed, so destroying an older activity never clears a newer one's reference.
     */
    private static CharTrainActivity instance;

    public static CharTrainActivity getInstance() {
        return instance;
    }

    /**
     * targetChars is the required tap order and shuffledChars holds the same items in grid order;
     * both hold length entries once parseContent succeeds.
     */
    private String[] targetChars;
    private String[] shuffledChars;
    private String content;
    private int length;
    private int mode = 1;

    private RelativeLayout container;
    private GridView gridView;
    private Button startButton;
    private ImageButton resetButton;
    private TextView promptView;
    private TextView timeView;
    private TextView nextView;

    private TrainGridAdapter adapter;

    /**
     * Recomputed in parseContent as the rounded square root of the item count: 25 items give 5
     * columns and 10 items give round(3.16) = 3.
     */
    private int columns = 5;
    /**
     * Replaced in startGame by an array with one slot per item; each slot holds the seconds since
     * the previous correct tap, and the first slot is measured from the game start.
     */
    private double keyTimes[] = new double[25];//按键时间暂存
    private Handler handler = new Handler();
    private Random random = new Random();
    private long gameStartTime = 0; // 游戏开始时间
    private long firstKeyTime = 0; // 第一次点击时间
    private long lastKeyTime = 0; // 上次点击时间
    private float runTime = 0;
    private ResultDialog resultDialog;

    Animation shakeAnim;
    Vibrator vibrator;
    DecimalFormat decimalFormat;

    private AppHelper prefs;

    private int index = 0;
    private int modeId;
    private TrainDataModel trainData;
    private String modeName;
    private String rankId;
    /**
     * Best time from loadRecords; 0 means there is no record yet.
     */
    private float recordTime = 0;
    /**
     * Best score already submitted for ranking during the life of this activity; 0 means nothing
     * has been submitted.
     */
    private float rankErrorTime = 0;// 已提交排行的最好成绩
    private int errorCount = 0;
    private float elapsedSeconds = 0;
    private boolean vibrateEnabled = true;

    private void swap(int index1, int index2) {
        String temp = shuffledChars[index1];
        shuffledChars[index1] = shuffledChars[index2];
        shuffledChars[index2] = temp;
    }

    private void bindViews(){
        container = findViewById(R.id.flContainer);
        gridView = findViewById(R.id.gv_train_gridView);
        gridView.setSelector(R.color.transparent_background);
        startButton = (Button) findViewById(R.id.btn_train_start);
        resetButton = (ImageButton) findViewById(R.id.ibReset);
        promptView = (TextView) findViewById(R.id.tv_train_prompt);
        timeView = (TextView) findViewById(R.id.tv_train_time);
        nextView = (TextView) findViewById(R.id.tv_train_next);
    }

    private String getTarget(int ind){
        return targetChars[ind];
    }

    /**
     * Content that does not end in ";" gives one item per character, so "abc" gives a, b, c;
     * otherwise it is split on ";", so "ab;cd;" gives ab, cd, because String.split drops trailing
     * empty strings. Any exception, such as a null content, is caught and printed.
     */
    private void parseContent() {
        try {
            if (!content.endsWith(";")) {
                length = content.length();
                targetChars = new String[length];
                shuffledChars = new String[length];
                for (int i = 0; i < length; ++i) {
                    targetChars[i] = String.valueOf(content.charAt(i));
                    shuffledChars[i] = String.valueOf(content.charAt(i));
                }
            } else {
                targetChars = content.split(";");
                length = targetChars.length;
                shuffledChars = new String[length];
                for (int i = 0; i < length; ++i) {
                    shuffledChars[i] = targetChars[i];
                }
            }
            columns = (int) Math.round(Math.sqrt(length));
            // Runs after onCreate has set modeId, which both loads are keyed by.
            loadRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadRecords() {
        TrainController.getInstance().loadBestTime(this, modeId, new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                // The callback value must be a Float, or this cast throws.
                recordTime = (float) obj;
                AppUtils.logTagged(TAG, "record:" + recordTime);
            }
        });
        TrainController.getInstance().loadTrainData(this, modeId, new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                trainData = (TrainDataModel) obj;
                // Starts a fresh record dated today when no data exists or the stored date is
                // empty.
                if (trainData == null || TextUtils.isEmpty(trainData.date)) {
                    trainData = new TrainDataModel();
                    trainData.type = modeId;
                    trainData.date = DateUtil.today();
                }
            }
        });

    }

    private void resetGame() {
        stopTimer();
        resetUi();
    }

    /**
     * Fisher–Yates shuffle run from the end: j is drawn from 0..i, so every order of shuffledChars
     * is equally likely; at i = 0 the item swaps with itself.
     */
    private void shuffle() {
        for (int i = length - 1; i >= 0; --i) {
            int j = random.nextInt(i + 1);
            swap(j, i);
        }
    }

    private void setListeners() {

        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 重新开始
                resetGame();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startGame();
            }

        });
    }

    /**
     * Reaction is the time from start to the first correct tap, and speed spreads the rest over
     * the remaining n−1 taps. For example, runTime 12.0 s, reaction 1.2 s and 25 items give
     * (12.0−1.2)/24 = 0.45 s. The daily average divides totalTime by times, and saveRecord runs
     * before this call, so times is at least 1.
     */
    private void showResult(String time, String text) {
        resultDialog = new ResultDialog(this);
        resultDialog.setTitleText(time).setModeText(modeName).setMessageText(text)
                .setReactText("反应：" + decimalFormat.format((firstKeyTime - gameStartTime) / 1000.0) + " s")
                .setSpeedText("手速：" + decimalFormat.format((runTime - (firstKeyTime - gameStartTime) / 1000.0) / (shuffledChars.length - 1)) + " s")
                .setErrorText("错误：" + errorCount + " 次")
                .setWaveText("波动：" + decimalFormat.format(com.garmetra.basebusiness.util.StatsUtils.variance(keyTimes)) + " s")
                .setBestText("纪录：" + decimalFormat.format(recordTime) + " s")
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
                        MobclickAgent.onEvent(CharTrainActivity.this, "xuan_yi_xia");
                        // Captures the dialog, saves the bitmap under a time-stamped name, then
                        // shares the cached file; a failed save returns without sharing.
                        ScreenshotUtil.captureDialog(CharTrainActivity.this, resultDialog, new ScreenshotUtil.ResultCallback() {
                            @Override
                            public void onResult(Bitmap screenshot) {
                                // 保存截图后分享
                                BitmapUtil.saveBitmapToFileAsync(CharTrainActivity.this, screenshot, "screenshot"+System.currentTimeMillis(), new SaveCallback() {
                                    @Override
                                    public void onSaved(boolean result, String filePath) {
                                        if (!result) {
                                            return;
                                        }
                                        com.garmetra.basebusiness.ShareHelper.getInstance().shareImageFileWithBoard(CharTrainActivity.this, resultDialog.getTitleView(),
                                                "注意力不集中怎么办？", "我"+modeName+"成绩是" + runTime + "秒，你敢来挑战吗？", com.rensavan.schurter.util.ImageCache.getInstance(getApplicationContext()).getCacheFile(filePath), new share.ShareCallback() {
                                            @Override
                                            public void onShareResult(String success, String error, String platform) {
                                                
                                            }
                                        });
                                    }
                                });
                                
                            }
                        });
                    }
                }).setTrainingCount(trainData.times);

        // Only the dialog buttons can close it.
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.show();
        // Puts the start screen behind the dialog, so "继续玩" only has to dismiss the dialog.
        resetUi();
    }

    private void startGame() {
        elapsedSeconds = 0;
        startButton.setVisibility(View.GONE);
        gridView.setEnabled(true);
        gridView.setVisibility(View.VISIBLE);
        // Mode 3 never shows the reset button.
        if (mode != 3) {
            resetButton.setVisibility(View.VISIBLE);
        }
        // Sized before the first tap so clickAction can index every item.
        keyTimes = new double[shuffledChars.length];//初始化数组长度=字符长度
        shuffle();
        adapter = new TrainGridAdapter(this, shuffledChars, columns);
        gridView.setAdapter(adapter);
        // Both values get the same instant, so the first interval in keyTimes is measured from the
        // start.
        lastKeyTime = gameStartTime = System.currentTimeMillis();
        startTimer();
    }

    /**
     * Reposts itself every 100 ms until stopTimer removes it. The elapsed time is formatted to two
     * decimals and parsed back, which rounds the value shown.
     */
    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            elapsedSeconds = Float.valueOf(decimalFormat.format((System.currentTimeMillis() - gameStartTime) / 1000.0f));
            timeView.setText(String.valueOf(elapsedSeconds) + " s");
            handler.postDelayed(this, 100);
        }
    };

    private void startTimer() {
        // The first tick comes 100 ms after the start; resetUi has already shown "0.00 s".
        handler.postDelayed(timerRunnable, 100);
    }

    private void stopTimer() {

        handler.removeCallbacks(timerRunnable);
    }

    private void saveRecord(float time) {
        trainData.totalTime = trainData.totalTime + time;
        trainData.times = trainData.times + 1;
        // A bestTime of 0 means it is unset; a best of 10.5 and a time of 9.8 store 9.8.
        if (trainData.bestTime == 0 || trainData.bestTime > time) {
            trainData.bestTime = time;
        }
        TrainController.getInstance().saveTrainData(this, trainData);
    }

    /**
     * Skips scores under 0.5 s and rounds with more wrong taps than items. It also skips any score
     * worse than one already submitted. With 9.0 submitted, a score of 9.5 is skipped and 8.7 is
     * sent and stored. An equal score matches neither branch and is sent again. rankErrorTime is
     * updated before the request's outcome is known.
     */
    private void uploadRank(String rankType, float score) {
        AppUtils.logTagged(TAG, "clickError:" + errorCount);
        if (score < 0.5) {// 异常
            return;
        }
        if (errorCount > length) {// 点击总错误数超过总字符数不排行
            return;
        }
        if (rankErrorTime == 0 || rankErrorTime > score) {// 没有提交过或者提交更小值都提交该值
            rankErrorTime = score;
        } else if (score > rankErrorTime) {// 从第二次提交开始不能高于单局最小值
            return;
        }
        RankController.getInstance().addRank(getApplicationContext(), rankType, score, new Response.Listener() {
            @Override
            public void onResponse(Object response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logEvent("rank onErrorResponse:" + error.getMessage());
            }
        });
    }

    /**
     * Returns to the start screen: the grid is hidden and disabled, index and errorCount go back
     * to 0, and the prompt shows the first target. It is wrapped in a try, so an unset targetChars
     * only prints the exception.
     */
    private void resetUi() {
        try {
            SoundManager.getInstance(getApplicationContext()).pickSequence();
            timeView.setText("0.00 s");
            promptView.setText("");
            startButton.setText(modeName + "\n" + "\n" + "\n" + "\n" + "开始");
            startButton.setVisibility(View.VISIBLE);
            if (mode != 3) {//第3关不显示reset按钮
                resetButton.setVisibility(View.INVISIBLE);
            }
            startButton.bringToFront();
            gridView.setEnabled(false);
            gridView.setVisibility(View.INVISIBLE);
            // Applies the column count from parseContent before the next startGame.
            gridView.setNumColumns(columns);
            index = 0;
            errorCount = 0;
            nextView.setText("下一个：" + targetChars[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position indexes shuffledChars. The match compares strings, so when an item repeats in the
     * content, any cell with that text counts as correct.
     */
    public void clickAction(int position, TextView textView) {
        if (shuffledChars[position].equals(targetChars[index])) {
            long now = System.currentTimeMillis();
            // Stored before index is incremented, so slot k is the interval that ended with the
            // k-th correct item.
            keyTimes[index] = (now - lastKeyTime) / 1000.0;
            lastKeyTime = now;

            SoundManager.getInstance(getApplicationContext()).playNextCharacter();
            if (vibrateEnabled){
                vibrator.vibrate(30);
            }

            if (mode == 2) {
                textView.setTextColor(getResources().getColor(R.color.translucent_background2));
            }
            // The first correct tap reads the clock again, so firstKeyTime can be a few
            // milliseconds after now.
            if (++index == 1) {
                firstKeyTime = System.currentTimeMillis();
            }

            // The last item is done: the timer stops and the final time, rounded to two decimals,
            // is saved and ranked before the dialog uses it.
            if (index == length) {
                runTime = Float.valueOf(decimalFormat.format((now - gameStartTime) / 1000.0f));
                stopTimer();
                saveRecord(runTime);
                uploadRank(rankId, runTime);
                // 提示后续文本
                String time = decimalFormat.format(runTime) + " s";
                String waveText = "";

                // Compared before recordTime is updated. With no record (0), runTime < 0 is false,
                // so there is no cheer, but the check below still stores the time as the first
                // record.
                if (runTime < recordTime) {// new record
                    SoundManager.getInstance(getApplicationContext()).playCheer();
                    waveText = "新纪录，必须炫一下";
                }
                showResult(time, waveText);
                if (runTime < recordTime || recordTime == 0) {// 最短时间
                    recordTime = runTime;
                }
            } else if (mode == 4) {// shuffle after each key touch
                shuffle();
                adapter.notifyDataSetChanged();
            }

            nextView.setText("下一个：" + getTarget(index));

            if (!promptView.getText().equals("")) {
                promptView.setText("");
            }
        } else {
            // Taps after the last item are ignored.
            if (index != length) {
                promptView.setText(targetChars[index]);
                promptView.startAnimation(shakeAnim);
                if (vibrateEnabled){
                    vibrator.vibrate(60);
                }
                SoundManager.getInstance(getApplicationContext()).playTouch();
                // Wrong taps count toward errorCount, which uploadRank checks against the item
                // count.
                errorCount++;

                // In mode 3 a single wrong tap stops the round and returns to the start screen.
                if (mode == 3) {
                    SoundManager.getInstance(getApplicationContext()).playFail();
                    // 失败
                    stopTimer();
                    resetUi();
                }
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is fixed from the settings before the layout is inflated.
        if (com.rensavan.schurter.util.SettingsManager.getInstance().isLandScape(getApplicationContext())){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.custom_train);
        ImmersionBar.with(this).fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init();
        // Expected extras: content, mode (default 1), modeId (default 1) and rankId.
        content = getIntent().getStringExtra("content");
        mode = getIntent().getIntExtra("mode", 1);
        modeId = getIntent().getIntExtra("modeId", 1);
        modeName = TrainController.getInstance().getModeName(modeId);
        rankId = getIntent().getStringExtra("rankId");
        instance = this;
        SoundManager.getInstance(getApplicationContext()).reloadSoundType();
        bindViews();
        prefs = new AppHelper(this);

        int themeIndex = com.rensavan.schurter.util.SettingsManager.getInstance().getColorType(getApplicationContext());
        // The theme index is bounds-checked; an out-of-range value keeps the layout's background.
        if (themeIndex < ThemeConfig.themeResIds.length) {
            container.setBackgroundResource(ThemeConfig.themeResIds[themeIndex]);
        }

        if (com.rensavan.schurter.util.SettingsManager.getInstance().isShowTime(getApplicationContext())) {
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.INVISIBLE);
        }
        if (com.rensavan.schurter.util.SettingsManager.getInstance().isDarkText(getApplicationContext())) {
            timeView.setTextColor(getResources().getColor(R.color.s_dark_gray));
            promptView.setTextColor(getResources().getColor(R.color.s_dark_gray));
        }

        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // US symbols give '.' as the decimal separator, which Float.valueOf in the timer and
        // clickAction can parse in any device locale.
        decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

        // Vibration is on unless the stored preference says otherwise.
        vibrateEnabled = prefs.getBoolean2("isVibrate", true);

        // parseContent must come before resetUi, which reads targetChars and columns.
        parseContent();
        resetUi();
        setListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Leaving the screen abandons a game in progress: the timer stops and the start screen
     * returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopTimer();
        resetUi();
    }

}
