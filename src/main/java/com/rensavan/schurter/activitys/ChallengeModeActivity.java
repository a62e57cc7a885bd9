/*
 * Shows a menu of nine challenge modes, with ids 33 to 41 mapped in order to the rows and views
 * numbered 3 to 11. Each row shows its best time, loaded through TrainDataController, and a lock
 * icon driven by AppLockManager.isLockedById. Tapping a row either launches that mode's training
 * screen or, when isLockedById returns false, asks RewardVideoController to show its unlock tip.
 * Scores and icons are loaded in initData and again on every onResume, so results and unlocks from
 * other screens appear on return.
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

public class ChallengeModeActivity extends NewBaseActivity implements View.OnClickListener{
	private RelativeLayout mode3Layout;
	private RelativeLayout mode4Layout;
	private RelativeLayout mode5Layout;
	private RelativeLayout mode6Layout;
	private RelativeLayout mode7Layout;
	private RelativeLayout mode8Layout;
	private RelativeLayout mode9Layout;
	private RelativeLayout mode10Layout;
	private RelativeLayout mode11Layout;
	private TextView score3Text;
	private TextView score4Text;
	private TextView score5Text;
    private TextView score6Text;
    private TextView score7Text;
    private TextView score8Text;
    private TextView score9Text;
    private TextView score10Text;
    private TextView score11Text;
	private TextView ruleText;
	
	private ImageView lock5Image;
	private ImageView lock6Image;
    private ImageView lock7Image;
	private ImageView lock8Image;
	private ImageView lock3Image;
	private ImageView lock4Image;
    private ImageView lock9Image;
    private ImageView lock10Image;
    private ImageView lock11Image;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_gridpage;
	}

	/**
	 * Sets the title and rule text, fills in the scores and lock icons, then asks UserController
	 * to show its login dialog over this screen.
	 */
	@Override
	protected void initData() {
		setTitleText("挑战模式");
		ruleText.setText("规则：点击错误，即挑战失败");

		this.loadScores();
		this.updateLockIcons();
		UserController.getInstance().showLoginDialog(this);
	}
	
	/**
	 * A true result from isLockedById starts the mode at once. A false one shows the reward-video
	 * unlock tip with the ad id from GmIdManager, the mode id and the mode name from
	 * TrainController, and the mode is not started here.
	 */
	private void enterMode(int modeId) {
		if (AppLockManager.getInstance().isLockedById(this.getApplicationContext(), modeId)) {
			startChallenge(modeId);
			return;
		}
		RewardVideoController.getInstance().showUnlockTip(this, 
				GmIdManager.getInstance().getRewardVideoAdId(this.getApplicationContext()), modeId, 
				TrainController.getInstance().getModeName(modeId));
	}
	
	/**
	 * Only delegates to enterMode; rows 3 to 5 come through here, while rows 6 to 11 call
	 * enterMode directly with the same effect.
	 */
	private void enterModeFromGrid(int modeId) {
		this.enterMode(modeId);
	}
	
	/**
	 * Hides a row's lock icon when isLockedById returns true for its id and shows it otherwise,
	 * the same test enterMode uses to choose between starting and offering an unlock. The first
	 * three checks test the value directly and the rest test its negation with the branches
	 * swapped, which gives the same result.
	 */
	private void updateLockIcons() {
		if (AppLockManager.getInstance().isLockedById(this.getApplicationContext(),33)){
			lock3Image.setVisibility(View.INVISIBLE);
		}else{
			lock3Image.setVisibility(View.VISIBLE);
		}

		if (AppLockManager.getInstance().isLockedById(this.getApplicationContext(),34)){
			lock4Image.setVisibility(View.INVISIBLE);
		}else{
			lock4Image.setVisibility(View.VISIBLE);
		}

		if (AppLockManager.getInstance().isLockedById(this.getApplicationContext(),35)){
			lock5Image.setVisibility(View.INVISIBLE);
		}else{
			lock5Image.setVisibility(View.VISIBLE);
		}

		if (!AppLockManager.getInstance().isLockedById(this.getApplicationContext(),36)) {
			lock6Image.setVisibility(View.VISIBLE);
		}else{
			lock6Image.setVisibility(View.INVISIBLE);
		}

        if (!AppLockManager.getInstance().isLockedById(this.getApplicationContext(),37)) {
            lock7Image.setVisibility(View.VISIBLE);
        }else{
            lock7Image.setVisibility(View.INVISIBLE);
        }

		if (!AppLockManager.getInstance().isLockedById(this.getApplicationContext(),38)) {
			lock8Image.setVisibility(View.VISIBLE);
		}else{
			lock8Image.setVisibility(View.INVISIBLE);
		}

        if (!AppLockManager.getInstance().isLockedById(this.getApplicationContext(),39)) {
            lock9Image.setVisibility(View.VISIBLE);
        }else{
            lock9Image.setVisibility(View.INVISIBLE);
        }

        if (!AppLockManager.getInstance().isLockedById(this.getApplicationContext(),40)) {
            lock10Image.setVisibility(View.VISIBLE);
        }else{
            lock10Image.setVisibility(View.INVISIBLE);
        }

        if (!AppLockManager.getInstance().isLockedById(this.getApplicationContext(),41)) {
            lock11Image.setVisibility(View.VISIBLE);
        }else{
            lock11Image.setVisibility(View.INVISIBLE);
        }
	}
	
	/**
	 * Starts one task per mode; results come back independently, and each writes only its own
	 * score view.
	 */
	private void loadScores() {
		ChallengeModeActivity.this.loadScore(33, score3Text);
		ChallengeModeActivity.this.loadScore(34, score4Text);
		ChallengeModeActivity.this.loadScore(35, score5Text);
        ChallengeModeActivity.this.loadScore(36, score6Text);
        ChallengeModeActivity.this.loadScore(37, score7Text);
        ChallengeModeActivity.this.loadScore(38, score8Text);
        ChallengeModeActivity.this.loadScore(39, score9Text);
        ChallengeModeActivity.this.loadScore(40, score10Text);
        ChallengeModeActivity.this.loadScore(41, score11Text);
	}
	
	/**
	 * compute asks getBestTime for modeId, and onResult writes the value as, for example, '12.5
	 * s'. A null result leaves the view's current text; a non-null result must be a Float, or the
	 * cast throws ClassCastException.
	 */
	private void loadScore(final int modeId, final TextView scoreView) {
		new TaskExecutor().executeWithLoading(this, "", new TaskExecutor.BackgroundTask() {
			@Override
			public Object compute() {
				return TrainDataController.getInstance().getBestTime(ChallengeModeActivity.this.getApplicationContext(), modeId);
			}
			
			@Override
			public void onResult(Object result) {
				if (result != null) {
					float value = (Float)result;
					scoreView.setText(value + " s");
				}
			}
		});
	}
	
	/**
	 * Ids 40 and 41 open CharTrainActivity with the 26 uppercase or lowercase letters as a
	 * semicolon-separated content string, mode 3, and rank ids tz_AZ or tz_az. Every other id
	 * opens ChallengeTrainActivity. modeId is added to the intent in both cases.
	 */
	private void startChallenge(int modeId) {
		Intent intent;
		if (modeId == 40) {
			intent = new Intent(this, CharTrainActivity.class);
			intent.putExtra("content", "A;B;C;D;E;F;G;H;I;J;K;L;M;N;O;P;Q;R;S;T;U;V;W;X;Y;Z;");
			intent.putExtra("mode", 3);
			intent.putExtra("rankId", "tz_AZ");
        } else if (modeId == 41) {
            intent = new Intent(this, CharTrainActivity.class);
            intent.putExtra("content", "a;b;c;d;e;f;g;h;i;j;k;l;m;n;o;p;q;r;s;t;u;v;w;x;y;z;");
            intent.putExtra("mode", 3);
            intent.putExtra("rankId", "tz_az");
        } else {
        	intent = new Intent(this, ChallengeTrainActivity.class);
        }
		intent.putExtra("modeId", modeId);
		startActivity(intent);
	}

	@Override
	protected void bindViews() {
		this.mode3Layout = (RelativeLayout) findViewById(R.id.rlMode3);
		this.mode4Layout = (RelativeLayout) findViewById(R.id.rlMode4);
		this.mode5Layout = (RelativeLayout) findViewById(R.id.rlMode5);
        this.mode6Layout = (RelativeLayout) findViewById(R.id.rlMode6);
        this.mode7Layout = (RelativeLayout) findViewById(R.id.rlMode7);
        this.mode8Layout = (RelativeLayout) findViewById(R.id.rlMode8);
        this.mode9Layout = (RelativeLayout) findViewById(R.id.rlMode9);
        this.mode10Layout = (RelativeLayout) findViewById(R.id.rlMode10);
        this.mode11Layout = (RelativeLayout) findViewById(R.id.rlMode11);

		this.ruleText = (TextView) findViewById(R.id.tvRule);
		score3Text = (TextView) findViewById(R.id.tvScore3);
		score4Text = (TextView) findViewById(R.id.tvScore4);
		score5Text = (TextView) findViewById(R.id.tvScore5);
        score6Text = (TextView) findViewById(R.id.tvScore6);
        score7Text = (TextView) findViewById(R.id.tvScore7);
        score8Text = (TextView) findViewById(R.id.tvScore8);
        score9Text = (TextView) findViewById(R.id.tvScore9);
        score10Text = (TextView) findViewById(R.id.tvScore10);
        score11Text = (TextView) findViewById(R.id.tvScore11);

		this.lock3Image = (ImageView) findViewById(R.id.ivLock3);
		this.lock4Image = (ImageView) findViewById(R.id.ivLock4);
		this.lock5Image = (ImageView) findViewById(R.id.ivLock5);
        this.lock6Image = (ImageView) findViewById(R.id.ivLock6);
        this.lock7Image = (ImageView) findViewById(R.id.ivLock7);
        this.lock8Image = (ImageView) findViewById(R.id.ivLock8);
        this.lock9Image = (ImageView) findViewById(R.id.ivLock9);
        this.lock10Image = (ImageView) findViewById(R.id.ivLock10);
        this.lock11Image = (ImageView) findViewById(R.id.ivLock11);

		// Rows 6 to 11 are made visible in code, whatever visibility activity_gridpage gives them.
		this.mode6Layout.setVisibility(View.VISIBLE);
        this.mode7Layout.setVisibility(View.VISIBLE);
        this.mode8Layout.setVisibility(View.VISIBLE);
        this.mode9Layout.setVisibility(View.VISIBLE);
        this.mode10Layout.setVisibility(View.VISIBLE);
        this.mode11Layout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListeners() {
		// All nine rows share this activity as their listener, and onClick tells them apart by
		// view id.
		this.mode3Layout.setOnClickListener(this);
		this.mode4Layout.setOnClickListener(this);
		this.mode5Layout.setOnClickListener(this);
        this.mode6Layout.setOnClickListener(this);
        this.mode7Layout.setOnClickListener(this);
        this.mode8Layout.setOnClickListener(this);
        this.mode9Layout.setOnClickListener(this);
        this.mode10Layout.setOnClickListener(this);
        this.mode11Layout.setOnClickListener(this);
	}

    private void showRuleDialog(String title, String content) {
        final CommonDialog dialog = new CommonDialog(this, title, content, "朕知道了",true,true);
        dialog.setCallback(new DialogCallback(){

            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(Object obj) {
                dialog.dismiss();
            }
        });
        if(!ChallengeModeActivity.this.isFinishing()) {
            dialog.show();
        }
    }

	@Override
	public void onClick(View v) {
		// Maps row n to mode id 30 + n, so rlMode3 gives 33 and rlMode11 gives 41; any other view
		// id is ignored.
		switch (v.getId()) {
		case R.id.rlMode3:
			this.enterModeFromGrid(33);
			break;
		case R.id.rlMode4:
			this.enterModeFromGrid(34);
			break;
		case R.id.rlMode5:
			this.enterModeFromGrid(35);
			break;
        case R.id.rlMode6:
            this.enterMode(36);
            break;
        case R.id.rlMode7:
            this.enterMode(37);
            break;
        case R.id.rlMode8:
            this.enterMode(38);
            break;
        case R.id.rlMode9:
            this.enterMode(39);
            break;
        case R.id.rlMode10:
            this.enterMode(40);
            break;
        case R.id.rlMode11:
            this.enterMode(41);
            break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RewardVideoController.getInstance().doNothing();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts nine new score tasks and rechecks every lock, so a best time or
		// unlock gained elsewhere shows here.
		this.loadScores();
		this.updateLockIcons();
	}
}
