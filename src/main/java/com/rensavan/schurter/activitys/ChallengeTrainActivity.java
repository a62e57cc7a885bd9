/*
 * A timed number-grid challenge in which the player taps the cells in ascending order from 1 to
 * cellCount. onCreate fixes the orientation and layout, binds the views, and reads the "modeId"
 * extra to size the grid. It then requests the stored best time and training data, and shows the
 * start button. A start click runs startGame, which fills the grid and starts a 100 ms Handler
 * timer. clickAction advances currentTarget on each correct tap and records tap intervals; on the
 * last cell it saves, uploads and shows the result dialog, while a wrong tap resets the board. The
 * timestamps, tapIntervals and currentTarget are shared between startGame, clickAction and
 * showResultDialog.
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

import callback.ResultCallback;
import callback.SaveCallback;
import share.ShareCallback;

public class ChallengeTrainActivity extends BaseActivity {
    private static final String TAG = "ChallengeTrainActivity";
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to the activity being
     * destroyed, so an older instance cannot null out a newer one.
     */
    private static ChallengeTrainActivity instance;

    Animation shakeAnimation;
    private Button startButton;
    private TextView timeView, promptView;
    private GridView gridView;
    private GridNumberAdapter adapter;
    /**
     * Both arrays start at 25 entries but startGame replaces them with arrays of cellCount entries
     * for each game.
     */
    private int[] gridNumbers = new int[25];
    /**
     * Entry k holds the seconds between the tap on number k+1 and the tap before it; entry 0 is
     * measured from startTime.
     */
    private double[] tapIntervals = new double[25];
    private Handler handler = new Handler();
    private Random random = new Random();
    DecimalFormat decimalFormat;
    /**
     * All three hold SystemClock.uptimeMillis values, so they are unaffected by wall-clock
     * changes.
     */
    private long startTime = 0, firstTapTime = 0, lastTapTime = 0;
    private float finalTime = 0;
    /**
     * The last number tapped correctly: 0 before the first tap and equal to cellCount when the
     * grid is finished.
     */
    private int currentTarget = 0;
    /**
     * A value of 0 means no record yet; uploadedBest only tracks times sent to the ranking from
     * this activity instance.
     */
    private float bestRecord = 0, uploadedBest = 0;
    private int errorCount = 0;
    Vibrator vibrator;
    private float currentTime = 0;
    private boolean vibrateEnabled = true;
    private boolean paused = false;
    private TrainDataModel trainData;
    private RelativeLayout container;
    private ResultDialog resultDialog;
    private AppHelper prefs;
    private int modeId = 0;
    private String modeTag, sessionKey, modeTitle = "";
    /**
     * These defaults match mode 35, so they stay correct if applyMode sees an id it does not
     * handle.
     */
    private int cellCount = 25, columns = 5;

    public static ChallengeTrainActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //判断开关开启还是关闭
        if (SettingsManager.getInstance().isLandScape(getApplicationContext()))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.schurter);
        ImmersionBar.with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        instance = this;
        bindViews();
        applyConfig();
        resetBoard();
    }

    private void applyConfig() {
        // Ids 33 to 39 give grids of 3x3 to 9x9. Any other id keeps the 5x5 defaults but leaves
        // modeTag null and modeTitle empty.
        modeId = getIntent().getIntExtra("modeId", 35);
        applyMode(modeId);
        SoundManager.getInstance(getApplicationContext()).reloadSoundType();

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        prefs = new AppHelper(this);
        vibrateEnabled = prefs.getBoolean2("isVibrate", true);

        int theme = SettingsManager.getInstance().getColorType(this.getApplicationContext());
        // The bounds check keeps a stored theme index beyond the resource table from throwing.
        if (theme < ThemeConfig.themeResIds.length)
            container.setBackgroundResource(ThemeConfig.themeResIds[theme]);

        if (SettingsManager.getInstance().isShowTime(this.getApplicationContext())) {
            timeView.setVisibility(View.VISIBLE);
        } else
            timeView.setVisibility(View.INVISIBLE);
        if (SettingsManager.getInstance().isDarkText(this.getApplicationContext())) {
            timeView.setTextColor(getResources().getColor(R.color.s_dark_gray));
            promptView.setTextColor(getResources().getColor(R.color.s_dark_gray));
        }
        // Locale.US fixes the decimal separator to '.', which the Float.valueOf parses of
        // formatted strings in timerRunnable and clickAction depend on.
        decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        loadRecords();


    }

    @SuppressLint("NewApi")
    private void resetBoard() {
        try {
            // Called at launch, after a result dialog, after a wrong tap and in onStop; it leaves
            // the grid disabled and hidden until the start button is pressed again.
            SoundManager.getInstance(getApplicationContext()).pickSequence();
            timeView.setText("0.00 s");
            startButton.setVisibility(View.VISIBLE);
            startButton.setText(modeTitle + "\n\n\n\n开始");
            promptView.setText("");
            gridView.setEnabled(false);
            gridView.setVisibility(View.INVISIBLE);
            gridView.setNumColumns(columns);
            currentTarget = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadRecords() {
        // bestRecord and trainData are only set inside these callbacks, and showResultDialog
        // dereferences trainData, so the second callback must have run before a game is finished.
        TrainController.getInstance().loadBestTime(this, modeId, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                bestRecord = (Float) result;
            }
        });
        TrainController.getInstance().loadTrainData(this, modeId, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                trainData = (TrainDataModel) result;
                // With no stored data, or data without a date, a fresh model for this mode dated
                // today is used; its totals start from the model's defaults.
                if (trainData == null || TextUtils.isEmpty(trainData.date)) {
                    trainData = new TrainDataModel();
                    trainData.type = modeId;
                    trainData.date = DateUtil.today();
                }
            }
        });
    }

    private void bindViews() {
        container = (RelativeLayout) findViewById(R.id.flContainer);

        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setSelector(R.color.transparent_background);
        startButton = (Button) findViewById(R.id.start);
        promptView = (TextView) findViewById(R.id.tv_schurter_prompt);
        timeView = (TextView) findViewById(R.id.tv_schurter_time);

        startButton.setOnClickListener(startClickListener);
        gridView.setSelector(R.color.transparent_background);
    }

    private void loadGridValues() {
        try {
            // Each value returned is copied into gridNumbers; if the call throws, the trace is
            // printed and the grid keeps the zeros of its new array.
            final int[] values = TrainController.getInstance().randomUnique(1, cellCount, cellCount);
            for (int i = 0; i < cellCount; i++) {
                gridNumbers[i] = values[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reaction is firstTapTime minus startTime in seconds. Speed is the remaining time divided by
     * cellCount-1 taps: with finalTime 10.00, reaction 0.80 and a 5x5 grid, (10.00-0.80)/24 gives
     * 0.38. The daily average divides totalTime by times, which saveRecord has already raised to
     * at least 1.
     */
    private void showResultDialog(String title, String msg) {
        if (resultDialog == null)
            resultDialog = new ResultDialog(this);
        resultDialog.setTitleText(title).setMessageText(msg)
                .setModeText(modeTitle)
                .setReactText("反应：" + decimalFormat.format((double) (firstTapTime - startTime) / 1000) + " s")
                .setSpeedText("手速：" + decimalFormat.format((double) (finalTime - (double) (firstTapTime - startTime) / 1000) / (cellCount - 1)) + " s")
                .setErrorText("错误：" + errorCount + " 次")
                .setWaveText("波动：" + decimalFormat.format(StatsUtils.variance(tapIntervals)) + " s")
                .setBestText("纪录：" + decimalFormat.format(bestRecord) + " s")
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
                // The share chain proceeds only through callbacks: capture the dialog, save the
                // bitmap under a millisecond-stamped name, then share the cached file. A failed
                // save stops the chain silently.
                MobclickAgent.onEvent(ChallengeTrainActivity.this, "xuan_yi_xia");
                //点击截图
                ScreenshotUtil.captureDialog(ChallengeTrainActivity.this, resultDialog, new ScreenshotUtil.ResultCallback() {

                    @Override
                    public void onResult(Bitmap screenshot) {
                        BitmapUtil.saveBitmapToFileAsync(ChallengeTrainActivity.this, screenshot, "screenshot" + System.currentTimeMillis(), new SaveCallback() {
                            @Override
                            public void onSaved(boolean success, String path) {
                                if (!success) {
                                    return;
                                }
                                // The message embeds finalTime as a raw float, not through
                                // decimalFormat, so it prints Float's own string form.
                                ShareHelper.getInstance().shareImageFileWithBoard(ChallengeTrainActivity.this, resultDialog.getTitleView(), "注意力不集中怎么办？", "我" + modeTitle + "成绩是" + finalTime + "秒，你敢来挑战吗？", ImageCache.getInstance(getApplicationContext()).getCacheFile(path), new ShareCallback() {

                                    @Override
                                    public void onShareResult(String platform, String errcode, String errmsg) {

                                    }
                                });
                            }
                        });
                    }
                });
            }
        }).setTrainingCount(trainData.times);
        // The dialog can only be closed through its buttons, so the player must pick one of its
        // three actions.
        resultDialog.setCanceledOnTouchOutside(false);
        // The board is reset behind the open dialog, so closing it with the first button leaves
        // the start screen ready.
        resultDialog.show();
        // Setup the starting screen.
        resetBoard();
    }

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is rounded to two decimals by formatting then parsing: 1234 ms becomes
            // "1.23", then 1.23. The runnable reposts itself every 100 ms until stopTimer removes
            // it.
            currentTime = Float.valueOf(decimalFormat.format((float) (SystemClock.uptimeMillis() - startTime) / 1000));
            timeView.setText("" + currentTime + " s");
            handler.postDelayed(this, 100);
        }
    };

    @SuppressLint("NewApi")
    private void startGame() {
        currentTime = 0;
        // Hide the button.
        startButton.setVisibility(View.GONE);
        gridView.setEnabled(true);
        gridView.setVisibility(View.VISIBLE);
        // Fresh arrays per game sized to the current mode, so intervals from a previous run never
        // carry over.
        gridNumbers = new int[cellCount];
        tapIntervals = new double[cellCount];
        loadGridValues();
        adapter = new GridNumberAdapter(this, gridNumbers, columns);
        gridView.setAdapter(adapter);
        // Setting lastTapTime to startTime makes the first interval measure the time from start to
        // the first correct tap.
        lastTapTime = startTime = SystemClock.uptimeMillis();
        startTimer();
    }

    private void startTimer() {
        paused = false;
        // The first display update comes 100 ms after start; until then the view shows the value
        // resetBoard wrote.
        handler.postDelayed(timerRunnable, 100);
    }

    private void stopTimer() {
        // Removes every pending post of the runnable, which ends the self-rescheduling loop.
        handler.removeCallbacks(timerRunnable);
    }

    private void saveRecord(float record) {
        trainData.totalTime += record;
        trainData.times += 1;
        // A stored bestTime of 0 means no best yet, so the first finished game always sets it.
        if (trainData.bestTime == 0 || trainData.bestTime > record) {
            trainData.bestTime = record;
        }
        TrainController.getInstance().saveTrainData(this, trainData);
    }

    private void uploadRank(String tag, float record) {
        // Times under 0.5 s are never sent. A time equal to uploadedBest still passes, since only
        // a strictly slower time returns early.
        if (record < 0.5) return;
        // Skip times slower than the best one already uploaded.
        if (uploadedBest == 0 || uploadedBest > record)
            uploadedBest = record;
        else if (record > uploadedBest)
            return;
        // Both listeners only log the outcome; a failed upload is not retried and does not change
        // uploadedBest.
        RankController.getInstance().addRank(getApplicationContext(), tag, record, new Response.Listener() {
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

    private void swapCells(int i, int j) {
        int temp = gridNumbers[i];
        gridNumbers[i] = gridNumbers[j];
        gridNumbers[j] = temp;
    }


    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startGame();
        }
    };


    private void applyMode(int modeId) {
        // Each case sets the title, the cell count as columns squared, the column count and the
        // ranking tag together; an unmatched id changes none of them.
        switch (modeId) {
            case 33:
                modeTitle = "挑战3x3";
                cellCount = 9;
                columns = 3;
                modeTag = "tz_3";
                break;
            case 34:
                modeTitle = "挑战4x4";
                cellCount = 16;
                columns = 4;
                modeTag = "tz_4";
                break;
            case 35:
                modeTitle = "挑战5x5";
                cellCount = 25;
                columns = 5;
                modeTag = "tz_5";
                break;
            case 36:
                modeTitle = "挑战6x6";
                cellCount = 36;
                columns = 6;
                modeTag = "tz_6";
                break;
            case 37:
                modeTitle = "挑战7x7";
                cellCount = 49;
                columns = 7;
                modeTag = "tz_7";
                break;
            case 38:
                modeTitle = "挑战8x8";
                cellCount = 64;
                columns = 8;
                modeTag = "tz_8";
                break;
            case 39:
                modeTitle = "挑战9x9";
                cellCount = 81;
                columns = 9;
                modeTag = "tz_9";
                break;
        }
    }

    public void clickAction(int position) {
        // position indexes gridNumbers, so it must be below the current cellCount.
        int number = gridNumbers[position];
        // Only the number one above the last correct tap counts; any other cell falls to the
        // failure branch.
        if (number == currentTarget + 1) {
            long currentTapTime = SystemClock.uptimeMillis();
            // Interval in seconds: taps 850 ms apart give 0.85, stored at the index of the number
            // before this one.
            double tapInterval = (double) (currentTapTime - lastTapTime) / 1000;
            tapIntervals[currentTarget] = tapInterval;
            lastTapTime = currentTapTime;
            currentTarget = number;
            SoundManager.getInstance(getApplicationContext()).playNextCharacter();
            // See if the user hit the last cell.
            if (currentTarget == cellCount) {
                // The timer stops before finalTime is computed, so the display stays on its last
                // tick.
                stopTimer();
                // finalTime uses the same tap timestamp as the last interval, rounded like the
                // live timer: 9876 ms becomes 9.88.
                finalTime = Float.valueOf(decimalFormat.format(((float) (currentTapTime - startTime) / 1000)));
                // Saved before the dialog is built, so the dialog's average and count already
                // include this game.
                saveRecord(finalTime);
                uploadRank(modeTag, finalTime);
                final String title = decimalFormat.format(finalTime) + " s";
                String message = "";
                // Compared before bestRecord is updated. While bestRecord is 0, this test fails,
                // so a first game gets no cheer or new-record message.
                if (finalTime < bestRecord) {
                    SoundManager.getInstance(getApplicationContext()).playCheer();
                    message = "新纪录，必须炫一下";
                }
                showResultDialog(title, message);
                // A bestRecord of 0 is replaced by the first finished time; later only a faster
                // time replaces it.
                if (finalTime < bestRecord || bestRecord == 0) {
                    bestRecord = finalTime;
                }
                MobclickAgent.onEvent(this.getApplicationContext(), "tzsl");
                MobclickAgent.onEvent(this.getApplicationContext(), "tzsl_" + modeId);
            } else if (currentTarget == 1) {
                // Read with a fresh clock call after the first correct tap; on the last cell this
                // branch is skipped, so a game finished on its first tap leaves firstTapTime as it
                // was.
                firstTapTime = SystemClock.uptimeMillis();
            }
            if (vibrateEnabled)
                vibrator.vibrate(30);
            // Clears any hint left by an earlier wrong tap.
            if (!promptView.getText().equals("")) promptView.setText("");
        } else {
            // Once currentTarget has reached cellCount, a mismatched tap does nothing.
            if (currentTarget == cellCount)
                return;
            // Shows the number the player should have tapped, then shakes it.
            promptView.setText(String.valueOf(currentTarget + 1));
            promptView.startAnimation(shakeAnimation);
            // Vibrate if enabled in settings menu.
            if (vibrateEnabled)
                vibrator.vibrate(60);
            SoundManager.getInstance(getApplicationContext()).playFail();
            // A wrong tap ends the run: the timer stops and the board goes back to the start
            // screen with the restart label.
            stopTimer();
            // Setup the screen to start the game again.
            resetBoard();
            startButton.setText(modeTitle + "\n\n\n\n重新开始");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen abandons a running game, so on return the player must press start
        // again.
        stopTimer();
        paused = true;
        resetBoard();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        paused = false;
        if (instance == this)
            instance = null;
        // Releases the share API held for this activity.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so share flows launched from the result dialog can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
