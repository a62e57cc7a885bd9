/*
 * Shows the full ranking named by the "rankId" extra, such as "world_12" from the ranked game
 * screen, and titles it with the "name" extra. Each onResume replaces the container's fragment
 * with a new RankFragment keyed by rankId, so the list is rebuilt whenever the screen comes back
 * to the foreground.
 */
package com.rensavan.schurter.activitys;

import androidx.fragment.app.FragmentTransaction;

import com.rensavan.schurter.R;
import com.rensavan.schurter.fragment.RankFragment;
import com.rensavan.schurter.util.AppUtils;

/**
 * 排名详情界面
 */
public class SingleRankActivity extends NewBaseActivity {

    private String rankId;
    private String rankName;

    private void showRankFragment() {
        RankFragment rankFragment = new RankFragment();
        rankFragment.setToken(rankId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.flFmContainer, rankFragment);
        transaction.commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rank_single;
    }

    @Override
    protected void initData() {
        rankId = getIntent().getStringExtra("rankId");
        rankName = getIntent().getStringExtra("name");
        // A missing "name" extra leaves rankName null, and it is passed to setTitleText unchanged.
        setTitleText(rankName);
    }

    @Override
    protected void bindViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logEvent("game rank: onresume");
        showRankFragment();
    }
}
