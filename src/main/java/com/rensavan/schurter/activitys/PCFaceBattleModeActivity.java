/*
 * Lists seven parent-child PK modes, ids 63 to 69, shown in rows rlMode3 to rlMode9, and for each
 * either starts a battle or offers an unlock. For each id, the result of
 * AppLockManager.isLockedById decides two things. When it is true, the lock icon is hidden and a
 * tap opens ParentChildBattleActivity with the id. When it is false, the icon is shown and a tap
 * shows a reward-video unlock tip instead. refreshLocks runs in initData and again in onResume, so
 * a change made while away from the screen shows on return.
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
import com.rensavan.schurter.widget.CommonDialog;

import callback.DialogCallback;

public class PCFaceBattleModeActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String TAG = "FaceBattleModeActivity";
    private RelativeLayout modeLayout3, modeLayout4, modeLayout5, modeLayout6, modeLayout9,modeLayout7,modeLayout8;
    private TextView ruleText,nameText5;
    private TextView scoreView3,scoreView4,scoreView5,scoreView6,scoreView7,scoreView8,scoreView9;
    private ImageView lockIcon3,lockIcon4,lockIcon5,lockIcon6,lockIcon7,lockIcon8,lockIcon9;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_gridpage;
    }

    @Override
    protected void initData() {
        // initData uses ruleText and the lock icons, so it relies on bindViews having run first.
        setTitleText("亲子 PK");

        ruleText.setText("规则：儿童模式 PK 经典模式，先点击完数字即胜出");

        refreshLocks();
    }

    private void refreshLocks(){
        // Each block pairs one mode id with one icon, and the icon is shown when isLockedById
        // returns false. Adding a mode needs a row, an icon block here and a case in onClick with
        // the same id.
        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(),63)) {
            lockIcon3.setVisibility(View.VISIBLE);
        }else{
            lockIcon3.setVisibility(View.INVISIBLE);
        }

        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(),64)) {
            lockIcon4.setVisibility(View.VISIBLE);
        }else{
            lockIcon4.setVisibility(View.INVISIBLE);
        }

        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(),65)) {
            lockIcon5.setVisibility(View.VISIBLE);
        }else{
            lockIcon5.setVisibility(View.INVISIBLE);
        }

        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(),66)) {
            lockIcon6.setVisibility(View.VISIBLE);
        }else{
            lockIcon6.setVisibility(View.INVISIBLE);
        }

        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(),67)) {
            lockIcon7.setVisibility(View.VISIBLE);
        }else{
            lockIcon7.setVisibility(View.INVISIBLE);
        }

        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(),68)) {
            lockIcon8.setVisibility(View.VISIBLE);
        }else{
            lockIcon8.setVisibility(View.INVISIBLE);
        }

        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(),69)) {
            lockIcon9.setVisibility(View.VISIBLE);
        }else{
            lockIcon9.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void bindViews() {
        modeLayout3 =  findViewById(R.id.rlMode3);
        modeLayout4 = findViewById(R.id.rlMode4);
        modeLayout5 = findViewById(R.id.rlMode5);
        modeLayout6 =  findViewById(R.id.rlMode6);
        modeLayout7 =  findViewById(R.id.rlMode7);
        modeLayout8 = findViewById(R.id.rlMode8);
        modeLayout9 = findViewById(R.id.rlMode9);

        // Rows 6 to 9 are made visible here explicitly; rows 3 to 5 keep the visibility set in
        // activity_gridpage.
        modeLayout6.setVisibility(View.VISIBLE);
        modeLayout7.setVisibility(View.VISIBLE);
        modeLayout8.setVisibility(View.VISIBLE);
        modeLayout9.setVisibility(View.VISIBLE);

        ruleText = findViewById(R.id.tvRule);
        nameText5 = findViewById(R.id.tvName5);
        scoreView3 = findViewById(R.id.tvScore3);
        scoreView4 = findViewById(R.id.tvScore4);
        scoreView5 = findViewById(R.id.tvScore5);
        scoreView6 = findViewById(R.id.tvScore6);
        scoreView7 = findViewById(R.id.tvScore7);
        scoreView8 = findViewById(R.id.tvScore8);
        scoreView9 = findViewById(R.id.tvScore9);

        lockIcon3 = findViewById(R.id.ivLock3);
        lockIcon4 = findViewById(R.id.ivLock4);
        lockIcon5 = findViewById(R.id.ivLock5);
        lockIcon6 = findViewById(R.id.ivLock6);
        lockIcon7 = findViewById(R.id.ivLock7);
        lockIcon8 = findViewById(R.id.ivLock8);
        lockIcon9 = findViewById(R.id.ivLock9);
    }

    @Override
    protected void setListeners() {
        modeLayout3.setOnClickListener(this);
        modeLayout4.setOnClickListener(this);
        modeLayout5.setOnClickListener(this);
        modeLayout6.setOnClickListener(this);
        modeLayout7.setOnClickListener(this);
        modeLayout8.setOnClickListener(this);
        modeLayout9.setOnClickListener(this);
    }

    private void enterMode(int modeId) {
        // Same check as refreshLocks, so a row whose icon is hidden opens the battle directly.
        if (AppLockManager.getInstance().isLockedById(getApplicationContext(),modeId)) {
            openBattle(modeId);
        }else{
            // The unlock tip receives the ad id from GmIdManager, the mode id and the mode's
            // display name from TrainController.
            RewardVideoController.getInstance().showUnlockTip(PCFaceBattleModeActivity.this, GmIdManager.getInstance().getSplashAdId(getApplicationContext()), modeId,TrainController.getInstance().getModeName(modeId));
        }
    }

    @Override
    public void onClick(View v) {
        // Each row maps to mode id 60 + N, where N is the number in rlModeN; for example, rlMode5
        // enters mode 65.
        switch (v.getId()) {
            case R.id.rlMode3:
                enterMode(63);
                break;
            case R.id.rlMode4:
                enterMode(64);
                break;
            case R.id.rlMode5:
                enterMode(65);
                break;
            case R.id.rlMode6:
                enterMode(66);
                break;
            case R.id.rlMode7:
                enterMode(67);
                break;
            case R.id.rlMode8:
                enterMode(68);
                break;
            case R.id.rlMode9:
                enterMode(69);
                break;
        }
    }

    private void openBattle(int modeId){
        Intent battleIntent  = new Intent(PCFaceBattleModeActivity.this, ParentChildBattleActivity.class);
        // The chosen mode travels to the battle screen as an int extra under the key "modeId".
        battleIntent.putExtra("modeId",modeId);
        PCFaceBattleModeActivity.this.startActivity(battleIntent);
    }



    private void showTipDialog(String title, String content) {
        // Both the confirm and the cancel callbacks only dismiss the dialog.
        final CommonDialog tipDialog = new CommonDialog(this, title, content, "朕知道了", true, true);
        tipDialog.setCallback(new DialogCallback() {
            @Override
            public void onConfirm(Object data) {
                tipDialog.dismiss();
            }

            @Override
            public void onCancel() {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RewardVideoController.getInstance().doNothing();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks every lock when the screen returns to the front, for example after an unlock,
        // so the icons match the current state.
        refreshLocks();
    }
}
