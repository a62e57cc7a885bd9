/*
 * Runs a two-player race in which each side taps the numbers 1 to cellCount in order on its own
 * grid, and the first to reach cellCount wins the round. onCreate wires the views, reads the mode
 * and builds a shuffled board, and the start button runs a three-second countdown before startGame
 * reveals both grids and starts a 100 ms clock. Each tap goes through clickAction1 or
 * clickAction2, which advance that side's progress. A finishing tap calls showResult, which stops
 * the clock, awards the point and calls resetGame to shuffle a fresh board for the next round.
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

public class FaceBattleActivity extends BaseActivity {
    private static final String TAG = "FaceBattleActivity";
    private static FaceBattleActivity instance;
    /**
     * Shared by both adapters, so the two players always race on the same layout; resetGame
     * reallocates it to cellCount entries.
     */
    private int[] numbers = new int[25];
    private long startTime = 0;
    /**
     * Round time in seconds, parsed back from the two-decimal string, so 12340 ms is stored as
     * 12.34.
     */
    private float finishTime = 0.0f;
    /**
     * Highest number the left player has tapped in sequence; 0 means nothing tapped yet, and the
     * next correct tap must be leftProgress + 1.
     */
    private int leftProgress = 0;
    private int rightProgress = 0;

    private float elapsedTime = 0.0f;
    private boolean stopped = false;
    private int modeId = 0;
    private String modeName = "";
    /**
     * Defaults that applyMode overwrites for every id from 53 to 59.
     */
    private int cellCount = 25;
    private int columns = 3;
    /**
     * Round wins kept for the life of the activity; resetGame does not clear them, so the tally
     * carries across rounds.
     */
    private int rightScore = 0;
    private int leftScore = 0;
    private GridView gridLeft;
    private GridView gridRight;
    private Button startButton;

    private TextView promptLeft;
    private TextView promptRight;
    private TextView timeView;
    private TextView scoreLeftView;
    private TextView scoreRightView;
    private BattleGridAdapter adapterLeft;
    private BattleGridAdapter adapterRight;
    Animation shakeAnim;
    DecimalFormat timeFormat;

    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startCountdown();
        }
    };

    private Handler handler = new Handler();
    // Refreshes the elapsed time display every 100 ms while a round is running.
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // The elapsed time goes through the same formatter as the display, so the stored value
            // matches what is shown, for example 5.00 for five seconds.
            elapsedTime = Float.valueOf(timeFormat.format((System.currentTimeMillis() - startTime) / 1000.0f));
            timeView.setText(timeFormat.format((System.currentTimeMillis() - startTime) / 1000.0f));
            // Reposting itself keeps the clock running until stopTimer removes the pending
            // callback.
            handler.postDelayed(timerRunnable, 100L);
        }
    };
    /**
     * 3200 ms with 1000 ms ticks gives about three ticks, near 3200, 2200 and 1200 ms, which
     * truncate to 3, 2 and 1 on the button.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3200, 1000) {
        @Override
        public void onFinish() {
            AppUtils.logTagged("FaceBattleActivity", "countDownTimeronFinish");
            startGame();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            AppUtils.logTagged("FaceBattleActivity", "countDownTimer:" + millisUntilFinished);
            int tick = (int) (millisUntilFinished / 1000L);

            // A tick with under 1000 ms left truncates to 0 and is not shown, so the button never
            // reads 0.
            if (tick > 0) {
                startButton.setText(String.valueOf(tick));
            }
        }
    };

    @SuppressLint("NewApi")
    private void startGame() {
        elapsedTime = 0.0f;
        startButton.setVisibility(View.GONE);
        gridLeft.setEnabled(true);
        gridLeft.setVisibility(View.VISIBLE);
        gridRight.setEnabled(true);
        gridRight.setVisibility(View.VISIBLE);
        promptLeft.setText("");
        promptRight.setText("");
        // startTime must be set before startTimer, because timerRunnable measures from it.
        startTime = System.currentTimeMillis();
        startTimer();
    }

    private void startTimer() {
        stopped = false;
        handler.postDelayed(timerRunnable, 100L);
    }

    private void stopTimer() {
        handler.removeCallbacks(timerRunnable);
    }

    public static FaceBattleActivity getInstance() {
        return instance;
    }

    // Maps a mode id to its title, number of cells and grid columns.
    private void applyMode(int mode) {
        switch (mode) {
            case 53:
                modeName = "经典3x3 PK";
                cellCount = 9;
                columns = 3;
                break;
            case 54:
                modeName = "经典4x4 PK";
                cellCount = 16;
                columns = 4;
                break;
            case 55:
                modeName = "经典5x5 PK";
                cellCount = 25;
                columns = 5;
                break;
            case 56:
                modeName = "经典6x6 PK";
                cellCount = 36;
                columns = 6;
                break;
            case 57:
                modeName = "经典7x7 PK";
                cellCount = 49;
                columns = 7;
                break;
            case 58:
                modeName = "经典8x8 PK";
                cellCount = 64;
                columns = 8;
                break;
            case 59:
                modeName = "经典9x9 PK";
                cellCount = 81;
                columns = 9;
                break;
        }
    }

    private void initData() {
        // Sets up speech early so showResult can announce the winner later.
        TextToSpeechUtil.getInstance().initialize(getApplicationContext());
        Intent intent = getIntent();
        // The "modeId" key matches the extra set by FaceBattleModeActivity; a missing extra falls
        // back to 53, the 3x3 board.
        modeId = intent.getIntExtra("modeId", 53);
        // Must run before resetGame, which sizes the board from cellCount and columns.
        applyMode(modeId);
        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);

        // A US locale forces '.' as the decimal separator, so Float.valueOf can parse the
        // formatted string on any device.
        timeFormat = new DecimalFormat("00.00", DecimalFormatSymbols.getInstance(Locale.US));
    }

    // Makes both grids square, fitting the screen width and half of its height.
    private void resizeGrids() {
        // Example: with a 30 px margin, a 1080x1920 screen gives widthLimit 1050 and heightLimit
        // 930, so each grid is 930 px square.
        int margin = AppHelper.dpToPx(getApplicationContext(), 10.0f);
        int screenWidth = BrowserUtils.getScreenWidth(getApplicationContext());
        int widthLimit = screenWidth - margin;
        int screenHeight = BrowserUtils.getScreenHeight(getApplicationContext());
        int heightLimit = (screenHeight / 2) - margin;
        // The smaller limit wins, so two stacked grids fit even on wide or short screens.
        if (widthLimit >= heightLimit) {
            screenWidth = heightLimit;
        } else {
            screenWidth = widthLimit;
        }

        ViewGroup.LayoutParams layoutParams = gridLeft.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth;
        gridLeft.requestLayout();
        ViewGroup.LayoutParams layoutParams2 = gridRight.getLayoutParams();
        layoutParams2.width = screenWidth;
        layoutParams2.height = screenWidth;
        gridRight.requestLayout();
    }

    @SuppressLint("NewApi")
    private void resetGame() {
        try {
            // Brings the screen back to its pre-round state, with grids hidden and disabled until
            // the next countdown ends.
            startButton.setVisibility(View.VISIBLE);
            startButton.setText("开始 PK");
            gridLeft.setEnabled(false);
            gridLeft.setVisibility(View.INVISIBLE);
            gridLeft.setNumColumns(columns);
            gridRight.setEnabled(false);
            gridRight.setVisibility(View.INVISIBLE);
            gridRight.setNumColumns(columns);
            // Both progresses return to 0, so the first correct tap on a new board must be 1.
            leftProgress = 0;
            rightProgress = 0;
            numbers = new int[cellCount];
            fillNumbers();
            // The trailing 1 and 2 tell the two adapters apart.
            adapterLeft = new BattleGridAdapter(this, numbers, columns, 1);
            gridLeft.setAdapter(adapterLeft);
            adapterRight = new BattleGridAdapter(this, numbers, columns, 2);
            gridRight.setAdapter(adapterRight);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        gridLeft = (GridView) findViewById(R.id.gridView1);
        gridRight = (GridView) findViewById(R.id.gridView2);
        gridLeft.setSelector(R.color.transparent_background);
        gridRight.setSelector(R.color.transparent_background);

        startButton = (Button) findViewById(R.id.start);
        promptLeft = (TextView) findViewById(R.id.tvPrompt1);
        promptRight = (TextView) findViewById(R.id.tvPrompt2);
        timeView = (TextView) findViewById(R.id.tv_schurter_time);

        startButton.setOnClickListener(startClickListener);
        scoreLeftView = (TextView) findViewById(R.id.tvScore1);
        scoreRightView = (TextView) findViewById(R.id.tvScore2);
        // Runs after both grids are bound, since it resizes them through their layout params.
        resizeGrids();
    }

    private void startCountdown() {
        timeView.setText("00.00");
        // startGame is reached only through this timer's onFinish.
        countDownTimer.start();
    }

    // Fills the board with the numbers 1..cellCount in random order.
    private void fillNumbers() {
        try {
            TrainController modeController = TrainController.getInstance();
            // The values are copied into numbers, which resetGame sized to cellCount, so the
            // lengths match; if the call throws, the board keeps its zero entries.
            int[] values = modeController.randomUnique(1, cellCount, cellCount);
            for (int index = 0; index < cellCount; index++) {
                numbers[index] = values[index];
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showResult(int winner) {
        // The end time is taken before any UI work, so finishTime reflects the moment of the
        // winning tap.
        long endTime = System.currentTimeMillis();
        stopTimer();
        finishTime = Float.valueOf(timeFormat.format((endTime - startTime) / 1000.0f));
        gridLeft.setVisibility(View.INVISIBLE);
        gridRight.setVisibility(View.INVISIBLE);
        promptLeft.setVisibility(View.VISIBLE);
        promptRight.setVisibility(View.VISIBLE);
        if (winner == 1) {
            promptLeft.setText("胜");
            promptRight.setText("负");
            leftScore += 1;
            scoreLeftView.setText(String.valueOf(leftScore));
            TextToSpeechUtil.getInstance().speak(getApplicationContext(), "红方胜");
        } else if (winner == 2) {
            promptRight.setText("胜");
            promptLeft.setText("负");
            rightScore += 1;
            scoreRightView.setText(String.valueOf(rightScore));
            TextToSpeechUtil.getInstance().speak(getApplicationContext(), "黑方胜");
        }
        // Reshuffles and hides the grids at once, so the next round needs another press of the
        // start button; the win prompts stay on screen until startGame clears them.
        resetGame();
        MobclickAgent.onEvent(getApplicationContext(), "fbm");
    }

    /**
     * Handles a tap at the given cell position on the left grid. Example: with leftProgress 4,
     * tapping 5 advances to 5, while tapping 7 shows 5 as a prompt and shakes it.
     */
    public void clickAction1(int position) {
        int value = numbers[position];
        if (value == leftProgress + 1) {
            SoundManager.getInstance(getApplicationContext()).playUnlessMuted(R.raw.carton_tick);
            leftProgress = value;
            // Reaching cellCount ends the round at once; the return skips the prompt clearing, so
            // showResult's text stays.
            if (value == cellCount) {
                SoundManager.getInstance(getApplicationContext()).playUnlessMuted(R.raw.win_b);
                showResult(1);
                return;
            }

            // Clears any earlier wrong-tap hint once the player taps correctly.
            if (!promptLeft.getText().equals("")) {
                promptLeft.setText("");
            }
        } else if (leftProgress != cellCount) {
            SoundManager.getInstance(getApplicationContext()).playUnlessMuted(R.raw.touch);
            promptLeft.setText(String.valueOf(leftProgress + 1));
            promptLeft.startAnimation(shakeAnim);
        }
    }

    /**
     * Same as clickAction1 for the right player, using its own sounds, progress and prompt.
     */
    public void clickAction2(int position) {
        int value = numbers[position];
        if (value == rightProgress + 1) {
            SoundManager.getInstance(getApplicationContext()).playUnlessMuted(R.raw.tick);
            rightProgress = value;
            if (value == cellCount) {
                SoundManager.getInstance(getApplicationContext()).playUnlessMuted(R.raw.win_a);
                showResult(2);
                return;
            }
            if (!promptRight.getText().equals("")) {
                promptRight.setText("");
            }
        } else if (rightProgress != cellCount) {

            SoundManager.getInstance(getApplicationContext()).playUnlessMuted(R.raw.touch);
            promptRight.setText(String.valueOf(rightProgress + 1));
            promptRight.startAnimation(shakeAnim);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the UMeng share SDK, which needs them to finish its share callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_battle_schurter);
        ImmersionBar.with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        // Published through getInstance until onDestroy clears it.
        instance = this;
        // Views must be bound before initData and resetGame use them, and initData must set the
        // mode before resetGame builds the board.
        initViews();
        initData();
        resetGame();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        stopped = false;
        UMShareAPI.get(this).release();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        TextToSpeechUtil.getInstance().shutdown();
        TextToSpeechUtil.getInstance().release();
        // Cleared only if still this object, so a newer instance already stored is kept.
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
        // Leaving the screen cancels the countdown and clock and resets the board, so a round in
        // progress is abandoned rather than resumed.
        countDownTimer.cancel();
        stopped = true;
        resetGame();
        TextToSpeechUtil.getInstance().stop();
    }
}
