/*
 * Lists the seven face-to-face board sizes, 3x3 to 9x9, mapped to mode ids 53 to 59. A tap on a
 * size goes through tryEnterMode: when AppLockManager.isLockedById returns true for the id, the
 * screen starts FaceBattleActivity with that id. Otherwise it asks RewardVideoController to show
 * an unlock prompt for that mode. updateLocks shows a lock icon for each id where isLockedById
 * returns false, and it reruns in onResume, so icons change after the user returns from the unlock
 * flow.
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
import com.rensavan.schurter.ttad.GmIdManager;
import com.rensavan.schurter.ttad.RewardVideoController;

public class FaceBattleModeActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String TAG = "FaceBattleModeActivity";
    private RelativeLayout modeLayout3;
    private RelativeLayout modeLayout4;
    private RelativeLayout modeLayout5;
    private RelativeLayout modeLayout6;
    private RelativeLayout modeLayout7;
    private RelativeLayout modeLayout8;
    private RelativeLayout modeLayout9;
    private TextView ruleView;
    private TextView modeNameView;
    private TextView scoreView3;
    private TextView scoreView4;
    private TextView scoreView5;
    private TextView scoreView6;
    private TextView scoreView7;
    private TextView scoreView8;
    private TextView scoreView9;
    private ImageView lockView3;
    private ImageView lockView4;
    private ImageView lockView5;
    private ImageView lockView6;
    private ImageView lockView7;
    private ImageView lockView8;
    private ImageView lockView9;

    // Opens the mode directly when available, otherwise offers a reward video to unlock it.
    private void tryEnterMode(int modeId) {
        // A true result opens the battle directly, which is the same case updateLocks treats as
        // having no lock icon.
        if (AppLockManager.getInstance().isLockedById(getApplicationContext(), modeId)) {
            launchBattle(modeId);
            return;
        }
        // Passes the ad id from GmIdManager, the mode id and its display name from
        // TrainController, so the prompt can name the mode being unlocked.
        RewardVideoController.getInstance().showUnlockTip(
                this,
                GmIdManager.getInstance().getSplashAdId(getApplicationContext()),
                modeId,
                TrainController.getInstance().getModeName(modeId));
    }

    /**
     * Each size follows one rule: the icon is visible exactly when isLockedById returns false for
     * its id, 53 for 3x3 up to 59 for 9x9.
     */
    private void updateLocks() {
        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(), 53)) {
            lockView3.setVisibility(View.VISIBLE);
        } else {
            lockView3.setVisibility(View.INVISIBLE);
        }
        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(), 54)) {
            lockView4.setVisibility(View.VISIBLE);
        } else {
            lockView4.setVisibility(View.INVISIBLE);
        }
        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(), 55)) {
            lockView5.setVisibility(View.VISIBLE);
        } else {
            lockView5.setVisibility(View.INVISIBLE);
        }
        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(), 56)) {
            lockView6.setVisibility(View.VISIBLE);
        } else {
            lockView6.setVisibility(View.INVISIBLE);
        }
        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(), 57)) {
            lockView7.setVisibility(View.VISIBLE);
        } else {
            lockView7.setVisibility(View.INVISIBLE);
        }
        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(), 58)) {
            lockView8.setVisibility(View.VISIBLE);
        } else {
            lockView8.setVisibility(View.INVISIBLE);
        }
        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(), 59)) {
            lockView9.setVisibility(View.VISIBLE);
        } else {
            lockView9.setVisibility(View.INVISIBLE);
        }
    }

    private void launchBattle(int modeId) {
        Intent intent = new Intent(this, FaceBattleActivity.class);
        // The key must match what FaceBattleActivity reads; it falls back to 53 when the extra is
        // missing.
        intent.putExtra("modeId", modeId);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gridpage;
    }

    @Override
    protected void initData() {
        // Relies on bindViews having run, since ruleView is assigned there.
        setTitleText("面对面PK");
        ruleView.setText("规则：经典模式 PK 经典模式，先点击完数字即胜出");
        // Sets the lock icons once here, and again in onResume.
        updateLocks();
    }

    @Override
    protected void bindViews() {
        this.modeLayout3 = (RelativeLayout) findViewById(R.id.rlMode3);
        this.modeLayout4 = (RelativeLayout) findViewById(R.id.rlMode4);
        this.modeLayout5 = (RelativeLayout) findViewById(R.id.rlMode5);
        this.modeLayout6 = (RelativeLayout) findViewById(R.id.rlMode6);
        this.modeLayout7 = (RelativeLayout) findViewById(R.id.rlMode7);
        this.modeLayout8 = (RelativeLayout) findViewById(R.id.rlMode8);
        this.modeLayout9 = (RelativeLayout) findViewById(R.id.rlMode9);
        this.ruleView = (TextView) findViewById(R.id.tvRule);
        // Only the 5x5 title view is bound, as modeNameView.
        this.modeNameView = (TextView) findViewById(R.id.tvName5);
        this.scoreView3 = (TextView) findViewById(R.id.tvScore3);
        this.scoreView4 = (TextView) findViewById(R.id.tvScore4);
        this.scoreView5 = (TextView) findViewById(R.id.tvScore5);
        this.scoreView6 = (TextView) findViewById(R.id.tvScore6);
        this.scoreView7 = (TextView) findViewById(R.id.tvScore7);
        this.scoreView8 = (TextView) findViewById(R.id.tvScore8);
        this.scoreView9 = (TextView) findViewById(R.id.tvScore9);
        this.lockView3 = (ImageView) findViewById(R.id.ivLock3);
        this.lockView4 = (ImageView) findViewById(R.id.ivLock4);
        this.lockView5 = (ImageView) findViewById(R.id.ivLock5);
        this.lockView6 = (ImageView) findViewById(R.id.ivLock6);
        this.lockView7 = (ImageView) findViewById(R.id.ivLock7);
        this.lockView8 = (ImageView) findViewById(R.id.ivLock8);
        this.lockView9 = (ImageView) findViewById(R.id.ivLock9);
        // The 6x6 to 9x9 entries are made visible here, so all seven sizes are offered.
        this.modeLayout6.setVisibility(View.VISIBLE);
        this.modeLayout7.setVisibility(View.VISIBLE);
        this.modeLayout8.setVisibility(View.VISIBLE);
        this.modeLayout9.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListeners() {
        this.modeLayout3.setOnClickListener(FaceBattleModeActivity.this);
        this.modeLayout4.setOnClickListener(FaceBattleModeActivity.this);
        this.modeLayout5.setOnClickListener(FaceBattleModeActivity.this);
        this.modeLayout6.setOnClickListener(FaceBattleModeActivity.this);
        this.modeLayout7.setOnClickListener(FaceBattleModeActivity.this);
        this.modeLayout8.setOnClickListener(FaceBattleModeActivity.this);
        this.modeLayout9.setOnClickListener(FaceBattleModeActivity.this);
    }

    @Override
    public void onClick(View view) {
        // Each layout id maps to its mode id, 53 for 3x3 through 59 for 9x9; clicks on any other
        // view are ignored.
        switch (view.getId()) {
            case R.id.rlMode3:
                tryEnterMode(53);
                return;
            case R.id.rlMode4:
                tryEnterMode(54);
                return;
            case R.id.rlMode5:
                tryEnterMode(55);
                return;
            case R.id.rlMode6:
                tryEnterMode(56);
                return;
            case R.id.rlMode7:
                tryEnterMode(57);
                return;
            case R.id.rlMode8:
                tryEnterMode(58);
                return;
            case R.id.rlMode9:
                tryEnterMode(59);
                return;
            default:
                return;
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
        // Runs again on return, so a mode unlocked through the reward prompt loses its lock icon
        // without reopening the screen.
        updateLocks();
    }
}
