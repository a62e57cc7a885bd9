/*
 * Runs a one-minute Schulte grid round: the player taps the numbers 1 to 25 in ascending order on
 * a shuffled 5-column grid, and each full pass reshuffles the grid and adds one to the score.
 * Tapping the start overlay calls startGame, which fills the grid and starts a Handler countdown.
 * When the countdown reaches zero, finishGame records the result locally and for the ranking, then
 * shows a result dialog. Dismissing that dialog, or the activity stopping, calls resetGame, which
 * puts the start overlay back for the next round.
 */
package com.rensavan.schurter.activitys;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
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
import android.widget.FrameLayout;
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

import share.ShareCallback;
import callback.ResultCallback;
import callback.SaveCallback;

public class OneMinuteActivity extends BaseActivity{

	private final static String TAG = "OneMinuteActivity";
	/**
	 * Holds the shuffled grid values; startGame replaces it with a new array of cellCount entries
	 * before the adapter is built.
	 */
	private int[] cellNumbers = new int[25];// number array
	private GridNumberAdapter cellAdapter;
	private Handler handler = new Handler();
	/**
	 * The last number tapped correctly in the current pass, 0 before the first tap; the next valid
	 * tap must be clickCount + 1.
	 */
	private int clickCount = 0;// top number
	/**
	 * Countdown in whole seconds; timerRunnable shows the value first and then decrements it,
	 * until it reaches 0.
	 */
	private int remainingSeconds = 60;
	private TextView promptView;// hint text
	private TextView timeView; // time count
	/**
	 * Highest score already sent for ranking while this activity lives; uploadRank drops lower
	 * scores.
	 */
	private int lastRankScore = 0;
	private float elapsedTime = 0; // elapsed time
	private TextView scoreView;
	private GridView gridView;
	private RelativeLayout startLayout; // start layout
	private ResultDialog resultDialog;
	private TrainDataModel trainData;
	private boolean vibrateEnabled = true; // is vibrate
	Vibrator vibrator;
	Animation shakeAnimation;
	private FrameLayout mainContainer;
	private boolean paused = false;
	DecimalFormat scoreFormat;
	/**
	 * Set in onCreate and cleared in onDestroy while it still points at the activity being
	 * destroyed.
	 */
	private static OneMinuteActivity instance;
	/**
	 * Number of full 1-to-25 passes finished in the current round, which is the round's score.
	 */
	private int completedCount = 0;
	private AppHelper settings;
	private int modeId = 0;
	private String unusedText;
	private String modeTitle = "专注1分钟";
	/**
	 * cellNumbers, the random range and the completion check in clickAction all use cellCount, so
	 * it has to match the grid built from columnCount (5 x 5 = 25).
	 */
	private int cellCount = 25;
	private int columnCount = 5;


	private View.OnClickListener startClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startGame();
		}
	};

	private void setupSettings(){
		// Set before loadTrainData, which uses it both to query the stored record and to tag a
		// fresh one.
		modeId = 101;
		loadTrainData();
		SoundManager.getInstance(getApplicationContext()).reloadSoundType();
		shakeAnimation = AnimationUtils.loadAnimation(this,R.anim.shake);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		settings = new AppHelper(this);
		// is vibrate
		vibrateEnabled = settings.getBoolean2("isVibrate", true);

		// The stored theme index is applied only when it falls inside ThemeConfig.themeResIds; an
		// out-of-range value leaves the layout's own background.
		int bk = SettingsManager.getInstance().getColorType(getApplicationContext());
		if (bk < ThemeConfig.themeResIds.length) {
			mainContainer.setBackgroundResource(ThemeConfig.themeResIds[bk]);
		}

		// countdown visibility
		if (SettingsManager.getInstance().isShowTime(getApplicationContext())) {
			timeView.setVisibility(View.VISIBLE);
		} else {
			timeView.setVisibility(View.INVISIBLE);
		}
		if (SettingsManager.getInstance().isDarkText(getApplicationContext())) {
			timeView.setTextColor(this.getResources().getColor(R.color.s_dark_gray));
			promptView.setTextColor(this.getResources().getColor(R.color.s_dark_gray));
		}
		
		scoreFormat = new DecimalFormat("0.00");
	}
	
	
	
	/**
	 * game reset
	 */
	@SuppressLint("NewApi")
	private void resetGame() {
		// Returns the screen to its pre-start state: counters back to 0 and 60 seconds, start
		// overlay shown, grid hidden and disabled so no taps reach clickAction until startGame
		// runs. It does not stop the timer, so a caller that can be mid-round, such as onStop,
		// stops it first.
		try {
			SoundManager.getInstance(getApplicationContext()).pickSequence();
			completedCount = 0;
			remainingSeconds = 60;
			timeView.setText("倒计时：" + remainingSeconds + " s");
			scoreView.setText("成绩：" + completedCount + "个");
			startLayout.setVisibility(View.VISIBLE);
			promptView.setText("");
			timeView.setVisibility(View.INVISIBLE);
			scoreView.setVisibility(View.INVISIBLE);
			gridView.setEnabled(false);
			gridView.setVisibility(View.INVISIBLE);
			gridView.setNumColumns(columnCount);
			clickCount = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadTrainData(){
		// Loads the stored record for modeId through a callback; when none comes back, or its date
		// is empty, a new record dated today is started so saveTrainResult has one to add to.
		TrainController.getInstance().loadTrainData(this, modeId, new ResultCallback() {
			@Override
			public void onResult(Object result) {
				trainData = (TrainDataModel)result;
				if (trainData == null || TextUtils.isEmpty(trainData.date)) {
					trainData = new TrainDataModel();
					trainData.type = modeId;
					trainData.date= DateUtil.today();
				}
			}
		});
	}
	
	/**
	 * bind all views
	 */
	private void bindViews() {
		mainContainer = (FrameLayout)findViewById(R.id.flContainer);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setSelector(R.color.transparent_background);
		startLayout = (RelativeLayout) findViewById(R.id.rlStart);
		promptView = (TextView) findViewById(R.id.tv_schurter_prompt);
		timeView = (TextView) findViewById(R.id.tvTime);
		scoreView = (TextView) findViewById(R.id.tvScore);

		startLayout.setOnClickListener(startClickListener);
		gridView.setSelector(R.color.transparent_background);

	}

	/**
	 * generate number array
	 */
	private void generateNumbers() {
		try {
			// Asks for cellCount distinct values between 1 and cellCount and copies them into the
			// existing cellNumbers array instead of replacing it, so the reference given to
			// GridNumberAdapter in startGame stays the same. A failure is only logged and leaves
			// the previous values.
			int[] nums = TrainController.getInstance().randomUnique(1, cellCount, cellCount);
			for (int j = 0; j < cellCount; j++) {
				cellNumbers[j] = nums[j];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showResultDialog(String title, String msg) {
		// One dialog is created per activity and reused for every round; its texts and buttons are
		// set again on each call.
		if (resultDialog == null) {
			resultDialog = new ResultDialog(this);
		}
		resultDialog.setTitleText(title).setMessageText(msg).setModeText(modeTitle)
				.setPositiveButton("继续玩", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resultDialog.dismiss();
					}
				}).setNegativeButton("不玩了", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				finish();
			}
		}).setNeutralButton("炫一下", new View.OnClickListener() {
			// The share button screenshots the dialog, saves it to a file named with the current
			// time, and shares only when saving succeeded.
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(OneMinuteActivity.this, "xuan_yi_xia");
				ScreenshotUtil.captureDialog(OneMinuteActivity.this, resultDialog, new ScreenshotUtil.ResultCallback() {
					@Override
					public void onResult(Bitmap bitmap) {
						BitmapUtil.saveBitmapToFileAsync(OneMinuteActivity.this, bitmap, "screenshot" + System.currentTimeMillis(), new SaveCallback() {
							@Override
							public void onSaved(boolean success, String filePath) {
								if (!success) {
									return;
								}
								ShareHelper.getInstance().shareImageFileWithBoard(OneMinuteActivity.this, resultDialog.getTitleView(), "注意力不集中怎么办？", "我" + modeTitle + "完成" + completedCount + "个舒尔特方格，你敢来挑战吗？", ImageCache.getInstance(getApplicationContext()).getCacheFile(filePath), new ShareCallback() {
									@Override
									public void onShareResult(String shareType, String result, String msg) {
									}
								});

							}
						});
					}
				});

			}
		});
		resultDialog.setCanceledOnTouchOutside(false);
		resultDialog.show();
		// Every way of closing the dialog, including the continue and quit buttons, ends in
		// resetGame, so the next round starts from the overlay.
		resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					resetGame();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void startGame() {
		elapsedTime = 0;
		startLayout.setVisibility(View.GONE);
		timeView.setVisibility(SettingsManager.getInstance().isShowTime(getApplicationContext()) ? View.VISIBLE : View.INVISIBLE);
		scoreView.setVisibility(View.VISIBLE);
		gridView.setEnabled(true);
		gridView.setVisibility(View.VISIBLE);
		// A fresh array and adapter are made for each round; generateNumbers fills the array
		// before the adapter receives it.
		cellNumbers = new int[cellCount];
		generateNumbers();
		cellAdapter = new GridNumberAdapter(this, cellNumbers,columnCount);
		gridView.setAdapter(cellAdapter);
		startTimer();
	}

	private void startTimer() {
		AppUtils.logTagged(TAG, " start time:"+System.currentTimeMillis());
		paused = false;
		// The first tick comes 100 ms after start and shows 60; later ticks are 1000 ms apart.
		handler.postDelayed(timerRunnable, 100);
	}
	private void stopTimer() {
		// Removes any pending tick, so the countdown does not keep running after onStop or
		// onDestroy.
		handler.removeCallbacks(timerRunnable);

	}
	private Runnable timerRunnable = new Runnable() {
		public void run() {
			AppUtils.logTagged(TAG," run time:"+System.currentTimeMillis()+";sec:"+remainingSeconds);
			// Ticks show 60, 59 … 0, which is 61 ticks, so the round ends about 60.1 s after
			// startGame; at 0 no further tick is posted and finishGame runs.
			timeView.setText("倒计时：" + remainingSeconds + " s");
			if (remainingSeconds > 0) {
				remainingSeconds--;
				handler.postDelayed(timerRunnable, 1000);
			} else {
				stopTimer();
				finishGame();
			}
		}
	};
	private void saveTrainResult(float score){
		// Adds the round's count to the running total and counts one more session. A larger score
		// replaces bestTime, as does any score while bestTime is still 0: with bestTime 8, a score
		// of 11 sets it to 11 and a score of 6 leaves it at 8.
		trainData.totalTime+=score;
		trainData.times++;
		if (trainData.bestTime==0||trainData.bestTime<score) {
			trainData.bestTime = score;
		}
		TrainController.getInstance().saveTrainData(this, trainData);
	}

	private void uploadRank(String type,int score) {
		// Scores below 1 are never sent. A score equal to lastRankScore is still sent and a lower
		// one is dropped: with lastRankScore 10, a score of 10 uploads and a score of 8 returns
		// early.
		if (score >= 1) {
			if (lastRankScore == 0 || lastRankScore < score) {
				lastRankScore = score;
			} else {
				if (score < lastRankScore)
					return;
			}
			RankController.getInstance().addRank(getApplicationContext(), type, score,new Response.Listener(){

				@Override
				public void onResponse(Object result) {


				}

			}, new Response.ErrorListener(){

				@Override
				public void onErrorResponse(VolleyError error) {
					AppUtils.logEvent("rank onErrorResponse:"+error.getMessage());
				}

			});
		}
	}

	public static OneMinuteActivity getInstance() {
		return instance;
	}

	private void finishGame() {
		String title=completedCount + " 个";
		// Average seconds per pass over the fixed 60 s round, for example 8 passes gives 60 / 8 =
		// 7.50 s; with 0 passes the text shows 0 and no division happens.
		String msg = "每个平均时间：" + (completedCount > 0 ? scoreFormat.format(60.0 / completedCount) : 0) + " s";
		uploadRank("zz_60_desc",completedCount);
		saveTrainResult(completedCount);
		showResultDialog(title, msg);
	}

	public void clickAction(int index) {
		// index is a grid position; the value stored there is compared with the next number
		// expected.
		int number = cellNumbers[index];
		// Correct tap. For example, with clickCount 24 a tap on 25 sets clickCount to 25, which
		// equals cellCount, so the pass is complete: the grid is reshuffled, clickCount goes back
		// to 0 and completedCount rises by one.
		if (number == clickCount + 1) {
			SoundManager.getInstance(getApplicationContext()).playNextCharacter();
			if (vibrateEnabled) {
				vibrator.vibrate(30);
			}
			clickCount = number;
			if (clickCount == cellCount) {
				generateNumbers();
				cellAdapter.notifyDataSetChanged();
				clickCount = 0;
				completedCount++;
				scoreView.setText("成绩：" + completedCount + "个");
				scoreView.startAnimation(shakeAnimation);
			}
			if (!promptView.getText().equals("")) {
				promptView.setText("");
			}
		} else if (clickCount != cellCount) {
			promptView.setText(String.valueOf(clickCount + 1));
			promptView.startAnimation(shakeAnimation);
			if (vibrateEnabled) {
				vibrator.vibrate(60);
			}
			SoundManager.getInstance(getApplicationContext()).playTouch();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands results to the share SDK so share flows started from the result dialog can
		// complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		if (SettingsManager.getInstance().isLandScape(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        setContentView(R.layout.activity_schurter_one_minute);
		ImmersionBar.with(this)
				.fullScreen(true)
				.hideBar(BarHide.FLAG_HIDE_BAR)
				.init();
    	instance = this;
        // bindViews must run before setupSettings and resetGame, because both use the bound views.
        bindViews();
       setupSettings();
		resetGame();
	}



	@Override
    protected void onDestroy(){
		super.onDestroy();
		stopTimer();
		paused = false;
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
	protected void onResume(){
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen abandons the round: the countdown stops and the screen resets without
		// recording a result.
		stopTimer();
		paused = true;
		resetGame();
	}
}
