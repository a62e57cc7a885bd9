/*
 * Runs a timed game: the content string is split into answer tokens, a shuffled copy is shown in a
 * grid, and the player must tap the tokens in answer order. onCreate reads "content" and "mode",
 * applies the display settings, parses the content and calls reset, which shows the start button.
 * start2 shuffles, builds the grid adapter and starts a 100 ms display timer. Each tap goes
 * through the public clickAction, which advances index through answers until itemCount and then
 * shows the result dialog. The static getInstance exposes the live activity.
 */
package com.rensavan.schurter.find;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.rensavan.schurter.BaseActivity;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.TrainGridAdapter;
import com.rensavan.schurter.controller.TrainController;
import com.rensavan.schurter.sound.SoundManager;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.SettingsManager;
import com.rensavan.schurter.util.ThemeConfig;
import com.rensavan.schurter.widget.ResultDialog;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

public class CustomTrainActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer screen's reference is not wiped.
     */
    private static CustomTrainActivity instance;
    private static final String TAG = "CustomTrainActivity";
    private RelativeLayout container;

    private GridView gridView;
    private TrainGridAdapter gridAdapter;
    private Button startButton;
    private TextView promptView;
    private TextView timeView;
    private TextView nextView;

    private String content;
    private String timeText = "", resultText = "";
    //类别 1-经典，2-儿童，3-挑战，4-疯狂
    private int mode = 1;
    /**
     * Holds the same tokens as answers in display order; only this array is permuted, while
     * answers keeps the order the player must follow.
     */
    private String[] shuffled;
    private String[] answers;
    private int itemCount;
    /**
     * Replaced in parseContent by the rounded square root of the token count.
     */
    private int columns = 5;
    private Handler handler = new Handler();
    private Random random = new Random();
    private long startTime = 0L;

    /**
     * Despite its name, this holds the time of the first correct tap and is passed as the middle
     * timestamp to formatReaction.
     */
    private long endTime = 0L;
    private float elapsed = 0f;

    private int index = 0;
    /**
     * The on-screen timer value, rounded to two decimals.
     */
    private float elapsedSeconds = 0f;
    private boolean vibrateEnabled = true;
    DecimalFormat format;
    Vibrator vibrator;
    Animation shakeAnim;
    private AppHelper appHelper;
    private ResultDialog resultDialog;

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // format uses Locale.US, so the decimal separator is always '.', which Float.valueOf
            // can parse. For example, 1234 ms becomes 1.234, then "1.23", then 1.23f.
            elapsedSeconds = Float.valueOf(format.format((System.currentTimeMillis() - startTime) / 1000f));
            timeView.setText(elapsedSeconds + " s");
            // The runnable reposts itself, so it keeps ticking every 100 ms until stopTimer
            // removes it.
            handler.postDelayed(timerRunnable, 100);
        }
    };

    private void startTimer() {
        handler.postDelayed(timerRunnable, 100);
    }

    private void stopTimer() {
        // removeCallbacks has no effect when no tick is pending, so this is called freely from
        // reset paths and onStop.
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * Puts the board back in its pre-round state: the start button is shown, the grid is hidden
     * and disabled, and index is set to 0. If content was empty or unparsed, reading answers[0]
     * throws, and the catch keeps the earlier UI steps.
     */
    private void reset() {
        try {
            SoundManager.getInstance(getApplicationContext()).pickSequence();
            timeView.setText("0.00 s");
            promptView.setText("");
            startButton.setVisibility(View.VISIBLE);
            startButton.bringToFront();
            gridView.setEnabled(false);
            gridView.setVisibility(View.INVISIBLE);
            gridView.setNumColumns(columns);
            index = 0;
            nextView.setText("下一个：" + answers[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CustomTrainActivity getInstance() {
        return instance;
    }

    /**
     * 交换数组中的两个元素
     */
    private void swap(int i, int j) {
        String temp = shuffled[i];
        shuffled[i] = shuffled[j];
        shuffled[j] = temp;
    }

    // 初始化视图实例
    private void initViews() {
        container = (RelativeLayout) findViewById(R.id.flContainer);
        gridView = (GridView) findViewById(R.id.gv_train_gridView);
        gridView.setSelector(R.color.transparent_background);
        startButton = findViewById(R.id.btn_train_start);
        promptView = (TextView) findViewById(R.id.tv_train_prompt);
        timeView = (TextView) findViewById(R.id.tv_train_time);
        nextView = (TextView) findViewById(R.id.tv_train_next);
    }

    /**
     * Unknown modes give an empty name, so the dialog then shows just "自定义-".
     */
    private String modeName(int mode) {
        String name = "";
        switch (mode) {
            case 1:
                name = "经典";
                break;
            case 2:
                name = "儿童";
                break;
            case 3:
                name = "挑战";
                break;
            case 4:
                name = "疯狂";
                break;
            default:
                break;
        }
        return name;
    }

    private String getAnswer(int index) {
        return answers[index];
    }

    /**
     * 分拆内容字符串
     */
    private void parseContent() {
        try {
            if (content.endsWith(";")) {
                answers = content.split(";");
                itemCount = answers.length;
                shuffled = new String[answers.length];
                for (int i = 0; i < answers.length; i++) {
                    shuffled[i] = answers[i];
                }
            } else {
                itemCount = content.length();
                answers = new String[itemCount];
                shuffled = new String[answers.length];
                for (int i = 0; i < itemCount; i++) {
                    answers[i] = String.valueOf(content.charAt((i)));
                    shuffled[i] = String.valueOf(content.charAt((i)));
                }
            }
            // For 100 tokens, sqrt is 10, giving 10 columns; for 3 tokens, sqrt is about 1.73,
            // which rounds to 2; for 5 tokens, sqrt is about 2.24, which rounds to 2.
            columns = (int) Math.round(Math.sqrt(itemCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A Fisher–Yates pass over the first itemCount cells; on the last step i is 0, so the cell
     * swaps with itself.
     */
    private void shuffle() {
        //随机设置
        for (int i = itemCount - 1; i >= 0; i--) {
            int j = random.nextInt(i + 1);
            swap(j, i);
        }
    }

    /**
     * reset runs first, so whichever button is pressed, the board is already back at the start
     * button and index is 0.
     */
    private void showResultDialog(String title, String msg) {
        reset();

        resultDialog = new ResultDialog(CustomTrainActivity.this);
        resultDialog.setTitleText(title).setModeText("自定义-" + modeName(mode)).setMessageText(msg).setPositiveButton("继续玩", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        }).setNegativeButton("不玩了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                CustomTrainActivity.this.finish();
            }
        });
        resultDialog.show();
    }

    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            start2();
        }
    };

    /**
     * A new adapter is built on each round from the freshly shuffled array and the current column
     * count.
     */
    private void start2() {
        elapsedSeconds = 0f;
        startButton.setVisibility(View.GONE);
        gridView.setEnabled(true);
        gridView.setVisibility(View.VISIBLE);
        shuffle();
        gridAdapter = new TrainGridAdapter(CustomTrainActivity.this, shuffled, columns);
        gridView.setAdapter(gridAdapter);
        startTime = System.currentTimeMillis();
        startTimer();
    }

    /**
     * Tokens are compared as strings, so when tokens repeat, any cell holding the expected text
     * counts as correct.
     */
    public void clickAction(int position, TextView tv) {
        if (shuffled[position].equals(answers[index])) {
            SoundManager.getInstance(getApplicationContext()).playNextCharacter();
            if (vibrateEnabled) {
                vibrator.vibrate(30);
            }
            if (mode == 2) {
                // In mode 2, a correctly tapped cell is dimmed to mark it as done.
                tv.setTextColor(getResources().getColor(R.color.translucent_background2));
            }
            // Pre-increment: after the first correct tap index becomes 1, and that moment is
            // recorded as the reaction start.
            if (++index == 1) {
                endTime = System.currentTimeMillis();
            }
            // Completion: total seconds come from startTime, and formatReaction gets the start
            // time, the first-tap time, the finish time and the count.
            if (index == itemCount) {
                long now = System.currentTimeMillis();
                elapsed = (now - startTime) / 1000f;
                stopTimer();

                timeText = format.format(elapsed) + " s";
                resultText = TrainController.getInstance().formatReaction(startTime, endTime, now, itemCount);
                // Inside showResultDialog, reset sets index back to 0, so the getAnswer call below
                // reads answers[0] instead of indexing one past the end.
                showResultDialog(timeText, resultText);
                MobclickAgent.onEvent(getApplicationContext(), "zdysl");
            } else if (mode == 4) {
                shuffle();
                gridAdapter.notifyDataSetChanged();
            }
            nextView.setText("下一个：" + getAnswer(index));
            if (!promptView.getText().equals("")) {
                promptView.setText("");
            }
        } else {
            // Guards the answers[index] reads against an index equal to the token count.
            if (index != itemCount) {
                promptView.setText(answers[index]);
                if (answers[index].length() > 1) {
                    // A multi-character hint is sized to fit the screen. For a width of 1080 px
                    // and token "12", the size is 1080 / 3 = 360 px, converted to sp; a single
                    // character uses half the width.
                    promptView.setTextSize(SizeUtils.px2sp(ScreenUtils.getScreenWidth() / (answers[index].length() + 1)));
                } else {
                    promptView.setTextSize(SizeUtils.px2sp(ScreenUtils.getScreenWidth() / 2));
                }
                promptView.startAnimation(shakeAnim);
                if (vibrateEnabled) {
                    vibrator.vibrate(60);
                }
                SoundManager.getInstance(getApplicationContext()).playTouch();
                // 处理错误点击
                if (mode == 3) {
                    SoundManager.getInstance(getApplicationContext()).playFail();
                    stopTimer();
                    reset();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SettingsManager.getInstance().isLandScape(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.custom_train);
        ImmersionBar.with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();

        // Both extras must be read before parseContent and the showResultDialog mode label use
        // them.
        content = getIntent().getStringExtra("content");
        mode = getIntent().getIntExtra("mode", 1);

        instance = this;
        SoundManager.getInstance(getApplicationContext()).reloadSoundType();
        initViews();

        appHelper = new AppHelper(CustomTrainActivity.this);
        int theme = SettingsManager.getInstance().getColorType(getApplicationContext());
        // A theme index past the end of ThemeConfig.themeResIds keeps the layout's own background.
        if (theme < ThemeConfig.themeResIds.length) {
            container.setBackgroundResource(ThemeConfig.themeResIds[theme]);
        }

        //改变计时器显示
        if (SettingsManager.getInstance().isShowTime(getApplicationContext())) {
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.INVISIBLE);
        }

        //黑暗模式
        if (SettingsManager.getInstance().isDarkText(getApplicationContext())) {
            timeView.setTextColor(getResources().getColor(R.color.s_dark_gray));
            promptView.setTextColor(getResources().getColor(R.color.s_dark_gray));
        }

        // init vars
        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Must exist before any timer tick or completed round, since both format through it.
        this.format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        vibrateEnabled = appHelper.getBoolean2("isVibrate", true);
        // parseContent must run before reset, which reads answers.
        parseContent();
        reset();
        startButton.setOnClickListener(startClickListener);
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

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops the timer and discards the round, so on return the start button
        // is shown again.
        stopTimer();
        reset();
    }
}
