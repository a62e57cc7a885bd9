/*
 * Shows the classic-mode grid of nine training entries, each with its best time, and gates the
 * entries for modes 6 to 11 behind an unlock check. The NewBaseActivity overrides share the view
 * fields, so bindViews must have filled them before initData or setListeners use them. onClick
 * turns each entry into a mode id. Modes 3 and 4, and the mode5 entry (which stands for mode id
 * 1), start straight away. Modes 6 to 11 go through enterMode, which either starts the mode or
 * asks RewardVideoController for an unlock prompt. Best times come from TrainDataController and
 * lock state from AppLockManager, and both are read again on every onResume so changes made on
 * other screens show up on return.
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

/**
 * 经典模式页面（布局 activity_gridpage）。
 *
 * <p>用加锁小图标表示模式是否已解锁：
 * 已解锁时图标隐藏（保留占位），未解锁时显示。</p>
 *
 * <p>未解锁时点击模式，交由 {@link RewardVideoController} 弹出激励视频解锁提示。</p>
 */
public class ClassicModeActivity extends NewBaseActivity implements View.OnClickListener {

    private static final String TAG = "ClassicModeActivity";

    /**
     * Clickable entries, one per mode. Each maps to the mode id of its number, except mode5Layout,
     * which starts mode id 1.
     */
    private RelativeLayout mode3Layout;
    private RelativeLayout mode4Layout;
    private RelativeLayout mode5Layout;
    private RelativeLayout mode6Layout;
    private RelativeLayout mode7Layout;
    private RelativeLayout mode8Layout;
    private RelativeLayout mode9Layout;
    private RelativeLayout mode10Layout;
    private RelativeLayout mode11Layout;

    private TextView ruleText;
    private TextView nameText;
    /**
     * Best-time labels filled in by loadBestTime. score5Text shows the result for mode id 1, not
     * 5.
     */
    private TextView score3Text;
    private TextView score4Text;
    private TextView score5Text;
    private TextView score6Text;
    private TextView score7Text;
    private TextView score8Text;
    private TextView score9Text;
    private TextView score10Text;
    private TextView score11Text;

    /**
     * Lock badges exist only for modes 6 to 11. Modes 3, 4 and 1 have none and always launch
     * directly from onClick.
     */
    private ImageView lock6Image;
    private ImageView lock7Image;
    private ImageView lock8Image;
    private ImageView lock9Image;
    private ImageView lock10Image;
    private ImageView lock11Image;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gridpage;
    }

    @Override
    protected void initData() {
        setTitleText("经典模式");
        ruleText.setText("规则：从小到大点击数字，时间越少，注意力越集中");
        // nameText is bound to tvName5, so this label belongs to the mode5 entry, which runs mode
        // id 1.
        nameText.setText("标准");
        loadScores();
        updateLockIcons();
        UserController.getInstance().showLoginDialog(this);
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
        mode10Layout = findViewById(R.id.rlMode10);
        mode11Layout = findViewById(R.id.rlMode11);

        ruleText = findViewById(R.id.tvRule);
        nameText = findViewById(R.id.tvName5);
        score3Text = findViewById(R.id.tvScore3);
        score4Text = findViewById(R.id.tvScore4);
        score5Text = findViewById(R.id.tvScore5);
        score6Text = findViewById(R.id.tvScore6);
        score7Text = findViewById(R.id.tvScore7);
        score8Text = findViewById(R.id.tvScore8);
        score9Text = findViewById(R.id.tvScore9);
        score10Text = findViewById(R.id.tvScore10);
        score11Text = findViewById(R.id.tvScore11);

        // 需解锁的模式各有一个加锁小图标，按是否解锁切换显示/隐藏
        lock6Image = findViewById(R.id.ivLock6);
        lock7Image = findViewById(R.id.ivLock7);
        lock8Image = findViewById(R.id.ivLock8);
        lock9Image = findViewById(R.id.ivLock9);
        lock10Image = findViewById(R.id.ivLock10);
        lock11Image = findViewById(R.id.ivLock11);

        // These six entries are forced visible whether or not they are unlocked, so locked state
        // is shown only by the badge icons.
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlMode3:
                launchModeActivity(3);
                break;
            case R.id.rlMode4:
                launchModeActivity(4);
                break;
            case R.id.rlMode5:
                // The mode5 entry launches mode id 1, matching loadBestTime(1, score5Text), so the
                // label and the run use the same record.
                launchModeActivity(1);
                break;
            // ↓ 以下模式需先解锁，未解锁时点击弹出解锁提示
            case R.id.rlMode6:
                enterMode(6);
                break;
            case R.id.rlMode7:
                enterMode(7);
                break;
            case R.id.rlMode8:
                enterMode(8);
                break;
            case R.id.rlMode9:
                enterMode(9);
                break;
            case R.id.rlMode10:
                enterMode(10);
                break;
            case R.id.rlMode11:
                enterMode(11);
                break;
        }
    }

    /**
     * 进入指定模式：未解锁时弹出激励视频解锁提示，
     * 已解锁时直接进入答题页。
     */
    private void enterMode(int modeId) {
        // A true result from isLockedById starts the mode. A false result shows the unlock tip
        // with the reward ad id, the mode id and its name. For example, mode 8 returning false
        // calls showUnlockTip(this, adId, 8, name of mode 8).
        if (AppLockManager.getInstance().isLockedById(getApplicationContext(), modeId)) {
            launchModeActivity(modeId);
        } else {
            RewardVideoController.getInstance().showUnlockTip(this, GmIdManager.getInstance().getRewardVideoAdId(getApplicationContext()), modeId, TrainController.getInstance().getModeName(modeId));
        }
    }

    /**
     * 根据解锁状态更新加锁小图标的显示/隐藏：
     * 未解锁 → 显示加锁图标；已解锁 → 隐藏。
     */
    private void updateLockIcons() {
        // This uses the same isLockedById result as enterMode, reversed. A false result shows the
        // badge, and true hides it with INVISIBLE, which keeps its space so the entry layout does
        // not shift.
        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(), 6)) {
            lock6Image.setVisibility(View.VISIBLE);
        } else {
            lock6Image.setVisibility(View.INVISIBLE);
        }
        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(), 7)) {
            lock7Image.setVisibility(View.VISIBLE);
        } else {
            lock7Image.setVisibility(View.INVISIBLE);
        }
        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(), 8)) {
            lock8Image.setVisibility(View.VISIBLE);
        } else {
            lock8Image.setVisibility(View.INVISIBLE);
        }
        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(), 9)) {
            lock9Image.setVisibility(View.VISIBLE);
        } else {
            lock9Image.setVisibility(View.INVISIBLE);
        }
        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(), 10)) {
            lock10Image.setVisibility(View.VISIBLE);
        } else {
            lock10Image.setVisibility(View.INVISIBLE);
        }
        if (!AppLockManager.getInstance().isLockedById(getApplicationContext(), 11)) {
            lock11Image.setVisibility(View.VISIBLE);
        } else {
            lock11Image.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 读取并展示各经典模式的最佳成绩（耗时，单位秒）。
     */
    private void loadScores() {
        // Nine independent background tasks are started, one per label, and each label updates
        // when its own task finishes, in no fixed order.
        loadBestTime(3,score3Text);
        loadBestTime(4,score4Text);
        loadBestTime(1,score5Text);
        loadBestTime(6,score6Text);
        loadBestTime(7,score7Text);
        loadBestTime(8,score8Text);
        loadBestTime(9,score9Text);
        //26字母训练
        loadBestTime(10,score10Text);
        loadBestTime(11,score11Text);
    }



    /**
     * 读取指定模式的最佳成绩，并显示到对应的文本控件
     */
    private void loadBestTime(int modeId,TextView secsText) {
        // A new executor is created per call, so the nine loads in loadScores do not share one
        // executor. Each runs compute off the result path and then hands its value to onResult for
        // this label.
        TaskExecutor executor = new TaskExecutor();
        executor.executeWithLoading(this, "", new TaskExecutor.BackgroundTask() {

            @Override
            public Object compute() {
                return TrainDataController.getInstance().getBestTime(getApplicationContext(),modeId);
            }

            @Override
            public void onResult(Object result) {
                // A null best time leaves the label as it was. Otherwise the cast needs compute to
                // yield a Float: for example 12.5f is shown as "12.5 s".
                if (result != null) {
                    float score = (float) result;
                    secsText.setText(score + " s");
                }
            }
        });
    }


    /**
     * 启动训练页：
     * 26字母（modeId=10/11）走 CharTrainActivity，传入对应大小写字母串，
     *   同时携带对应的 rankId（jd_AZ / jd_az）；
     * 其余模式走通用 ClassicTrainActivity。
     */
    private void launchModeActivity(int modeId) {
        Intent intent;
        // Letter modes send the 26 letters as a semicolon-separated string in which every letter,
        // including the last, is followed by ';'. They also send mode 1 and a rankId that
        // separates uppercase (jd_AZ) from lowercase (jd_az).
        if (modeId == 10) {
            intent = new Intent(this, CharTrainActivity.class);
            intent.putExtra("content", "A;B;C;D;E;F;G;H;I;J;K;L;M;N;O;P;Q;R;S;T;U;V;W;X;Y;Z;");
            intent.putExtra("mode", 1);
            intent.putExtra("rankId", "jd_AZ");
        } else if (modeId == 11) {
            intent = new Intent(this, CharTrainActivity.class);
            intent.putExtra("content", "a;b;c;d;e;f;g;h;i;j;k;l;m;n;o;p;q;r;s;t;u;v;w;x;y;z;");
            intent.putExtra("mode", 1);
            intent.putExtra("rankId", "jd_az");
        } else {
            intent = new Intent(this, ClassicTrainActivity.class);
        }
        // modeId is added on every path, so CharTrainActivity receives 10 or 11 next to the
        // content, and ClassicTrainActivity receives 1, 3, 4 or 6 to 9.
        intent.putExtra("modeId", modeId);
        startActivity(intent);
    }


    private void showMessageDialog(String title, String content) {
        final CommonDialog dialog = new CommonDialog(
                this,
                title,
                content,
                "朕知道了",
                true,
                true
        );
        // Confirm and cancel both just dismiss, so the dialog only shows the message and returns
        // no choice.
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
        // Reloading here picks up a new best time or an unlock gained on another screen, such as
        // after a training run or a reward video, once the user comes back.
        loadScores();
        updateLockIcons();
    }
}
