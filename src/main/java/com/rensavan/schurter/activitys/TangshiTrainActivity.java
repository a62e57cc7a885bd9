/*
 * Runs a timed tapping drill on a poem: its trainContent is split into single characters and
 * shuffled into a near-square grid, and the player taps them in the poem's order. A Handler
 * runnable refreshes the clock every 100 ms. Meanwhile clickAction, called with a grid position
 * and its text view, checks each tap against targetChars[index] and advances index. On the last
 * character the timer stops, the time is compared with the poem's record and saved through
 * TangshiController, and a ResultDialog offers to play again, quit or share a screenshot. onCreate
 * must run loadPoem, initChars and resetRound in that order, since each reads what the one before
 * set.
 */
package com.rensavan.schurter.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rensavan.schurter.BaseActivity;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.TrainGridAdapter;
import com.rensavan.schurter.controller.TangshiController;
import com.rensavan.schurter.controller.TrainController;
import com.rensavan.schurter.model.TangshiModel;
import com.rensavan.schurter.sound.SoundManager;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.BitmapUtil;
import com.rensavan.schurter.util.ImageCache;
import com.rensavan.schurter.util.SettingsManager;
import com.rensavan.schurter.util.ScreenshotUtil;
import com.rensavan.schurter.widget.ResultDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.garmetra.basebusiness.ShareHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

import callback.SaveCallback;

public class TangshiTrainActivity extends BaseActivity {
    private static final String TAG = "TangshiTrainActivity";
    private GridView gridView;
    private Button startButton;
    private TextView promptView;
    private TextView timeView;
    private TextView nextView;
    private String[] targetChars;
    private String trainContent;
    private String resultTime = "";
    private String resultMessage = "";
    private TextView titleView8;
    private TextView authorView;
    private TextView contentView;
    private RelativeLayout noteLayout;
    /**
     * initChars replaces this with ceil(sqrt(charCount)); for example, 20 characters give sqrt
     * 4.47, so 5 columns and 4 rows.
     */
    private int columnCount = 5;
    private TrainGridAdapter gridAdapter;

    /**
     * A value of 0 means no record yet, and clickAction treats it that way.
     */
    private float bestTime = 0.00f;

    private Handler handler = new Handler();
    private Random random = new Random();

    private String[] shuffledChars;
    private int charCount;
    private long startTime = 0;
    /**
     * This is the time of the first correct tap, which is passed with startTime and the end time
     * to formatReaction.
     */
    private long firstTime = 0;
    private float elapsedSeconds = 0.00f;
    /**
     * This is the position in targetChars of the next character to tap, and resetRound sets it
     * back to 0.
     */
    private int index = 0;
    private float displayedSeconds = 0.00f;
    private ResultDialog oDialog;
    private TangshiModel poem;
    private AppHelper settings;
    private boolean vibrateEnabled = true;
    private RelativeLayout container;
    /**
     * Set in onCreate to the latest created screen and cleared when that screen is destroyed.
     */
    private static TangshiTrainActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tangshi_train);

        ImmersionBar.with(this)
                .statusBarColor(R.color.xiangqi_red)
                .fitsSystemWindows(true)
                .init();

        // initChars later overwrites this with poem.trainContent.
        trainContent = getIntent().getStringExtra("content");
        instance = this;

        SoundManager.getInstance(getApplicationContext()).reloadSoundType();

        // This must come before the visibility and round setup below, which use the bound views.
        bindViews();

        settings = new AppHelper(this);
        // INVISIBLE hides the clock but keeps its space in the layout.
        if (SettingsManager.getInstance().isShowTime(getApplicationContext())) {
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.INVISIBLE);
        }

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // the timer text is parsed back with Float.valueOf, so the decimal separator must be '.'
        mFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        // init seting
        vibrateEnabled = settings.getBoolean2("isVibrate",
                true);


        loadPoem();
        initChars();
        resetRound();
        startButton.setOnClickListener(startListener);

        setNoteClickListener();

    }

    /**
     * 绑定唐诗注释按钮
     */
    private void setNoteClickListener() {
        noteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TangshiTrainActivity.this,
                        TangshiNoteActivity.class);
                intent.putExtra("title", poem.title);
                intent.putExtra("note", poem.note);
                startActivity(intent);
            }
        });
    }

    /**
     * resultTime, resultMessage
     */
    private void showResultDialog(String title, String message) {
        // reset
        resetRound();

        // show result
        oDialog = new ResultDialog(this);
        // Continue only dismisses the dialog, because resetRound above already shows the start
        // button again; quit also closes the screen.
        oDialog.setTitleText(title)
                .setModeText("《" + poem.title + "》")
                .setMessageText(message)
                .setPositiveButton("继续玩", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        oDialog.dismiss();
                    }
                })
                .setNegativeButton("不玩了",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                oDialog.dismiss();
                                finish();
                            }
                        })
                .setNeutralButton("炫一下", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getApplicationContext(),
                                "xuan_yi_xia");

                        // Captures the dialog as a bitmap, saves it asynchronously under a
                        // timestamped name, and shares it only if the save succeeded; the share
                        // text uses the raw elapsedSeconds float, not the two-decimal text.
                        ScreenshotUtil.captureDialog(TangshiTrainActivity.this, oDialog, new ScreenshotUtil.ResultCallback() {
                            @Override
                            public void onResult(Bitmap bitmap) {
                                BitmapUtil.saveBitmapToFileAsync(TangshiTrainActivity.this, bitmap,"screenshot"+System.currentTimeMillis(), new SaveCallback() {
                                    @Override
                                    public void onSaved(boolean success, String filePath) {
                                        if (!success) {
                                            return;
                                        }
                                        ShareHelper.getInstance().shareImageFileWithBoard(TangshiTrainActivity.this,
                                                oDialog.getTitleView(),
                                                "注意力不集中怎么办？",
                                                "我《"+poem.title+"》舒尔特成绩是"+elapsedSeconds + "秒，你敢来挑战吗？",
                                                ImageCache.getInstance(getApplicationContext()).getCacheFile(filePath),
                                                new share.ShareCallback() {
                                                    @Override
                                                    public void onShareResult(String title, String message, String filePath) {
                                                    }
                                                });
                                    }
                                });
                            }
                        });

                    }
                });
        oDialog.setBackgroundRes(R.drawable.bg_tangshi_train);
        oDialog.show();
    }

    private View.OnClickListener startListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startRound();
        }
    };

    //start game
    private void startRound() {
        // Each round reshuffles in place and builds a fresh adapter over the new order. startTime
        // is taken just before the timer is posted, and its first tick comes 100 ms later.
        displayedSeconds = 0.00f;
        startButton.setVisibility(View.GONE);
        gridView.setEnabled(true);
        gridView.setVisibility(View.VISIBLE);

        shuffleChars();
        gridAdapter = new TrainGridAdapter(this, shuffledChars, columnCount, true);
        gridView.setAdapter(gridAdapter);

        startTime = System.currentTimeMillis();
        startTimer();
    }

    private Runnable timerAction = new Runnable() {
        @Override
        public void run() {
            // Rounds to two decimals by formatting and parsing back; for example, 1234 ms elapsed
            // gives "1.23" and then 1.23.
            displayedSeconds = Float.valueOf(mFormat.format((System.currentTimeMillis() - startTime) / 1000.00f));
            timeView.setText(displayedSeconds + " s");
            // The runnable reposts itself, so the clock keeps running until stopTimer removes the
            // pending callback.
            handler.postDelayed(timerAction, 100);
        }
    };

    private void startTimer() {
        handler.postDelayed(timerAction, 100);
    }

    private void stopTimer() {
        handler.removeCallbacks(timerAction);
    }

    private void resetRound() {
        // If targetChars is null or empty, the last step throws and is caught, after the view
        // resets above it have already run.
        try {
            SoundManager.getInstance(getApplicationContext()).pickSequence();
            timeView.setText("0.00 s");
            promptView.setText("");
            startButton.setVisibility(View.VISIBLE);
            startButton.bringToFront();
            // The grid stays disabled and hidden until startRound.
            gridView.setEnabled(false);
            gridView.setVisibility(View.INVISIBLE);
            gridView.setNumColumns(columnCount);

            index = 0;
            nextView.setText("下一个：" + targetChars[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the screen set in onCreate, or null once that screen is destroyed.
     */
    public static TangshiTrainActivity getInstance() {
        return instance;
    }

    private void swapChars(int i, int j)
    {
        String temp = shuffledChars[i];
        shuffledChars[i] = shuffledChars[j];
        shuffledChars[j] = temp;
    }

    private void loadPoem() {
        String poemString = getIntent().getStringExtra("tangshi");
        // An empty or missing extra falls back to a built-in poem with title, author, content and
        // trainContent set and other fields left at their defaults.
        if (!TextUtils.isEmpty(poemString)) {
            poem = JSON.parseObject(poemString, TangshiModel.class);
        } else {
            poem = new TangshiModel();
            poem.title = "静夜思";
            poem.author = "李白";
            poem.content = "床前明月光，疑是地上霜。\n举头望明月，低头思故乡。";
            poem.trainContent = "床前明月光疑是地上霜举头望明月低头思故乡";
        }
    }

    private String getTargetChar(int index) {
        return targetChars[index];
    }

    private void initChars() {
        try {
            titleView8.setText(poem.title);
            authorView.setText(poem.author);
            contentView.setText(poem.content);

            bestTime = TangshiController.getInstance()
                    .getRecord(poem.id);

            trainContent = poem.trainContent;
            charCount = trainContent.length();

            // There are two copies of the same characters: targetChars keeps the poem order to
            // check taps against, and shuffledChars is the one reshuffled for the grid.
            targetChars = new String[charCount];
            shuffledChars = new String[charCount];
            for (int i = 0; i < charCount; i++) {
                targetChars[i] = String.valueOf(trainContent.charAt(i));
                shuffledChars[i] = String.valueOf(trainContent.charAt(i));
            }

            columnCount = (int) Math.ceil(Math.sqrt(charCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        container = findViewById(R.id.flContainer);
        gridView = findViewById(R.id.gvTrain);
        gridView.setSelector(R.color.transparent_background);
        startButton = findViewById(R.id.btnStart);
        promptView = findViewById(R.id.tvPrompt);
        timeView = findViewById(R.id.tvTime);
        nextView = findViewById(R.id.tvNext);
        noteLayout = findViewById(R.id.rlPkUsers);
        titleView8 = findViewById(R.id.tvTitle);
        authorView = findViewById(R.id.tvAuthor);
        contentView = findViewById(R.id.tvContent);
    }

    // Fisher-Yates shuffle
    private void shuffleChars() {
        // Walks i from the last index down and swaps it with a random j in 0..i, so each order is
        // equally likely; at i = 0 the swap is with itself.
        for (int i = charCount - 1; i >= 0; i--) {
            int j = random.nextInt(i + 1);
            swapChars(j, i);
        }
    }

    public void clickAction(int position, TextView view) {
        // The comparison is by string equality, so a character that occurs twice in the poem is
        // accepted from either of its cells.
        if (shuffledChars[position].equals(targetChars[index])) {
            SoundManager.getInstance(getApplicationContext()).playNextCharacter();
            if (vibrateEnabled) {
                vibrator.vibrate(30L);
            }

            // The dimmed color marks the cell as found.
            view.setTextColor(getResources().getColor(R.color.translucent_background2));
            index++;

            if (index == 1) {
                firstTime = System.currentTimeMillis();
            }

            if (index == charCount) //finish
            {
                long endTime = System.currentTimeMillis();
                // Example: a startTime of 1000 and an endTime of 13450 give 12.45 seconds.
                elapsedSeconds = (endTime - startTime) / 1000.00f;

                stopTimer();

                //show result
                resultTime = mFormat.format(elapsedSeconds) + " s";
                resultMessage = TrainController.getInstance().formatReaction(startTime, firstTime, endTime, charCount);
                // check record
                resultMessage += "\n\n历史最优：" + mFormat.format(TangshiController.getInstance().getRecord(poem.id)) + " s";

                // A faster time, or any time when no record exists, is saved; only beating an
                // existing record adds the new-record line.
                if (elapsedSeconds < bestTime || bestTime == 0) {
                    if (bestTime != 0) {
                        resultMessage = "新纪录，必须炫一下～" + "\n" + resultMessage;
                    }
                    bestTime = elapsedSeconds;
                    TangshiController.getInstance().saveRecord(poem.id, elapsedSeconds);// record
                }

                // showResultDialog calls resetRound first, which sets index back to 0, so the next
                // line shows the first character again.
                showResultDialog(resultTime, resultMessage);

                MobclickAgent.onEvent(getApplicationContext(),
                        "tssl");
            }

            nextView.setText("下一个：" + getTargetChar(index));
            // A correct tap clears any miss hint left in the prompt.
            if (!promptView.getText().equals("")) {
                promptView.setText("");
            }
        } else {
            // On a miss the expected character is shown in the prompt with a shake, a 60 ms
            // vibration if enabled and the touch sound, and index does not change.
            if (index != charCount) {
                promptView.setText(targetChars[index]);
                promptView.startAnimation(shakeAnimation);
                if (vibrateEnabled) {
                    vibrator.vibrate(60L);
                }
                SoundManager.getInstance(getApplicationContext()).playTouch();
            }
        }
    }

    Animation shakeAnimation;
    Vibrator vibrator;
    DecimalFormat mFormat;

    //生命周期函数
    @Override
    protected void onDestroy() {
        // A newer screen may already have replaced instance, so only this screen's own reference
        // is cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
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
        // Leaving the screen abandons a running round: the clock stops and the start button
        // returns.
        stopTimer();
        resetRound();
    }
}
