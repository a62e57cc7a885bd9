/*
 * Runs one timed round of a number-order grid: numbers from the "content" extra are shown,
 * shuffled when there are more than five, and the player must tap them from 1 up to their count.
 * onCreate binds views, reads extras and settings, then puts the screen into its idle state. The
 * start button begins a countdown whose finish calls startGame, which shows the grid, records
 * startTime and starts a 100 ms clock runnable. clickAction takes a grid position and checks the
 * order; on the last number it stops the clock, shows the result dialog and uploads the time.
 * onStop cancels everything and resets to idle, so a round is never resumed.
 */
package com.rensavan.schurter.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import com.rensavan.schurter.sound.SoundManager;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.BitmapUtil;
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

import share.ShareCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

import callback.SaveCallback;

/**
 * 舒尔特方格游戏，规则：从数字1开始顺序点击
 * 
 */
	public class ClassicGameActivity extends BaseActivity {

	private static final String TAG = "ClassicGameActivity";
	/**
	 * Holds the most recently created activity, set in onCreate. It is null before the first
	 * onCreate and after that activity is destroyed.
	 */
	private static ClassicGameActivity instance;
	/**
	 * Created with the activity, so timerRunnable runs on the main thread; stopTimer removes it
	 * from this same handler.
	 */
	private Handler handler = new Handler();
	private long startTime = 0L;// 开始计时点
	private long firstTapTime = 0l;
	private float score = 0;
	private double bestRecord;
	private double tempRecord;
	private AppHelper preferences;
	private int[] nums;
	/**
	 * Reaches targetCount exactly when the round is complete, which clickAction uses to ignore
	 * further wrong taps.
	 */
	private int lastTapped = 0;
	/**
	 * Wrong taps in the current round; once it exceeds targetCount, uploadRank drops the result.
	 * resetUi sets it back to 0.
	 */
	private int errorCount = 0;
	private float elapsed = 0;
	private boolean vibrateEnabled = true;
	Animation shakeAnimation;
	Vibrator vibrator;
	private String content;// 数字内容
	private String extraText;

	private String gameId;// 游戏ID
	private boolean stopped = false;// 暂停
	private String gameName = "排位赛";
	/**
	 * These defaults describe a 25-number, 5-column grid; parseNums overwrites both from the
	 * content extra.
	 */
	private int targetCount = 25;
	private int gridColumns = 5;
	/**
	 * Set on the first start tap and cleared by resetUi, so repeated taps during the countdown do
	 * not restart it.
	 */
	private boolean countdownStarted = false;

	private GridView gridView;
	

	private Button startButton;
	
	private TextView promptText;
	
	DecimalFormat timeFormat;
	
	private TextView timeText;
	
	private RelativeLayout containerLayout;

	private ResultDialog resultDialog;
	
	private GridNumberAdapter gridAdapter;
	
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
			gridView.setNumColumns(gridColumns);
			lastTapped = 0;
			errorCount = 0;
			countdownStarted = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 初始化Views
	private void initViews(){		
		containerLayout=(RelativeLayout)findViewById(R.id.flContainer);
		gridView=(GridView)findViewById(R.id.gridView1);		
		gridView.setSelector(R.color.transparent_background);
		startButton=(Button)findViewById(R.id.start);
		promptText=(TextView)findViewById(R.id.tv_schurter_prompt);
		timeText=(TextView)findViewById(R.id.tv_schurter_time);
		
		startButton.setOnClickListener(startClickListener);
		gridView.setSelector(R.color.transparent_background);
	}

	private View.OnClickListener startClickListener =new View.OnClickListener() {
		
		public void onClick(View v) {
			if (!countdownStarted) {
				countdownStarted=true;
				countDown();
			}
		}
	};
	
	/**
	 * Clears the button label and enlarges its text so the countdown digits from onTick fill the
	 * button.
	 */
	private void countDown(){
		timeText.setText("00.00");
		startButton.setText("");
		startButton.setTextSize(50);
		countdownTimer.start();
	}
	

	private Runnable timerRunnable = new Runnable(){
		@Override
		public void run() {
			// Elapsed seconds are rounded to two decimals through timeFormat and parsed back; the
			// US symbols keep the decimal separator a dot so Float.valueOf can read it. E.g. 12340
			// ms since startTime gives 12.34. timeFormat is only set in readIntentExtras, which
			// must run first.
			elapsed = Float.valueOf(timeFormat.format((float)(SystemClock.uptimeMillis() - startTime) / 1000));
			timeText.setText(String.valueOf(elapsed) + " s");
			// Reposts itself every 100 ms; only the removeCallbacks in stopTimer ends the loop.
			handler.postDelayed(timerRunnable, 100);
		}
	};

	private void showResult(String resultRecord,String resultMessage){
		// One dialog is created per activity and refilled on each later result.
		if(resultDialog==null){
			resultDialog=new ResultDialog(ClassicGameActivity.this);
		}
		
		resultDialog.setTitleText(resultRecord).
		setMessageText(resultMessage).
		setModeText(gameName).
		setPositiveButton("炫一下", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ClassicGameActivity.this, "xuan_yi_xia");
				// Share flow: capture the dialog as a bitmap, save it asynchronously under a
				// time-stamped name, then share the cached file with text built from gameName and
				// score. A failed save ends the flow without any message to the user.
				ScreenshotUtil.captureDialog(ClassicGameActivity.this, resultDialog, new ScreenshotUtil.ResultCallback() {
							
						@Override
						public void onResult(Bitmap bitmap) {
							BitmapUtil.saveBitmapToFileAsync(ClassicGameActivity.this, bitmap, "screenshot"+System.currentTimeMillis(), new SaveCallback() {
								@Override
								public void onSaved(boolean isSuccess, String filePathAndName) {
									if (!isSuccess) {
										return;
									}
									ShareHelper.getInstance().shareImageFileWithBoard(ClassicGameActivity.this, resultDialog.getTitleView(), 
											"快来参加注意力训练排位赛吧！", "我"+gameName+"成绩是"+score+"秒，你敢来比比吗？", 
											ImageCache.getInstance(getApplicationContext()).getCacheFile(filePathAndName),
											new ShareCallback() {
												
												@Override
												public void onShareResult(String title, String contents, String imagePath) {
												}
											});
								}
							});
						}
					});
			}
		}).setNegativeButton("查看排名", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing the dialog this way also finishes the activity.
				resultDialog.dismiss();
				finish();
			}
		});
		// Only the two buttons can close the dialog.
		resultDialog.setCanceledOnTouchOutside(false);
		resultDialog.show();
	}

	
	@SuppressLint("NewApi") 
	private void startGame() {
		elapsed = 0f;

		startButton.setVisibility(View.GONE);
		gridView.setEnabled(true);
		gridView.setVisibility(View.VISIBLE);
		
		/*
		 * 先以 10000 秒的成绩上传，作为未完成游戏的占位
		 */
		uploadRank(gameId, 10000f);
		gridAdapter=new GridNumberAdapter(ClassicGameActivity.this,
				nums, gridColumns);
		gridView.setAdapter(gridAdapter);
		// startTime is taken once the grid is shown, so both the live clock and the final score
		// count from then, not from the first tap.
		startTime = SystemClock.uptimeMillis();
		startTimer();

	}

	private void startTimer() {
		stopped = false;
		handler.postDelayed(timerRunnable, 100);
	}

	private void stopTimer() {
		handler.removeCallbacks(timerRunnable);
	}

	/**
	 * A result is skipped when there are more wrong taps than numbers, or when its time is under
	 * the floor for its game id. E.g. 1.8 s on game_jd_5 (floor 2) is not sent, while 2.3 s is;
	 * ids not listed have no floor. Both callbacks only log the reply or error.
	 */
	private void uploadRank(final String gameId, final float score) {
		// 没点中、乱点、成绩相差太大不可信
		if (errorCount > targetCount
				|| (gameId.equals("game_jd_3") && score < 0.6)
				|| (gameId.equals("game_jd_4") && score < 1)
				|| (gameId.equals("game_jd_5") && score < 2)
				|| (gameId.equals("game_jd_6") && score < 4.2)
				|| (gameId.equals("game_jd_7") && score < 11)
				|| (gameId.equals("game_jd_8") && score < 24)
				|| (gameId.equals("game_jd_9") && score < 45)) {

		} else {
			RankController.getInstance().addGameRecord(getApplicationContext(), gameId, score,
					new Response.Listener<Object>() {

						@Override
						public void onResponse(Object result) {
							AppUtils.logEvent("rank onResponse:" + result.toString());

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							AppUtils.logEvent("rank onErrorResponse:" + error.getMessage());

						}
					});
		}
	}
	
	

	public static ClassicGameActivity getInstance() {
		return instance;
	}

	/**
	 * 3200 ms with 1000 ms ticks: ticks with about 3200, 2200 and 1200 ms left show 3, 2 and 1,
	 * while a tick under 1000 ms truncates to 0 and changes nothing.
	 */
	private CountDownTimer countdownTimer=new CountDownTimer(3200, 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			AppUtils.logTagged(TAG,"countDownTimer:"+millisUntilFinished);
			int countDownTime =(int) (millisUntilFinished / 1000);
			if (countDownTime > 0) {
				startButton.setText(String.valueOf(countDownTime));
			}	
		}
		
		@Override
		public void onFinish() {
			AppUtils.logTagged(TAG,"countDownTimeronFinish");
			startGame();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share SDK so it can complete a share started from the
		// result dialog.
		UMShareAPI.get(ClassicGameActivity.this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(SettingsManager.getInstance().isLandScape(getApplicationContext())){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.schurter);		
		ImmersionBar.with(this).fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init();
		instance = this;
		initViews();
		readIntentExtras();
		resetUi();
	}
	
	
	/**
	 * Besides the extras, this loads sound, the shake animation, the vibrator, the vibration
	 * preference and the display settings. A bestRecord of 0, the default, means no record, so no
	 * record-break message can appear. A theme index at or above the length of
	 * ThemeConfig.themeResIds leaves the background unchanged.
	 */
	private void readIntentExtras() {
		/* 读取数字内容，并按","分割 */
		gameId = getIntent().getStringExtra("id");
		content = getIntent().getStringExtra("content");
		gameName = getIntent().getStringExtra("name");
		bestRecord = getIntent().getDoubleExtra("record", 0d);
		parseNums();
		SoundManager.getInstance(getApplicationContext()).reloadSoundType();
		shakeAnimation = AnimationUtils.loadAnimation(ClassicGameActivity.this, R.anim.shake); // 加载动画资源文件
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		preferences = new AppHelper(this);
		vibrateEnabled = preferences.getBoolean2("isVibrate", true);
		int themeId=SettingsManager.getInstance().getColorType(getApplicationContext());
		if(themeId < ThemeConfig.themeResIds.length){
			containerLayout.setBackgroundResource(ThemeConfig.themeResIds[themeId]);
		}
		
		if(SettingsManager.getInstance().isShowTime(getApplicationContext())){
			timeText.setVisibility(View.VISIBLE);
		}else{
			timeText.setVisibility(View.INVISIBLE);
		}
		
		if(SettingsManager.getInstance().isDarkText(getApplicationContext())){
			timeText.setTextColor(getResources().getColor(R.color.s_dark_gray));
			promptText.setTextColor(getResources().getColor(R.color.s_dark_gray));
		}

		timeFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

	}
	
	private void parseNums() {
		// The column count is the rounded square root of the count: 25 numbers give 5 columns, 10
		// give round(3.16) = 3. Each entry must be an integer string, or Integer.valueOf throws.
		String[] myNums = content.split(",");
		if (myNums.length > 0) {
			targetCount = myNums.length;
			gridColumns = (int) Math.round(Math.sqrt(targetCount));
			nums = new int[myNums.length];
			for (int i = 0; i < myNums.length; i++)
				nums[i] = Integer.valueOf(myNums[i]);
			// Arrays of 5 or fewer numbers keep the order given; longer ones are shuffled in place
			// by TrainController.
			if(nums!=null&&nums.length>5){
				AppUtils.logTagged(TAG, "nums:"+Arrays.toString(nums));
				TrainController.getInstance().shuffleGrid(nums);
				AppUtils.logTagged(TAG, "nums2:"+Arrays.toString(nums));
			}
		}
	}	

	/**
	 * position must index nums. Completion is detected by reaching targetCount, which assumes
	 * content holds exactly 1 through its own length.
	 */
	public void clickAction(int position) {
		int clickedNum = nums[position];
		if (clickedNum == lastTapped + 1) {// 第一次必须点1，所以初始值为0
			SoundManager.getInstance(getApplicationContext()).playNextCharacter();
			if (vibrateEnabled)
				vibrator.vibrate(30);

			lastTapped = clickedNum;
			if (clickedNum == targetCount) {
				long endTime =SystemClock.uptimeMillis();
				stopTimer();
				//计算成绩
				score=Float.valueOf(timeFormat.format((float) (endTime - startTime) / 1000));
				String resultRecord=timeFormat.format(score)+ " s";
        		String resultMessage="";
        		if(bestRecord>0&&score<bestRecord){
        			resultMessage="恭喜你打破了"+bestRecord+"s 的赛会纪录！";	
        			SoundManager.getInstance(getApplicationContext()).playCheer();
        		}else{
        			resultMessage="恭喜你成功参赛～～";
        		}
        		
        		showResult(resultRecord, resultMessage);	        		
        		// The real score is uploaded after the 10000 placeholder sent at the start.
        		uploadRank(gameId, score);
				MobclickAgent.onEvent(getApplicationContext(), "game_jd");
				
			} else if (clickedNum == 1) { // 记录第一次点击的时间
				firstTapTime = SystemClock.uptimeMillis();
			}

			if (!promptText.getText().equals(""))
				promptText.setText("");
		} else {
			// After the last number lastTapped equals targetCount, so later taps are ignored
			// rather than counted as errors.
			if (lastTapped != targetCount) {
				// The prompt shows the number that was expected, e.g. 4 after a correct 3.
				promptText.setText(String.valueOf(lastTapped + 1));
				promptText.startAnimation(shakeAnimation);// 开始动画
				if (vibrateEnabled)
					vibrator.vibrate(60);
				SoundManager.getInstance(getApplicationContext()).playTouch();
				errorCount++;
			}
		}
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling both timers before resetUi means an interrupted round leaves only the 10000
		// placeholder uploaded.
		countdownTimer.cancel();
		stopTimer();
		stopped = true;
		resetUi();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
		stopped = false;
		// Releases the share SDK's resources held for this activity.
		UMShareAPI.get(this).release();
		if (instance == this) {
			instance = null;
		}
		if(countdownTimer!=null){
			countdownTimer.cancel();
		}
	}
}
