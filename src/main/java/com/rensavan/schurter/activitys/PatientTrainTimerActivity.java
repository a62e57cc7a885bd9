/*
 * Runs a timed tap-in-order game on a grid of cellCount numbered cells, where each correct tap of
 * currentLevel + 1 raises the score and refills the grid from the next range of numbers. A
 * Handler-driven countdown ends the round on timeout, and a wrong tap ends it at once. Either
 * ending goes through finishRound, which reports a rank, stores a per-mode best score in
 * preferences and opens a ResultDialog. The dialog's dismiss listener resets the screen unless
 * running was set back to true by the revival listener. In that case the start overlay becomes a
 * continue button that resumes with the same score and the remaining seconds.
 */
package com.rensavan.schurter.activitys;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rensavan.schurter.BaseActivity;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.PatientGridAdapter;
import com.rensavan.schurter.controller.AdPolicy;
import com.rensavan.schurter.controller.RankController;
import com.rensavan.schurter.controller.TrainController;
import com.rensavan.schurter.sound.SoundManager;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.BitmapUtil;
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

import java.text.DecimalFormat;

public class PatientTrainTimerActivity extends BaseActivity {
    private static final String TAG = "PatientTrainTimerActivity";
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
     * older instance being destroyed does not clear a newer one.
     */
    private static PatientTrainTimerActivity instance;
    private AppHelper prefs;

    private RelativeLayout containerLayout;
    private GridView trainGrid;
    private TextView promptText;
    private TextView startText;
    private TextView nextText;
    private TextView timeText;
    private TextView ruleText;
    private TextView modeNameText;
    private PatientGridAdapter adapter;
    private RelativeLayout startLayout;

    /**
     * Number shown in each grid cell, indexed by grid position; startGridMode replaces the array
     * and loadSequence refills it in place so the adapter sees each update.
     */
    private int[] sequence = new int[25];
    Animation shakeAnimation;
    DecimalFormat decimalFormat;
    Vibrator vibrator;
    /**
     * Last number tapped correctly, which is also the score; the expected next tap is always
     * currentLevel + 1.
     */
    private int currentLevel = 0;
    /**
     * Highest score sent to the rank service during this activity's life; 0 means nothing sent
     * yet.
     */
    private int reportedLevel = 0;
    /**
     * True while a round is live; the dialog's dismiss listener and onStop read it to decide
     * whether to reset, and the revival listener sets it before dismissing.
     */
    boolean running = false;
    /**
     * When true, the next click on the start overlay resumes the current round instead of starting
     * a new one.
     */
    private boolean showingContinue = false;
    private boolean vibrateEnabled = true;
    private String modeName = "别点错30秒";
    private int modeTime = 30;
    private int cellCount = 25;
    private int columnCount = 5;
    /**
     * Seconds left; reset only by resetState, so a revived round keeps counting down from where it
     * stopped.
     */
    private int countdownSeconds = 30;
    private int bestScore = 0;
    ResultDialog dialog;
    private Handler handler = new Handler();
    /**
     * Shows the value before decrementing it, so with modeTime 30 and the first post after 100 ms,
     * ticks show 30 at about 0.1 s down to 0 at about 30.1 s, and that tick ends the round as a
     * timeout.
     */
    private Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            AppUtils.logTagged(TAG, " run time:" + System.currentTimeMillis() + ";sec:" + countdownSeconds);
            timeText.setText("倒计时：" + countdownSeconds + " s");
            if (countdownSeconds <= 0) {
                running = false;
                stopTimer();
                finishRound(true);
                return;
            }
            countdownSeconds--;
            // Reposts itself each second; stopTimer removes the pending post, which is the only
            // way the chain stops before reaching zero.
            handler.postDelayed(timerTick, 1000);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        modeName = intent.getStringExtra("modeName");
        // Falls back to a 30 second mode when the extra is absent.
        modeTime = intent.getIntExtra("modeTime", 30);
    }

    private int loadBestScore() {
        // Keyed by modeTime, so the 30 and 60 second modes keep separate records; it needs prefs,
        // which initData creates.
        return prefs.getInt3("patinet_timer_record_" + modeTime);
    }

    private void initData() {
        loadIntentExtras();
        SoundManager.getInstance(getApplicationContext()).reloadSoundType();
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Must run before loadBestScore two lines down, because that method reads through prefs.
        prefs = new AppHelper(this);
        vibrateEnabled = prefs.getBoolean2("isVibrate", true);
        bestScore = loadBestScore();
        int themeIndex = SettingsManager.getInstance().getColorType(getApplicationContext());
        // The stored theme index is used only when it fits the resource table; otherwise the
        // layout keeps its default background.
        if (themeIndex < ThemeConfig.themeResIds.length) {
            containerLayout.setBackgroundResource(ThemeConfig.themeResIds[themeIndex]);
        }
        if (SettingsManager.getInstance().isShowTime(getApplicationContext())) {
            nextText.setVisibility(View.VISIBLE);
        } else {
            nextText.setVisibility(View.INVISIBLE);
        }
        if (SettingsManager.getInstance().isDarkText(getApplicationContext())) {
            nextText.setTextColor(getResources().getColor(R.color.s_dark_gray));
            promptText.setTextColor(getResources().getColor(R.color.s_dark_gray));
        }
        decimalFormat = new DecimalFormat("0.00");
        modeNameText.setText(modeName);
        timeText.setVisibility(View.VISIBLE);
    }

    /**
     * Package-private so the revival listener can turn the start overlay into a continue button
     * once the reward video has paid out.
     */
    final void showContinueButton() {
        startLayout.setVisibility(View.VISIBLE);
        modeNameText.setVisibility(View.INVISIBLE);
        ruleText.setVisibility(View.INVISIBLE);
        startText.setText("继续训练");
        showingContinue = true;
    }

    @SuppressLint("NewApi")
    private void resetState() {
        try {
            SoundManager.getInstance(getApplicationContext()).pickSequence();
            // A fresh round gets the full mode time and a score of zero, and the grid is hidden
            // and disabled so no tap is counted before the start overlay is clicked.
            countdownSeconds = modeTime;
            timeText.setText("倒计时：" + countdownSeconds + " s");
            nextText.setText("下一个：1");
            nextText.setVisibility(View.INVISIBLE);
            startLayout.setVisibility(View.VISIBLE);
            modeNameText.setVisibility(View.VISIBLE);
            ruleText.setVisibility(View.VISIBLE);
            startText.setText("开始");
            trainGrid.setEnabled(false);
            trainGrid.setVisibility(View.INVISIBLE);
            trainGrid.setNumColumns(columnCount);
            currentLevel = 0;
            showingContinue = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        containerLayout = (RelativeLayout) findViewById(R.id.flContainer);
        trainGrid = (GridView) findViewById(R.id.gvTrain);
        trainGrid.setSelector(R.color.transparent_background);
        promptText = (TextView) findViewById(R.id.tvPrompt);
        startText = (TextView) findViewById(R.id.tvStart);
        nextText = (TextView) findViewById(R.id.tvNext);
        timeText = (TextView) findViewById(R.id.tvTime);
        ruleText = (TextView) findViewById(R.id.tvRule);
        modeNameText = (TextView) findViewById(R.id.tvModeName);
        startLayout = (RelativeLayout) findViewById(R.id.rlStart);
        trainGrid.setSelector(R.color.transparent_background);
    }

    /**
     * Resumes after a revival: unlike startGridMode it keeps the sequence, the adapter,
     * currentLevel and the remaining countdownSeconds.
     */
    private void startTraining() {
        startLayout.setVisibility(View.GONE);
        // The setting read in onCreate decides whether "下一个" shows while playing.
        nextText.setVisibility(SettingsManager.getInstance().isShowTime(getApplicationContext()) ? View.VISIBLE : View.INVISIBLE);
        trainGrid.setEnabled(true);
        trainGrid.setVisibility(View.VISIBLE);
        running = true;
        // The round before the revival may have saved a first record; the message shows it.
        bestScore = loadBestScore();
        startTimer();
    }

    private void loadSequence() {
        try {
            // Asks for cellCount values between currentLevel + 1 and currentLevel + cellCount, for
            // example 8 to 32 at level 7 with 25 cells; on an exception the previous contents stay
            // in place.
            int[] arrs = TrainController.getInstance().randomUnique(currentLevel + 1, currentLevel + cellCount, cellCount);
            for (int i = 0; i < cellCount; i++) {
                sequence[i] = arrs[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the score only when it is strictly above the saved best, and reports true only when a
     * nonzero best existed. For example, best 0 and score 5 saves and returns false, best 5 and
     * score 8 saves and returns true, and best 5 and score 5 changes nothing and returns false.
     */
    private boolean saveRecordIfBetter(int score) {
        int best = loadBestScore();
        if (score > best) {
            prefs.saveInt("patinet_timer_record_" + modeTime, score);
            return best != 0;
        }
        return false;
    }

    private void bindStartListener() {
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses between resuming a revived round and starting a new one from the reset
                // state.
                if (showingContinue) {
                    startTraining();
                    return;
                }
                startGridMode();
            }
        });
    }

    private void showResultDialog(final String title, final String message, final int score, boolean timeMode) {
        dialog = new ResultDialog(this);
        dialog.setTitleText(title).setMessageText(message)
                .setModeText(modeName)
                .setPositiveButton("继续玩", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("不玩了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                }).setNeutralButton("炫一下", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(PatientTrainTimerActivity.this, "xuan_yi_xia");
                        // Captures the dialog, saves the bitmap asynchronously under a
                        // time-stamped name, then shares the cached file; a failed save stops the
                        // chain silently.
                        ScreenshotUtil.captureDialog(PatientTrainTimerActivity.this, dialog, bitmap -> {
                            BitmapUtil.saveBitmapToFileAsync(PatientTrainTimerActivity.this, bitmap, "screenshot" + System.currentTimeMillis(), (success, fileName) -> {
                                if (!success) {
                                    return;
                                }
                                ShareHelper.getInstance().shareImageFileWithBoard(PatientTrainTimerActivity.this, dialog.getTitleView(), "想挑战极限吗？", "我「" + modeName + "」成绩是" + score + "，你敢来挑战吗？", ImageCache.getInstance(getApplicationContext()).getCacheFile(fileName), (shareTitle, shareContent, shareUrl) -> {
                                });
                            });
                        });
                    }
                });
        // Revival is offered only after a wrong tap (timeMode false), and only when the setting
        // allows it and the ad policy check returns false.
        if (!timeMode && SettingsManager.getInstance().isRevival(getApplicationContext()) && !AdPolicy.shouldShowAd(getApplicationContext())) {
            dialog.setRevivalButton("▷观看复活", new RevivalAdClickListener(this));
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // The revival listener sets running before dismissing, so this skips the reset
                    // and keeps the score and the countdown.
                    if (!running) {
                        resetState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    @SuppressLint("NewApi")
    private void startGridMode() {
        startLayout.setVisibility(View.GONE);
        // The setting read in onCreate decides whether "下一个" shows while playing.
        nextText.setVisibility(SettingsManager.getInstance().isShowTime(getApplicationContext()) ? View.VISIBLE : View.INVISIBLE);
        trainGrid.setEnabled(true);
        trainGrid.setVisibility(View.VISIBLE);
        // Each new round gets a new array sized to cellCount and a new adapter built on it.
        sequence = new int[cellCount];
        loadSequence();
        adapter = new PatientGridAdapter(this, sequence, columnCount);
        trainGrid.setAdapter(adapter);
        running = true;
        bestScore = loadBestScore();
        startTimer();
    }

    private void startTimer() {
        AppUtils.logTagged(TAG, " start time:" + System.currentTimeMillis());
        // The first tick comes after 100 ms and the following ones every second, as posted by
        // timerTick.
        handler.postDelayed(timerTick, 100);
    }

    private void stopTimer() {
        handler.removeCallbacks(timerTick);
    }

    private void reportRank(int score) {
        // A zero score is never reported.
        if (score < 1) {
            return;
        }
        String rankCode = "";
        // Modes other than 30 and 60 seconds report with an empty rank code.
        if (modeTime == 60) {
            rankCode = "bdc_60_desc";
        } else if (modeTime == 30) {
            rankCode = "bdc_30_desc";
        }
        // With 12 already reported, a score of 10 is skipped and a score of 12 is sent again
        // without changing reportedLevel. A score of 15 records 15 and is sent.
        if (reportedLevel != 0 && reportedLevel >= score) {
            if (score < reportedLevel) {
                return;
            }
        } else {
            reportedLevel = score;
        }
        RankController.getInstance().addRank(getApplicationContext(), rankCode, score, new Response.Listener() {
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

    public static PatientTrainTimerActivity getInstance() {
        return instance;
    }

    /**
     * Handles both endings. Here timeMode means the countdown ran out, and false means a wrong
     * tap.
     */
    private void finishRound(boolean timeMode) {
        reportRank(currentLevel);
        boolean hasBest = saveRecordIfBetter(currentLevel);
        String content = "" + currentLevel;
        String message;
        if (hasBest) {
            // The message shows the previous best before bestScore is overwritten with the new
            // one.
            message = "恭喜你破纪录了～\n\n历史最优成绩：" + bestScore;
            bestScore = currentLevel;
        } else if (timeMode) {
            message = "时间到，期待突破，加油哦～\n\n历史最优成绩：" + bestScore;
        } else {
            message = "点错了，下次要细心，加油哦～\n\n历史最优成绩：" + bestScore;
        }
        showResultDialog(content, message, currentLevel, timeMode);
        MobclickAgent.onEvent(getApplicationContext(), "bdct");
    }

    public void clickAction(int position) {
        // position must be a valid index into sequence, that is 0 to cellCount - 1.
        int value = this.sequence[position];
        if (value == currentLevel + 1) {
            SoundManager.getInstance(getApplicationContext()).playNextCharacter();
            if (vibrateEnabled) {
                vibrator.vibrate(30);
            }
            // Correct tap: the tapped number becomes the score, and the whole grid is refilled
            // with the next range before redrawing.
            currentLevel = value;
            loadSequence();
            adapter.notifyDataSetChanged();
            nextText.setText("下一个：" + (currentLevel + 1));
        } else {
            if (vibrateEnabled) {
                vibrator.vibrate(60);
            }
            SoundManager.getInstance(getApplicationContext()).playFail();
            // Wrong tap: the timer stops, and the remaining seconds are kept in case the player
            // revives.
            running = false;
            stopTimer();
            finishRound(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so the share flow started from the result dialog can
        // complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SettingsManager.getInstance().isLandScape(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_timer_train);
        ImmersionBar.with(this).fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init();
        instance = this;
        bindViews();
        // Order matters: initData writes to the views that bindViews looks up, and resetState uses
        // the views and modeTime that the two calls before it set up.
        initData();
        resetState();
        bindStartListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK and stops any pending tick so the Handler does not run after
        // destroy.
        UMShareAPI.get(this).release();
        running = false;
        stopTimer();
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

    @Override
    protected void onStop() {
        super.onStop();
        stopTimer();
        // Leaving the screen mid-round abandons it without a result dialog, rank report or saved
        // record.
        if (running) {
            running = false;
            resetState();
        }
    }
}
