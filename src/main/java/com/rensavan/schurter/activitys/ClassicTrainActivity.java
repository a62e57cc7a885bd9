/*
 * Runs a timed number-order grid game in which the player taps cells holding 1 to N in ascending
 * order while a handler tick shows elapsed time. onCreate finds the views and reads the mode id
 * from the launching intent, which picks the grid size and ranking key. It then loads the stored
 * best time and per-mode statistics and shows the idle start screen. startGame fills the grid and
 * starts the timer, and clickAction (public, reachable through the static getInstance) handles a
 * tapped cell index. The final correct tap stops the timer, saves statistics, may upload a ranking
 * and opens a result dialog with a screenshot share, while resetBoard returns to the idle screen
 * after each result, on restart and in onStop.
 */
package com.rensavan.schurter.activitys;

import android.annotation.SuppressLint;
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
import com.blankj.utilcode.util.SPUtils;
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
import com.rensavan.schurter.util.SettingsManager;
import com.rensavan.schurter.util.ThemeConfig;
import com.rensavan.schurter.util.ScreenshotUtil;
import com.rensavan.schurter.widget.CommonDialog;
import com.rensavan.schurter.widget.ResultDialog;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

import callback.DialogCallback;
import callback.ResultCallback;
import callback.SaveCallback;
import share.ShareCallback;

public class ClassicTrainActivity extends BaseActivity {

    /**
     * Set in onCreate and returned by getInstance.
     */
    private static ClassicTrainActivity instance;
    private static final String TAG = "ClassicTrainActivity";

    /**
     * Cell values in grid order; startGame replaces it with an array of jdCount length before the
     * adapter receives it.
     */
    private int[] numbers = new int[25];
    Animation shakeAnimation;
    DecimalFormat df;
    private AppHelper prefs;
    Vibrator vibrator;
    /**
     * Seconds between consecutive correct taps, indexed by how many numbers were already found;
     * index 0 is the wait from round start to tapping 1. Its variance is shown in the result
     * dialog.
     */
    private double[] reactionTime = new double[25];
    private Handler handler = new Handler();
    private Random random = new Random();
    private GridNumberAdapter adapter;
    /**
     * Uptime millis when the round began; reaction, speed, total time and the timer display are
     * all measured from it.
     */
    private long startTime = 0;
    /**
     * Taken when number 1 is tapped; the dialog's reaction figure is this minus startTime.
     */
    private long first_click_time = 0;
    /**
     * Moved to each correct tap so the next reactionTime entry gets the gap since the previous
     * one.
     */
    private long last_click_time = 0;
    /**
     * Finished round time in seconds, rounded to two decimals through df.
     */
    private float totalTime = 0;
    private RelativeLayout flContainer;
    private GridView gridView;
    private Button buttonStart;
    private ImageButton ibReset;
    private TextView tvPrompt;
    private TextView tvTime;
    private float timeUsed = 0;
    private String displayTime;
    /**
     * Best time for this mode loaded by observeRecords; 0 means none yet.
     */
    private float record = 0;

    // best time uploaded during this session
    private float curRecord = 0;

    // last number clicked in the correct order
    private int playerType = 0;
    /**
     * Wrong taps this round; zeroed by resetBoard and checked against the ranking limit in
     * uploadRank.
     */
    private int clickError = 0;

    private boolean vibrator_feedback = true;
    private boolean stop = false;
    private TrainDataModel dataModel;

    private String modeName = "";

    /**
     * Cell count and column count; applyMode keeps jdCount equal to line squared for every mode it
     * handles.
     */
    private int jdCount = 25;
    private int line = 5;

    private void swap(int i, int j) {
        int temp = numbers[i];
        numbers[i] = numbers[j];
        numbers[j] = temp;
    }

    /**
     * The flag is written right after the dialog is shown, not on a button press, so the tip
     * appears only once whichever button is used; confirm also opens CommonSettingActivity.
     */
    private void showTipIfNeeded() {
        boolean isShowed = SPUtils.getInstance("SchurterPrefsFile").getBoolean("train_setting_tip_show");
        if (!isShowed) {
            final CommonDialog dialog = new CommonDialog(this, "温馨提示", "训练音效、字体大小、训练背景都可以在通用设置里修改哦～～", "取消", "去设置");
            dialog.setCallback(new DialogCallback() {
                @Override
                public void onConfirm(Object source) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(ClassicTrainActivity.this, CommonSettingActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
            SPUtils.getInstance("SchurterPrefsFile").put("train_setting_tip_show", true);
        }
    }

    private int modeId = 0;
    private String trainKey;

    /**
     * Maps the mode id to display name, cell count, column count and ranking key; id 1 is the 5x5
     * board. Any other id matches no case and leaves the current values, which on the first call
     * are the 25-cell, 5-column field defaults with an empty name.
     */
    private void applyMode(int mode) {
        switch (mode) {
            case 1:
                modeName = "标准训练";
                jdCount = 25;
                line = 5;
                trainKey = "jd_5";
                break;
            case 3:
                modeName = "经典3x3";
                jdCount = 9;
                line = 3;
                trainKey = "jd_3";
                break;
            case 4:
                modeName = "经典4x4";
                jdCount = 16;
                line = 4;
                trainKey = "jd_4";
                break;
            case 6:
                modeName = "经典6x6";
                jdCount = 36;
                line = 6;
                trainKey = "jd_6";
                break;
            case 7:
                modeName = "经典7x7";
                jdCount = 49;
                line = 7;
                trainKey = "jd_7";
                break;
            case 8:
                modeName = "经典8x8";
                jdCount = 64;
                line = 8;
                trainKey = "jd_8";
                break;
            case 9:
                modeName = "经典9x9";
                jdCount = 81;
                line = 9;
                trainKey = "jd_9";
                break;
        }
    }

    private void setupScreen() {
        // Defaults to mode 1 when the intent has no id; observeRecords at the end loads data by
        // this modeId.
        modeId = getIntent().getIntExtra("modeId", 1);
        applyMode(modeId);
        SoundManager.getInstance(getApplicationContext()).reloadSoundType();
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        prefs = new AppHelper(this);
        vibrator_feedback = prefs.getBoolean2("isVibrate", true);

        int index = SettingsManager.getInstance().getColorType(getApplicationContext());
        // An index outside the theme table keeps the layout's own background.
        if (index < ThemeConfig.themeResIds.length) {
            flContainer.setBackgroundResource(ThemeConfig.themeResIds[index]);
        }

        if (SettingsManager.getInstance().isShowTime(getApplicationContext())) {
            tvTime.setVisibility(View.VISIBLE);
        } else {
            tvTime.setVisibility(View.INVISIBLE);
        }
        if (SettingsManager.getInstance().isDarkText(getApplicationContext())) {
            tvTime.setTextColor(getResources().getColor(R.color.s_dark_gray));
            tvPrompt.setTextColor(getResources().getColor(R.color.s_dark_gray));
        }
        // Locale.US fixes '.' as the decimal separator; timerTask and clickAction parse df's
        // output back with Float.valueOf, which needs that separator.
        df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        observeRecords();
    }

    @SuppressLint("NewApi")
    private void resetBoard() {
        try {
            SoundManager.getInstance(getApplicationContext()).pickSequence();
            tvTime.setText("0.00 s");
            buttonStart.setVisibility(View.VISIBLE);
            buttonStart.setText(modeName + "\n\n\n\n开始");
            ibReset.setVisibility(View.INVISIBLE);
            tvPrompt.setText("");

            gridView.setEnabled(false);
            gridView.setVisibility(View.INVISIBLE);
            gridView.setNumColumns(line);
            playerType = 0;
            clickError = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two loads keyed by modeId: the best time into record and the per-mode statistics into
     * dataModel. A missing model, or one without a date, is replaced by a fresh one typed with
     * this mode and today's date, so saveRecord starts counting from zero.
     */
    private void observeRecords() {
        TrainController.getInstance().loadBestTime(this, modeId, new ResultCallback() {
            @Override
            public void onResult(Object source) {
                record = (float) source;
                AppUtils.logTagged(TAG, "record:" + record);
            }
        });
        TrainController.getInstance().loadTrainData(this, modeId, new ResultCallback() {
            @Override
            public void onResult(Object source) {
                dataModel = (TrainDataModel) source;
                if (dataModel == null || TextUtils.isEmpty(dataModel.date)) {
                    dataModel = new TrainDataModel();
                    dataModel.type = modeId;
                    dataModel.date = DateUtil.today();
                }
            }
        });
    }

    private void findViews() {
        flContainer = (RelativeLayout) findViewById(R.id.flContainer);
        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setSelector(R.color.transparent_background);
        buttonStart = (Button) findViewById(R.id.start);
        ibReset = (ImageButton) findViewById(R.id.ibReset);
        tvPrompt = (TextView) findViewById(R.id.tv_schurter_prompt);
        tvTime = (TextView) findViewById(R.id.tv_schurter_time);
        gridView.setSelector(R.color.transparent_background);
    }

    private void restartGame() {
        stopTimer();
        resetBoard();
    }

    /**
     * Copies the first jdCount values returned by randomUnique into numbers, so that array must
     * hold at least jdCount entries. If anything throws, the exception is printed and numbers
     * keeps the zeros startGame allocated.
     */
    private void loadNumbers() {
        try {
            int[] list = TrainController.getInstance().randomUnique(1, jdCount, jdCount);
            for (int i = 0; i < jdCount; i++) {
                numbers[i] = list[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        ibReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartGame();
            }
        });
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGame();
            }
        });
    }

    private ResultDialog resultDialog;

    /**
     * Fills and shows one reused dialog with the round's figures, then calls resetBoard so the
     * idle screen is ready when it closes. Continue only dismisses; quit also finishes the
     * activity.
     */
    private void showResultDialog(String title, String message) {
        if (resultDialog == null) resultDialog = new ResultDialog(this);
        // Speed spreads the time after the first tap over the remaining jdCount - 1 taps: 25
        // cells, total 20.00 s, first tap at 2.00 s gives (20 - 2) / 24 = 0.75 s. The average
        // divides accumulated time by play count, which saveRecord has already raised to include
        // this round.
        resultDialog.setTitleText(title).setMessageText(message).setReactText("反应：" + df.format((first_click_time - startTime) / 1000.0) + " s")
                .setSpeedText("手速：" + df.format((totalTime - (first_click_time - startTime) / 1000.0) / (jdCount - 1)) + " s")
                .setErrorText("错误：" + clickError + " 次").setWaveText("波动：" + df.format(com.garmetra.basebusiness.util.StatsUtils.variance(reactionTime)) + " s")
                .setBestText("纪录：" + df.format(record) + " s").setAverageText("日均：" + df.format(dataModel.totalTime / dataModel.times) + " s").setModeText(modeName)
                .setPositiveButton("继续玩", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resultDialog.dismiss();
                    }
                }).setNegativeButton("不玩了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                finish();
            }
        }).setNeutralButton("炫一下", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event, captures the dialog as a bitmap and saves it
                // asynchronously. Only after a successful save does it share the cached file with
                // a caption holding the mode name and total time.
                MobclickAgent.onEvent(ClassicTrainActivity.this, "xuan_yi_xia");
                ScreenshotUtil.captureDialog(ClassicTrainActivity.this, resultDialog, new ScreenshotUtil.ResultCallback() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        BitmapUtil.saveBitmapToFileAsync(ClassicTrainActivity.this, bitmap, "screenshot" + System.currentTimeMillis(), new SaveCallback() {
                            @Override
                            public void onSaved(boolean result, String path) {
                                if (!result) {
                                    return;
                                }
                                com.garmetra.basebusiness.ShareHelper.getInstance().shareImageFileWithBoard(ClassicTrainActivity.this, resultDialog.getTitleView(), "注意力不集中怎么办？", "我" + modeName + "成绩是" + totalTime + "秒，你敢来挑战吗？", ImageCache.getInstance(getApplicationContext()).getCacheFile(path), new ShareCallback() {
                                    @Override
                                    public void onShareResult(String channel, String title, String content) {
                                    }
                                });
                            }
                        });

                    }
                });

            }
        }).setTrainingCount(dataModel.times);
        // Touches outside cannot close the dialog, so one of its buttons must be used.
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.show();
        resetBoard();
    }

    @SuppressLint("NewApi")
    private void startGame() {
        // Arrays are sized to jdCount before loadNumbers fills numbers and the adapter receives
        // it. last_click_time starts at startTime so reactionTime[0] measures from the round's
        // start.
        timeUsed = 0;
        buttonStart.setVisibility(View.GONE);
        ibReset.setVisibility(View.VISIBLE);
        gridView.setEnabled(true);
        gridView.setVisibility(View.VISIBLE);
        numbers = new int[jdCount];
        reactionTime = new double[jdCount];
        loadNumbers();
        adapter = new GridNumberAdapter(this, numbers, line);
        gridView.setAdapter(adapter);
        startTime = SystemClock.uptimeMillis();
        last_click_time = startTime;
        startTimer();
    }

    private void startTimer() {
        // The first tick runs 100 ms later; timerTask then reposts itself every 100 ms.
        stop = false;
        handler.postDelayed(timerTask, 100);
    }

    private void stopTimer() {
        // Since each tick posts the next, removing the pending one ends the loop.
        handler.removeCallbacks(timerTask);
    }

    /**
     * Adds the round to the per-mode totals and persists them. bestTime 0 counts as unset, so the
     * first round always becomes best: best 18.2 with value 17.9 becomes 17.9, while 19.0 leaves
     * it.
     */
    private void saveRecord(float value) {
        dataModel.totalTime += value;
        dataModel.times += 1;
        if (dataModel.bestTime == 0 || dataModel.bestTime > value) {
            dataModel.bestTime = value;
        }
        TrainController.getInstance().saveTrainData(this, dataModel);
    }

    /**
     * The error limit is twice the cell count above 16 cells, otherwise the cell count: 25 cells
     * allow 50 errors, 16 allow 16. A value equal to curRecord reaches neither return and is
     * uploaded again, while a worse one is dropped.
     */
    private void uploadRank(final String type, float value) {
        AppUtils.logTagged("ClassicTrainActivity", "clickError:" + clickError + "errorLine:" + (jdCount > 16 ? jdCount * 2 : jdCount));
        // skip implausibly fast results and runs with too many mistakes
        if (value < 0.5f || clickError > (jdCount > 16 ? jdCount * 2 : jdCount)) return;
        // only upload results not worse than the session's best
        if (curRecord == 0 || curRecord > value) {
            curRecord = value;
        } else if (value > curRecord) return;
        rankUploadStart = SystemClock.uptimeMillis();
        RankController.getInstance().addRank(getApplicationContext(), type, value, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                AppUtils.logEvent("rank onResponse:" + (response.toString()));
                AppUtils.logEvent("rank upload time:" + (SystemClock.uptimeMillis() - rankUploadStart));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logEvent("rank onErrorResponse:" + (error.getMessage()));
            }
        });
    }

    private Runnable timerTask = new Runnable() {
        public void run() {
            // Elapsed seconds rounded to two decimals, e.g. 3456 ms gives 3.46. The value passes
            // through a float, so 3.40 is displayed as "3.4 s".
            timeUsed = Float.valueOf(df.format((float) (SystemClock.uptimeMillis() - startTime) / 1000));
            tvTime.setText(timeUsed + " s");
            handler.postDelayed(timerTask, 100);
        }
    };
    /**
     * Uptime at the last upload request; only read to log how long the request took.
     */
    private double rankUploadStart;

    public static ClassicTrainActivity getInstance() {
        return instance;
    }

    /**
     * A tap counts only if the cell holds playerType + 1. The gap since the last correct tap is
     * stored at the old playerType index: start at 0, taps on 1 at 1.2 s and on 2 at 1.9 s give
     * 1.2 and 0.7. playerType then becomes the tapped value.
     */
    public void clickAction(int i) {
        if (numbers[i] == playerType + 1) {
            long current = SystemClock.uptimeMillis();
            reactionTime[playerType] = (current - last_click_time) / (double) 1000;
            last_click_time = current;
            playerType = numbers[i];
            SoundManager.getInstance(getApplicationContext()).playNextCharacter();
            // Tapping jdCount ends the round: the timer stops, and statistics are saved and a
            // ranking tried before the dialog opens. The cheer needs totalTime below a nonzero
            // record, so with record 0 nothing cheers but record is still set below. The dialog
            // reads record before that update, so it shows the previous best.
            if (playerType == jdCount) {
                stopTimer();
                totalTime = Float.valueOf(df.format((current - startTime) / (float) 1000));
                saveRecord(totalTime);
                uploadRank(trainKey, totalTime);
                String str = df.format(totalTime) + " s";
                String dialogMsg = "";
                if (totalTime < record) {
                    SoundManager.getInstance(getApplicationContext()).playCheer();
                    dialogMsg = "新纪录，必须炫一下";
                }
                showResultDialog(str, dialogMsg);
                if (totalTime < record || record == 0) {
                    record = totalTime;
                }
                MobclickAgent.onEvent(getApplicationContext(), "jdms");
                MobclickAgent.onEvent(getApplicationContext(), "jdms_" + modeId);
            } else if (playerType == 1) {
                first_click_time = SystemClock.uptimeMillis();
            }
            if (vibrator_feedback) {
                vibrator.vibrate(30);
            }
            // Clears the expected-number hint left by an earlier wrong tap.
            if (!tvPrompt.getText().equals("")) {
                tvPrompt.setText("");
            }
        } else {
            if (playerType != jdCount) {
                // A wrong tap shows the expected number, shakes it, vibrates 60 ms instead of the
                // 30 ms for a correct tap, plays the touch sound and counts an error.
                tvPrompt.setText(String.valueOf(playerType + 1));
                tvPrompt.startAnimation(shakeAnimation);
                if (vibrator_feedback)
                    vibrator.vibrate(60);
                SoundManager.getInstance(getApplicationContext()).playTouch();
                clickError++;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to UMShareAPI, which the result dialog's share flow uses.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is taken from settings and requested before the layout is set.
        if (SettingsManager.getInstance().isLandScape(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.schurter);
        ImmersionBar.with(this).fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init();
        instance = this;
        // Views must be found before setupScreen styles them; setupScreen sets line and modeName,
        // which resetBoard then uses.
        findViews();
        setupScreen();
        bindListeners();
        resetBoard();
        showTipIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        stop = false;
        UMShareAPI.get(this).release();
        // Clears the static only while it still refers to this activity, so a newer instance stays
        // reachable.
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
        // Leaving the screen abandons the round: the timer stops and the board resets, so
        // returning shows the start button again.
        stopTimer();
        stop = true;
        resetBoard();
    }
}
