/*
 * Shows a grid of child PK modes, tiles 3 through 9, each tied to the mode id 70 plus its tile
 * number (rlMode3 is 73, rlMode9 is 79). A tap goes through onClick to tryEnterMode, which asks
 * AppLockManager about that id. It then either opens ChildBattleActivity with the id as the
 * "modeId" extra or hands the id and its mode name to RewardVideoController for an unlock prompt.
 * The padlock icons come from the same AppLockManager query, run in initData and again on every
 * onResume. The view fields are filled in bindViews and read by the other methods.
 */
package com.rensavan.schurter.activitys;

import android.content.Context;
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

public class ChildBattleModeActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String TAG = "FaceBattleModeActivity";

    private RelativeLayout mode3Layout;
    private RelativeLayout mode4Layout;
    private RelativeLayout mode5Layout;
    private RelativeLayout mode6Layout;
    private RelativeLayout mode7Layout;
    private RelativeLayout mode8Layout;
    private RelativeLayout mode9Layout;
    private TextView ruleText;
    private TextView titleText;
    private TextView score3Text;
    private TextView score4Text;
    private TextView score5Text;
    private TextView score6Text;
    private TextView score7Text;
    private TextView score8Text;
    private TextView score9Text;
    private ImageView lock3Icon;
    private ImageView lock4Icon;
    private ImageView lock5Icon;
    private ImageView lock6Icon;
    private ImageView lock7Icon;
    private ImageView lock8Icon;
    private ImageView lock9Icon;

    // 可进入则直接开始对战，否则显示解锁提示
    private void tryEnterMode(int targetModeId) {
        Context context = this.getApplicationContext();
        boolean isLocked = AppLockManager.getInstance().isLockedById(context, targetModeId);
        if (isLocked) {
            startBattle(targetModeId);
        } else {
            String splashId = GmIdManager.getInstance().getSplashAdId(getApplicationContext());
            RewardVideoController.getInstance().showUnlockTip(this, splashId, targetModeId, TrainController.getInstance().getModeName(targetModeId));
        }
    }

    /**
     * Each tile's padlock is visible when isLockedById returns false for its id and invisible when
     * it returns true, matching the branch taken in tryEnterMode. The ids 73 to 79 here must stay
     * in step with the ones in onClick; changing one list without the other would make a tile's
     * icon describe a different mode than the one it opens.
     */
    private void refreshLockIcons() {
        boolean isLocked = AppLockManager.getInstance().isLockedById(getApplicationContext(), 73);
        if (isLocked == false) {
            lock3Icon.setVisibility(View.VISIBLE);
        } else {
            lock3Icon.setVisibility(View.INVISIBLE);
        }

        isLocked = AppLockManager.getInstance().isLockedById(getApplicationContext(), 74);
        if (isLocked == false) {
            lock4Icon.setVisibility(View.VISIBLE);
        } else {
            lock4Icon.setVisibility(View.INVISIBLE);
        }

        isLocked = AppLockManager.getInstance().isLockedById(getApplicationContext(), 75);
        if (isLocked == false) {
            lock5Icon.setVisibility(View.VISIBLE);
        } else {
            lock5Icon.setVisibility(View.INVISIBLE);
        }

        isLocked = AppLockManager.getInstance().isLockedById(getApplicationContext(), 76);
        if (isLocked == false) {
            lock6Icon.setVisibility(View.VISIBLE);
        } else {
            lock6Icon.setVisibility(View.INVISIBLE);
        }

        isLocked = AppLockManager.getInstance().isLockedById(getApplicationContext(), 77);
        if (isLocked == false) {
            lock7Icon.setVisibility(View.VISIBLE);
        } else {
            lock7Icon.setVisibility(View.INVISIBLE);
        }

        isLocked = AppLockManager.getInstance().isLockedById(getApplicationContext(), 78);
        if (isLocked == false) {
            lock8Icon.setVisibility(View.VISIBLE);
        } else {
            lock8Icon.setVisibility(View.INVISIBLE);
        }

        isLocked = AppLockManager.getInstance().isLockedById(getApplicationContext(), 79);
        if (isLocked == false) {
            lock9Icon.setVisibility(View.VISIBLE);
        } else {
            lock9Icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The battle screen receives only the numeric mode id, under the key "modeId", so it must read
     * that same key.
     */
    private void startBattle(int modeId){
        Intent battleIntent = new Intent(this, ChildBattleActivity.class);
        battleIntent.putExtra("modeId", modeId);
        startActivity(battleIntent);
    }

    /**
     * Builds a CommonDialog with a fixed button label; both the confirm and the cancel callbacks
     * only dismiss it, so neither choice has any further effect.
     */
    private void showResultDialog(String title, String message){
        // 显示自定义对话框
        final CommonDialog resultDialog = new CommonDialog(
                this,
                title,
                message,
                "朕知道了",
                true,
                true
        );
        // 设置Dialog的按钮回调
        resultDialog.setCallback(new DialogCallback() {
            @Override
            public void onConfirm(Object o) {
                resultDialog.dismiss();
            }

            @Override
            public void onCancel() {
                resultDialog.dismiss();
            }
        });

        resultDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gridpage;
    }

    @Override
    protected void initData() {
        // ruleText and the lock icons must already be bound by bindViews, or these calls throw a
        // NullPointerException.
        setTitleText("儿童 PK");
        ruleText.setText("规则：儿童模式 PK 儿童模式，先点击完数字即胜出");
        refreshLockIcons();
    }

    @Override
    protected void bindViews() {
        mode3Layout = findViewById(R.id.rlMode3);
        mode4Layout = findViewById(R.id.rlMode4);
        mode5Layout = findViewById(R.id.rlMode5);
        mode6Layout = findViewById(R.id.rlMode6);
        mode7Layout = findViewById(R.id.rlMode7);
        mode8Layout = findViewById(R.id.rlMode8);
        mode9Layout = findViewById(R.id.rlMode9);
        ruleText = findViewById(R.id.tvRule);
        titleText = findViewById(R.id.tvName5);
        score3Text = findViewById(R.id.tvScore3);
        score4Text = findViewById(R.id.tvScore4);
        score5Text = findViewById(R.id.tvScore5);
        score6Text = findViewById(R.id.tvScore6);
        score7Text = findViewById(R.id.tvScore7);
        score8Text = findViewById(R.id.tvScore8);
        score9Text = findViewById(R.id.tvScore9);
        lock3Icon = findViewById(R.id.ivLock3);
        lock4Icon = findViewById(R.id.ivLock4);
        lock5Icon = findViewById(R.id.ivLock5);
        lock6Icon = findViewById(R.id.ivLock6);
        lock7Icon = findViewById(R.id.ivLock7);
        lock8Icon = findViewById(R.id.ivLock8);
        lock9Icon = findViewById(R.id.ivLock9);

        // Tiles 6 to 9 are forced visible here, while tiles 3 to 5 keep whatever visibility the
        // shared grid layout gives them.
        mode6Layout.setVisibility(View.VISIBLE);
        mode7Layout.setVisibility(View.VISIBLE);
        mode8Layout.setVisibility(View.VISIBLE);
        mode9Layout.setVisibility(View.VISIBLE);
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
    }

    @Override
    public void onClick(View v) {
        // Each tile maps to 70 plus its number, e.g. rlMode4 to 74; clicks from any other view
        // fall to default and do nothing.
        switch (v.getId()) {
            case R.id.rlMode3: {
                tryEnterMode(73);
                break;
            }
            case R.id.rlMode4: {
                tryEnterMode(74);
                break;
            }
            case R.id.rlMode5: {
                tryEnterMode(75);
                break;
            }
            case R.id.rlMode6: {
                tryEnterMode(76);
                break;
            }
            case R.id.rlMode7: {
                tryEnterMode(77);
                break;
            }
            case R.id.rlMode8: {
                tryEnterMode(78);
                break;
            }
            case R.id.rlMode9: {
                tryEnterMode(79);
                break;
            }
            default:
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
        // Re-reads every lock state, so padlocks reflect changes made while another screen was in
        // front.
        refreshLockIcons();
    }
}
