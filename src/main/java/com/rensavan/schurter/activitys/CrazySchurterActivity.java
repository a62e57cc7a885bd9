/*
 * Runs a timed round on a 5x5 grid of the numbers 1 to 25: the player taps them in order, and
 * after each correct tap the whole grid is reshuffled. onCreate finds the views, loads settings
 * and the day's train data (type 2), then resetUi shows the start button. startGame fills the grid
 * and starts a Handler tick that redraws the elapsed time every 100 ms. clickAction advances
 * currentNumber; when it reaches 25 it stops the timer, saves the record through saveRecord and
 * opens ResultDialog, whose share button screenshots the dialog. onStop and showResultDialog both
 * call resetUi, so leaving the screen abandons a round, and every round begins from the start
 * button.
 */
package com.rensavan.schurter.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

import com.rensavan.schurter.BaseActivity;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.GridNumberAdapter;
import com.rensavan.schurter.controller.TrainController;
import com.rensavan.schurter.controller.TrainDataController;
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
import com.garmetra.basebusiness.ShareHelper;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

import share.ShareCallback;
import callback.SaveCallback;

public class CrazySchurterActivity extends BaseActivity {

  private static final String TAG = "CrazySchurterActivity";

  /**
   * Most recently created activity; assigned in onCreate and cleared in onDestroy.
   */
  private static CrazySchurterActivity instance;
  private RelativeLayout container; // container
  private GridView gridView;
  private Button startButton;
  private ResultDialog resultDialog; // 提示信息dialog
  private TextView promptText;
  private TextView timeText;
  // 元素存储数组（1-25）
  private int[] numbers = new int[25];
  Animation shakeAnim;
  // 时间格式
  DecimalFormat timeFormat;
  Vibrator vibrator;
  private Handler timerHandler = new Handler();
  private Random random = new Random();
  /**
   * Wall-clock milliseconds at the moment the grid became playable. Both the ticking display and
   * the final time are measured from it.
   */
  private long startTime = 0;
  /**
   * Final time in seconds, rounded to two decimals. It is saved as a record and quoted in the
   * share text.
   */
  private float finishTime = 0;
  /**
   * The last number tapped correctly: 0 before the first tap and 25 when the round is complete.
   * The tap clickAction expects next is always currentNumber + 1.
   */
  private int currentNumber = 0;
  private float elapsedTime = 0;
  private boolean vibrateEnabled = true; // 是否设置震动
  // 游戏中不在请页面结束？(如：点击home键后，应该停止计算时间)
  private boolean stopped = false;
  private AppHelper prefs;// 数据配置文件处理助手
  // 适配器
  private GridNumberAdapter adapter;
  private String text;
  private TrainDataModel trainData;
  private View.OnClickListener startClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      startGame();
    }

  };
  /**
   * Reposts itself every 100 ms until stopTimer removes it. The elapsed seconds are formatted to
   * two decimals and parsed back, so 7891 ms becomes 7.891 and is stored and shown as 7.89 s.
   */
  private Runnable timerRunnable = new Runnable() {

    @Override
    public void run() {
      elapsedTime = Float.valueOf(timeFormat.format((System.currentTimeMillis() - startTime) / 1000f));
      timeText.setText(String.valueOf(elapsedTime) + " s");
      timerHandler.postDelayed(timerRunnable, 100);
    }

  };

  @SuppressLint("NewApi")
  private void startGame() {

    elapsedTime = 0;

    startButton.setVisibility(View.GONE);
    gridView.setEnabled(true);
    gridView.setVisibility(View.VISIBLE);

    numbers = new int[25];

    generateNumbers();

    adapter = new GridNumberAdapter(this, numbers);
    gridView.setAdapter(adapter);
    startTime = System.currentTimeMillis();
    startTimer();
  }

  private void startTimer() {
    stopped = false;
    // The first tick is posted 100 ms later rather than run at once, so the label keeps the "0.00
    // s" set by resetUi until then.
    timerHandler.postDelayed(timerRunnable, 100);
  }

  private void stopTimer() {
    // Removing the pending callback is what ends the self-reposting loop; if nothing is pending,
    // the call does nothing.
    timerHandler.removeCallbacks(timerRunnable);
  }

  private void showResultDialog(String title, String content) {
    // resetUi runs before the dialog appears, so the grid is already hidden and disabled behind it
    // and currentNumber is back to 0. 继续玩 therefore only needs to dismiss the dialog to leave the
    // start button ready.
    resetUi();

    // One dialog object is reused across rounds; the setters below overwrite its texts and buttons
    // each time.
    if (resultDialog == null) {
      resultDialog = new ResultDialog(this);
    }
    // setTrainingCount reads trainData.times after saveRecord has run, so the count includes the
    // round just finished whenever that round was saved.
    resultDialog.setTitleText(title)
          .setMessageText(content)
          .setModeText("疯狂模式")
          .setPositiveButton("继续玩", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              resultDialog.dismiss();
            }
          })
          .setNegativeButton("不玩了", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              resultDialog.dismiss();
              finish();
            }
          })
          .setNeutralButton("炫一下", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Captures the dialog as a bitmap and saves it under a name stamped with the current
              // time. Only if the save succeeds is the cached file shared, with finishTime in the
              // summary.
              MobclickAgent.onEvent(CrazySchurterActivity.this, "xuan_yi_xia");
              ScreenshotUtil.captureDialog(CrazySchurterActivity.this, resultDialog, new ScreenshotUtil.ResultCallback() {
                @Override
                public void onResult(Bitmap bitmap) {
                  BitmapUtil.saveBitmapToFileAsync(CrazySchurterActivity.this, bitmap, "screenshot" + System.currentTimeMillis(), new SaveCallback() {
                    @Override
                    public void onSaved(boolean success, String fileName) {
                      if (!success) {
                        return;
                      }
                      ShareHelper.getInstance().shareImageFileWithBoard(CrazySchurterActivity.this, resultDialog.getTitleView(),
                              "注意力不集中怎么办？",
                              "我疯狂模式成绩是" + finishTime + "秒，你敢来挑战吗？",
                              ImageCache.getInstance(getApplicationContext()).getCacheFile(fileName), new ShareCallback() {

                                @Override
                                public void onShareResult(String platform, String title, String summary) {
                                }
                              });
                    }
                  });
                }
              });
            }
          })
          .setTrainingCount(trainData.times);
    resultDialog.setCanceledOnTouchOutside(false);
    resultDialog.show();
  }

  /**
   * Times under 2.5 s are dropped without touching the totals. Otherwise the round is added to the
   * totals and count, and a bestTime of 0 counts as no best yet. Example: with a best of 12.0, a
   * new 10.5 replaces it, while a new 13.0 leaves it unchanged. The whole model is then saved.
   */
  private void saveRecord(float time) {

    if (time < 2.5) {
      return;
    }

    trainData.totalTime += time;
    trainData.times++;
    // 成绩突破，则覆盖最佳成绩
    if (trainData.bestTime == 0 || trainData.bestTime > time) {
      trainData.bestTime = time;
    }

    TrainDataController.getInstance().saveTrainData(getApplicationContext(), trainData);
  }

  public static CrazySchurterActivity getInstance() {
    return instance;
  }

  /**
   * 极低概率 产生排序有问题的情况 进行排序有效状态验证 若存在问题重新生成序列
   */
  private void ensureValidGrid() {
    try {
      if (numbers != null && numbers.length > 0) {
        boolean genresult = false;
        // 产生唯一数字硬编码为 1 判断是否存在是否存在 1
        for (int i = 0; i < numbers.length; i++) {
          if (numbers[i] == 1) {
            genresult = true; // 正常
            break;
          }
        }

        AppUtils.logTagged(TAG, "sort status:" + genresult);// 打印生成序列的状态

        if (!genresult) {
          // sort exception : 无效重计算 -》重做
          MobclickAgent.onEvent(getApplicationContext(), "sort_exception0");

          numbers = TrainController.getInstance().randomUnique(1, 25, 25);// 重新生成序列
          if (numbers != null && numbers.length > 0) {
            boolean genresult1 = false;// 记录生成的结果
            // 产生唯一数字硬编码为 1 判断是否存在是否存在 1
            for (int i = 0; i < numbers.length; i++) {
              if (numbers[i] == 1) {
                genresult1 = true; // 正常
                break;
              }
            }
            AppUtils.logTagged(TAG, "sort status:" + genresult1);// 打印生成序列的状态

            if (!genresult1) {
              // sort exception 极低概率再次排序异常 -》再次重新生成
              MobclickAgent.onEvent(getApplicationContext(), "sort_exception2");
              numbers = TrainController.getInstance().randomUnique(1, 25, 25);// 重新生成序列
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void swapCells(int position1, int position2) {
    int temp = numbers[position1];
    numbers[position1] = numbers[position2];
    numbers[position2] = temp;
  }

  /**
   * Must run after findViews, because it styles container, timeText and promptText, and before any
   * round, because timeFormat is created here.
   */
  private void initSettings() {
    SoundManager.getInstance(getApplicationContext())
          .reloadSoundType();
    shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    prefs = new AppHelper(this);
    vibrateEnabled = prefs.getBoolean2("isVibrate", true);
    // 设置背景
    int i = SettingsManager.getInstance().getColorType(getApplicationContext());
    // The stored theme index is checked against themeResIds, so an index that is too large leaves
    // the background as it was.
    if (i < ThemeConfig.themeResIds.length) {
      container.setBackgroundResource(ThemeConfig.themeResIds[i]);
    }

    if (SettingsManager.getInstance().isShowTime(getApplicationContext())) {
      timeText.setVisibility(View.VISIBLE);
    } else {
      timeText.setVisibility(View.INVISIBLE);
    }
    boolean isDark = SettingsManager.getInstance().isDarkText(getApplicationContext());
    if (isDark) {
      timeText.setTextColor(getResources().getColor(R.color.s_dark_gray));
      promptText.setTextColor(getResources().getColor(R.color.s_dark_gray));
    }
    // US symbols guarantee '.' as the decimal separator, which Float.valueOf needs when the timer
    // and clickAction parse the formatted text.
    timeFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    loadTrainData();
  }

  @SuppressLint("NewApi")
  private void resetUi() {
    try {
      SoundManager.getInstance(getApplicationContext())
            .pickSequence();
      // UI更改
      timeText.setText("0.00 s");
      startButton.setVisibility(View.VISIBLE);
      startButton.setText("疯狂模式\n\n\n\n开始");
      gridView.setEnabled(false);
      gridView.setVisibility(View.INVISIBLE);
      currentNumber = 0;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void loadTrainData() {
    // Uses the type 2 record. When none exists, or it has no date, a new model of type 2 dated
    // today takes its place.
    trainData = TrainDataController.getInstance().getTrainData(getApplicationContext(), 2);
    if (trainData == null || TextUtils.isEmpty(trainData.date)) {
      trainData = new TrainDataModel();
      trainData.type = 2;
      trainData.date = DateUtil.today();
    }
  }

  private void findViews() {
    container = (RelativeLayout) this.findViewById(R.id.flContainer);
    gridView = (GridView) findViewById(R.id.gridView1);
    gridView.setSelector(R.color.transparent_background);
    startButton = (Button) this.findViewById(R.id.start);
    promptText = (TextView) this.findViewById(R.id.tv_schurter_prompt);
    timeText = (TextView) this.findViewById(R.id.tv_schurter_time);
    // The start button is the only way into startGame.
    startButton.setOnClickListener(startClickListener);
  }

  /**
   * 初始化元素位置--随机
   */
  private void generateNumbers() {

    try {

      // Writes into the existing array, the one passed to the adapter in startGame, instead of
      // assigning a new one; notifyDataSetChanged in clickAction then redraws it. If the call
      // throws, the error is printed and the array keeps its earlier values.
      int[] mm = TrainController.getInstance()
            .randomUnique(1, 25, 25);// 生成序列

      // 填充数字位置
      for (int i = 0; i < 25; i++) {
        numbers[i] = mm[i];
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 响应点击事件
   */
  public void clickAction(int position) {

    // Example: with currentNumber at 4, tapping a cell holding 5 plays the next sound, sets
    // currentNumber to 5 and reshuffles the grid. Tapping any other cell leaves currentNumber at 4
    // and flashes 5 as the prompt.
    if (numbers[position] == currentNumber + 1) {
      //播放音频
      SoundManager.getInstance(getApplicationContext())
            .playNextCharacter();
      // 震动响应
      if (vibrateEnabled) {
        vibrator.vibrate(30);
      }
      currentNumber = numbers[position];
      if (currentNumber == 25) {

        long currentTimeMillis = System.currentTimeMillis();
        stopTimer();
        // Uses a timestamp taken at the tap, not the last tick's elapsedTime, so the time is exact
        // to the millisecond before rounding.
        finishTime = Float.valueOf(timeFormat.format((currentTimeMillis - startTime) / 1000f));
        saveRecord(finishTime);
        String content;
        String record;
        // A time under 3 s is shown as abnormal with no average, although times from 2.5 s up to
        // just under 3 s have still been saved. At 3 s and above saveRecord has counted the round,
        // so times is at least 1 and the average is never a division by zero. For example,
        // totalTime 40 over 4 rounds shows 10.00 s.
        if (finishTime < 3) {
          content = "数据异常";
          record = "";
        } else {
          content = timeFormat.format(finishTime) + " s";
          record = "今天平均：" + timeFormat.format(trainData.totalTime / trainData.times) + " s";
        }

        showResultDialog(content, record);

        MobclickAgent.onEvent(getApplicationContext(), "fkms");
      } else {
        // Every correct tap before the last reshuffles the whole grid, and the adapter is told to
        // redraw it.
        generateNumbers();
        adapter.notifyDataSetChanged();
      }
      if (!promptText.getText().equals("")) {
        promptText.setText("");
      }
    } else {
      // Skipped while currentNumber is 25. Otherwise it shows the expected number with a shake,
      // vibrates for 60 ms (double the 30 ms of a correct tap) and plays the touch sound.
      if (currentNumber != 25) {
        promptText.setText(String.valueOf(currentNumber + 1));
        promptText.startAnimation(shakeAnim);
        if (vibrateEnabled) {
          vibrator.vibrate(60);
        }
        //播放错误的声音
        SoundManager.getInstance(getApplicationContext())
              .playTouch();
      }
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passes the result on to the share SDK so that share flows started from the dialog can
    // finish.
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    // The orientation is fixed from settings before the layout is set.
    if (SettingsManager.getInstance().isLandScape(getApplicationContext())) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    this.setLayout(R.layout.schurter);
    ImmersionBar.with(this)
          .fullScreen(true)
          .hideBar(BarHide.FLAG_HIDE_BAR)
          .init();
    // Set before the view setup that follows, so getInstance returns this activity from here on.
    instance = this;

    findViews();

    initSettings();

    resetUi();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    stopTimer();
    stopped = false;
    // Cleared only if it still points to this object, so a newer instance that was created before
    // this one is destroyed keeps its reference.
    if (instance == this) {
      instance = null;
    }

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
    // Leaving the screen stops the clock and brings back the start button, so a round in progress
    // is abandoned rather than paused, and it is never saved.
    stopTimer();
    stopped = true;

    resetUi();
  }

}
