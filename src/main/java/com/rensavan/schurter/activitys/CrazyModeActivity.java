/*
 * Lists nine crazy-mode levels, each row showing a stored best time and a lock icon, and sends a
 * tap on a row either to the level screen or to a reward-video unlock prompt. bindViews wires the
 * rows, score labels and lock icons, and setListeners routes every row's tap to onClick. initData
 * and onResume both reload the best times in the background and recompute the lock icons, so
 * results and lock changes made on other screens appear when the user returns. Every tap goes
 * through tryEnterMode, which asks AppLockManager about the row's mode id. startModeActivity then
 * picks the target screen: ids 30 and 31 go to the letter trainer with a letter list, and all
 * other ids go to CrazyTrainActivity.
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

public class CrazyModeActivity extends NewBaseActivity implements View.OnClickListener {

    private static final String TAG = "CrazyModeActivity";

    /**
     * Rows 3 to 11 map in onClick to mode ids 23, 24, 2 and 26 to 31, in that order. The score and
     * lock views with the same row number use the same ids, so the three lists have to stay in
     * step.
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
    private TextView score3Text;
    private TextView score4Text;
    private TextView score5Text;
    private TextView score6Text;
    private TextView score7Text;
    private TextView score8Text;
    private TextView score9Text;
    private TextView score10Text;
    private TextView score11Text;
    private ImageView lock3Icon;
    private ImageView lock4Icon;
    private ImageView lock5Icon;
    private ImageView lock6Icon;
    private ImageView lock7Icon;
    private ImageView lock8Icon;
    private ImageView lock9Icon;
    private ImageView lock10Icon;
    private ImageView lock11Icon;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gridpage;
    }

    @Override
    protected void initData() {
        setTitleText("疯狂模式");
        ruleText.setText("规则：每次正确点击后，数字会重新随机排序");
        loadBestTimes();
        updateLockIcons();
        // The best-time queries started above run in the background, so their labels may fill in
        // after this dialog appears.
        UserController.getInstance().showLoginDialog(this);
    }

    @Override
    protected void bindViews() {
        mode3Layout = (RelativeLayout) findViewById(R.id.rlMode3);
        mode4Layout = (RelativeLayout) findViewById(R.id.rlMode4);
        mode5Layout = (RelativeLayout) findViewById(R.id.rlMode5);
        mode6Layout = (RelativeLayout) findViewById(R.id.rlMode6);
        mode7Layout = (RelativeLayout) findViewById(R.id.rlMode7);
        mode8Layout = (RelativeLayout) findViewById(R.id.rlMode8);
        mode9Layout = (RelativeLayout) findViewById(R.id.rlMode9);
        mode10Layout = (RelativeLayout) findViewById(R.id.rlMode10);
        mode11Layout = (RelativeLayout) findViewById(R.id.rlMode11);
        ruleText = (TextView) findViewById(R.id.tvRule);
        score3Text = (TextView) findViewById(R.id.tvScore3);
        score4Text = (TextView) findViewById(R.id.tvScore4);
        score5Text = (TextView) findViewById(R.id.tvScore5);
        score6Text = (TextView) findViewById(R.id.tvScore6);
        score7Text = (TextView) findViewById(R.id.tvScore7);
        score8Text = (TextView) findViewById(R.id.tvScore8);
        score9Text = (TextView) findViewById(R.id.tvScore9);
        score10Text = (TextView) findViewById(R.id.tvScore10);
        score11Text = (TextView) findViewById(R.id.tvScore11);
        lock3Icon = (ImageView) findViewById(R.id.ivLock3);
        lock4Icon = (ImageView) findViewById(R.id.ivLock4);
        lock5Icon = (ImageView) findViewById(R.id.ivLock5);
        lock6Icon = (ImageView) findViewById(R.id.ivLock6);
        lock7Icon = (ImageView) findViewById(R.id.ivLock7);
        lock8Icon = (ImageView) findViewById(R.id.ivLock8);
        lock9Icon = (ImageView) findViewById(R.id.ivLock9);
        lock10Icon = (ImageView) findViewById(R.id.ivLock10);
        lock11Icon = (ImageView) findViewById(R.id.ivLock11);
        // Only rows 6 to 11 are made visible here; rows 3 to 5 keep whatever visibility the layout
        // gives them.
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
        int id = v.getId();
        // Row 5 maps to id 2, not 25. Id 2 is also the train-data type that CrazySchurterActivity
        // loads and saves, and this row's best time is read with that same id.
        switch (id) {
            case R.id.rlMode3:
                enterMode(23);
                break;
            case R.id.rlMode4:
                enterMode(24);
                break;
            case R.id.rlMode5:
                enterMode(2);
                break;
            case R.id.rlMode6:
                tryEnterMode(26);
                break;
            case R.id.rlMode7:
                tryEnterMode(27);
                break;
            case R.id.rlMode8:
                tryEnterMode(28);
                break;
            case R.id.rlMode9:
                tryEnterMode(29);
                break;
            case R.id.rlMode10:
                tryEnterMode(30);
                break;
            case R.id.rlMode11:
                tryEnterMode(31);
                break;
        }
    }

    /**
     * Reads the best time off the main thread through TaskExecutor and writes it to the label, for
     * example "12.34 s". A null result leaves the label as it was. A non-null result must be a
     * Float for the cast.
     */
    private void showBestTime(final int modeId, final TextView textView) {
        new TaskExecutor().executeWithLoading(this, "", new TaskExecutor.BackgroundTask() {
            @Override
            public Object compute() {
                return TrainDataController.getInstance().getBestTime(getApplicationContext(), modeId);
            }

            @Override
            public void onResult(Object data) {
                if (data != null) {
                    float bestTime = (Float) data;
                    textView.setText(bestTime + " s");
                }
            }
        });
    }

    /**
     * A true answer from isLockedById is treated as the open state, and the mode starts at once.
     * Otherwise the reward-video unlock tip is shown, and it is given the ad id, the mode id and
     * the mode's display name from TrainController.
     */
    private void tryEnterMode(final int modeId) {
        if (AppLockManager.getInstance().isLockedById(getApplicationContext(), modeId)) {
            startModeActivity(modeId);
        } else {
            RewardVideoController.getInstance().showUnlockTip(this, GmIdManager.getInstance().getRewardVideoAdId(getApplicationContext()), modeId, TrainController.getInstance().getModeName(modeId));
        }
    }

    /**
     * Used by rows 3 to 5. It applies the same lock check as rows 6 to 11, so these rows can also
     * show the unlock prompt.
     */
    private void enterMode(int modeId) {
        tryEnterMode(modeId);
    }

    /**
     * Mirrors the decision in tryEnterMode: when isLockedById is true, the lock icon is hidden;
     * otherwise it is shown. INVISIBLE keeps the icon's space in the layout, so the rows do not
     * shift when the lock state changes.
     */
    private void updateLockIcons() {
        if (AppLockManager.getInstance().isLockedById(getApplicationContext(), 23)) {
            lock3Icon.setVisibility(View.INVISIBLE);
        } else {
            lock3Icon.setVisibility(View.VISIBLE);
        }
        if (AppLockManager.getInstance().isLockedById(getApplicationContext(), 24)) {
            lock4Icon.setVisibility(View.INVISIBLE);
        } else {
            lock4Icon.setVisibility(View.VISIBLE);
        }
        if (AppLockManager.getInstance().isLockedById(getApplicationContext(), 2)) {
            lock5Icon.setVisibility(View.INVISIBLE);
        } else {
            lock5Icon.setVisibility(View.VISIBLE);
        }
        if (AppLockManager.getInstance().isLockedById(getApplicationContext(), 26)) {
            lock6Icon.setVisibility(View.INVISIBLE);
        } else {
            lock6Icon.setVisibility(View.VISIBLE);
        }
        if (AppLockManager.getInstance().isLockedById(getApplicationContext(), 27)) {
            lock7Icon.setVisibility(View.INVISIBLE);
        } else {
            lock7Icon.setVisibility(View.VISIBLE);
        }
        if (AppLockManager.getInstance().isLockedById(getApplicationContext(), 28)) {
            lock8Icon.setVisibility(View.INVISIBLE);
        } else {
            lock8Icon.setVisibility(View.VISIBLE);
        }
        if (AppLockManager.getInstance().isLockedById(getApplicationContext(), 29)) {
            lock9Icon.setVisibility(View.INVISIBLE);
        } else {
            lock9Icon.setVisibility(View.VISIBLE);
        }
        if (AppLockManager.getInstance().isLockedById(getApplicationContext(), 30)) {
            lock10Icon.setVisibility(View.INVISIBLE);
        } else {
            lock10Icon.setVisibility(View.VISIBLE);
        }
        if (AppLockManager.getInstance().isLockedById(getApplicationContext(), 31)) {
            lock11Icon.setVisibility(View.INVISIBLE);
        } else {
            lock11Icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts nine separate background queries, one per row. Each result updates only its own
     * label, so one query failing or returning null leaves the other labels unaffected.
     */
    private void loadBestTimes() {
        showBestTime(23, score3Text);
        showBestTime(24, score4Text);
        showBestTime(2, score5Text);
        showBestTime(26, score6Text);
        showBestTime(27, score7Text);
        showBestTime(28, score8Text);
        showBestTime(29, score9Text);
        showBestTime(30, score10Text);
        showBestTime(31, score11Text);
    }

    /**
     * Ids 30 and 31 open CharTrainActivity. It is given a list of the 26 uppercase or lowercase
     * letters, each followed by a semicolon, plus mode 4 and a ranking key. Any other id opens
     * CrazyTrainActivity with no extra data.
     */
    private void startModeActivity(int modeId) {
        Intent intent;
        if (modeId == 30) {
            intent = new Intent(CrazyModeActivity.this, CharTrainActivity.class);
            intent.putExtra("content", "A;B;C;D;E;F;G;H;I;J;K;L;M;N;O;P;Q;R;S;T;U;V;W;X;Y;Z;");
            intent.putExtra("mode", 4);
            intent.putExtra("rankId", "fk_AZ");
        } else if (modeId == 31) {
            intent = new Intent(CrazyModeActivity.this, CharTrainActivity.class);
            intent.putExtra("content", "a;b;c;d;e;f;g;h;i;j;k;l;m;n;o;p;q;r;s;t;u;v;w;x;y;z;");
            intent.putExtra("mode", 4);
            intent.putExtra("rankId", "fk_az");
        } else {
            intent = new Intent(CrazyModeActivity.this, CrazyTrainActivity.class);
        }
        // Every intent carries the mode id, whichever screen it targets.
        intent.putExtra("modeId", modeId);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RewardVideoController.getInstance().doNothing();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBestTimes();
        updateLockIcons();
    }
}
