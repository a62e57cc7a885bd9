/*
 * Runs a timed mental-arithmetic Schulte drill: a grid shows shuffled numbers, and the player taps
 * the number that solves each sum shown above it, in the order held by answers. onCreate binds the
 * views, applies the settings and calls resetTraining to show the start layout. Tapping that
 * layout runs startGame, which fills numbers, builds the adapter and starts a 100 ms timer on the
 * main Handler. clickAction is public so grid items can call it; it advances currentIndex on each
 * right tap and, after the last one, stops the timer, uploads and saves the time and opens
 * ResultDialog. onStop abandons a running round by stopping the timer and resetting the screen.
 */
package com.rensavan.schurter.activitys;

import android.annotation.SuppressLint;
import android.app.Service;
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
import android.widget.GridView;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

import share.ShareCallback;
import callback.ResultCallback;
import callback.SaveCallback;

public class CalculateTrainActivity extends BaseActivity{

	/**
	 * Static handle to the live activity, set in onCreate. onDestroy clears it only if it still
	 * points at this object, so an older instance's teardown does not wipe a newer one.
	 */
	private static CalculateTrainActivity instance = null;
	/**gridview*/
	private GridView gridView;
	/**震动器*/
	Vibrator vibrator;
	
	/**界面对应的整体布局轴*/
	RelativeLayout flContainer;
	/**开始或继续布局*/
	RelativeLayout startLayout;
	/**
	 * Preference reader, used in initSettings to read the isVibrate flag, which defaults to true.
	 */
	AppHelper preferenceHelper;

	Animation shakeAnimation;
	/** 提示文本 */
	private TextView promptText;
	/** 显示用时 */
	TextView timeText;
	/** 顯示下一个 */
	private TextView nextText;

	/** 产生随机数 */
	private Random random = new Random(), random2;
	/** 存放表格内数字 */
	private int[] numbers = new int[25];
	/** 存放表格内数字的正确顺序 */
	private int[] answers = new int[25];
	/** 适配器 */
	private GridNumberAdapter adapter;
	/**
	 * Created along with the activity on the UI thread, so it posts to the main looper and
	 * timerRunnable can update timeText directly.
	 */
	private Handler handler = new Handler();
	/** 開始時間 */
	@SuppressLint("SimpleDateFormat")
	private long startTime = 0;
	private long answerTime = 0;
	private ResultDialog resultDialog;
	/**
	 * Formats seconds with two decimals and Locale.US symbols, so the separator is always '.'.
	 * clickAction and the timer parse the text back with Float.valueOf, which would throw
	 * NumberFormatException on a ',' separator.
	 */
	DecimalFormat decimalFormat;
	/** 本次成绩 */
	private float bestScore = 0;
	/** 當前答題序號 */
	private int currentIndex = 0;
	/** 錯誤次數 */
	private int errorCount = 0;
	/**
	 * Fastest time uploaded while this activity has been alive; 0 means none has been sent yet.
	 * uploadRank compares each new time with it.
	 */
	private float lastRankTime = 0;
	/** 当前用时 */
	private float elapsedSeconds = 0;
	/** 是否震动 */
	private boolean vibrateEnabled = true;
	/** 是否暂停 */
	private boolean paused = false;
	/**
	 * Mode key passed to TrainController and stored in a freshly created TrainDataModel;
	 * initSettings sets it to 1012 before loadTrainData runs.
	 */
	private int trainMode = 0;
	private String modeTitle = "速算舒尔特";
	/** 共25个数 */
	private int questionCount = 25;
	/** 5 *5 */
	private int columnCount = 5;
	/** 用户数据 */
	private TrainDataModel trainDataModel;
	
	/**
	 * Puts the screen back in its pre-round state: start layout shown, grid hidden and disabled so
	 * stray taps cannot reach clickAction, time text zeroed, and currentIndex and errorCount
	 * cleared. It runs on create, on stop and from showResultDialog, so every finished or
	 * abandoned round ends here. It does not stop the timer, so callers that need that call
	 * stopTimer first.
	 */
	@SuppressLint("NewApi")
	private void resetTraining(){
		try {
			SoundManager.getInstance(this.getApplicationContext()).pickSequence();
			timeText.setText("0.00 s");
			startLayout.setVisibility(View.VISIBLE);
			nextText.setVisibility(View.INVISIBLE);
			gridView.setEnabled(false);
			gridView.setVisibility(View.INVISIBLE);
			gridView.setNumColumns(this.columnCount);
			currentIndex = 0;
			errorCount = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the stored stats for trainMode through a callback. If nothing comes back or the record
	 * has no date, a new model for this mode dated today is used instead, so saveResult has a
	 * model to update once the callback has run.
	 */
	private void loadTrainData() {
		TrainController.getInstance().loadTrainData(this, this.trainMode, new ResultCallback() {
			@Override
			public void onResult(Object result) {
				trainDataModel = (TrainDataModel) result;
				if (trainDataModel == null || TextUtils.isEmpty(trainDataModel.date)) {
					trainDataModel = new TrainDataModel();
					trainDataModel.type = trainMode;
					trainDataModel.date = DateUtil.today();
				}
			}
		});
	}
	
	/**
	 * 绑定控件
	 */
	private void bindViews() {
		this.flContainer = (RelativeLayout) findViewById(R.id.flContainer);
		this.gridView = (GridView) findViewById(R.id.gv_train_gridView);
		this.gridView.setSelector(R.color.transparent_background);
		this.startLayout = (RelativeLayout) findViewById(R.id.rlStart);
		this.promptText = (TextView) findViewById(R.id.tv_train_prompt);
		this.timeText = (TextView) findViewById(R.id.tv_train_time);
		this.nextText = (TextView) findViewById(R.id.tv_train_next);
		this.startLayout.setOnClickListener(this.startClickListener);

		this.gridView.setSelector(R.color.transparent_background);
	}
	
	/**
	 * 产生数字方法
	 */
	private void generateNumbers() {
		try {
			// answers keeps the sampled order as the target sequence, and numbers gets a copy that
			// is then shuffled for display.
			this.answers = TrainController.getInstance().randomSample(questionCount, 99);
			for (int  i = 0; i < questionCount; i++) {
				this.numbers[i] = this.answers[i];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 打乱numbers数组
		for (int i = this.numbers.length - 1; i >= 0; i--) {
			int j = random.nextInt(i + 1);
			this.swapNumbers(j, i);
		}
	}
	
	/**
	 * resetTraining runs first, so the start layout is already back behind the dialog and
	 * 'continue' only has to dismiss it, while 'quit' also finishes the activity. The dialog
	 * object is reused across rounds, and its texts and listeners are set again each time.
	 */
	private void showResultDialog(String bestTimeText, String timeTextSub) {
		resetTraining();
		if (resultDialog == null) {
			resultDialog = new ResultDialog(this);
		}
		resultDialog
				.setTitleText(bestTimeText)
				.setMessageText(timeTextSub).setModeText(modeTitle)
				.setPositiveButton("继续玩", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						resultDialog.dismiss();
					}
				}).setNegativeButton("不玩了", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resultDialog.dismiss();
						CalculateTrainActivity.this.finish();
					}
				}).setNeutralButton("炫一下", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(CalculateTrainActivity.this, "xuan_yi_xia");
						// Share chain: capture the dialog as a bitmap, save it under a
						// time-stamped name, then hand the cached file and a text containing
						// bestScore to ShareHelper. A failed save ends the chain without any
						// message.
						ScreenshotUtil.captureDialog(CalculateTrainActivity.this, resultDialog, new ScreenshotUtil.ResultCallback() {
							@Override
							public void onResult(Bitmap resultBitmap){
								BitmapUtil.saveBitmapToFileAsync(CalculateTrainActivity.this, resultBitmap, "screenshot"+System.currentTimeMillis(), new SaveCallback() {
									@Override
									public void onSaved(boolean success, String absolutePath) {
										if (!success) {
											return;
										}
										ShareHelper.getInstance().shareImageFileWithBoard(CalculateTrainActivity.this, 
												resultDialog.getTitleView(), "注意力不集中怎么办？", "我"+modeTitle+"成绩是"+bestScore+"秒，你敢来挑战吗？", ImageCache.getInstance(CalculateTrainActivity.this.getApplicationContext()).getCacheFile(absolutePath), new ShareCallback(){
											@Override
											public void onShareResult(String platform,
													String success, String absolutePath) {
												
											}
										});
									}
								});
							}
						});
						
					}
				});
		// Touches outside the dialog do not close it.
		resultDialog.setCanceledOnTouchOutside(false);
		resultDialog.show();
	}
	
	/**
	 * 启动游戏
	 */
	@SuppressLint("NewApi")
	private void startGame() {
		// Starts a round. currentIndex is not reset here; it relies on resetTraining having set it
		// to 0 beforehand.
		this.elapsedSeconds = 0;
		this.startLayout.setVisibility(View.GONE);
		this.gridView.setEnabled(true);
		this.gridView.setVisibility(View.VISIBLE);

		// 产生表格内数字
		this.numbers = new int[this.questionCount];
		// numbers was just reallocated at questionCount length, so generateNumbers can copy and
		// shuffle exactly that many values.
		this.generateNumbers();
		this.adapter = new GridNumberAdapter(this, this.numbers, this.columnCount);
		this.gridView.setAdapter(adapter);

		// The clock starts only after the grid and adapter are set up, so the setup time is not
		// counted.
		this.startTime = System.currentTimeMillis();
		nextText.setVisibility(View.VISIBLE);
		nextText.setText(buildQuestion(this.currentIndex, this.answers[this.currentIndex]));
		this.startTimer();
	}

	private void startTimer() {
		paused = false;
		// The first tick comes after 100 ms. timerRunnable then reposts itself every 100 ms until
		// stopTimer removes it.
		handler.postDelayed(timerRunnable, 100);
	}

	private void stopTimer() {
		// Removes any pending tick; it does nothing when none is posted.
		handler.removeCallbacks(timerRunnable);
	}

	/**
	 * Adds this round to the stored totals: totalTime grows by elapsedTime, times by one, and
	 * bestTime takes the new value when it is unset (0) or slower. For example, a bestTime of 18.4
	 * and a 17.9 s round give 17.9. trainDataModel must already have been set by the loadTrainData
	 * callback.
	 */
	private void saveResult(float elapsedTime) {
		// 保存结果
		trainDataModel.totalTime += elapsedTime;
		trainDataModel.times += 1;
		if (trainDataModel.bestTime == 0 || trainDataModel.bestTime > elapsedTime) {
			trainDataModel.bestTime = elapsedTime;
		}
		TrainController.getInstance().saveTrainData(this, trainDataModel);
	}

	private void uploadRank(String rankType, float elapsedTime) {
		AppUtils.logTagged("CalculateTrainActivity", "clickError:" + errorCount);
		// Rounds under 0.5 s, or with more than questionCount*3 wrong taps (75 for 25 numbers),
		// are not ranked.
		if (elapsedTime < 0.5 || errorCount > questionCount*3) {
			return;
		}
		// Only a time that ties or beats lastRankTime is sent. With lastRankTime 20.0, a 21.3
		// returns early, a 19.5 uploads and is stored, and exactly 20.0 fails both comparisons and
		// still uploads.
		if (lastRankTime == 0 || lastRankTime > elapsedTime) {
			lastRankTime = elapsedTime;
		} else if (elapsedTime > lastRankTime) {
			return;
		}
		// The success response is ignored; a failure is only logged.
		RankController.getInstance()
				.addRank(this.getApplicationContext(), rankType, elapsedTime, new Response.Listener<Object>() {
					@Override
					public void onResponse(Object response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.logEvent("rank onErrorResponse:"+error.getMessage());
					}
				});
	}
	
	public static CalculateTrainActivity getInstance() {
		return instance;
	}
	
	private void swapNumbers(int index1, int index2) {
		int temp = numbers[index1];
		numbers[index1] = numbers[index2];
		numbers[index2] = temp;
	}

	/**
	 * 得到问题
	 */
	private String buildQuestion(int currentIndex, int answer) {
		// Splits answer around a random r in 0..answer-1, and nextInt needs answer > 0. An odd r
		// gives an addition: answer 40 with r 13 gives '13 + 27 = ?'. An even r gives a
		// subtraction, where answer + random is added as ints before string concatenation: answer
		// 40 with r 12 gives '52 - 12 = ?'. Both forms equal answer, and currentIndex is not used.
		int random = random2.nextInt(answer);
		if (random%2 == 1) {
			return random + " + " + (answer - random) + " = ?";
		}
		return answer + random + " - " + random + " = ?";
	}
	
	/**
	 * 初始化设置
	 */
	private void initSettings() {
		this.trainMode = 1012;
		this.loadTrainData();
		SoundManager.getInstance(this.getApplicationContext()).reloadSoundType();
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		preferenceHelper = new AppHelper(this);
		vibrateEnabled = preferenceHelper.getBoolean2("isVibrate",true);
		random2 = new Random();
		// 根据主题，改变背景
		int theme = SettingsManager.getInstance().getColorType(this.getApplicationContext());
		// The theme index is checked against themeResIds; an out-of-range value keeps the layout's
		// own background.
		if (theme < ThemeConfig.themeResIds.length) {
			this.flContainer.setBackgroundResource(ThemeConfig.themeResIds[theme]);
		}
		if (SettingsManager.getInstance().isShowTime(this.getApplicationContext())) {
			this.timeText.setVisibility(View.VISIBLE);
		} else {
			this.timeText.setVisibility(View.INVISIBLE);
		}
		if (SettingsManager.getInstance().isDarkText(this.getApplicationContext())) {
			timeText.setTextColor(getResources().getColor(R.color.s_dark_gray));
			promptText.setTextColor(getResources().getColor(R.color.s_dark_gray));
		}
		this.decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
	}
	
	/**
	 * A tap is right when numbers[index] equals answers[currentIndex]. A right tap plays a sound,
	 * vibrates 30 ms if enabled, fades the cell text and moves on to the next target. A wrong tap
	 * shows a shaking '?', vibrates 60 ms if enabled, plays the touch sound and counts an error.
	 */
	public void clickAction(int index, TextView item) {
		int value = this.numbers[index];
		if (value == this.answers[currentIndex]) {
			SoundManager.getInstance(getApplicationContext()).playNextCharacter();
			if (vibrateEnabled) {
				vibrator.vibrate(30);
			}

			item.setTextColor(getResources().getColor(R.color.translucent_background2));
			this.currentIndex += 1;
			if (currentIndex == questionCount) {
				long currentTime = System.currentTimeMillis();
				long elapsedTime = currentTime - this.startTime;

				this.stopTimer();
				// The milliseconds are rounded to two decimals and parsed back, so bestScore
				// equals the shown value. With DecimalFormat's default half-even rounding, 23456
				// ms gives 23.46.
				this.bestScore = Float.valueOf(this.decimalFormat.format(elapsedTime / 1000f));
				this.uploadRank("ss_25", bestScore);
				this.saveResult(bestScore);
				// The average is bestScore / questionCount; for example, 23.46 / 25 = 0.9384 shows
				// as '0.94 s'.
				this.showResultDialog(this.decimalFormat.format(this.bestScore) + " s", "平均算速：" + this.decimalFormat.format(this.bestScore/this.questionCount) + " s");
				MobclickAgent.onEvent(this.getApplicationContext(), "ssms");
			} else if (currentIndex == 1) {
				this.answerTime = System.currentTimeMillis();
			}
			if (!promptText.getText().equals("")) {
				promptText.setText("");
			}
			// Shows the sum for the new target. After the last number, resetTraining inside
			// showResultDialog has already set currentIndex back to 0, so this reads answers[0].
			nextText.setText(buildQuestion(currentIndex, this.answers[this.currentIndex]));
		} else {
			// Wrong taps are ignored while currentIndex equals questionCount.
			if (currentIndex == questionCount) {
				return;
			}
			promptText.setText("?");
			promptText.startAnimation(shakeAnimation);
			if (vibrateEnabled) {
				vibrator.vibrate(60);
			}
			SoundManager.getInstance(getApplicationContext()).playTouch();
			errorCount += 1;
		}
	}
	
	/** 监听器 */
	private View.OnClickListener startClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startGame();
		}
	};
	
	
	/** 计时器 */
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			// Each tick measures from startTime instead of adding 100 ms, so late ticks do not
			// drift the display. The value is rounded to two decimals, but Float's toString drops
			// trailing zeros, so 3.50 shows as '3.5 s'.
			long elapsedTime = System.currentTimeMillis() - startTime;
			elapsedSeconds = Float.valueOf(decimalFormat.format(elapsedTime / 1000f));
			timeText.setText(elapsedSeconds + " s");
			handler.postDelayed(this, 100);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to UMShareAPI, which handles the results of the share screens
		// it opens.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (SettingsManager.getInstance().isLandScape(this.getApplicationContext())) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		this.setContentView(R.layout.activity_calculate_train);
		ImmersionBar.with(this)
	              .fullScreen(true)
	              .hideBar(BarHide.FLAG_HIDE_BAR)
	              .init();
		instance = this;
		// bindViews has to come first because initSettings and resetTraining use flContainer,
		// timeText, promptText and gridView.
		this.bindViews();
		this.initSettings();
		this.resetTraining();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending ticks so timerRunnable stops touching views after destruction.
		this.stopTimer();
		paused = false;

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

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen abandons the round: ticks stop and the start layout returns, so the
		// player starts again from zero.
		this.stopTimer();
		paused = true;
		this.resetTraining();
	}
	
	private static final String TAG = "CalculateTrainActivity";
}
