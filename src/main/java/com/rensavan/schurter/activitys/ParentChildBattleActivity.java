/*
 * Runs a two-player race on the same shuffled Schulte grid: red and black each tap the numbers 1
 * to N in order on their own board, and whoever reaches N first wins the round. The start button
 * triggers a roughly three-second countdown. startGame then shows both grids and starts a 100 ms
 * handler loop that updates the clock. clickAction1 and clickAction2 are the public entry points
 * for taps on the red and black boards; they track each side's progress and call finishRound,
 * which stops the clock, tallies the win, announces it by text-to-speech and calls resetBoard to
 * reshuffle for the next round. The grid size comes from the modeId intent extra, read once in
 * onCreate.
 */
package com.rensavan.schurter.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.rensavan.schurter.BaseActivity;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.BattleGridAdapter;
import com.rensavan.schurter.controller.TrainController;
import com.rensavan.schurter.sound.SoundManager;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.BrowserUtils;
import com.rensavan.schurter.util.TextToSpeechUtil;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 红黑双方同时比拼舒尔特方格。
 */
public class ParentChildBattleActivity extends BaseActivity {
    private static final String TAG = "FaceBattleActivity";
    /**
     * Static handle set in onCreate and cleared in onDestroy only while it still points to this
     * activity, so an older instance's teardown does not clear a newer one.
     */
    private static ParentChildBattleActivity instance;

    private GridView redGrid;
    private GridView blackGrid;
    private Button startButton;
    private TextView redPrompt;
    private TextView blackPrompt;
    private TextView timeText;
    private TextView redScoreText;
    private TextView blackScoreText;
    private BattleGridAdapter redAdapter;
    private BattleGridAdapter blackAdapter;
    Animation shakeAnimation;
    DecimalFormat timeFormat;

    /**
     * Single number layout used by both boards; resetBoard replaces it with an array of cellCount
     * entries each round.
     */
    private int[] cellValues = new int[25];
    private Handler handler = new Handler();
    /**
     * Wall-clock millis at which startGame began the round; both the live clock and finishRound
     * measure from it.
     */
    private long startTime = 0;
    private float lastElapsed = 0;
    /**
     * Last correct number red has tapped, 0 before the first; the next expected value is always
     * redProgress + 1, and reaching cellCount wins.
     */
    private int redProgress = 0;
    private int blackProgress = 0;
    private float elapsedSeconds = 0;
    private boolean stopped = false;

    private int modeId = 0;
    private String modeTitle = "";
    /**
     * Defaults hold until applyMode overwrites them; if modeId matches no case, cellCount stays 0
     * and gridSize stays 3.
     */
    private int cellCount = 0;
    private int gridSize = 3;

    /**
     * Win tallies last for the activity's lifetime; resetBoard never clears them, so scores
     * accumulate across rounds.
     */
    private int blackWins = 0;
    private int redWins = 0;

    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startCountdown();
        }
    };

    @SuppressLint("NewApi")
    private void startGame() {
        // Called only from the countdown's onFinish; the grids are enabled here, so taps during
        // the countdown cannot count.
        elapsedSeconds = 0;
        startButton.setVisibility(View.GONE);
        redGrid.setEnabled(true);
        redGrid.setVisibility(View.VISIBLE);
        blackGrid.setEnabled(true);
        blackGrid.setVisibility(View.VISIBLE);
        redPrompt.setText("");
        blackPrompt.setText("");
        startTime = System.currentTimeMillis();
        startTimer();
    }

    private void startTimer() {
        stopped = false;
        // The first tick runs 100 ms later and timerTick reposts itself each time, so the loop
        // runs until stopTimer removes it.
        handler.postDelayed(timerTick, 100);
    }

    private void stopTimer() {
        handler.removeCallbacks(timerTick);
    }

    private Runnable timerTick = new Runnable() {
        public void run() {
            // The elapsed time is rounded through the 00.00 format before parsing: for example,
            // 3456 ms gives "03.46" and then 3.46f. The US symbols give a dot decimal separator
            // that Float.valueOf can parse.
            elapsedSeconds = Float.valueOf(timeFormat.format((System.currentTimeMillis() - startTime) / 1000f));
            timeText.setText(timeFormat.format(((System.currentTimeMillis() - startTime)) / 1000f));
            handler.postDelayed(this, 100);
        }
    };

    // 获取当前实例
    public static ParentChildBattleActivity getInstance() {
        return instance;
    }

    /**
     * Maps a mode id to a title, a cell count and a column count, with cellCount equal to gridSize
     * squared in every case; an unrecognized id changes nothing.
     */
    private void applyMode(int modeId) {
        switch (modeId) {
            case 0x3F:
                modeTitle = "亲子PK 3x3";
                cellCount = 9;
                gridSize = 3;
                break;
            case 0x40:
                modeTitle = "亲子PK 4x4";
                cellCount = 16;
                gridSize = 4;
                break;
            case 0x41:
                modeTitle = "亲子PK 5x5";
                cellCount = 25;
                gridSize = 5;
                break;
            case 0x42:
                modeTitle = "亲子PK 6x6";
                cellCount = 36;
                gridSize = 6;
                break;
            case 0x43:
                modeTitle = "亲子PK 7x7";
                cellCount = 49;
                gridSize = 7;
                break;
            case 0x44:
                modeTitle = "亲子PK 8x8";
                cellCount = 64;
                gridSize = 8;
                break;
            case 0x45:
                modeTitle = "亲子PK 9x9";
                cellCount = 81;
                gridSize = 9;
                break;
        }
    }

    private void initState() {
        TextToSpeechUtil.getInstance().initialize(getApplicationContext());
        // Falls back to 0x3F, the 3x3 case, when the intent carries no modeId.
        modeId = getIntent().getIntExtra("modeId", 0x3F);
        applyMode(modeId);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        timeFormat = new DecimalFormat("00.00", DecimalFormatSymbols.getInstance(Locale.US));
    }

    // 根据显示尺寸适配GridView布局尺寸
    private void sizeGrids() {
        // Each board becomes a square whose side is the smaller of the screen width and half the
        // screen height, each minus 10 dp. For example, on a 1080x2340 px screen where 10 dp is 30
        // px, 1050 and 1140 give a side of 1050.
        int padding = AppHelper.dpToPx(getApplicationContext(), 10.0f);
        int width = BrowserUtils.getScreenWidth(getApplicationContext()) - padding;
        int boardAvailable = BrowserUtils.getScreenHeight(getApplicationContext()) / 2 - padding;

        int size = width >= boardAvailable ? boardAvailable : width;
        ViewGroup.LayoutParams layoutParams = redGrid.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        redGrid.requestLayout();

        layoutParams = blackGrid.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        blackGrid.requestLayout();
    }

    // 重置页面所有控件
    @SuppressLint("NewApi")
    private void resetBoard() {
        try {
            startButton.setVisibility(View.VISIBLE);
            startButton.setText("开始 PK");
            redGrid.setEnabled(false);
            redGrid.setVisibility(View.INVISIBLE);
            redGrid.setNumColumns(gridSize);
            blackGrid.setEnabled(false);
            blackGrid.setVisibility(View.INVISIBLE);
            blackGrid.setNumColumns(gridSize);
            redProgress = 0;
            blackProgress = 0;
            cellValues = new int[cellCount];
            fillNumbers();

            // Both adapters are built from the same cellValues, so red and black race on an
            // identical layout; the trailing 1 and 2 are the same codes finishRound uses for red
            // and black.
            redAdapter = new BattleGridAdapter(this, cellValues, gridSize, 1);
            redGrid.setAdapter(redAdapter);
            blackAdapter = new BattleGridAdapter(this, cellValues, gridSize, 2);
            blackGrid.setAdapter(blackAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        redGrid = (GridView) findViewById(R.id.gridView1);
        blackGrid = (GridView) findViewById(R.id.gridView2);

        redGrid.setSelector(R.color.transparent_background);
        blackGrid.setSelector(R.color.transparent_background);

        startButton = (Button) findViewById(R.id.start);
        redPrompt = (TextView) findViewById(R.id.tvPrompt1);
        blackPrompt = (TextView) findViewById(R.id.tvPrompt2);
        timeText = (TextView) findViewById(R.id.tv_schurter_time);

        startButton.setOnClickListener(startClickListener);

        redScoreText = (TextView) findViewById(R.id.tvScore1);
        blackScoreText = (TextView) findViewById(R.id.tvScore2);

        // Sizing runs here, after both grids are found, because sizeGrids changes their layout
        // params.
        sizeGrids();
    }

    // 开始启动倒计时
    private void startCountdown() {
        // The clock text is cleared at once while the countdown shows 3, 2, 1 on the start button.
        timeText.setText("00.00");
        countDownTimer.start();
    }

    /**
     * Runs 3.2 s with 1 s ticks. The extra 200 ms keeps the first tick's integer division at 3
     * even if the tick arrives a few millis late: 3195 / 1000 = 3.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3200, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            AppUtils.logTagged(TAG, "countDownTimer:" + millisUntilFinished);
            int i = (int) (millisUntilFinished / 1000);
            // Keeps the button from showing 0 if a tick lands with under one second remaining.
            if (i > 0) {
                startButton.setText(String.valueOf(i));
            }
        }

        @Override
        public void onFinish() {
            AppUtils.logTagged(TAG, "countDownTimeronFinish");
            startGame();
        }
    };

    // 填充指定数量的数值
    private void fillNumbers() {
        try {
            TrainController controller = TrainController.getInstance();
            // Requests cellCount values from the range 1 to cellCount and copies them into
            // cellValues in order; if an exception is thrown, the entries already written stay in
            // place.
            int[] numbers = controller.randomUnique(1, cellCount, cellCount);
            for (int i = 0; i < cellCount; i++) {
                cellValues[i] = numbers[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 结束单次比拼并更新成绩
    private void finishRound(int winner) {
        // The end time is taken before the timer is stopped, so the later teardown steps do not
        // add to the recorded time; lastElapsed uses the same 00.00 rounding as the live clock.
        long endTime = System.currentTimeMillis();
        stopTimer();
        lastElapsed = Float.valueOf(timeFormat.format((endTime - startTime) / 1000f));

        redGrid.setVisibility(View.INVISIBLE);
        blackGrid.setVisibility(View.INVISIBLE);
        redPrompt.setVisibility(View.VISIBLE);
        blackPrompt.setVisibility(View.VISIBLE);

        // winner 1 is red and 2 is black; any other value updates no score but still resets the
        // board below.
        if (winner == 1) {
            redPrompt.setText("胜");
            blackPrompt.setText("负");
            // Pre-increment, so the label shows the new tally; red's first win displays 1.
            redScoreText.setText(String.valueOf(++redWins));
            TextToSpeechUtil.getInstance().speak(getApplicationContext(), "红方胜");
        } else if (winner == 2) {
            blackPrompt.setText("胜");
            redPrompt.setText("负");
            blackScoreText.setText(String.valueOf(++blackWins));
            TextToSpeechUtil.getInstance().speak(getApplicationContext(), "黑方胜");
        }
        // Reshuffles and brings back the start button; the prompts keep their 胜/负 text until
        // startGame clears them.
        resetBoard();
        MobclickAgent.onEvent(getApplicationContext(), "pcm");
    }

    // 红方点击格子时的处理
    public void clickAction1(int position) {
        // A tap counts only if the cell holds redProgress + 1. With redProgress 4, only the cell
        // showing 5 advances; the board itself does not change.
        if (cellValues[position] == redProgress + 1) {
            redProgress = cellValues[position];
            SoundManager.getInstance(getApplicationContext()).playUnlessMuted(R.raw.tick);
            if (redProgress == cellCount) {
                SoundManager.getInstance(getApplicationContext()).playUnlessMuted(R.raw.win_a);
                finishRound(1);
            } else {
                // Clears the hint left by an earlier wrong tap once red gets back on track.
                if (!redPrompt.getText().equals("")) {
                    redPrompt.setText("");
                }
            }
        } else if (redProgress != cellCount) {
            SoundManager.getInstance(getApplicationContext()).playUnlessMuted(R.raw.touch);
            redPrompt.setText(String.valueOf(redProgress + 1));
            redPrompt.startAnimation(shakeAnimation);
        }
    }

    // 黑方点击格子时的处理
    public void clickAction2(int position, TextView textView) {
        if (cellValues[position] == blackProgress + 1) {
            // A correct black tap also dims the text of the tapped cell that the caller passes in.
            textView.setTextColor(getResources().getColor(R.color.translucent_background2));
            SoundManager.getInstance(getApplicationContext()).playUnlessMuted(R.raw.carton_tick);
            blackProgress = cellValues[position];
            if (blackProgress == cellCount) {
                SoundManager.getInstance(getApplicationContext()).playUnlessMuted(R.raw.win_b);
                finishRound(2);
            } else {
                if (!blackPrompt.getText().equals("")) {
                    blackPrompt.setText("");
                }
            }
        } else if (blackProgress != cellCount) {
            SoundManager.getInstance(getApplicationContext()).playUnlessMuted(R.raw.touch);
            blackPrompt.setText(String.valueOf(blackProgress + 1));
            blackPrompt.startAnimation(shakeAnimation);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so the share library receives them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_battle_schurter);
        ImmersionBar.with(this).fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init();
        instance = this;
        // bindViews must run before initState and resetBoard, since both use the views. initState
        // must come before resetBoard, which sizes the arrays and columns from the values
        // applyMode sets.
        bindViews();
        initState();
        resetBoard();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen cancels both the countdown and the running clock and resets the
        // board, so an unfinished round is thrown away, not resumed.
        stopTimer();
        stopped = true;
        countDownTimer.cancel();
        resetBoard();
        TextToSpeechUtil.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        stopped = false;
        UMShareAPI.get(this).release();
        if (instance == this) {
            instance = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Shuts down and releases the shared text-to-speech helper that initState initialized.
        TextToSpeechUtil.getInstance().shutdown();
        TextToSpeechUtil.getInstance().release();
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
