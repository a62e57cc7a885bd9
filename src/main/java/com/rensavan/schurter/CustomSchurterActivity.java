/*
 * Runs a number-order tapping game. The player picks a count on the wheel, a shuffled grid of 1 to
 * n appears, and the cells must be tapped in ascending order. startGame builds the board and
 * schedules tickRunnable. onCellTapped advances lastTapped, signals wrong taps with a flash and a
 * vibration, and on the last number stops the timer and shows a result dialog whose buttons go to
 * the continue and quit listeners. showGameLayout brings the wheel screen back and disables the
 * grid between rounds.
 */
package com.rensavan.schurter;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsmogo.adview.AdsMogoLayout;
import com.rensavan.schurter.adapter.NumberGridAdapter;
import com.rensavan.schurter.util.PreferenceStore;
import com.rensavan.schurter.widget.WheelRangeAdapter;
import com.rensavan.schurter.widget.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.Random;

public class CustomSchurterActivity extends Activity {
	RelativeLayout adContainer;
	LinearLayout wheelPanel;
	TextView hintText;
	/**
	 * The static reference to the live activity is served by getInstance. onDestroy clears it only
	 * while it still points to this instance, so a newer activity's reference is kept.
	 */
	private static CustomSchurterActivity instance;
	GridView numberGrid;
	TextView countText;
	WheelView wheelView;
	/**
	 * The initial 50-slot array lets showGameLayout read numbers.length in onCreate before any
	 * game; startGame replaces it.
	 */
	int[] numbers = new int[50];
	String resultText = "";
	Handler handler = new Handler();
	Random random = new Random();
	long startTime = 0;
	float elapsedSeconds = 0.0f;

	/**
	 * The highest number tapped in the right order so far; 0 means none yet.
	 */
	int lastTapped = 0;
	int targetCount;
	/**
	 * Reset to zero by startGame; this is the time value placed in the result text.
	 */
	float elapsedOffset = 0.0f;
	Animation flashAnimation;
	Vibrator vibrator;
	DecimalFormat decimalFormat;
	int completedRounds;
	NumberGridAdapter gridAdapter;
	PreferenceStore prefs;
	private Button startButton, restartButton;
	private boolean vibrateEnabled = true;
	private AdsMogoLayout adLayout;

	private View.OnClickListener buttonClickListener = new StartClickListener(this);
	Runnable tickRunnable = new TimerRunnable(this);

	/**
	 * The board size is the value read from the wheel plus 9. The same value is saved under
	 * "selectedIndex", and onCreate passes it back to the wheel the next time.
	 */
	final void startGame() {
		elapsedOffset = 0.0f;
		wheelPanel.setVisibility(View.GONE);
		prefs.putInt("selectedIndex", wheelView.a());
		numbers = new int[wheelView.a() + 9];
		targetCount = numbers.length;
		adContainer.setVisibility(View.GONE);
		numberGrid.setEnabled(true);
		for (int i = 0; i < targetCount; i++) {
			numbers[i] = i + 1;
		}
		// Fisher-Yates shuffle
		for (int i = targetCount - 1; i >= 0; i--) {
			// When i is 0, nextInt(1) returns 0, so the last pass swaps an element with itself.
			int pop = random.nextInt(i + 1);
			int tmpNum = numbers[pop];
			numbers[pop] = numbers[i];
			numbers[i] = tmpNum;
		}
		gridAdapter = new NumberGridAdapter(this, numbers);
		numberGrid.setAdapter(gridAdapter);
		// startTime is taken only after the grid is built, and the first tick is posted 100 ms
		// later.
		startTime = System.currentTimeMillis();
		handler.postDelayed(tickRunnable, 100);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.custom_schurter_layout);
		instance = this;
		numberGrid = (GridView) findViewById(R.id.numberGrid);
		startButton = (Button) findViewById(R.id.startButton);
		restartButton = (Button) findViewById(R.id.restartButton);
		countText = (TextView)findViewById(R.id.countText);
		hintText = (TextView) findViewById(R.id.hintText);
		wheelPanel = (LinearLayout) findViewById(R.id.wheelPanel);
		wheelView = (WheelView) findViewById(R.id.wheel);
		adContainer = (RelativeLayout) findViewById(R.id.adContainer);
		prefs = new PreferenceStore(CustomSchurterActivity.this);
		wheelView
				.a(new WheelRangeAdapter(
						9,
						50));

		wheelView.b();
		wheelView.a(new AnticipateOvershootInterpolator());

		wheelView.a(prefs.getInt("selectedIndex"));

		flashAnimation = AnimationUtils.loadAnimation(this, R.anim.flash_alpha);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		decimalFormat = new DecimalFormat("#.0");
		// Read once at creation, so a changed vibration setting takes effect only in a new
		// activity.
		vibrateEnabled = prefs.isSwitchOn("isVibrate");
		// Starts on the wheel screen with the grid disabled, so cells do not respond until
		// startGame enables it.
		showGameLayout();
		startButton.setOnClickListener(buttonClickListener);
		numberGrid.setSelector(R.color.translent_bg);

		restartButton.setOnClickListener(new RestartClickListener(this));

		// The ad layout is created only when ads have not been removed; otherwise the container is
		// hidden but still takes up its space.
		if (!prefs.getBoolean("isRemoveAD")) {
			adContainer.setVisibility(View.VISIBLE);
			adLayout = PreferenceStore.createAdLayout(this, adContainer);
		} else {
			adContainer.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		if (adLayout != null) {
			// Stops the ad layout's thread when the activity is destroyed.
			adLayout.clearThread();
		}
	}

	private void showResultDialog(String result) {
		// The layout is reset before the dialog appears, so either button returns to the wheel
		// screen.
		showGameLayout();
		new AlertDialog.Builder(this).setTitle("").setMessage(result)
				.setPositiveButton("继续玩", new ContinueDialogListener(this))
				.setNegativeButton("不玩了", new QuitDialogListener(this)).create().show();
	}

	private void showGameLayout() {
		wheelPanel.setVisibility(View.VISIBLE);
		wheelPanel.bringToFront();
		adContainer.setVisibility(View.VISIBLE);
		adContainer.bringToFront();
		// lastTapped and targetCount are also reset, so the next round starts again from 1.
		numberGrid.setEnabled(false);
		lastTapped = 0;
		targetCount = numbers.length;
	}

	final void stopTimer() {
		handler.removeCallbacks(tickRunnable);
	}

	/**
	 * number is a grid position, and the value there must be exactly lastTapped + 1. For example,
	 * after 1 and 2 only the cell holding 3 advances. Any other cell shows "3" in countText,
	 * flashes it and vibrates for 60 ms. The else-if skips this signal once lastTapped equals
	 * targetCount.
	 */
	public final void onCellTapped(int number) {
		int num = numbers[number];
		if (num == lastTapped + 1) {
			// vibrate
			if (vibrateEnabled) {
				vibrator.vibrate(30);
			}
			lastTapped = num;
			if (lastTapped == targetCount) {
				// Reaching the last number counts one more completed round and stops the ticks
				// before the dialog opens.
				completedRounds += 1;
				elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000f;
				stopTimer();
				elapsedSeconds = elapsedOffset;
				resultText = "时间：" + elapsedSeconds + " 秒\n\n"
						+ "亲，您可以去“呱呱阅读吧”下载免费图书检测下训练效果哦！";
				showResultDialog(resultText);
			}
			// A correct tap clears any hint left by an earlier wrong tap.
			if (!countText.getText().equals(""))
				countText.setText("");
		} else if (lastTapped != targetCount) {
			countText.setText(String.valueOf(lastTapped + 1));
			countText.startAnimation(flashAnimation);
			if (vibrateEnabled)
				vibrator.vibrate(60);
		}

	}

	private AdapterView.OnItemClickListener itemClickListener = new CellClickListener(this);

	public static CustomSchurterActivity getInstance() {
		return instance;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
