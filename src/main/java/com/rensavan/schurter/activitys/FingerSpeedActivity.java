/*
 * Runs a timed tap-order test. startTest clears the previous run, builds one colored button per
 * configured finger, starts a one-second countdown and sets running. Each tap goes through
 * onFingerTap, which ignores it unless running and sends it to onCorrectTap or onWrongTap; both
 * change score and the shared currentFinger index. When the countdown ends, finishTest uploads the
 * score, compares it with bestRecord (loaded from prefs under a key built from testTime), shows
 * the result dialog and saves any new best. The dialog's OK button calls resetState to return to
 * idle. updateHeader touches the views, so bindViews must run before initData.
 */
package com.rensavan.schurter.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.RankController;
import com.rensavan.schurter.model.FingerSpeedConfig;
import com.rensavan.schurter.sound.SoundManager;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.BitmapUtil;
import com.rensavan.schurter.util.ImageCache;
import com.rensavan.schurter.util.SchurterPrefs;
import com.rensavan.schurter.util.ScreenshotUtil;
import com.rensavan.schurter.widget.CommonDialog;
import com.rensavan.schurter.widget.GameResultDialog;
import com.umeng.analytics.MobclickAgent;
import com.garmetra.basebusiness.ShareHelper;

import java.util.ArrayList;
import java.util.List;

import callback.DialogCallback;
import callback.SaveCallback;
import share.ShareCallback;

/**
 * Tap-order speed test: each tap on the expected finger scores +1 and each wrong tap -1, until the
 * countdown ends. The record and rank board are keyed by testTime: the intent's, or the time
 * saved in the config dialog.
 */
public class FingerSpeedActivity extends NewBaseActivity {
    /**
     * Test length in seconds, 5 unless the launching intent or the config dialog sets it. It also
     * selects the record pref key and the rank board key.
     */
    private int testTime = 5;
    /**
     * Can go below zero, because each wrong tap subtracts one.
     */
    private int score = 0;
    private int errorCount = 0;
    private TextView timerText;
    private TextView scoreText;
    private TextView instructionText;
    private Button startButton;
    private Button cancelButton;
    private Button configButton;
    private LinearLayout buttonContainer;
    private List<Button> fingerButtons;
    /**
     * Zero-based index of the button the player must tap next. It stays in [0, fingerCount)
     * because onCorrectTap advances it modulo the finger count.
     */
    private int currentFinger = 0; // 当前目标手指
    /**
     * The live countdown. It is cancelled in finishTest, in the cancel dialog and in onDestroy, so
     * a stale timer cannot fire onFinish later.
     */
    private CountDownTimer countDownTimer2;
    /**
     * Gates finger taps, the start, config and cancel buttons, and finishTest itself.
     */
    private boolean running = false;
    private Vibrator vibrator;
    private GameResultDialog resultDialog;
    private int bestRecord = 0;
    private FingerSpeedConfig config;
    /**
     * Indexed modulo its length. The finger picker allows at most 5 fingers, so each button gets
     * its own color.
     */
    private final int[] fingerColors = {
            Color.parseColor("#FF6B6B"),
            Color.parseColor("#4ECDC4"),
            Color.parseColor("#45B7D1"),
            Color.parseColor("#96CEB4"),
            Color.parseColor("#FFEAA7")
    };

    /**
     * Only offered while a test is running. Confirming stops the timer and goes through
     * resetState, so the run is dropped as the dialog says: no rank upload, no record.
     */
    private void showCancelDialog() {
        if (!running) {
            return;
        }
        CommonDialog cancelDialog = new CommonDialog(this, "确认取消", "确定要取消当前测试吗？\n当前测试成绩将丢失!", "继续测试", "确定取消");
        cancelDialog.setCallback(new DialogCallback() {
            @Override
            public void onConfirm(Object obj) {  //取消，结束
                if (countDownTimer2 != null) countDownTimer2.cancel();
                resetState();
                cancelDialog.dismiss();
            }

            @Override
            public void onCancel() {  //继续测试
                cancelDialog.dismiss();
            }
        });
        cancelDialog.show();
    }

    /**
     * Converts dp to pixels by multiplying by the screen density and truncating; for example,
     * density 2.75 makes dp(8) = 22 px.
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
    /**
     * Reached from the timer's onFinish. The running guard makes a
     * second call a no-op. Clearing running first makes finger taps after the end be ignored.
     */
    private void finishTest() {
        if (!running) return;
        running = false;
        if (countDownTimer2 != null) countDownTimer2.cancel();
        String desc;
        // The upload runs before the record comparison; uploadScore drops negative scores itself.
        uploadScore(score);
        if (score > bestRecord) {
            SoundManager.getInstance(getApplicationContext()).playCheer();
            desc = "恭喜你，打破历史纪录了~~\n～必须炫一下～";
        } else {
            // Example: bestRecord 20 and score 17 give a gap of 3 in the message.
            desc = String.format("差%d次破纪录，加油哦～～", bestRecord - score);
            SoundManager.getInstance(getApplicationContext()).playFail();
        }
        // The dialog is filled while bestRecord still holds the previous best, so its record line
        // shows the old value when a record is broken.
        showResultDialog(String.valueOf(score), desc);
        // 保存最佳成绩
        if (score > bestRecord) {
            bestRecord = score;
            // For testTime 10 the key is "finger_speed_record_2_10".
            SchurterPrefs.getInstance().getPrefs().put("finger_speed_record_2_" + testTime, bestRecord);
        }
    }
    private String formatTime(int seconds) {
        // Splits seconds into minutes and seconds, each padded to two digits; 75 becomes "01:15"
        // and 300 becomes "05:00".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Expects resetViews to have emptied buttonContainer and given fingerButtons a fresh list;
     * otherwise buttons would pile up and indexes would no longer match finger numbers.
     */
    private void buildFingerButtons() {
        int fingerCount = config.getFingerCount();
        // Width 0 with weight 1 splits the row evenly among the buttons. One params object is
        // shared by all of them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, dp(140),           // 高度140dp
                1.0f                 // 权重1，平分空间
        );
        params.setMargins(dp(8), 0, dp(8), 0);

        for (int i = 0; i < fingerCount; i++) {
            Button btn = new Button(this);
            btn.setLayoutParams(params);

            GradientDrawable drawable = new GradientDrawable();
            int baseColor = fingerColors[i % fingerColors.length];

            // 设置基础颜色
            drawable.setColor(baseColor);
            drawable.setCornerRadius(dp(20));
            drawable.setStroke(dp(2), Color.WHITE);
            btn.setBackground(drawable);
            btn.setTextColor(Color.WHITE);
            btn.setTextSize(18);
            btn.setText("手指" + (i + 1));
            btn.setTag(i);
            btn.setAllCaps(false);
            btn.setTypeface(null, android.graphics.Typeface.BOLD);

            // Each loop pass captures its own index, so the listener reports the finger of the
            // button that was tapped.
            final int finger = i;
            btn.setOnClickListener(v -> onFingerTap(finger));
            buttonContainer.addView(btn);
            fingerButtons.add(btn);
        }
    }

    private void readTestTime() {
        Intent intent = getIntent();
        // Falls back to 5 seconds when the intent carries no "testTime" extra.
        testTime = intent.getIntExtra("testTime", 5);
    }

    /**
     * Maps the test length to a rank board key. Any length other than 5, 10, 15 or 30, such as 20
     * or 120 chosen in the config dialog, goes to the 60-second board.
     */
    private String getDescKey(int testTime) {
        switch (testTime) {
            case 5: return  "fs_2_5_desc";
            case 10: return  "fs_2_10_desc";
            case 15: return  "fs_2_15_desc";
            case 30: return  "fs_2_30_desc";
            default: return "fs_2_60_desc";
        }
    }
    private void onCorrectTap(final int finger) {
        score++;
        scoreText.setText("成绩: " + score);
        // Moves the target to the next finger and wraps; with 3 fingers, index 2 goes back to 0.
        currentFinger = (currentFinger + 1) % config.getFingerCount();
        updateInstruction();
        playTapFeedback(finger);
        SoundManager.getInstance(getApplicationContext()).playNextCharacter();
    }

    private void onWrongTap() {
        score--;
        errorCount++;
        scoreText.setText("成绩: " + score);
        // Shows the finger that was expected, numbered from 1, in red. currentFinger is not
        // advanced, so the same finger stays the target.
        String finger = "点击错误！应该是:  手指" + (currentFinger + 1);
        instructionText.setText(finger);
        instructionText.setTextColor(Color.RED);
        highlightCurrentButton();
        // After one second the text color and the normal prompt come back. The no-argument Handler
        // posts to the calling thread's looper, here the UI thread.
        new Handler().postDelayed(() -> {
            instructionText.setTextColor(getColor(R.color.color_text));
            updateInstruction();
        }, 1000);
        // A 60 ms buzz, twice the 30 ms used for a correct tap, so a miss feels different. API 26
        // and up need VibrationEffect; older versions take plain milliseconds.
        if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(60, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(60);
            }
        }
        SoundManager.getInstance(getApplicationContext()).playTouch();
    }
    private void highlightCurrentButton() {
        Button btn = fingerButtons.get(currentFinger);

        // 保存原始颜色
        int originalColor = fingerColors[currentFinger % fingerColors.length];

        // 设置高亮效果
        GradientDrawable highlightDrawable = new GradientDrawable();
        highlightDrawable.setColor(Color.parseColor("#FF4081")); // 高亮色
        highlightDrawable.setCornerRadius(dp(20));
        highlightDrawable.setStroke(dp(2), Color.WHITE);
        btn.setBackground(highlightDrawable);

        // 延迟恢复原始颜色
        btn.postDelayed(() -> {
            // Rebuilds the same corner radius and stroke used in buildFingerButtons, so the button
            // returns to its normal look.
            GradientDrawable originalDrawable = new GradientDrawable();
            originalDrawable.setColor(originalColor);
            originalDrawable.setCornerRadius(dp(20));
            originalDrawable.setStroke(dp(2), Color.WHITE);
            btn.setBackground(originalDrawable);
        }, 500); // 500ms后恢复
    }

    private void bindViews2() {
        startButton = (Button) findViewById(R.id.btn_start);
        configButton = (Button) findViewById(R.id.btn_config);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        timerText = (TextView) findViewById(R.id.tv_timer);
        scoreText = (TextView) findViewById(R.id.tv_score);
        instructionText = (TextView) findViewById(R.id.tv_instruction);
        buttonContainer = (LinearLayout) findViewById(R.id.button_container);
        startButton.setOnClickListener(v -> startTest());
        configButton.setOnClickListener(v -> showConfigDialog());
        cancelButton.setOnClickListener(v -> showCancelDialog());
        startButton.setAllCaps(false);
        configButton.setAllCaps(false);
        cancelButton.setAllCaps(false);
    }

    private void initConfig() {
        // config must exist before updateHeader, which reads config.getTestTime for the timer
        // display.
        config = new FingerSpeedConfig(testTime, 2);
        updateHeader();
    }

    private void onFingerTap(final int finger) {
        if (!running) return;
        // Compared with the index stored as each button was built.
        if (finger == currentFinger) {
            onCorrectTap(finger);
        } else {
            onWrongTap();
        }
    }
    /**
     * Prepares a new run; it leaves running to startTest and the start/cancel buttons to the
     * caller.
     */
    private void resetViews() {
        score = 0;
        errorCount = 0;
        currentFinger = 0;
        scoreText.setText("成绩: 0");
        buttonContainer.removeAllViews();
        fingerButtons = new ArrayList<>();
        instructionText.setTextColor(getColor(R.color.color_text));
    }
    /**
     * Returns to idle: clears running, restores the header, removes the finger buttons, and shows
     * and enables start again while hiding cancel.
     */
    private void resetState() {
        score = 0;
        errorCount = 0;
        currentFinger = 0;
        running = false;
        updateHeader();
        buttonContainer.removeAllViews();
        startButton.setEnabled(true);
        startButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        configButton.setEnabled(true);
    }
    private void showConfigDialog() {
        if (running) {
            Toast.makeText(FingerSpeedActivity.this, "请先完成或取消当前测试", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.layout_dialog_finger, null);
        NumberPicker timePicker = view.findViewById(R.id.picker_time);
        NumberPicker fingerPicker = view.findViewById(R.id.picker_fingers);
        // Test length ranges from 5 to 300 seconds.
        timePicker.setMinValue(5);
        timePicker.setMaxValue(300);
        timePicker.setValue(config.getTestTime());
        // Labels values of 60 and up as minutes plus seconds; 75 shows as 1分15秒 and 45 as 45秒.
        timePicker.setFormatter(value -> value < 60 ? value + "秒" : value / 60 + "分" + value % 60 + "秒");
        fingerPicker.setMinValue(2);
        fingerPicker.setMaxValue(5);
        fingerPicker.setValue(config.getFingerCount());
        builder.setView(view)
                .setTitle("测试配置")
                .setPositiveButton("保存", (dialog, which) -> {
                    // The record and rank keys follow the chosen time, so a run is filed under
                    // the duration it lasted.
                    config.setTestTime(timePicker.getValue());
                    config.setFingerCount(fingerPicker.getValue());
                    testTime = config.getTestTime();
                    // Reloads the record for the new duration, so the header shows the record for
                    // that length.
                    bestRecord = SchurterPrefs.getInstance().getPrefs().getInt("finger_speed_record_2_" + testTime, 0);
                    updateHeader();
                })
                .setNegativeButton("取消", null)
                .show();
    }
    private void playTapFeedback(int finger) {
        View btn = fingerButtons.get(finger);

        // 动画效果
        btn.setScaleX(0.9f);
        btn.setScaleY(0.9f);
        btn.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();

        if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(30);
            }
        }
    }

    private void showResultDialog(String score, String extra) {
        // Created once and reused for every later run.
        if (resultDialog == null) {
            resultDialog = new GameResultDialog(this);
        }

        resultDialog.setTitleText(score)
                .setMessage(extra)
                .setAnswer("指速测试" + testTime + "秒")
                .setBest("纪录：" + bestRecord + " 次")
                .setAverage("错误：" + errorCount + " 次")
                .setError("平均速度：" + String.format("%.1f", (float)this.score / config.getTestTime())+" 次/秒")
                .setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing through OK is the only way back to idle, since the dialog
                        // cannot be cancelled by back or an outside touch.
                        resultDialog.dismiss();
                        resetState();
                    }
                })
                .setNeutralButton("炫一下", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(FingerSpeedActivity.this, "xuan_yi_xia");
                        // Share chain: capture the dialog as a bitmap, save it under a timestamped
                        // name, then share the cached file. A failed save ends the chain with
                        // nothing shown.
                        ScreenshotUtil.captureDialog(FingerSpeedActivity.this, resultDialog, new ScreenshotUtil.ResultCallback() {
                            @Override
                            public void onResult(Bitmap bitmap) {
                                BitmapUtil.saveBitmapToFileAsync(FingerSpeedActivity.this, bitmap, "screenshot" + System.currentTimeMillis(), new SaveCallback() {
                                    @Override
                                    public void onSaved(boolean success, String path) {
                                        if (!success) {
                                            return;
                                        }
                                        ShareHelper.getInstance().shareImageFileWithBoard(FingerSpeedActivity.this, resultDialog.getTitleView(), "注意力不集中怎么办？", "我指速测试"+testTime+"秒" + FingerSpeedActivity.this.score + "，你敢来挑战吗？",ImageCache.getInstance(getApplicationContext()).getCacheFile(path), new ShareCallback() {
                                            @Override
                                            public void onShareResult(String shareWay, String shareUrl, String thumbImgUrl) {
                                            }
                                        });
                                    }
                                });

                            }
                        });
                    }
                });


        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.setCancelable(false);
        resultDialog.show();
    }

    private void showFinishDialog() {
        new AlertDialog.Builder(this)
                .setTitle("测试完成")
                .setMessage("您的最终成绩: " + score + "\n" +
                        "测试时间: " + config.getTestTime() + "秒\n" +
                        "手指数量: " + config.getFingerCount() + "\n" +
                        "平均速度: " + String.format("%.1f", (float)score / config.getTestTime()))
                .setPositiveButton("确定", (dialog, which) -> resetState())
                .setNegativeButton("重新开始", (dialog, which) -> startTest())
                .setCancelable(false)
                .show();
    }

    private void startTest() {
        // The guard stops a second start while a run is active.
        if (running) return;
        // Views are reset before buttons are built and the timer started; running is set only
        // after that, so no tap counts before setup is done.
        resetViews();
        buildFingerButtons();
        startTimer();
        running = true;
        startButton.setEnabled(false);
        startButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        configButton.setEnabled(false);
        updateInstruction();
    }

    private void startTimer() {
        // Total time is testTime × 1000 ms, ticking every second; the long multiply keeps large
        // values in range.
        countDownTimer2 = new CountDownTimer(config.getTestTime() * 1000L, 1000) {
            public void onTick(long millisUntilFinished) {
                // Remaining seconds are truncated; 10,000 ms left gives 10, which turns the text
                // red.
                int sec = (int) (millisUntilFinished / 1000);
                timerText.setText(formatTime(sec));
                if (sec <= 10) {
                    // 最后10秒显示红色
                    timerText.setTextColor(Color.RED);
                } else {
                    timerText.setTextColor(Color.parseColor("#2196F3"));
                }
            }
            public void onFinish() {
                // finishTest runs only when the full time has passed. A cancelled timer never
                // reaches this point.
                finishTest();
            }
        }.start();
    }

    private void updateInstruction() {
        // Shown numbered from 1, to match the button labels.
        int fingerNum = currentFinger + 1;
        instructionText.setText("请点击: 手指" + fingerNum);
    }

    /**
     * Shows the idle screen: the full duration, a zero score and the rules line with the current
     * record.
     */
    private void updateHeader() {
        timerText.setText(formatTime(config.getTestTime()));
        scoreText.setText("成绩: 0");
        instructionText.setText(String.format("规则：按顺序交替点击(纪录：%d)", bestRecord));
        timerText.setTextColor(Color.BLACK);
        instructionText.setTextColor(getColor(R.color.color_text));
    }

    private void uploadScore(final int finalScore) {
        // Negative scores are not sent to the rank board. Success and failure are only logged.
        if (finalScore < 0) {
            return;
        }
        RankController.getInstance().addRank(getApplicationContext(), getDescKey(testTime), finalScore,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        AppUtils.logEvent("rank onResponse:" + response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.logEvent("rank onErrorResponse:" + error.getMessage());
                    }
                });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_finger_speed;
    }

    @Override
    protected void initData() {
        // testTime must be read before the record lookup, so the pref key matches the length of
        // this test.
        readTestTime();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        bestRecord = SchurterPrefs.getInstance().getPrefs().getInt("finger_speed_record_2_" + testTime, 0);
        initConfig();
    }

    @Override
    protected void bindViews() {
        bindViews2();
        setTitleText("指速测试");
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onFinish cannot reach views of a destroyed activity.
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }
    }
}
