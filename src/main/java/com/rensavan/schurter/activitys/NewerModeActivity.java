/*
 * Shows the children's mode menu of nine tiles mapped to mode ids 43 to 51 and opens the matching
 * training screen. Tiles for 43 to 45 start directly; 46 to 51 go through openMode, which starts
 * the mode when AppLockManager.isLockedById returns true and otherwise offers the reward-video
 * unlock tip. refreshLocks uses the same check to hide or show each lock icon, and refreshScores
 * loads each mode's best time in background tasks. Both refreshes run in initData and again in
 * onResume.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.AppLockManager;
import com.rensavan.schurter.controller.TrainController;
import com.rensavan.schurter.controller.TrainDataController;
import com.rensavan.schurter.controller.UserController;
import com.rensavan.schurter.ttad.GmIdManager;
import com.rensavan.schurter.ttad.RewardVideoController;
import com.rensavan.schurter.util.TaskExecutor;
import com.rensavan.schurter.widget.CommonDialog;

import callback.DialogCallback;

public class NewerModeActivity extends NewBaseActivity implements
		View.OnClickListener {
	private static final String TAG = "NewerModeActivity";

	/**
	 * Tiles numbered 3 to 11 in their names map to mode ids 43 to 51.
	 */
	private RelativeLayout mode3Layout, mode4Layout, mode5Layout, mode6Layout,
			mode7Layout, mode8Layout, mode9Layout, mode10Layout, mode11Layout;

	private TextView ruleText;

	private TextView score3Text, score4Text, score5Text, score6Text,
			score7Text, score8Text, score9Text, score10Text, score11Text;

	/**
	 * Lock icons exist only for tiles 6 to 11, the modes that go through openMode.
	 */
	private ImageView lockIcon6, lockIcon7, lockIcon8, lockIcon9, lockIcon10,
			lockIcon11;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_gridpage;
	}

	@Override
	protected void initData() {
		setTitleText("儿童模式");

		ruleText.setText("规则：从小到大点击数字，正确点击后，数字变暗");

		refreshScores();
		refreshLocks();
		UserController.getInstance().showLoginDialog(this);
	}

	@Override
	protected void bindViews() {
		mode3Layout = (RelativeLayout) this.findViewById(R.id.rlMode3);
		mode4Layout = (RelativeLayout) this.findViewById(R.id.rlMode4);
		mode5Layout = (RelativeLayout) this.findViewById(R.id.rlMode5);

		mode6Layout = (RelativeLayout) this.findViewById(R.id.rlMode6);
		mode7Layout = (RelativeLayout) this.findViewById(R.id.rlMode7);
		mode8Layout = (RelativeLayout) this.findViewById(R.id.rlMode8);
		mode9Layout = (RelativeLayout) this.findViewById(R.id.rlMode9);
		mode10Layout = (RelativeLayout) this.findViewById(R.id.rlMode10);
		mode11Layout = (RelativeLayout) this.findViewById(R.id.rlMode11);

		ruleText = (TextView) this.findViewById(R.id.tvRule);

		score3Text = (TextView) this.findViewById(R.id.tvScore3);
		score4Text = (TextView) this.findViewById(R.id.tvScore4);
		score5Text = (TextView) this.findViewById(R.id.tvScore5);
		score6Text = (TextView) this.findViewById(R.id.tvScore6);
		score7Text = (TextView) this.findViewById(R.id.tvScore7);
		score8Text = (TextView) this.findViewById(R.id.tvScore8);
		score9Text = (TextView) this.findViewById(R.id.tvScore9);
		score10Text = (TextView) this.findViewById(R.id.tvScore10);
		score11Text = (TextView) this.findViewById(R.id.tvScore11);

		lockIcon6 = (ImageView) this.findViewById(R.id.ivLock6);
		lockIcon7 = (ImageView) this.findViewById(R.id.ivLock7);
		lockIcon8 = (ImageView) this.findViewById(R.id.ivLock8);
		lockIcon9 = (ImageView) this.findViewById(R.id.ivLock9);
		lockIcon10 = (ImageView) this.findViewById(R.id.ivLock10);
		lockIcon11 = (ImageView) this.findViewById(R.id.ivLock11);

		// All lockable tiles are shown whatever their lock state; the lock icons mark which ones
		// need unlocking.
		mode6Layout.setVisibility(View.VISIBLE);
		mode7Layout.setVisibility(View.VISIBLE);
		mode8Layout.setVisibility(View.VISIBLE);
		mode9Layout.setVisibility(View.VISIBLE);
		mode10Layout.setVisibility(View.VISIBLE);
		mode11Layout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListeners() {
		mode3Layout.setOnClickListener(this);
		mode4Layout.setOnClickListener(this);
		mode5Layout.setOnClickListener(this);
		mode6Layout.setOnClickListener(this);
		mode7Layout.setOnClickListener(this);
		mode8Layout.setOnClickListener(this);
		mode9Layout.setOnClickListener(this);
		mode10Layout.setOnClickListener(this);
		mode11Layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each tile id maps to a fixed mode id: tiles 3 to 5 call startMode, tiles 6 to 11 call
		// openMode.
		switch (v.getId()) {
		case R.id.rlMode3:
			startMode(43);
			break;
		case R.id.rlMode4:
			startMode(44);
			break;
		case R.id.rlMode5:
			startMode(45);
			break;

		case R.id.rlMode6:
			openMode(46);
			break;
		case R.id.rlMode7:
			openMode(47);
			break;
		case R.id.rlMode8:
			openMode(48);
			break;
		case R.id.rlMode9:
			openMode(49);
			break;
		case R.id.rlMode10:
			openMode(50);
			break;
		case R.id.rlMode11:
			openMode(51);
			break;
		}
	}

	/**
	 * Fetches the best time for mode in a background task and writes it as "<seconds> s" into
	 * textview; a null result leaves the text unchanged. Each call makes its own executor and uses
	 * executeWithLoading with an empty message, so refreshScores starts nine of them.
	 */
	private void loadScore(int mode, TextView textview) {
		TaskExecutor executor = new TaskExecutor();
		executor.executeWithLoading(this, "",
				new TaskExecutor.BackgroundTask() {

					@Override
					public Object compute() {
						return TrainDataController.getInstance().getBestTime(
								getApplicationContext(), mode);
					}

					@Override
					public void onResult(Object result) {
						if (result != null) {
							// The result must be a Float; any other non-null type would fail this
							// cast.
							float score = (Float) result;
							textview.setText(score + " s");
						}
					}
				});
	}

	/**
	 * 打开模式,可用模式直接打开,未开启的提示观看广告
	 * 
	 * @param mode
	 */
	private void openMode(int mode) {
		// A true result from isLockedById means the mode starts at once; otherwise the unlock tip
		// receives the reward video ad id, the mode id and its display name.
		if (AppLockManager.getInstance().isLockedById(getApplicationContext(),
				mode)) {
			startMode(mode);
		} else {
			RewardVideoController.getInstance().showUnlockTip(
					this,
					GmIdManager.getInstance()
							.getRewardVideoAdId(getApplicationContext()),
					mode,
					TrainController.getInstance().getModeName(mode));
		}
	}

	/**
	 * 刷新模式锁
	 */
	private void refreshLocks() {
		if (AppLockManager.getInstance().isLockedById(getApplicationContext(),
				46)) {
			lockIcon6.setVisibility(View.INVISIBLE);
		} else {
			lockIcon6.setVisibility(View.VISIBLE);
		}
		if (AppLockManager.getInstance().isLockedById(getApplicationContext(),
				47)) {
			lockIcon7.setVisibility(View.INVISIBLE);
		} else {
			lockIcon7.setVisibility(View.VISIBLE);
		}
		if (AppLockManager.getInstance().isLockedById(getApplicationContext(),
				48)) {
			lockIcon8.setVisibility(View.INVISIBLE);
		} else {
			lockIcon8.setVisibility(View.VISIBLE);
		}
		if (AppLockManager.getInstance().isLockedById(getApplicationContext(),
				49)) {
			lockIcon9.setVisibility(View.INVISIBLE);
		} else {
			lockIcon9.setVisibility(View.VISIBLE);
		}
		if (AppLockManager.getInstance().isLockedById(getApplicationContext(),
				50)) {
			lockIcon10.setVisibility(View.INVISIBLE);
		} else {
			lockIcon10.setVisibility(View.VISIBLE);
		}
		if (AppLockManager.getInstance().isLockedById(getApplicationContext(),
				51)) {
			lockIcon11.setVisibility(View.INVISIBLE);
		} else {
			lockIcon11.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Modes 43 to 45 have no lock icon but still show their best times.
	 */
	private void refreshScores() {
		loadScore(43, score3Text);
		loadScore(44, score4Text);
		loadScore(45, score5Text);

		loadScore(46, score6Text);
		loadScore(47, score7Text);
		loadScore(48, score8Text);
		loadScore(49, score9Text);
		loadScore(50, score10Text);
		loadScore(51, score11Text);
	}

	/**
	 * Modes 50 and 51 are letter drills in CharTrainActivity: content lists A to Z, or a to z,
	 * each followed by ";", with mode 2 and a separate rankId per case. Every other id opens
	 * NewerTrainActivity, and modeId is added in all cases.
	 */
	private void startMode(int modeId) {
		Intent intent;
		if (modeId == 50) {
			intent = new Intent(this, CharTrainActivity.class);
			intent.putExtra("content",
					"A;B;C;D;E;F;G;H;I;J;K;L;M;N;O;P;Q;R;S;T;U;V;W;X;Y;Z;");
			intent.putExtra("mode", 2);
			intent.putExtra("rankId", "new_AZ");
		} else if (modeId == 51) {
			intent = new Intent(this, CharTrainActivity.class);
			intent.putExtra("content",
					"a;b;c;d;e;f;g;h;i;j;k;l;m;n;o;p;q;r;s;t;u;v;w;x;y;z;");
			intent.putExtra("mode", 2);
			intent.putExtra("rankId", "new_az");
		} else {
			intent = new Intent(this, NewerTrainActivity.class);
		}
		intent.putExtra("modeId", modeId);
		startActivity(intent);
	}

	private void showMessage(String title, String message) {
		CommonDialog dialog = new CommonDialog(this, title, message, "朕知道了",
				true, true);
		dialog.setCallback(new DialogCallback() {

			@Override
			public void onConfirm(Object result) {
				dialog.dismiss();
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RewardVideoController.getInstance().doNothing();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a best time or unlock made in a screen launched
		// from here shows up.
		refreshScores();
		refreshLocks();
	}

}
