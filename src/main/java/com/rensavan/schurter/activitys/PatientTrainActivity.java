/*
 * Runs the patience mode: the player taps numbers in ascending order on a 5x5 grid with no time
 * limit, and the first wrong tap ends the run. After each correct tap, loadNumbers redraws the
 * board from the next 25 consecutive values above the current score, so positions keep changing. A
 * wrong tap stores the best score in preferences, submits it through RankController and shows a
 * ResultDialog. The dialog's dismiss listener resets the game unless canContinue has been set back
 * to true. AdRevivalListener does that after a rewarded video, so startTraining resumes from the
 * kept score.
 */
package com.rensavan.schurter.activitys;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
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

public class PatientTrainActivity extends BaseActivity {
    private static final String TAG = "PatientTrainActivity";
    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to this activity.
     */
    private static PatientTrainActivity instance;

    private GridView trainGrid;
    private PatientGridAdapter trainAdapter;
    private RelativeLayout rootLayout;
    private RelativeLayout startLayout;
    private TextView startText;
    private TextView promptText;
    private TextView nextText;
    private TextView modeNameText;
    private TextView ruleText;
    Animation shakeAnimation;
    private AppHelper preferences;

    DecimalFormat decimalFormat;
    Vibrator vibrator;
    /**
     * Most recent result dialog; AdRevivalListener dismisses it through this package-visible
     * field.
     */
    ResultDialog dialog;

    /**
     * Current board values; after loadNumbers, the entries are drawn from progress+1 to
     * progress+cellCount.
     */
    private int[] cells = new int[25];
    /**
     * Number of correct taps in the current run, which is also the score; the next expected value
     * is progress + 1.
     */
    private int progress = 0;
    /**
     * Highest score submitted by this activity instance, used by submitRank to skip lower results;
     * it lives only in memory.
     */
    private int bestRank = 0;
    /**
     * Set true by startTraining, false on a wrong tap, and true again on revival; the dialog's
     * dismiss listener reads it to decide whether to reset.
     */
    boolean canContinue = false; // 是否可以继续
    private boolean vibrateEnabled = true;

    private String modeName = "耐心指数";
    private int cellCount = 25;
    private int gridColumns = 5;
    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startTraining();
        }
    };

    @SuppressLint("NewApi")
    private void startTraining() {
        startLayout.setVisibility(View.GONE);
        // The setting read in onCreate decides whether "下一个" shows while playing.
        nextText.setVisibility(SettingsManager.getInstance().isShowTime(getApplicationContext()) ? View.VISIBLE : View.INVISIBLE);
        trainGrid.setEnabled(true);
        trainGrid.setVisibility(View.VISIBLE);
        cells = new int[cellCount];
        loadNumbers();
        trainAdapter = new PatientGridAdapter(this, cells, gridColumns);
        trainGrid.setAdapter(trainAdapter);
        canContinue = true;
    }

    /**
     * Sends only scores of 1 or more that are at least bestRank. For example, with bestRank 12, a
     * 10 returns early, a 12 is sent, and a 15 becomes the new bestRank and is sent. A score of 0
     * is never sent.
     */
    private void submitRank(String postName, int i) {
        if (i >= 1) {
            if (bestRank != 0 && bestRank >= i) {
                if (i < this.bestRank)
                    return;
            } else {
                this.bestRank = i;
            }
            RankController.getInstance().addRank(getApplicationContext(),
                    postName, i, new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.logEvent("rank onErrorResponse:"
                            + error.getMessage());
                }
            });
        }
    }

    public static PatientTrainActivity getInstance() {
        return instance;
    }

    private void showResult() {
        // recordBest runs before the message is built, so when this run beats the record,
        // getBestRecord already returns the new value.
        boolean isRecord = recordBest(progress);
        submitRank("bdc_desc", progress);
        showResultDialog("" + progress,
                isRecord ? "恭喜你破纪录了～\n\n耐心极限：" + getBestRecord() : "点错了，下次要耐心，加油哦～\n\n耐心极限：" + getBestRecord(),
                progress);
        MobclickAgent.onEvent(getApplicationContext(), "bdc");
    }

    // 获取最高记录
    private int getBestRecord() {
        // Persisted best score, 0 when nothing has been saved; recordBest writes the same key.
        return preferences.getInt2("patinet_best", 0);
    }

    // 初始化状态与配置
    private void initState() {
        SoundManager.getInstance(getApplicationContext()).reloadSoundType();
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        preferences = new AppHelper(this);
        vibrateEnabled = preferences.getBoolean2("isVibrate", true);
        int themeId = SettingsManager.getInstance().getColorType(getApplicationContext());
        // Guards the theme index against the resource array length; out-of-range values keep the
        // layout's own background.
        if (themeId < ThemeConfig.themeResIds.length) {
            rootLayout.setBackgroundResource(ThemeConfig.themeResIds[themeId]);
        }
        if (SettingsManager.getInstance().isShowTime(getApplicationContext())) {
            nextText.setVisibility(View.VISIBLE);
        } else {
            nextText.setVisibility(View.INVISIBLE);
        }
        if (SettingsManager.getInstance().isDarkText(getApplicationContext())) {
            nextText.setTextColor(getResources()
                    .getColor(R.color.s_dark_gray));
            promptText.setTextColor(getResources().getColor(
                    R.color.s_dark_gray));
        }
        decimalFormat = new DecimalFormat("0.00");
        modeNameText.setText(modeName);
        ruleText.setText("规则：按数字顺序点击，点错即结束\n"
                + "不比速度，只比耐心\n\n"
                + "耐心是一切聪明才智的基础。「柏拉图」");
    }

    // 显示重新开始面板
    final void showRestartPanel() {
        startLayout.setVisibility(View.VISIBLE);
        modeNameText.setVisibility(View.INVISIBLE);
        ruleText.setVisibility(View.INVISIBLE);
        startText.setText("继续训练");
    }

    // 重置面板
    @SuppressLint("NewApi")
    private void resetGame() {
        try {
            SoundManager.getInstance(getApplicationContext()).pickSequence();
            nextText.setText("下一个：1");
            startLayout.setVisibility(View.VISIBLE);
            nextText.setVisibility(View.INVISIBLE);
            startText.setVisibility(View.VISIBLE);
            startText.setText("开始");
            ruleText.setVisibility(View.VISIBLE);
            trainGrid.setEnabled(false);
            trainGrid.setVisibility(View.INVISIBLE);
            trainGrid.setNumColumns(gridColumns);
            progress = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 绑定控件
    private void bindViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.flContainer);
        trainGrid = (GridView) findViewById(R.id.gvTrain);
        trainGrid.setSelector(R.color.transparent_background);
        startLayout = (RelativeLayout) findViewById(R.id.rlStart);
        startText = (TextView) findViewById(R.id.tvStart);
        promptText = (TextView) findViewById(R.id.tvPrompt);
        modeNameText = (TextView) findViewById(R.id.tvModeName);
        nextText = (TextView) findViewById(R.id.tvNext);
        ruleText = (TextView) findViewById(R.id.tvRule);

        // The whole start overlay is the tap target, for both 开始 and 继续训练.
        startLayout.setOnClickListener(startClickListener);
        trainGrid.setSelector(R.color.transparent_background);
    }

    // 生成当前关卡需要的数值序列
    private void loadNumbers() {
        try {
            // Requests cellCount values from progress+1 to progress+cellCount; at progress 7 the
            // range is 8 to 32. Values are copied into cells in place; an exception leaves the
            // earlier contents.
            int[] numbers = TrainController.getInstance().randomUnique(
                    progress + 1, progress + cellCount, cellCount);
            for (int i = 0; i < cellCount; i++) {
                cells[i] = numbers[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 判断并记录最高耐心
    private boolean recordBest(int progress) {
        // Only a strictly higher score is saved and counted as a record; a tie returns false.
        if (progress > getBestRecord()) {
            preferences.saveInt("patinet_best", progress);
            return true;
        }
        return false;
    }

    // 显示结果对话框
    private void showResultDialog(String title, String content, final int progress) {
        // Each call replaces the dialog field, which the share flow below and AdRevivalListener
        // both read.
        dialog = new ResultDialog(this);
        dialog.setTitleText(title).setMessageText(content).setModeText(modeName)
                .setPositiveButton("继续玩", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing while canContinue is false makes the dismiss listener reset
                        // the game, so 继续玩 starts a new run from 0.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("不玩了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Dismisses the dialog, then closes the activity.
                        finish();
                    }
                })
                .setNeutralButton("炫一下", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(PatientTrainActivity.this,
                                "xuan_yi_xia");
                        // Captures the dialog as a bitmap, saves it to a file asynchronously, then
                        // shares the cached file with a challenge text naming the mode and score;
                        // a failed save stops the chain before sharing.
                        ScreenshotUtil.captureDialog(PatientTrainActivity.this,
                                dialog, new ScreenshotUtil.ResultCallback() {
                                    @Override
                                    public void onResult(Bitmap bitmap) {
                                        BitmapUtil.saveBitmapToFileAsync(
                                                PatientTrainActivity.this,
                                                bitmap,
                                                "screenshot"
                                                        + System.currentTimeMillis(),
                                                new callback.SaveCallback() {
                                                    @Override
                                                    public void onSaved(boolean result,
                                                                        final String url) {
                                                        if (!result) {
                                                            return;
                                                        }
                                                        ShareHelper.getInstance().shareImageFileWithBoard(
                                                                PatientTrainActivity.this,
                                                                dialog.getTitleView(),
                                                                "想挑战极限吗？",
                                                                "我「"
                                                                        + modeName
                                                                        + "」成绩是"
                                                                        + progress
                                                                        + "，你敢来"
                                                                        + "挑战吗？",
                                                                ImageCache
                                                                        .getInstance(
                                                                                getApplicationContext())
                                                                        .getCacheFile(
                                                                                url),
                                                                new share.ShareCallback() {
                                                                    @Override
                                                                    public void onShareResult(
                                                                            String type, String code,
                                                                            String msg) {

                                                                    }
                                                                });
                                                    }
                                                });
                                    }
                                });
                    }
                });

        // Revival is offered only when the revival setting is on and AdPolicy.shouldShowAd returns
        // false.
        if (SettingsManager.getInstance().isRevival(getApplicationContext())
                && !AdPolicy.shouldShowAd(
                getApplicationContext())) {
            dialog.setRevivalButton("▷观看复活", new AdRevivalListener(this));
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // Skips the reset when a revival has set canContinue back to true, so the
                    // score survives for startTraining.
                    if (!canContinue) {
                        resetGame();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Touches outside the dialog do not dismiss it, so a stray tap cannot trigger the dismiss
        // listener's reset.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // 处理点击格子逻辑
    public void clickAction(int progress) {
        if (cells[progress] == this.progress + 1) {
            SoundManager.getInstance(getApplicationContext())
                    .playNextCharacter();
            if (vibrateEnabled) {
                // A 30 ms buzz for a correct tap and 60 ms for the ending tap, both only when the
                // isVibrate preference is on.
                vibrator.vibrate(30);
            }
            this.progress++;
            loadNumbers();
            // loadNumbers has rewritten the same cells array the adapter received in
            // startTraining, so the existing adapter is told to redraw instead of being rebuilt.
            trainAdapter.notifyDataSetChanged();
            nextText.setText("下一个：" + (this.progress + 1));
        } else {
            if (vibrateEnabled) {
                vibrator.vibrate(60);
            }
            SoundManager.getInstance(getApplicationContext()).playFail();
            // Cleared before showResult opens the dialog, so dismissing it resets the game unless
            // a revival sets the flag back.
            canContinue = false;
            showResult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation follows the landscape setting and is requested before the layout is
        // inflated.
        if (SettingsManager.getInstance().isLandScape(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_timer_train);
        ImmersionBar.with(this).fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init();
        instance = this;
        // bindViews must come first, because initState and resetGame both use the views it finds.
        bindViews();
        initState();
        resetGame();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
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
}
