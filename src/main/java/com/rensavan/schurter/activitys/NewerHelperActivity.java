/*
 * Runs a Schulte-table tutorial: tapping the start layout fills a 3-by-3 grid with 1 to 9 in
 * random order, starts a 100 ms timer on the main-thread handler and types the next target prompt
 * character by character. clickAction advances progress only when the tapped cell holds progress +
 * 1, and the ninth correct tap stops the timer and shows the time in a result dialog.
 * resetTraining returns the screen to the start layout on setup, before each result and in onStop,
 * so leaving the screen drops an unfinished round.
 */
package com.rensavan.schurter.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import com.rensavan.schurter.IntroActivity;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.GridNumberAdapter;
import com.rensavan.schurter.controller.TrainController;
import com.rensavan.schurter.sound.SoundManager;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.widget.ResultDialog;
import com.umeng.socialize.UMShareAPI;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NewerHelperActivity extends NewBaseActivity {

	// 单例模式
	private static NewerHelperActivity instance;

	private GridView gridView;
	private int[] numbers = new int[25]; // 数据
	/**
	 * Created with the activity on the main thread, so timerTask runs there and may update views.
	 */
	private Handler handler = new Handler();
	private AppHelper settings;

	private long startTime = 0L; // 开始时间,当点击开始时
	private long firstTapTime = 0L; // 第一次点中数字的时间
	private float finalTime = 0.0f;
	private int progress = 0; // 初始为0,每次点击后+1,点击事件中用到
	private float elapsedSeconds = 0.0f;

	private boolean vibrateEnabled = true; // 默认开启
	Vibrator vibrator;
	private boolean stopped = false;
	/**
	 * Identity of the newest prompt; volatile because typing threads read it while the main thread
	 * replaces it.
	 */
	private volatile String typingText; // 当前正在逐字显示的提示

	private int roundIndex = 0;
	private String title = "舒尔特练习";

	/**
	 * Nine numbers in three columns give the 3-by-3 grid.
	 */
	private int numberCount = 9;
	private int columnCount = 3;

	private Button actionButton;
	private RelativeLayout startLayout;
	private TextView promptText, timeText, nextText, startText, titleText;
	DecimalFormat timeFormat; // 时间格式化
	Animation shakeAnimation; // 抖动动画

	private ResultDialog resultDialog;
	private GridNumberAdapter gridAdapter;

	/**
	 * 显示结果
	 * 
	 * @param title
	 * @param message
	 */
	private void showResult(String title, String message) {
		// Resetting first leaves the start layout behind the dialog, so "继续练习" only has to dismiss
		// it.
		resetTraining();

		if (resultDialog == null)
			resultDialog = new ResultDialog(this);

		resultDialog.setTitleText(title).setMessageText(message)
				.setModeText(this.title)
				.setPositiveButton("继续练习", onClickListenerNext)
				.setNegativeButton("开始训练", onClickListenerExit)
				.setNeutralButton("训练说明", onClickListenerIntro);

		resultDialog.setCanceledOnTouchOutside(false);
		resultDialog.show();
	}

	/**
	 * "继续练习" 按钮方法,关闭结果对话框
	 */
	OnClickListener onClickListenerNext = new OnClickListener() {
		@Override
		public void onClick(View v) {
			resultDialog.dismiss();
		}
	};

	/**
	 * 训练说明方法,点击后打开训练说明界面
	 */
	OnClickListener onClickListenerIntro = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NewerHelperActivity.this,
					IntroActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * "开始训练" 按钮方法,退出训练界面并回到训练主界面
	 */
	OnClickListener onClickListenerExit = new OnClickListener() {
		@Override
		public void onClick(View v) {
			resultDialog.dismiss();
			finish();
		}
	};

	/**
	 * Each step runs on a new thread: it shows the first index characters, sleeps 150 ms and
	 * recurses with index + 1 until the whole text is shown. Index 0 claims typingText; e.g. the
	 * ten-character prompt for 「2」 takes steps 0 to 10, about 1.65 s.
	 */
	private void typeText(final String txt, final int index) {

		if (index == 0)
			typingText = txt;

		// 调用一个子线程来完成线程目的
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 使用try catch来处理异常
				try {

					// 获取当前的字符串
					final String str = txt.substring(0, index);

					// 由于是在子线程中请求主ui线程，所以使用post（Runnable）方式
					nextText.post(new Runnable() {

						@Override
						public void run() {
							// Compares references: prompts are concatenated at runtime, so even
							// equal texts are distinct objects, and an older chain stops writing
							// once a newer prompt starts.
							if (txt == typingText)
								nextText.setText(str);
						}
					});

					// 代码执行太快了，让线程停留一个时机
					Thread.sleep(150);
					int next = index + 1;
					if (next <= txt.length() && txt == typingText) {
						typeText(txt, next);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * numbers must be reallocated before loadNumbers fills it and the adapter gets it; startTime
	 * is read last, just before the timer starts.
	 */
	@SuppressLint("NewApi")
	private void startTraining() {
		elapsedSeconds = 0.0f;

		startLayout.setVisibility(View.GONE);
		nextText.setVisibility(View.VISIBLE);
		typeText("找出数字「" + (progress + 1) + "」并点击", 0);
		gridView.setEnabled(true);
		gridView.setVisibility(View.VISIBLE);
		numbers = new int[numberCount];

		loadNumbers();

		gridAdapter = new GridNumberAdapter(this, numbers, columnCount);
		gridView.setAdapter(gridAdapter);
		startTime = System.currentTimeMillis();// 得到当前时间
		startTimer();
	}

	private void startTimer() {
		stopped = false;
		// Each tick reposts itself, so the loop runs until stopTimer removes it.
		handler.postDelayed(timerTask, 100);
	}

	private void stopTimer() {
		handler.removeCallbacks(timerTask);
	}

	/**
	 * 时间线程
	 */
	private Runnable timerTask = new Runnable() {
		public void run() {
			// e.g. 1234 ms gives 1.234, formatted to "1.23", parsed to 1.23 and shown as 1.23 s.
			elapsedSeconds = Float.valueOf(timeFormat
					.format((System.currentTimeMillis() - startTime) / 1000.0f));
			timeText.setText(elapsedSeconds + " s");
			handler.postDelayed(timerTask, 100);
		}
	};

	public static NewerHelperActivity getInstance() {
		return instance;
	}

	/**
	 * Does not stop the timer, so callers ending a round call stopTimer first; any exception is
	 * only printed.
	 */
	@SuppressLint("NewApi")
	private void resetTraining() {
		try {
			SoundManager.getInstance(getApplicationContext()).pickSequence();
			timeText.setText("0.00 s");
			startLayout.setVisibility(View.VISIBLE);
			nextText.setVisibility(View.GONE);
			gridView.setEnabled(false);
			gridView.setVisibility(View.INVISIBLE);
			gridView.setNumColumns(columnCount);
			progress = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成随机数
	 */
	private void loadNumbers() {
		try {
			int[] trainNumber = TrainController.getInstance().randomUnique(1,
					numberCount, numberCount);

			for (int i = 0; i < numberCount; i++) {
				numbers[i] = trainNumber[i];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A correct tap plays a sound, vibrates 30 ms when enabled, dims the cell and sets progress to
	 * the tapped value; e.g. with progress 2, the cell holding 3 sets progress 3 and prompts for
	 * 4.
	 */
	public void clickAction(int position, TextView textView) {
		if (numbers[position] == progress + 1) {
			SoundManager.getInstance(getApplicationContext())
					.playNextCharacter();
			if (vibrateEnabled)
				vibrator.vibrate(30);

			textView.setTextColor(getResources().getColor(
					R.color.translucent_background2));
			progress = numbers[position];

			// The ninth number ends the round: the end time is read before stopTimer, and
			// finalTime uses the same two-decimal rounding as the timer.
			if (progress == numberCount) {
				long endTime = System.currentTimeMillis();// 得到点击完成后的时间time

				stopTimer();

				finalTime = Float.valueOf(timeFormat
						.format((endTime - startTime) / 1000.0f));
				showResult(
						timeFormat.format(finalTime) + " s",
						TrainController.getInstance().formatReaction(
								startTime, firstTapTime, endTime, numberCount)
								+ "\n\n标准训练连续打卡10天，就能感知进步");
			} else if (progress == 1) {
				// 当点击第一个数字时记录第一次点击时间
				firstTapTime = System.currentTimeMillis();
				typeText("找出数字「" + (progress + 1) + "」并点击", 0);
			} else {
				typeText("找出数字「" + (progress + 1) + "」并点击", 0);
			}

			// Clears the hint left by an earlier wrong tap.
			if (!promptText.getText().equals("")) {
				promptText.setText("");
			}
		} else if (progress != numberCount) {
			promptText.setText((progress + 1) + "");
			promptText.startAnimation(shakeAnimation);
			if (vibrateEnabled)
				vibrator.vibrate(60);

			SoundManager.getInstance(getApplicationContext()).playTouch();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_newer_helper;
	}

	@Override
	protected void initData() {
		// getInstance returns the last activity whose initData ran. onDestroy clears it again.
		instance = this;

		setTitleText("新手帮助");
		actionButton.setText("跳过");
		actionButton.setVisibility(View.VISIBLE);
		SoundManager.getInstance(getApplicationContext()).reloadSoundType();
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		settings = new AppHelper(this);
		vibrateEnabled = settings.getBoolean2("isVibrate", true);
		// 固定用点作小数点,格式化结果要再用Float.valueOf解析
		timeFormat = new DecimalFormat("0.00",
				DecimalFormatSymbols.getInstance(Locale.US));

		// Starts idle: start layout shown, grid hidden and disabled, progress 0.
		resetTraining();
		
		titleText.setSelected(true);
	}

	@Override
	protected void bindViews() {
		gridView = (GridView) findViewById(R.id.gvTrain);
		// 设置透明的选择器
		gridView.setSelector(R.color.transparent_background);
		actionButton = (Button) findViewById(R.id.btnAction);
		startLayout = (RelativeLayout) findViewById(R.id.rlStart);
		promptText = (TextView) findViewById(R.id.tvTrainPrompt);
		timeText = (TextView) findViewById(R.id.tvTrainTime);
		nextText = (TextView) findViewById(R.id.tvTrainNext);
		startText = (TextView) findViewById(R.id.tvStart);
		titleText = (TextView) findViewById(R.id.tvSchurter);
		gridView.setSelector(R.color.transparent_background);
	}

	@Override
	protected void setListeners() {
		startLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startTraining();
			}
		});

		actionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
		stopped = false;
		// Cleared only if still this activity, so a newer instance set in initData is kept.
		if (instance == this)
			instance = null;
		UMShareAPI.get(this).release(); // 释放 SDK.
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
		// Leaving the screen stops the clock and discards the round, so a return shows the start
		// layout at 0.00 s.
		super.onStop();
		stopTimer();
		stopped = true;
		resetTraining();
	}
}
