/*
 * Shows one ranking screen as swipeable tabs. loadRankTabs reads rankType, modeType and modeName
 * from the launching Intent, then sets the title and action button from rankType. It gets a JSON
 * array of tab options from RankController, and each option's name becomes a tab title while its
 * id becomes the token of a new RankFragment. RankMenuSource hands both lists to the
 * HorizontalScrollMenu, and the action button opens another instance of this screen in its day
 * variant.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.RankController;
import com.rensavan.schurter.fragment.RankFragment;
import com.lynnchurch.horizontalscrollmenu.HorizontalScrollMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubRankActivity extends NewBaseActivity {
    HorizontalScrollMenu rankMenu;

    /** 返回按钮 */
    private Button backButton6;

    /** 操作按钮 */
    private Button actionButton;

    /** 标题文本 */
    TextView titleView7;

    /**
     * loadRankTabs fills these step by step so that entry i of titles labels fragment i; the
     * adapter holds these same list objects.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();

    /**
     * These are defaults only; loadRankTabs overwrites all three with the Intent extras, so a
     * missing extra leaves the field null.
     */
    String rankType = "week"; // week or day
    String modeType = "jd";
    String modeName = "jd";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sub_rank;
    }

    @Override
    protected void initData() {
        // This needs the views from bindViews, since it writes to titleView7 and actionButton, and
        // it must run before the adapter is built so the lists are already full.
        loadRankTabs();
        rankMenu.setSwiped(true);
        rankMenu.setAdapter(new RankMenuSource(titles, fragments), getSupportFragmentManager());
    }

    @Override
    protected void bindViews() {
        backButton6 = findViewById(R.id.btnBack);
        actionButton = findViewById(R.id.btnAction);
        rankMenu = findViewById(R.id.hsmContainer);
        titleView7 = findViewById(R.id.tvTitle);
    }

    @Override
    protected void setListeners() {
        backButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new screen on top with the same mode and rankType "day"; there the day
                // branch hides the action button, so the chain stops after one step.
                Intent intent = new Intent(SubRankActivity.this, SubRankActivity.class);
                intent.putExtra("rankType", "day");
                intent.putExtra("modeType", modeType);
                intent.putExtra("modeName", modeName);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadRankTabs() {
        rankType = getIntent().getStringExtra("rankType");
        modeType = getIntent().getStringExtra("modeType");
        modeName = getIntent().getStringExtra("modeName");

        // Matching is by suffix; a rankType ending in neither word leaves the title and button as
        // the layout sets them.
        if (rankType.endsWith("day")) {
            titleView7.setText("日排行");
            actionButton.setVisibility(View.INVISIBLE);
        } else if (rankType.endsWith("week")) {
            titleView7.setText("周排行");
            actionButton.setText("日排行");
            actionButton.setVisibility(View.VISIBLE);
        }

        try {
            JSONArray rankArray;
            // Modes ending in "other" get a list built from rankType alone; the rest pass name,
            // type, rankType and the fixed arguments 3 and 9.
            if (modeType.endsWith("other")) {
                rankArray = RankController.getInstance().buildOptionList(rankType);
            } else {
                rankArray = RankController.getInstance().buildRangeOptions(modeName, modeType, rankType, 3, 9);
            }

            // Any exception mid-loop is caught below, and the tabs added before it are kept.
            for (int i = 0; i < rankArray.length(); i++) {
                JSONObject rank = rankArray.getJSONObject(i);
                titles.add(rank.getString("name"));
                RankFragment rf = new RankFragment();
                rf.setToken(rank.getString("id"));
                fragments.add(rf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

        class RankMenuSource extends com.lynnchurch.horizontalscrollmenu.BaseAdapter {

            private List<String> titles;
            private List<Fragment> fragments;

            public RankMenuSource(List<String> titles, List<Fragment> fragments) {
                this.titles = titles;
                this.fragments = fragments;
            }

            @Override
            public List<String> getMenuItems() {
                return titles;
            }

            @Override
            public List<View> getContentViews() {
                // Content comes from getContentFragments, so no view list is given.
                return null;
            }

            @Override
            public List<Fragment> getContentFragments() {
                return fragments;
            }

            @Override
            public void onPageChanged(int position, boolean isSelected) {

            }
        }
}
