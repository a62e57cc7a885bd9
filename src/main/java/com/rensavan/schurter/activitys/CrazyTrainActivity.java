/*
 * Runs a timed number-grid drill: the player taps the numbers 1 to N in ascending order, and after
 * every correct tap except the last the whole grid is refilled with new values. onCreate binds the
 * views, reads the mode from the intent to set N, the column count and the rank key, starts
 * asynchronous loads of the best time and the training data, and shows the start screen. start
 * sizes the arrays, fills the grid and starts a 100 ms display timer. clickAction checks each
 * tapped position against the shared counter count. When the last number is hit, it stops the
 * timer, stores the stats, may upload a rank and opens a result dialog, which resets the board.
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

import share.ShareCallback;
import callback.ResultCallback;
import callback.SaveCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

/**
 * 舒尔特
 */
public class CrazyTrainActivity extends BaseActivity {

    private static final String TAG="CrazyTrainActivity";

    /**
     * Created with the activity, so timerRunnable is posted to and removed from this same handler.
     */
    private Handler handler = new Handler();
    private Random random = new Random();
    private AppHelper prefs;
    private String rankKey;
    private GridView grid;

    Animation shakeAnim;

    private GridNumberAdapter adapter;

    /**
     * Uptime in milliseconds when start() ran; reaction time and the total time are measured from
     * it.
     */
    private long startTime = 0L;
    /**
     * Set when count first reaches 1, so reaction time covers the wait until the first correct
     * tap.
     */
    private long firstTouchTime = 0L;
    /**
     * Uptime of the last correct tap, used to measure each interval in stepTimes.
     */
    private long stepStartTime = 0L;
    /**
     * Seconds for the whole round, rounded to two decimals by df and parsed back.
     */
    private float clearTime = 0;// 结果
    /**
     * Wrong taps in the current round, reset by gameReset and shown as "错误".
     */
    private int clickCount = 0;
    private float displayTime = 0;
    private boolean isVibrate = true;
    private boolean isStopTimer = false;

    /**
     * Replaced by an array of length N in start(), so the initial 25 only matters before the first
     * round.
     */
    private int[] numList = new int[25];
    /**
     * Entry k holds the seconds taken to hit number k+1; entry 0 is measured from startTime.
     */
    private double[] stepTimes = new double[25];

    DecimalFormat df;

    private Button starBt;
    private ImageButton resetBt;
    private TextView txPrompt, txTimer;
    Vibrator vibrator;
    private RelativeLayout container;

    private float recordTime = 0;
    /**
     * Best time uploaded during this activity's life; 0 means nothing has been uploaded yet.
     */
    private float rank = 0f;
    private TrainDataModel trainModel;

    private int type = 0;
    private String TITLE = "";
    /**
     * N is the cell count and sqrtN the column count; the defaults match mode 2.
     */
    private int N = 25;
    private int sqrtN = 5;

    private static CrazyTrainActivity mainActivityInstance;
    private ResultDialog resultDialog;

    private void initData() {
        // A missing extra falls back to 2; any id not listed matches no case, so N stays 25 and
        // sqrtN 5, while TITLE stays empty and rankKey stays unset.
        type = getIntent().getIntExtra("modeId", 2);
        switch (type) {
            case 2:
                TITLE = "疯狂5x5";
                N = 25;
                sqrtN = 5;
                rankKey="fk_5";
                break;
            case 23:
                TITLE = "疯狂3x3";
                N = 9;
                sqrtN = 3;
                rankKey="fk_3";
                break;
            case 24:
                TITLE = "疯狂4x4";
                N = 16;
                sqrtN = 4;
                rankKey="fk_4";
                break;
            case 26:
                TITLE = "疯狂6x6";
                N = 36;
                sqrtN = 6;
                rankKey="fk_6";
                break;
            case 27:
                TITLE = "疯狂7x7";
                N = 49;
                sqrtN = 7;
                rankKey="fk_7";
                break;
            case 28:
                TITLE = "疯狂8x8";
                N = 64;
                sqrtN = 8;
                rankKey="fk_8";
                break;
            case 29:
                TITLE = "疯狂9x9";
                N = 81;
                sqrtN = 9;
                rankKey="fk_9";
                break;
        }


    }

    /**
     * Must run after findViews, because it styles container, txTimer and txPrompt.
     */
    private void initState() {

        initData();

        SoundManager.getInstance(getApplicationContext()).reloadSoundType();
        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        prefs = new AppHelper(this);
        isVibrate = prefs.getBoolean2("isVibrate", true);

        int bgIndex = SettingsManager.getInstance().getColorType(getApplicationContext());
        // An out-of-range theme index leaves the layout's own background in place.
        if (bgIndex < ThemeConfig.themeResIds.length) {
            container.setBackgroundResource(ThemeConfig.themeResIds[bgIndex]);
        }
        if (SettingsManager.getInstance().isShowTime(getApplicationContext())) {
            txTimer.setVisibility(View.VISIBLE);
        } else {
            txTimer.setVisibility(View.INVISIBLE);
        }
        if (SettingsManager.getInstance().isDarkText(getApplicationContext())) {
            txTimer.setTextColor(getResources().getColor(R.color.s_dark_gray));
            txPrompt.setTextColor(getResources().getColor(R.color.s_dark_gray));
        }
        // US symbols force '.' as the decimal separator, which the Float.valueOf parses of
        // formatted text in timerRunnable and clickAction depend on.
        df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));


        loadRecords();
    }

    /**
     * 重置游戏界面
     */
    @SuppressLint("NewApi")
    private void gameReset() {
        // Hides and disables the grid so taps cannot count until start(), and zeroes count and
        // clickCount; it does not stop the timer, so callers that need that call stopTimer first.
        try {
            SoundManager.getInstance(getApplicationContext()).pickSequence();
            txTimer.setText("0.00 s");
            starBt.setVisibility(View.VISIBLE);
            starBt.setText(TITLE+"\n\n\n\n开始");
            resetBt.setVisibility(View.INVISIBLE);
            txPrompt.setText("");

            grid.setEnabled(false);
            grid.setVisibility(View.INVISIBLE);
            grid.setNumColumns(this.sqrtN);
            count = 0;
            clickCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 最好成绩
    private void loadRecords() {
        //最好成绩
        TrainController.getInstance().loadBestTime(this, type, new ResultCallback() {
            @Override
            public void onResult(Object data) {
                // recordTime stays 0 until this callback fires, and the data must be a Float for
                // the cast.
                recordTime = (Float) data;
            }
        });

        //训练数据
        TrainController.getInstance().loadTrainData(this, type, new ResultCallback() {
            @Override
            public void onResult(Object data) {
                trainModel = (TrainDataModel) data;
                // Missing data, or data with an empty date, is replaced by a new model tagged with
                // this mode, so saveRecord has a model to update.
                if (trainModel==null ||TextUtils.isEmpty(trainModel.date)) {
                    trainModel = new TrainDataModel();
                    trainModel.type = type;
                    trainModel.date = DateUtil.today();
                }

            }
        });

    }

    /**
     * 按钮绑定
     */
    private void findViews() {

        container = (RelativeLayout) findViewById(R.id.flContainer);

        grid = (GridView) findViewById(R.id.gridView1);
        grid.setSelector(R.color.transparent_background);

        starBt = (Button) findViewById(R.id.start);
        resetBt = (ImageButton) findViewById(R.id.ibReset);
        txPrompt = (TextView) findViewById(R.id.tv_schurter_prompt);
        txTimer = (TextView) findViewById(R.id.tv_schurter_time);
        grid.setSelector(R.color.transparent_background);
    }

    /**
     * 随机生成 1~N 的数字填入网格
     */
    private void loadGrid() {

        try {
            // Only the first N values are copied, so numList must already have length N, as
            // start() ensures; an exception is only printed and leaves numList as it was.
            int[] arr = TrainController.getInstance().randomUnique(1, N, N);
            for (int i = 0; i < this.N; i++) {
                numList[i] = arr[i];
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadListeners() {

        resetBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restart();

            }
        });

        starBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
    }

    /**
     * 矩阵从0开始
     */

    private void swapValues(int i, int j) {
        int temp = numList[i];
        numList[i] = numList[j];
        numList[j] = temp;
    }

    private void showResult(final String stime, String msg) {
        if (resultDialog == null) {
            resultDialog = new ResultDialog(this);
        }

        // Reaction is (firstTouchTime-startTime)/1000, and speed spreads the rest over the
        // remaining N-1 taps; for example, clearTime 20.00 and reaction 1.60 on 5x5 give
        // (20-1.6)/24, shown as "0.77". The daily average divides totalTime by times, which
        // saveRecord has already raised for this round.
        resultDialog.setTitleText(stime).setMessageText(msg)
                .setReactText("反应："+df.format((firstTouchTime-startTime)/1000.0d)+" s")
                .setSpeedText("手速："+df.format((clearTime-((firstTouchTime-startTime)/1000.0d))/(N-1)) +" s")
                .setErrorText("错误："+clickCount+" 次")
                .setWaveText("波动："+df.format(StatsUtils.variance(stepTimes))+" s")
                .setBestText("纪录："+df.format(recordTime)+" s")
                .setAverageText("日均："+df.format((trainModel.totalTime)/(trainModel.times))+" s")
                .setModeText(TITLE)
                .setPositiveButton("继续玩",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                resultDialog.dismiss();
                            }
                        })

                .setNegativeButton("不玩了",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                resultDialog.dismiss();
                                finish();
                            }
                        })
                .setNeutralButton("炫一下",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                MobclickAgent.onEvent(CrazyTrainActivity.this,"xuan_yi_xia");

                                ScreenshotUtil.captureDialog(CrazyTrainActivity.this, resultDialog, new ScreenshotUtil.ResultCallback() {
                                    @Override
                                    public void onResult(Bitmap target) {
                                        BitmapUtil.saveBitmapToFileAsync(CrazyTrainActivity.this, target, "screenshot"+System.currentTimeMillis(), new SaveCallback() {
                                            @Override
                                            public void onSaved(boolean success, String savedPath) {
                                                // A failed save ends the share flow silently; only a
                                                // saved file is passed to the share board.
                                                if (!success) {
                                                    return;
                                                }

                                                // The share text uses the raw float clearTime, not
                                                // the two-decimal formatted title.
                                                ShareHelper.getInstance().shareImageFileWithBoard(CrazyTrainActivity.this,resultDialog.getTitleView(),"注意力不集中怎么办？","我"+TITLE+"成绩是"+clearTime+"秒，你敢来挑战吗？", ImageCache.getInstance(getApplicationContext()).getCacheFile(savedPath), new ShareCallback() {
                                                    @Override
                                                    public void onShareResult(String title, String description, String link) {

                                                    }
                                                });
                                            }
                                        });

                                    }
                                });
                            }
                        })
        .setTrainingCount(trainModel.times);
        // Tapping outside cannot close the dialog, so the player must pick one of the three
        // buttons.
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.show();
        // Hides the grid and resets counters, so taps behind the dialog are ignored. It runs after
        // the dialog texts are built, so "错误" shows this round's count.
        gameReset();// 游戏停止

    }


    @SuppressLint("NewApi")
    private void start() {

        displayTime = 0;
        starBt.setVisibility(View.GONE);
        resetBt.setVisibility(View.VISIBLE);
        grid.setEnabled(true);
        grid.setVisibility(View.VISIBLE);
        // Fresh arrays sized to the current mode, so loadGrid and stepTimes[count] indexing stay
        // within N.
        this.numList = new int[this.N];
        this.stepTimes = new double[this.N];
        loadGrid();
        adapter = new GridNumberAdapter(CrazyTrainActivity.this,
                numList, this.sqrtN);
        grid.setAdapter(adapter);
        // Both clocks start from the same uptime reading, which is not affected by changes to the
        // wall clock.
        stepStartTime = startTime = SystemClock.uptimeMillis();
        startTimer();
    }

    private void startTimer() {
        isStopTimer = false;
        // The first tick comes 100 ms after the start, and each tick then reposts itself.
        handler.postDelayed(timerRunnable, 100);
    }

    private void stopTimer() {
        // Removing the pending post breaks the self-reposting loop in timerRunnable.
        handler.removeCallbacks(timerRunnable);
    }

    private void restart() {
        stopTimer();
        gameReset();
    }

    /**
     * Adds this round to the running total and count, and treats a bestTime of 0 as no best yet;
     * for example, best 18.5 and clearTime 17.2 make 17.2 the new best.
     */
    private void saveRecord(final float clearTime2) {
        //更新训练数据
        trainModel.totalTime+=clearTime2;
        trainModel.times++;
        //更新最好记录
        if (trainModel.bestTime==0 || trainModel.bestTime>clearTime2) {
            trainModel.bestTime=clearTime2;
        }
        TrainController.getInstance().saveTrainData(this, trainModel);
    }

    private void uploadRank(String rankKey, float clearTime3) {
        AppUtils.logTagged(TAG,"clickError:"+clickCount);
        //数据校验,小于0.5秒不上传
        if (clearTime3<0.5) {
            return;
        }
        //点错过多
        if (clickCount>N) {
            return;
        }

        //上次成绩为0或比本次差时更新
        if (rank==0 || rank>clearTime3) {
            rank = clearTime3;
        }else if(clearTime3>rank){//比记录差则不上传
            return;
        }


        RankController.getInstance().addRank(getApplicationContext(), rankKey, clearTime3, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                AppUtils.logEvent("rank onResponse:"+response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logEvent("rank onErrorResponse:"+error.getMessage());
            }
        });

    }


    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Uptime in milliseconds since the round began.
            float time = SystemClock.uptimeMillis() - startTime;
            // Rounding through df and parsing back drops trailing zeros, so 12300 ms is shown as
            // "12.3 s".
            displayTime = Float.valueOf(df.format(time / 1000f));
            txTimer.setText(String.valueOf(displayTime) + " s");
            handler.postDelayed(timerRunnable, 100);
        }
    };
    /**
     * The last number tapped correctly: 0 before the first tap, N once the round is done.
     */
    private int count = 0;

    public void clickAction(int position) {

        int value = numList[position];

        // Only the next number in sequence counts as correct.
        if (value == count + 1) {// 正确
            long nowTime = SystemClock.uptimeMillis();
            // Stored before count advances, so tapping 1 fills entry 0 with the time since
            // startTime.
            stepTimes[count] = (nowTime-stepStartTime)/1000.0d;

            stepStartTime = nowTime;
            count = value;
            SoundManager.getInstance(getApplicationContext()).playNextCharacter();
            if (count == N) {
                stopTimer();
                // The total comes from this tap's timestamp, not from the last timer tick shown on
                // screen.
                clearTime = Float
                        .valueOf(df.format((nowTime - startTime) / 1000f));
                // Saved before showResult so the daily average and training count include this
                // round.
                saveRecord(clearTime);
                uploadRank(rankKey, clearTime);



                String title = df.format(clearTime) + " s";
                String message = "";

                //新纪录
                if(clearTime<recordTime)  {
                    message = "新纪录，必须炫一下";

                    SoundManager.getInstance(getApplicationContext()).playCheer();
                }

                // Runs before recordTime is updated, so the dialog's "纪录" shows the previous best.
                showResult(title, message);
                if (clearTime<recordTime ||recordTime==0) {
                    recordTime = clearTime;
                }

                //统计
                MobclickAgent.onEvent(getApplicationContext(),"fkms");
                MobclickAgent.onEvent(getApplicationContext(),"fkms_"+type);

            } else {
                // Reached right after tapping 1, so the reaction time ends at the first correct
                // tap.
                if(count == 1){
                    firstTouchTime = SystemClock.uptimeMillis();
                }
                // loadGrid refills numList in place instead of allocating a new array, and the
                // adapter is told to redraw the grid with the new values.
                loadGrid();
                adapter.notifyDataSetChanged();
            }
            if (isVibrate) {
                vibrator.vibrate(30);
            }
            // Clears the hint that a wrong tap left behind.
            if (!txPrompt.getText().equals("")) {
                txPrompt.setText("");
            }
        } else if (count != N) {
            txPrompt.setText(String.valueOf(count + 1));
            txPrompt.startAnimation(shakeAnim);
            if (isVibrate) {
                vibrator.vibrate(60);
            }
            SoundManager.getInstance(getApplicationContext()).playTouch();
            clickCount++;
        }
    }

    /**
     * Returns the activity created last, since onCreate overwrites the static field.
     */
    public static CrazyTrainActivity getInstance() {
        return mainActivityInstance;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK so share flows started from the result
        // dialog receive them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen orientation follows the user setting and is fixed before the layout is set.
        if(SettingsManager.getInstance().isLandScape(getApplicationContext())){//true为横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.schurter);

        ImmersionBar.with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();

        mainActivityInstance = this;

        // Order matters: views are bound before initState styles them, and gameReset then shows
        // the start screen.
        findViews();
        initState();
        loadListeners();
        gameReset();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        isStopTimer = false;
        UMShareAPI.get(this).release();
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
        // Leaving the foreground stops the timer and resets the board, so a round in progress is
        // dropped and must be started again.
        stopTimer();
        isStopTimer = true;
        gameReset();
    }

}
