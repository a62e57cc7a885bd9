/*
 * Runs a timed tap-the-numbers drill: a square grid of numbers 1..n² is shuffled, and the player
 * must tap them in ascending order while a clock runs. onCreate wires views, loads the mode and
 * settings, then resetGame shows the start button; startGame fills the grid and starts a 100 ms
 * timer loop, and clickAction handles every tap. The last correct tap stops the timer, saves the
 * result, may upload it to the ranking and opens ResultDialog. The current game and history live
 * in shared fields (numbers, currentNumber, startTime, trainData), which resetGame clears and
 * onStop resets.
 */
package com.rensavan.schurter.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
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
import com.rensavan.schurter.adapter.GridNumberAdapter;
import com.rensavan.schurter.controller.RankController;
import com.rensavan.schurter.controller.TrainController;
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
import java.util.Locale;
import java.util.Random;

import share.ShareCallback;
import callback.ResultCallback;
import callback.SaveCallback;

public class NewerTrainActivity extends BaseActivity {

    private static final String TAG = "NewerTrainActivity";
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this activity.
     */
    private static NewerTrainActivity instance;
    private RelativeLayout container;
    private GridView gridView;
    private Button startButton;
    private ImageButton resetButton;
    private GridNumberAdapter adapter;
    Animation shakeAnimation;
    private TextView promptView;
    private TextView timeView;
    /**
     * Length 25 only until startGame replaces it with an array of cellCount entries.
     */
    private int numbers[] = new int[25];
    /**
     * Per-tap gaps in seconds, indexed by the number reached before the tap; the result dialog
     * shows their variance.
     */
    private double clickIntervals[] = new double[25];
    private Handler handler = new Handler();
    DecimalFormat decimalFormat;
    Vibrator vibrator;
    private AppHelper settings;
    private Random random = new Random();
    private long startTime = 0;
    private long firstTapTime = 0;
    private long lastTapTime = 0;
    private float resultSeconds = 0.0f;
    private int currentNumber = 0;
    private float bestSeconds = 0.0f;
    private float lastUploadedTime = 0.0f;
    private int errorCount = 0;
    private float elapsedSeconds = 0.0f;
    private boolean vibrateEnabled = true;
    private boolean stopped = false;
    private int modeId = 0;
    private String modeName;
    private String modeKey;
    private ResultDialog resultDialog;
    private TrainDataModel trainData;
    private String modeTitle = "";
    private int cellCount = 25;
    private int columnCount = 5;
    /**
     * Repeats itself every 100 ms until stopTimer removes it. The elapsed time is rounded to two
     * decimals by formatting and parsing back, e.g. 3456 ms becomes "3.46" and then 3.46f. The
     * US-locale format keeps the decimal point a '.', which Float.valueOf needs.
     */
    private Runnable timerRunnable = new Runnable() {
        public void run() {
            elapsedSeconds = Float.valueOf(decimalFormat.format((float) (SystemClock.uptimeMillis() - startTime) / 1000.0f));
            timeView.setText(String.valueOf(elapsedSeconds) + " s");
            handler.postDelayed(this, 100);
        }
    };

    public static NewerTrainActivity getInstance() {
        return instance;
    }

    /**
     * Mode ids 43 to 49 map to square grids from 3x3 to 9x9; modeKey names the ranking list. Any
     * other id keeps the field defaults (5x5) and leaves modeKey unset.
     */
    private void applyMode(int i) {
        switch (i) {
            case 43:
                modeTitle = "儿童3x3";
                cellCount = 9;
                columnCount = 3;
                modeKey = "new_3";
                break;
            case 44:
                modeTitle = "儿童4x4";
                cellCount = 16;
                columnCount = 4;
                modeKey = "new_4";
                break;
            case 45:
                modeTitle = "儿童5x5";
                cellCount = 25;
                columnCount = 5;
                modeKey = "new_5";
                break;
            case 46:
                modeTitle = "儿童6x6";
                cellCount = 36;
                columnCount = 6;
                modeKey = "new_6";
                break;
            case 47:
                modeTitle = "儿童7x7";
                cellCount = 49;
                columnCount = 7;
                modeKey = "new_7";
                break;
            case 48:
                modeTitle = "儿童8x8";
                cellCount = 64;
                columnCount = 8;
                modeKey = "new_8";
                break;
            case 49:
                modeTitle = "儿童9x9";
                cellCount = 81;
                columnCount = 9;
                modeKey = "new_9";
                break;
        }
    }

    /**
     * Needs findViews to have run, because it writes to container, timeView and promptView.
     * decimalFormat is created here, before any game can start, since the timer, the result and
     * the dialog all format with it.
     */
    private void initData() {
        Intent intent = getIntent();
        modeId = intent.getIntExtra("modeId", 2);
        applyMode(modeId);
        SoundManager.getInstance(getApplicationContext()).reloadSoundType();
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        settings = new AppHelper(this);
        vibrateEnabled = settings.getBoolean2("isVibrate", true);
        int i = SettingsManager.getInstance().getColorType(getApplicationContext());
        // Guards the theme index so a stored colour type beyond the theme table leaves the
        // layout's own background.
        if (i < ThemeConfig.themeResIds.length) {
            container.setBackgroundResource(ThemeConfig.themeResIds[i]);
        }
        boolean visible = SettingsManager.getInstance().isShowTime(getApplicationContext());
        if (visible) {
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.INVISIBLE);
        }
        boolean isDarkMode = SettingsManager.getInstance().isDarkText(getApplicationContext());
        if (isDarkMode) {
            timeView.setTextColor(getResources().getColor(R.color.s_dark_gray));
            promptView.setTextColor(getResources().getColor(R.color.s_dark_gray));
        }
        decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        loadTrainData();
    }

    /**
     * Returns the screen to its pre-game state: grid hidden and disabled, start button showing the
     * mode title, tap progress and error count back at zero. The column count is applied here so
     * the grid matches the mode before startGame binds data.
     */
    @SuppressLint("NewApi")
    private void resetGame() {
        try {
            SoundManager.getInstance(getApplicationContext()).pickSequence();
            timeView.setText("0.00 s");
            startButton.setVisibility(View.VISIBLE);
            startButton.setText(modeTitle+"\n\n\n\n开始");
            resetButton.setVisibility(View.INVISIBLE);
            promptView.setText("");
            gridView.setEnabled(false);
            gridView.setVisibility(View.INVISIBLE);
            gridView.setNumColumns(columnCount);
            currentNumber = 0;
            errorCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both loads report through callbacks. saveResult and showResultDialog read trainData, so the
     * second callback must have arrived before a game ends.
     */
    private void loadTrainData() {
        TrainController.getInstance().loadBestTime(this, modeId, new ResultCallback() {

            @Override
            public void onResult(Object o) {
                bestSeconds = (float) o;
            }

        });
        TrainController.getInstance().loadTrainData(this, modeId, new ResultCallback() {

            @Override
            public void onResult(Object o) {
                trainData = (TrainDataModel) o;
                // With no stored record, or one without a date, a fresh record for today is
                // started for this mode.
                if (trainData == null || TextUtils.isEmpty(trainData.date)) {
                    trainData = new TrainDataModel();
                    trainData.type = modeId;
                    trainData.date = DateUtil.today();
                }
            }
        });
    }

    private void findViews() {
        container = (RelativeLayout) findViewById(R.id.flContainer);
        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setSelector(R.color.transparent_background);
        startButton = (Button) findViewById(R.id.start);
        resetButton = (ImageButton) findViewById(R.id.ibReset);
        promptView = (TextView) findViewById(R.id.tv_schurter_prompt);
        timeView = (TextView) findViewById(R.id.tv_schurter_time);
        gridView.setSelector(R.color.transparent_background);
    }

    private void restartGame() {
        stopTimer();
        resetGame();
    }

    /**
     * Copies the controller's cellCount values into numbers. clickAction can only finish a game if
     * every value from 1 to cellCount is present.
     */
    private void loadNumbers() {
        try {
            int[] arr = TrainController.getInstance().randomUnique(1, cellCount, cellCount);
            for (int i = 0; i < cellCount; i++) {
                numbers[i] = arr[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                restartGame();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startGame();
            }
        });
    }

    /**
     * Reaction is the time from start to the first correct tap; speed spreads the rest over the
     * remaining taps. Example with 25 cells, a 20.00 s result and 1.60 s reaction: (20.00 − 1.60)
     * / 24 gives 0.77 s per tap. The daily average is totalTime / times from the saved record.
     */
    private void showResultDialog(String title, String msg) {
        if (resultDialog == null) {
            resultDialog = new ResultDialog(this);
        }
        resultDialog
                .setTitleText(title)
                .setMessageText(msg)
                .setModeText(modeTitle)
                .setReactText("反应：" + decimalFormat.format((firstTapTime - startTime) / 1000.0) + " s")
                .setSpeedText("手速：" + decimalFormat.format((resultSeconds - (firstTapTime - startTime) / 1000.0) / (cellCount - 1)) + " s")
                .setErrorText("错误：" + errorCount + " 次")
                .setWaveText("波动：" + decimalFormat.format(StatsUtils.variance(clickIntervals)) + " s")
                .setBestText("纪录：" + decimalFormat.format(bestSeconds) + " s")
                .setAverageText("日均：" + decimalFormat.format(trainData.totalTime / trainData.times) + " s")
                .setPositiveButton("继续玩", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resultDialog.dismiss();
                    }
                })
                .setNegativeButton("不玩了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resultDialog.dismiss();
                        finish();
                    }
                })
                .setNeutralButton("炫一下", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getApplicationContext(), "xuan_yi_xia");
                        // Sharing runs as a chain: capture the dialog as a bitmap, save it to a
                        // file in the background, then share the cached file. A failed save stops
                        // the chain.
                        ScreenshotUtil.captureDialog(NewerTrainActivity.this, resultDialog, new ScreenshotUtil.ResultCallback() {

                            @Override
                            public void onResult(Bitmap bitmap) {
                                BitmapUtil.saveBitmapToFileAsync(NewerTrainActivity.this, bitmap, "screenshot" + System.currentTimeMillis(), new SaveCallback() {

                                    @Override
                                    public void onSaved(boolean isOk, String fileName) {
                                        if (!isOk) {
                                            return;
                                        }
                                        ShareHelper.getInstance().shareImageFileWithBoard(NewerTrainActivity.this, resultDialog.getTitleView(), "注意力不集中怎么办？", "我" + modeTitle + "成绩是" + resultSeconds + "秒，你敢来挑战吗？", ImageCache.getInstance(getApplicationContext()).getCacheFile(fileName), new ShareCallback() {
                                            @Override
                                            public void onShareResult(String i, String j, String k) {

                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                })
                .setTrainingCount(trainData.times);
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.show();
        // Resetting behind the dialog means "继续玩" only has to dismiss it to leave the start button
        // ready.
        resetGame();
    }

    /**
     * Arrays are resized to the mode's cellCount here. lastTapTime starts at startTime, so the
     * first interval stored measures the reaction to the first tap.
     */
    @SuppressLint("NewApi")
    private void startGame() {
        elapsedSeconds = 0.0f;
        startButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.VISIBLE);
        gridView.setEnabled(true);
        gridView.setVisibility(View.VISIBLE);
        numbers = new int[cellCount];
        clickIntervals = new double[cellCount];
        loadNumbers();
        adapter = new GridNumberAdapter(this, numbers, columnCount);
        gridView.setAdapter(adapter);
        startTime = SystemClock.uptimeMillis();
        lastTapTime = startTime;
        startTimer();
    }

    private void startTimer() {
        stopped = false;
        handler.postDelayed(timerRunnable, 100);
    }

    private void stopTimer() {
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * A stored bestTime of 0 counts as "no best yet", so the first result always becomes the best.
     */
    private void saveResult(float secs) {
        trainData.totalTime += secs;
        trainData.times++;
        if (trainData.bestTime == 0 || trainData.bestTime > secs) {
            trainData.bestTime = secs;
        }
        TrainController.getInstance().saveTrainData(this, trainData);
    }

    // Only plausible results that are not slower than the last uploaded one go to the ranking.
    private void uploadRank(String rankKey, float secs) {
        AppUtils.logTagged(TAG, "clickError:" + errorCount);
        // Under 0.5 s, or more errors than cells, the result is not sent.
        if (secs < 0.5) {
            return;
        }
        if (errorCount > cellCount) {
            return;
        }
        // lastUploadedTime lives only as long as this activity. An equal time passes both checks
        // and is sent again: with 12.0 stored and 12.0 now, neither branch returns.
        if (lastUploadedTime == 0.0f || lastUploadedTime > secs) {
            lastUploadedTime = secs;
        } else if (secs > lastUploadedTime) {
            return;
        }
        RankController.getInstance().addRank(getApplicationContext(), rankKey, secs, new Response.Listener() {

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

    private void swapNumbers(int i, int j) {
        int tempValue = numbers[i];
        numbers[i] = numbers[j];
        numbers[j] = tempValue;
    }

    /**
     * A tap counts only when its value is exactly one more than currentNumber. Otherwise, while
     * the game is unfinished, the prompt shows the expected number, shakes, vibrates longer and
     * adds one error.
     */
    public void clickAction(int position, TextView textView) {
        int clickNumber = numbers[position];
        if (clickNumber == currentNumber + 1) {
            long now = SystemClock.uptimeMillis();

            // Written before currentNumber advances, so the tap for number k fills slot k−1. With
            // 25 cells this fills slots 0 to 24.
            clickIntervals[currentNumber] = (now - lastTapTime) / 1000.0;
            lastTapTime = now;
            currentNumber = clickNumber;

            SoundManager.getInstance(getApplicationContext()).playNextCharacter();
            if (currentNumber == cellCount) {
                stopTimer();
                resultSeconds = Float.valueOf(decimalFormat.format((now - startTime) / 1000.0f));
                saveResult(resultSeconds);
                uploadRank(modeKey, resultSeconds);
                String title = decimalFormat.format(resultSeconds) + " s";
                String msg = "";
                // Compared before bestSeconds is updated below, so the message reflects the best
                // from before this game.
                boolean newRecord = resultSeconds < bestSeconds;
                if (newRecord) {
                    SoundManager.getInstance(getApplicationContext()).playCheer();
                    msg = "新纪录，必须炫一下";
                }
                showResultDialog(title, msg);
                // A bestSeconds of 0 means no earlier result was loaded, so any finish replaces
                // it.
                if (resultSeconds < bestSeconds || bestSeconds == 0) {
                    bestSeconds = resultSeconds;
                }
                MobclickAgent.onEvent(getApplicationContext(), "etms");
                MobclickAgent.onEvent(getApplicationContext(), "etms_" + modeId);
            } else if (currentNumber == 1) {
                firstTapTime = SystemClock.uptimeMillis();
            }
            if (vibrateEnabled) {
                vibrator.vibrate(30);
            }
            // The tapped cell's text is recoloured to mark it as done.
            textView.setTextColor(getResources().getColor(R.color.translucent_background2));
            if (!promptView.getText().equals("")) {
                promptView.setText("");
            }
        } else {
            if (currentNumber != cellCount) {
                promptView.setText(String.valueOf(currentNumber + 1));
                promptView.startAnimation(shakeAnimation);
                if (vibrateEnabled) {
                    vibrator.vibrate(60);
                }
                SoundManager.getInstance(getApplicationContext()).playTouch();
                errorCount++;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Forwarded so the share library receives results from the screens it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // Static reference, reachable via getInstance, cleared again in onDestroy.
        instance = this;
        // findViews has to come first, because initData and bindListeners use the views it looks
        // up.
        findViews();
        initData();
        bindListeners();
        resetGame();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        stopped = false;
        // Clears the static reference only if no newer instance has replaced it.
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

    /**
     * Leaving the screen stops the clock and discards any game in progress, so coming back shows
     * the start button.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopTimer();
        stopped = true;
        resetGame();
    }

}
