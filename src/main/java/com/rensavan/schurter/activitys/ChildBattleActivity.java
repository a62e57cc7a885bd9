/*
 * Runs a two-player race on two square grids that hold the same dealt numbers. Each side must tap
 * 1, 2, 3 and onward up to the cell total, and the first side to reach the total wins the round.
 * The start button runs a countdown whose finish calls startGame, which reveals both grids and
 * starts a 100 ms clock. clickAction1 and clickAction2 track each side's progress. finishGame
 * stops the clock, announces the winner by speech, bumps that side's score and calls restGame to
 * deal a fresh hidden board. Scores last until the activity is destroyed, while onStop abandons
 * the round in progress.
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

public class ChildBattleActivity extends com.rensavan.schurter.BaseActivity {

    private static final String TAG = "ChildBattleActivity";
    private TextView tvPrompt1, tvPrompt2;
    private TextView pcTimeText;
    private Button start;
    private TextView tvScore1, tvScore2;
    Animation shakeAnimation;

    private GridView gridView1, gridView2;

    /**
     * Shared by both adapters, so both players see the same numbers in the same cells. restGame
     * replaces it with a new array of TOTAL_NUM entries each round.
     */
    private int[] data = new int[25];

    private Handler handler = new Handler();
    private long startTime = 0;
    private float elapsedTime = 0;
    /**
     * Highest number side 1 has tapped in order. The next correct tap must equal flag1 + 1, and
     * reaching TOTAL_NUM wins the round.
     */
    private int flag1 = 0;
    /**
     * Same progress counter, kept for side 2.
     */
    private int flag2 = 0;
    DecimalFormat df;
    private float currentTime = 0;
    private boolean onPause = false;
    private BattleGridAdapter adapter1;
    private BattleGridAdapter adapter2;
    private int settingId = 0;
    private String gameTitle = "";
    /**
     * Cell count, the square of grad, set by setSettings from the mode id.
     */
    private int TOTAL_NUM = 0;
    /**
     * Grid side length, used as the column count of both grids.
     */
    private int grad = 3;
    /**
     * Rounds won by side 2, shown in tvScore2.
     */
    private int clickCount2 = 0;
    /**
     * Rounds won by side 1, shown in tvScore1.
     */
    private int clickCount1 = 0;

    private View.OnClickListener compassClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startCountdown();
        }
    };

    /**
     * Posts itself again every 100 ms until stopTimer removes it, and shows the seconds since
     * startTime. For example, 3456 ms shows as 03.46.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // The formatted text is parsed back, so currentTime holds the displayed value rounded
            // to two decimals.
            currentTime = Float.valueOf(df.format((System.currentTimeMillis() - startTime) / 1000f));

            pcTimeText.setText(df.format((System.currentTimeMillis() - startTime) / 1000f));
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Last created instance, returned by getInstance. onDestroy clears it only while it still
     * points at this activity, so a reference to a newer instance is kept.
     */
    private static ChildBattleActivity instance;


    @SuppressLint("NewApi")
    private void startGame() {
        currentTime = 0;
        start.setVisibility(View.GONE);
        gridView1.setEnabled(true);
        gridView1.setVisibility(View.VISIBLE);
        gridView2.setEnabled(true);
        gridView2.setVisibility(View.VISIBLE);
        tvPrompt1.setText("");
        tvPrompt2.setText("");
        startTime = System.currentTimeMillis();
        startRunTimer();

    }

    private void startRunTimer() {
        onPause = false;
        this.handler.postDelayed(task, 100);
    }

    private void stopTimer() {
        this.handler.removeCallbacks(task);
    }

    public static ChildBattleActivity getInstance() {
        return instance;
    }

    /**
     * Maps mode ids 73 to 79 to square grids whose side is the id minus 70. For example, 76 gives
     * a 6x6 grid of 36 cells. Any other id leaves title, total and side unchanged.
     */
    private void setSettings(int clicked) {
        switch (clicked) {
            case 73:
                gameTitle = "儿童PK 3x3";
                TOTAL_NUM = 9;
                grad = 3;
                break;
            case 74:
                gameTitle = "儿童PK 4x4";
                TOTAL_NUM = 16;
                grad = 4;
                break;
            case 75:
                gameTitle = "儿童PK 5x5";
                TOTAL_NUM = 25;
                grad = 5;
                break;
            case 76:
                gameTitle = "儿童PK 6x6";
                TOTAL_NUM = 36;
                grad = 6;
                break;
            case 77:
                gameTitle = "儿童PK 7x7";
                TOTAL_NUM = 49;
                grad = 7;
                break;
            case 78:
                gameTitle = "儿童PK 8x8";
                TOTAL_NUM = 64;
                grad = 8;
                break;
            case 79:
                gameTitle = "儿童PK 9x9";
                TOTAL_NUM = 81;
                grad = 9;
                break;
            default:
        }
    }

    /**
     * Starts the speech helper and reads modeId from the launching intent, defaulting to 73 (3x3).
     * Must run before restGame, which sizes the board from the fields set here.
     */
    private void initSettings() {

        TextToSpeechUtil.getInstance().initialize(getApplicationContext());
        Intent intent = getIntent();
        settingId = intent.getIntExtra("modeId", 73);
        setSettings(settingId);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        // fixed '.' separator so the formatted time can be parsed back with Float.valueOf
        df = new DecimalFormat("00.00", DecimalFormatSymbols.getInstance(Locale.US));
    }

    /**
     * Gives both grids the same square side so that the two boards fit stacked. The side is the
     * smaller of screen width and half the screen height, each less 10 dp. Example: 1080x1920 px
     * with a 30 px margin gives min(1050, 930) = 930 px.
     */
    private void resizeGridView() {
        int margin = AppHelper.dpToPx(getApplicationContext(), 10.0F);
        int width = BrowserUtils.getScreenWidth(getApplicationContext()) - margin;
        int height = (BrowserUtils.getScreenHeight(getApplicationContext()) / 2) - margin;
        width = Math.min(width, height);
        int size = width;
        ViewGroup.LayoutParams gdvLP1 = gridView1.getLayoutParams();
        gdvLP1.width = size;    //宽度
        gdvLP1.height = size;   //高度
        gridView1.requestLayout();
        ViewGroup.LayoutParams gdvLP2 = gridView2.getLayoutParams();
        gdvLP2.width = size;    //宽度
        gdvLP2.height = size;   //高度
        gridView2.requestLayout();
    }

    @SuppressLint("NewApi")
    private void restGame() {
        try {
            start.setVisibility(View.VISIBLE);
            start.setText("开始 PK");
            gridView1.setEnabled(false);
            gridView1.setVisibility(View.INVISIBLE);
            gridView1.setNumColumns(grad);

            gridView2.setEnabled(false);
            gridView2.setVisibility(View.INVISIBLE);
            gridView2.setNumColumns(grad);
            flag1 = 0;
            flag2 = 0;
            data = new int[TOTAL_NUM];
            fillData();
            adapter1 = new BattleGridAdapter(this, data, grad, 1);
            gridView1.setAdapter(adapter1);
            adapter2 = new BattleGridAdapter(this, data, grad, 2);
            gridView2.setAdapter(adapter2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {

        gridView1 = (GridView) findViewById(R.id.gridView1);
        gridView2 = (GridView) findViewById(R.id.gridView2);
        gridView1.setSelector(R.color.transparent_background);//设置点击后的颜色为透明
        gridView2.setSelector(R.color.transparent_background);//设置点击后的颜色为透明
        start = (Button) findViewById(R.id.start);

        tvPrompt1 = (TextView) findViewById(R.id.tvPrompt1);
        tvPrompt2 = (TextView) findViewById(R.id.tvPrompt2);
        pcTimeText = (TextView) findViewById(R.id.tv_schurter_time);

        start.setOnClickListener(compassClick);

        tvScore1 = (TextView) findViewById(R.id.tvScore1);
        tvScore2 = (TextView) findViewById(R.id.tvScore2);
        resizeGridView();
    }

    /**
     * Resets the clock text and starts the countdown; startGame runs only from the countdown's
     * onFinish.
     */
    private void startCountdown() {
        pcTimeText.setText("00.00");
        countDownTimer.start();
    }

    /**
     * Copies TOTAL_NUM values from TrainController.randomUnique(1, TOTAL_NUM, TOTAL_NUM) into
     * data, which restGame has just sized to TOTAL_NUM. If this throws, the error is printed and
     * the rest of data keeps its zero defaults.
     */
    private void fillData() {
        try {
            int[] source = TrainController.getInstance().randomUnique(1, TOTAL_NUM, TOTAL_NUM);
            for (int i = 0; i < TOTAL_NUM; i++) {
                data[i] = source[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Captures the finish time before stopping the clock, then stores the elapsed seconds rounded
     * to two places. Only winSide 1 or 2 changes the prompts, scores and speech. Any value still
     * hides the grids and deals a new board.
     */
    private void finishGame(int winSide) {
        long finishing = System.currentTimeMillis();
        stopTimer();
        elapsedTime = Float.valueOf(df.format((finishing - startTime) / 1000f));
        gridView1.setVisibility(View.INVISIBLE);
        gridView2.setVisibility(View.INVISIBLE);
        tvPrompt1.setVisibility(View.VISIBLE);
        tvPrompt2.setVisibility(View.VISIBLE);
        if (winSide == 1) {
            tvPrompt1.setText("胜");
            tvPrompt2.setText("负");
            tvScore1.setText(String.valueOf(++clickCount1));
            TextToSpeechUtil.getInstance().speak(getApplicationContext(), "红方胜");
        } else if (winSide == 2) {
            tvPrompt2.setText("胜");
            tvPrompt1.setText("负");
            tvScore2.setText(String.valueOf(++clickCount2));
            TextToSpeechUtil.getInstance().speak(getApplicationContext(), "黑方胜");
        }
        restGame();
        MobclickAgent.onEvent(getApplicationContext(), "pcm");
    }


    /**
     * Handles a tap by side 1 on a cell. On a correct tap, where the cell equals flag1 + 1, it
     * greys the cell, plays a tick, and either ends the round at TOTAL_NUM or clears a leftover
     * hint. A wrong tap shows the expected number with a shake; for example, tapping 5 after 1 and
     * 2 shows 3.
     */
    public void clickAction1(int position, TextView view) {
        int num = data[position];

        if (num == flag1 + 1) {
            flag1 = num;
            view.setTextColor(getResources().getColor(R.color.translucent_background2));
            SoundManager.getInstance(getApplicationContext()).playUnlessMuted(R.raw.tick);

            if (flag1 == TOTAL_NUM) {
                SoundManager.getInstance(getApplicationContext()).playUnlessMuted(R.raw.win_a);
                finishGame(1);
            } else {
                if (!tvPrompt1.getText().equals("")) {
                    tvPrompt1.setText("");
                }
            }
        } else {
            if (flag1 != TOTAL_NUM) {
                SoundManager.getInstance(getApplicationContext()).playUnlessMuted(R.raw.touch);
                tvPrompt1.setText(String.valueOf(flag1 + 1));
                tvPrompt1.startAnimation(shakeAnimation);
            }
        }
    }

    /**
     * Mirror of clickAction1 for side 2, using flag2, tvPrompt2 and the side 2 sounds.
     */
    public void clickAction2(int position, TextView view) {
        int num = data[position];

        if (num == flag2 + 1) {
            view.setTextColor(getResources().getColor(R.color.translucent_background2));
            SoundManager.getInstance(getApplicationContext()).playUnlessMuted(R.raw.carton_tick);

            flag2 = num;
            if (flag2 == TOTAL_NUM) {
                SoundManager.getInstance(getApplicationContext()).playUnlessMuted(R.raw.win_b);
                finishGame(2);
            } else {
                if (!tvPrompt2.getText().equals("")) {
                    tvPrompt2.setText("");
                }
            }
        } else {
            if (flag2 != TOTAL_NUM) {
                SoundManager.getInstance(getApplicationContext()).playUnlessMuted(R.raw.touch);
                tvPrompt2.setText(String.valueOf(flag2 + 1));
                tvPrompt2.startAnimation(shakeAnimation);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
        // bindViews sizes the grids and wires the start button. initSettings must come before
        // restGame, because restGame reads TOTAL_NUM and grad.
        instance = this;
        bindViews();
        initSettings();
        restGame();
    }

    @Override
    protected void onDestroy() {
        // Stops the clock and countdown and releases the share and speech helpers.
        super.onDestroy();
        stopTimer();
        onPause = false;
        if (instance == this) {
            instance = null;
        }
        UMShareAPI.get(this).release();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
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

    @Override
    protected void onStop() {
        // Leaving the screen cancels the clock and countdown and deals a new hidden board. The
        // round in progress is lost, but the win counts stay.
        super.onStop();
        stopTimer();
        onPause = true;
        countDownTimer.cancel();
        restGame();
        TextToSpeechUtil.getInstance().stop();
    }

    /**
     * Runs 3200 ms in 1000 ms steps. The first ticks come near 3200, 2200 and 1200 ms left and
     * show 3, 2 and 1. Any tick under 1000 ms computes 0, which is not shown. onFinish then starts
     * the round.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3200, 1000) {

        @Override
        public void onTick(long l) {
            AppUtils.logTagged(TAG, "countDownTimer:" + l);
            int num = (int) (l / 1000);
            if (num > 0) {
                start.setText(String.valueOf(num));
            }
        }

        @Override
        public void onFinish() {
            AppUtils.logTagged(TAG, "countDownTimeronFinish");
            startGame();

        }
    };
}
