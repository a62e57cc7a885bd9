/*
 * Runs one timed PK round on a number grid: the player taps numbers in ascending order from 1
 * while a stopwatch runs, then a result dialog offers to share a screenshot or to leave. onCreate
 * binds the views and reads the round's id, comma-separated number sequence, name and best record
 * from the intent, then resets the UI. The start button runs a three-second countdown, and its
 * finish builds the grid and starts a 100 ms stopwatch on the main-thread handler. clickAction
 * checks each tap against nextExpected and ends the round when totalCount is reached. onStop
 * cancels both timers and resets the UI, so a round left midway is dropped.
 */
package com.rensavan.schurter.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.rensavan.schurter.BaseActivity;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.GridNumberAdapter;
import com.rensavan.schurter.controller.GameController;
import com.rensavan.schurter.controller.RankController;
import com.rensavan.schurter.controller.TrainController;
import com.rensavan.schurter.controller.UserController;
import com.rensavan.schurter.model.PKUserModel;
import com.rensavan.schurter.sound.SoundManager;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.BitmapUtil;
import com.rensavan.schurter.util.ImageCache;
import com.rensavan.schurter.util.ScreenshotUtil;
import com.rensavan.schurter.util.SettingsManager;
import com.rensavan.schurter.util.ThemeConfig;
import com.rensavan.schurter.widget.CircleImageView;
import com.rensavan.schurter.widget.ResultDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.garmetra.basebusiness.ShareHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

import callback.SaveCallback;
import share.ShareCallback;

public class PkGameRunActivity extends BaseActivity {
	private final static String TAG = "PkGameRunActivity";
	private RelativeLayout container;
	private GridView gridView;
	private Button startButton;
	private TextView promptText;
	private TextView timeText;
	// 数据
	private GridNumberAdapter gridAdapter;
	/**
	 * Created on the thread that builds the activity, which is the main thread, so timerRunnable
	 * can update views directly.
	 */
	private Handler handler = new Handler();
	// 计时器
	private long startTime = 0;
	private long roundStartTime = 0;
	private float finishTime = 0;
	/**
	 * Last number tapped correctly in this round; it is 0 before the first tap, so the first
	 * expected number is 1.
	 */
	private int nextExpected = 0;
	/**
	 * Counts wrong taps in the current round; resetUi sets it back to 0.
	 */
	private int errorCount = 0;
	private float elapsedSeconds = 0;

	Animation shakeAnimation;
	Vibrator vibrator;
	private int[] numbers;
	private boolean vibrateOn = true;
	private AppHelper settings;

	DecimalFormat timeFormat;
	private boolean stopped = false;
	private String pkName = "排位赛";

	public PKUserModel pkUserModel;
	private String gameId;
	private String numberSequence;
	private double bestRecord;
	private CircleImageView myHeadImage, opponentHeadImage;
	private TextView myNameText, opponentNameText;

	/**
	 * Default 5 x 5 grid; loadNumbers replaces both values from the sequence length, and the
	 * random fallback in startRound uses these defaults of 25 and 5.
	 */
	private int totalCount = 25;
	private int columnCount = 5;

	/**
	 * Parses numberSequence, e.g. "3,1,4,2", into numbers, sets totalCount to the entry count and
	 * sets the columns to its rounded square root: 4 entries give 2 columns, 25 give 5, and 10
	 * give round(3.16) = 3. Every entry must parse as an integer, or Integer.valueOf throws
	 * NumberFormatException.
	 */
	private void loadNumbers() {
		String[] array = numberSequence.split(",");
		if (array.length > 0) {
			totalCount = array.length;
			columnCount = (int) Math.round(Math.sqrt(totalCount));
			numbers = new int[array.length];
			for (int i = 0; i < array.length; i++) {
				numbers[i] = Integer.valueOf(array[i]);
			}
			// Only arrays with more than 5 entries are passed to shuffleGrid; shorter sequences
			// keep the order given.
			if (numbers != null && numbers.length > 5) {
				AppUtils.logTagged(TAG, "nums:" + Arrays.toString(numbers));
				TrainController.getInstance().shuffleGrid(numbers);
				AppUtils.logTagged(TAG, "nums2:" + Arrays.toString(numbers));
			}
		}
	}

	private ResultDialog resultDialog;

	private static PkGameRunActivity instance;

	/**
	 * Passes every activity result on to UMShareAPI, as the UMeng share SDK expects of the hosting
	 * activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	private void resetUi() {
		try {
			SoundManager.getInstance(getApplicationContext()).pickSequence();
			timeText.setText("0.00 s");
			startButton.setVisibility(View.VISIBLE);
			startButton.setText("开始");
			startButton.setTextSize(24);
			gridView.setEnabled(false);
			gridView.setVisibility(View.INVISIBLE);
			gridView.setNumColumns(columnCount);
			nextExpected = 0;
			errorCount = 0;
			clickGuard = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		container = findViewById(R.id.flContainer);
		gridView = findViewById(R.id.gvTrain);
		gridView.setSelector(R.color.transparent_background);
		startButton = findViewById(R.id.btnStart);
		promptText = findViewById(R.id.tvPrompt);
		timeText = findViewById(R.id.tvTime);
		myNameText = (TextView) findViewById(R.id.tvUserNameMe);
		opponentNameText = (TextView) findViewById(R.id.tvUserNameHim);
		myHeadImage = (CircleImageView) findViewById(R.id.civHeadMe);
		opponentHeadImage = (CircleImageView) findViewById(R.id.civHeadHim);
		timeText = (TextView) findViewById(R.id.tvTime);
		startButton.setOnClickListener(startClickListener);
		gridView.setSelector(R.color.transparent_background);
	}

	/**
	 * Set when the start button starts the countdown; resetUi clears it, so after the screen is
	 * left and reopened the button starts a new round.
	 */
	private boolean clickGuard = false;
	private OnClickListener startClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (!clickGuard) {
				clickGuard = true;
				startGame();
			}
		}
	};

	/**
	 * Clears the button and enlarges its text so the countdown digits written by onTick fill it.
	 */
	private void startGame() {
		timeText.setText("00.00");
		startButton.setText("");
		startButton.setTextSize(50);
		countDownTimer.start();
	}

	/**
	 * The dialog is created once and reused on later calls; each call sets its texts and buttons
	 * again.
	 */
	private void showResultDialog(String timeRes, String message) {
		if (resultDialog == null) {
			resultDialog = new ResultDialog(this);
		}
		resultDialog.setTitleText(timeRes).setMessageText(message)
				.setModeText(pkName).setPositiveButton("炫一下", new OnClickListener() {
					@Override
					public void onClick(View view) {
						MobclickAgent.onEvent(PkGameRunActivity.this, "xuan_yi_xia");
						// Captures the dialog as a bitmap, saves it asynchronously and shares the
						// cached file with finishTime in the message; if the save fails, the chain
						// stops without sharing.
						ScreenshotUtil.captureDialog(PkGameRunActivity.this, resultDialog, new ScreenshotUtil.ResultCallback() {
							@Override
							public void onResult(Bitmap bitmap) {
								BitmapUtil.saveBitmapToFileAsync(PkGameRunActivity.this, bitmap, "screenshot" + System.currentTimeMillis(), new SaveCallback() {
									@Override
									public void onSaved(boolean success, String filePath) {
										if (!success) {
											return;
										}
										ShareHelper.getInstance().shareImageFileWithBoard(PkGameRunActivity.this, resultDialog.getTitleView(), "快来参加注意力训练排位赛吧！", "我" + pkName + "成绩是" + finishTime + "秒，你敢来比比吗？",
												ImageCache.getInstance(getApplicationContext()).getCacheFile(filePath), new ShareCallback() {
															@Override
															public void onShareResult(String platform, String shareTarget, String resultCode) {
															}
														});
									}
								});
							}
						});
					}
				}).setNegativeButton("查看排名", new OnClickListener() {
					@Override
					public void onClick(View view) {
						resultDialog.dismiss();
						finish();
					}
				});
		resultDialog.setCanceledOnTouchOutside(false);
		resultDialog.show();
	}

	/**
	 * 3200 ms in total with 1000 ms ticks: onTick sees about 3200, 2200 and 1200 ms left, so the
	 * button shows 3, 2, 1. The last 200 ms get no tick, and onFinish then starts the round.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(3200, 1000) {

		@Override
		public void onFinish() {
			AppUtils.logTagged(TAG, "countDownTimeronFinish");
			startRound();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			AppUtils.logTagged(TAG, "countDownTimer:" + millisUntilFinished);
			int val = (int) (millisUntilFinished / 1000);
			// Integer division gives 0 once less than a second remains, and this check keeps "0"
			// off the button.
			if (val > 0) {
				startButton.setText(String.valueOf(val));
			}
		}
	};

	// 计时
	@SuppressLint("NewApi")
	private void startRound() {
		// With no sequence in the intent, randomUnique(1, 25, 25) supplies the numbers, and the
		// default 25 numbers and 5 columns apply.
		if (numberSequence != null) {
			loadNumbers();
			gridView.setNumColumns(columnCount);
		} else {
			numbers = TrainController.getInstance().randomUnique(1, 25, 25);
		}
		elapsedSeconds = 0;
		startButton.setVisibility(View.GONE);
		gridView.setEnabled(true);
		gridView.setVisibility(View.VISIBLE);
		gridAdapter = new GridNumberAdapter(PkGameRunActivity.this, numbers,
				columnCount);
		gridView.setAdapter(gridAdapter);
		// startTime is taken after the grid is shown; both the live display and finishTime are
		// measured from this point.
		startTime = System.currentTimeMillis();
		startTimer();
	}

	private void startTimer() {
		stopped = false;
		// The first update comes 100 ms after the start; stopTimer removes any pending post, which
		// ends the loop.
		handler.postDelayed(timerRunnable, 100);
	}

	private void stopTimer() {
		handler.removeCallbacks(timerRunnable);
	}

	private Runnable timerRunnable = new Runnable() {

		public void run() {
			// Rounds the elapsed time to two decimals by formatting and then parsing, e.g. 1234 ms
			// becomes "1.23" and then 1.23. The formatter uses US symbols, so the decimal mark is
			// '.', which Float.valueOf can parse whatever the device locale.
			elapsedSeconds = Float.valueOf(timeFormat
					.format((System.currentTimeMillis() - startTime) / 1000f));
			timeText.setText(String.valueOf(elapsedSeconds) + " s");
			// Posts itself again, giving an update about every 100 ms until stopTimer removes it.
			handler.postDelayed(this, 100);
		}
	};
	private void uploadRank(final String key, float score) {
		if (errorCount > totalCount *2 
				|| key.equals("game_jd_3") && score < 0.6 
				|| key.equals("game_jd_4") && score < 1 
				|| key.equals("game_jd_5") && score < 2 
				|| key.equals("game_jd_6") && score < 4.2
				|| key.equals("game_jd_7") && score < 11 
				|| key.equals("game_jd_8") && score < 24 
				|| key.equals("game_jd_9") && score < 45) {
			return;
		}
		RankController.getInstance().addGameRecord(getApplicationContext(), key,score,
				new Response.Listener() {

					@Override
					public void onResponse(Object response) {
						AppUtils.logEvent("rank onResponse:" + response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.logEvent("rank onErrorResponse:" + error.getMessage());
					}
				});
	}

	/**
	 * Returns the instance set in onCreate; onDestroy clears it.
	 */
	public static PkGameRunActivity getInstance() {
		return instance;
	}

	/**
	 * Handles a tap on a grid position: a tap on nextExpected + 1 advances the round, and any
	 * other tap counts as an error. For example, after 7 has been tapped, tapping 8 advances,
	 * while tapping 12 shows 8 in the prompt with a shake.
	 */
	public void clickAction(int position) {
		int number = numbers[position];
		if (number == nextExpected + 1) {
			// 点对了
			SoundManager.getInstance(getApplicationContext())
					.playNextCharacter();
			if (vibrateOn) {
				vibrator.vibrate(30);
			}
			nextExpected = number;
			// 判断是否是第一个数字、最后一个数字
			if (number == totalCount) {
				// 完成
				long roundFinishTime = System.currentTimeMillis();
				stopTimer();
				// Uses the same two-decimal rounding as the live timer, measured at the moment of
				// the last correct tap.
				finishTime = Float.valueOf(timeFormat
						.format((roundFinishTime - startTime) / 1000f));
				// Formatting again keeps trailing zeros for display, e.g. 12.5 becomes "12.50 s".
				String timeRes = timeFormat.format(finishTime) + " s";
				String str;
				// bestRecord defaults to 0 when the intent has no "record" extra, so the record
				// message needs a positive record. With a record of 15.2 and a finish of 14.87,
				// the player is told the record was broken.
				if (bestRecord > 0 && (finishTime < bestRecord)) {
					str = "恭喜你打破了" + bestRecord + "s 的赛会纪录！";
					SoundManager.getInstance(getApplicationContext())
							.playCheer();
				} else {
					str = "恭喜你成功参赛～～";
				}
				showResultDialog(timeRes, str);
				MobclickAgent.onEvent(getApplicationContext(), "game_jd");
			} else if (number == 1) {
				// 第一个
				roundStartTime = System.currentTimeMillis();
			}
			// Clears the prompt left by an earlier wrong tap.
			if (!promptText.getText().equals("")) {
				promptText.setText("");
			}
		} else {
			// 不对
			if (nextExpected != totalCount) {
				promptText.setText(String.valueOf(nextExpected + 1));
				promptText.startAnimation(shakeAnimation);
				if (vibrateOn) {
					vibrator.vibrate(60);
				}
				SoundManager.getInstance(getApplicationContext()).playTouch();
				errorCount++;
			}
		}
	}

	/**
	 * Requests the PK user data; both callbacks only log the outcome.
	 */
	private void fetchRecords() {
		GameController.getInstance().fetchPkUser(getApplicationContext(),
				new Response.Listener() {

					@Override
					public void onResponse(Object response) {
						AppUtils.logTagged(TAG, response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.logTagged(TAG, error.getMessage());
					}
				});
	}

	/**
	 * Must run after initViews, because it writes into the bound views, and before any round,
	 * because it creates timeFormat, which the timer and clickAction use.
	 */
	private void initData() {
		setTitle2("PK赛");
		// 我的头像
		Glide.with(getApplicationContext()).load(UserController.getInstance().getQqIconUrl(getApplicationContext())).placeholder(R.drawable.icon_192).into(myHeadImage);
		myNameText.setText(UserController.getInstance().getQqName(getApplicationContext()));
		gameId = getIntent().getStringExtra("id");
		numberSequence = getIntent().getStringExtra("content");
		pkName = getIntent().getStringExtra("name");
		bestRecord = getIntent().getDoubleExtra("record", 0);
		SoundManager.getInstance(getApplicationContext()).reloadSoundType();
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// 读取设置
		settings = new AppHelper(this);
		vibrateOn = settings.getBoolean2("isVibrate", true);
		int themeIndex = SettingsManager.getInstance().getColorType(getApplicationContext());
		// The bounds check means a stored color index beyond themeResIds leaves the layout's own
		// background unchanged.
		if (ThemeConfig.themeResIds.length > themeIndex) {
			container.setBackgroundResource(ThemeConfig.themeResIds[themeIndex]);
		}
		if (SettingsManager.getInstance().isShowTime(getApplicationContext())) {
			timeText.setVisibility(View.VISIBLE);
		} else {
			timeText.setVisibility(View.INVISIBLE);
		}
		if (SettingsManager.getInstance().isDarkText(getApplicationContext())) {
			timeText.setTextColor(getResources().getColor(R.color.s_dark_gray));
			promptText.setTextColor(getResources().getColor(
					R.color.s_dark_gray));
		}
		timeFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_pk_game_run);
		instance = this;
		initViews();
		initData();
		// resetUi needs the views bound by initViews and applies columnCount, so it runs after
		// both init steps.
		resetUi();
		fetchRecords();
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
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
		stopped = false;
		UMShareAPI.get(this).release();
		// Cleared only if it still points to this activity, so a newer instance stored by its own
		// onCreate is kept.
		if (instance == this) {
			instance = null;
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopTimer();
		stopped = true;
		countDownTimer.cancel();
		// Leaving the screen stops the stopwatch and the countdown and resets the UI, so on return
		// the player starts a new round instead of resuming the old one.
		resetUi();
	}



}
