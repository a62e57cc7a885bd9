/*
 * Builds the discovery screen: a list of training modes, a daily quote, a comparison of today's
 * and yesterday's training counts, a news badge, and entries that open other screens or outside
 * apps. onCreate runs initViews, then initData, then bindListeners, then checkAd. initData fills
 * the items list that the list listener indexes by position. List clicks are routed by target
 * class or title: calculation training and finger speed pass an unlock check that may show a
 * rewarded-video prompt, the two timed patience items pass a seconds count, and the rest start
 * their activity with a content string. Several buttons check connectivity first and show a toast
 * instead when offline.
 */
package com.rensavan.schurter.find;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.rensavan.schurter.AnalysisActivity;
import com.rensavan.schurter.BaseActivity;
import com.rensavan.schurter.R;
import com.rensavan.schurter.activitys.CalculateTrainActivity;
import com.rensavan.schurter.activitys.ChatActivity;
import com.rensavan.schurter.activitys.ChildBattleModeActivity;
import com.rensavan.schurter.activitys.FaceBattleModeActivity;
import com.rensavan.schurter.activitys.FingerSpeedActivity;
import com.rensavan.schurter.activitys.NewsActivity;
import com.rensavan.schurter.activitys.OneMinuteActivity;
import com.rensavan.schurter.activitys.PCFaceBattleModeActivity;
import com.rensavan.schurter.activitys.PatientTrainActivity;
import com.rensavan.schurter.activitys.PatientTrainTimerActivity;
import com.rensavan.schurter.activitys.QuestionnaireActivity;
import com.rensavan.schurter.adapter.SettingListAdapter;
import com.rensavan.schurter.controller.AdPolicy;
import com.rensavan.schurter.controller.AppInfoController;
import com.rensavan.schurter.controller.AppLockManager;
import com.rensavan.schurter.controller.QuotesController;
import com.rensavan.schurter.controller.TrainDataController;
import com.rensavan.schurter.controller.UserController;
import com.rensavan.schurter.model.SettingListItem;
import com.rensavan.schurter.ttad.GmIdManager;
import com.rensavan.schurter.ttad.RewardVideoController;
import com.rensavan.schurter.ttad.TTAdManagerHolder;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.BrowserUtils;
import com.rensavan.schurter.util.DateUtil;
import com.rensavan.schurter.util.SettingsManager;
import com.rensavan.schurter.util.StringUtils;
import com.rensavan.schurter.util.TaskExecutor;
import com.rensavan.schurter.widget.NonScrollListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.garmetra.basebusiness.ShareHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomActivity extends BaseActivity {

    private NonScrollListView settingList;

    private TextView quotesText;
    private TextView todayTrainText;

    /**
     * Both counts are written by the compute step of loadTrainStats and read in its onResult. They
     * stay 0 until that task has run.
     */
    private int todayTrainCount;
    private int yesterdayTrainCount;

    private LinearLayout communityLayout;
    private LinearLayout plusLayout;
    private LinearLayout partnerAppLayout;
    private LinearLayout adhdTestLayout;
    private ImageView newsBadge;
    private ScrollView scrollView;
    private View dividerPlus;
    private View divider;
    private ImageView partnerAppIcon;
    private Button newsButton;
    private Button customButton;
    private Button faceBattleButton;
    private Button pcFaceBattleButton;
    private Button childBattleButton;
    private Button exploreButton;
    private AppHelper helper;
    /**
     * Built once in initData. The list click handler maps the clicked position straight into this
     * list, so the adapter must be given this same list in the same order.
     */
    private ArrayList<SettingListItem> items;
    private SettingListAdapter adapter;

    private void initViews() {
        settingList = (NonScrollListView) findViewById(R.id.lv_custom_list);
        plusLayout = (LinearLayout) findViewById(R.id.llSchurterPlus);
        communityLayout = (LinearLayout) findViewById(R.id.llQuanzi);
        dividerPlus = findViewById(R.id.dividerPlus);
        divider = findViewById(R.id.divider);
        partnerAppLayout = (LinearLayout) findViewById(R.id.llGarmeTra);
        partnerAppIcon = (ImageView) findViewById(R.id.ivGarmeTra);
        adhdTestLayout = (LinearLayout) findViewById(R.id.llADHDTest);
        newsBadge = (ImageView) findViewById(R.id.ivNewMsg);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        newsButton = (Button) findViewById(R.id.btnNews);
        customButton = (Button) findViewById(R.id.btnCustom);
        faceBattleButton = (Button) findViewById(R.id.btnFaceBattle);
        pcFaceBattleButton = (Button) findViewById(R.id.btnPCFaceBattle);
        childBattleButton = (Button) findViewById(R.id.btnChildBattle);
        exploreButton = (Button) findViewById(R.id.btnExplore);
        quotesText = (TextView) findViewById(R.id.tvQuotes);
        todayTrainText = (TextView) findViewById(R.id.tvTodayTrain);
        // Draws a 4-pixel border in the s_black color with a 40-pixel corner radius around the
        // partner app icon before showing it.
        Bitmap icon = ImageUtils.getBitmap(R.drawable.garmetra256);
        icon = ImageUtils.addCornerBorder(icon, 4.0F, getResources().getColor(R.color.s_black), 40.0F);
        partnerAppIcon.setImageBitmap(icon);
        setTitle2("发现");
    }

    private void updateVisibility() {
        // && binds tighter than ||, so the rows are hidden when ads should show and the VIP state
        // is at most 1, or whenever the settings switch is off. For example, VIP state 2 with the
        // switch on shows them even when ads should show.
        if (AdPolicy.shouldShowAd(getApplicationContext())
                && UserController.getInstance().getUserVipState(getApplicationContext()) <= 1
                || !SettingsManager.getInstance().isOpen(getApplicationContext())) {
            partnerAppLayout.setVisibility(View.GONE);
            communityLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            plusLayout.setVisibility(View.GONE);
            dividerPlus.setVisibility(View.GONE);
        } else {
            partnerAppLayout.setVisibility(View.VISIBLE);
            communityLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            plusLayout.setVisibility(View.VISIBLE);
            dividerPlus.setVisibility(View.VISIBLE);
        }
    }

    private void onExploreClick() {
        openChat();
    }

    private void startCalculateTrain() {
        // Opens the screen directly when isLockedById returns true for id 201 or when ads should
        // show. Otherwise it shows the rewarded-video unlock tip for that same id and title.
        if (AppLockManager.getInstance().isLockedById(getApplicationContext(), 201)
                || AdPolicy.shouldShowAd(getApplicationContext())) {
            startActivity(new Intent(this, CalculateTrainActivity.class));
        } else {
            RewardVideoController.getInstance().showUnlockTip(this,
                    GmIdManager.getInstance().getRewardVideoAdId(getApplicationContext()),
                    201, "速算舒尔特");
        }
    }

    private void startFingerSpeed(SettingListItem item) {
        // Only items whose project id is listed in AppLockManager.ALL_KEYS are gated. When
        // checkLock is false, the unlock dialog is shown and its callback is empty, so this click
        // never opens the screen.
        if (StringUtils.arrayContains(item.getProjectId(), AppLockManager.ALL_KEYS)) {
            if (!AppLockManager.getInstance().checkLock(getApplicationContext(), item.getProjectId())) {
                RewardVideoController.getInstance().showUnlockDialogWithCallback(
                        this,
                        GmIdManager.getInstance().getRewardVideoAdId(getApplicationContext()),
                        item.getProjectId(), item.getTitle(), isUnlocked -> {
                        });
                return;
            }
        }
        Intent intent = new Intent(this, FingerSpeedActivity.class);
        // The id holds the number passed as the first constructor argument in initData, such as 5
        // for the fs_2_5 item.
        intent.putExtra("testTime", item.id);
        startActivity(intent);
    }

    private void startPatientTimer(int seconds) {
        Intent intent = new Intent(this, PatientTrainTimerActivity.class);
        intent.putExtra("modeTime", seconds);
        // The mode name follows the list title pattern, so 30 yields "别点错30秒", the same text the
        // list item shows.
        intent.putExtra("modeName", "别点错" + seconds + "秒");
        startActivity(intent);
    }

    private void showQuotes() {
        // The daily word is trimmed before it is placed after the label and a line break.
        String quote = "今日格言：\n" + QuotesController.getInstance().getDailyWord().trim();
        quotesText.setText(quote);
    }

    private void loadTrainStats() {
        TaskExecutor executor = new TaskExecutor();
        // compute fills the two count fields, and onResult reads them to pick one of four
        // messages. onResult ignores the returned empty string.
        executor.executeWithLoading(this, "", new TaskExecutor.BackgroundTask() {

            @Override
            public void onResult(Object result) {
                // Both zero means no training on either day. Otherwise equal, higher and lower
                // counts get their own message. For example, 7 today against 4 yesterday shows the
                // higher-count text with a difference of 3.
                if (todayTrainCount == 0 && yesterdayTrainCount == 0) {
                    todayTrainText
                            .setText("今日训练：\n今天还没训练，开始你的训练吧～");
                } else if (todayTrainCount == yesterdayTrainCount) {
                    todayTrainText.setText("今日训练：\n今天训练" + todayTrainCount
                            + "次，与昨天持平。加油哦！超越昨天的你～");
                } else if (todayTrainCount > yesterdayTrainCount) {
                    todayTrainText.setText("今日训练：\n今天训练"
                            + todayTrainCount
                            + "次，比昨天多练"
                            + (todayTrainCount - yesterdayTrainCount)
                            + "次。今天的你更努力了～奖励一朵小红花 ❀ ");
                } else {
                    todayTrainText.setText("今日训练：\n今天训练"
                            + todayTrainCount
                            + "次，比昨天少"
                            + (yesterdayTrainCount - todayTrainCount)
                            + "次。加油哦！超越昨天的你～");
                }
            }

            @Override
            public Object compute() {
                // Both counts come from the same lookup, keyed by the day values from
                // DateUtil.today and DateUtil.yesterday.
                todayTrainCount = TrainDataController.getInstance()
                        .countByName(getApplicationContext(), DateUtil.today());
                yesterdayTrainCount = TrainDataController.getInstance()
                        .countByName(getApplicationContext(), DateUtil.yesterday());
                return "";
            }
        });
    }

    private void markNewsRead() {
        // Copies the current news count into the old-count key. updateNewsBadge shows the badge
        // only when the current count exceeds this stored value, so the badge stays hidden until
        // the count grows again.
        int newsCount = com.garmetra.basebusiness.util.AppUtils.getInstance(getApplicationContext()).getInt("setting_news_count", 0);
        com.garmetra.basebusiness.util.AppUtils.getInstance(getApplicationContext()).putInt2("setting_news_count_old", newsCount);
        newsBadge.setVisibility(View.GONE);
    }

    private void openChat() {
        // When offline, a toast is shown and neither the analytics event nor the chat screen is
        // triggered.
        if (!NetworkUtils.isConnected()) {
            AppHelper.showShortToastRes(getApplicationContext(), R.string.no_network);
            return;
        }
        MobclickAgent.onEvent(getApplicationContext(), "jiqiren");
        Intent intent = new Intent(this, ChatActivity.class);
        startActivity(intent);
    }

    private void updateNewsBadge() {
        int newsCount = com.garmetra.basebusiness.util.AppUtils.getInstance(getApplicationContext()).getInt("setting_news_count", 0);
        int oldCount = com.garmetra.basebusiness.util.AppUtils.getInstance(getApplicationContext()).getInt("setting_news_count_old", 0);
        // For example, a current count of 5 against an old count of 3 shows the badge. Equal
        // counts, including both defaulting to 0, hide it.
        if (newsCount > oldCount) {
            newsBadge.setVisibility(View.VISIBLE);
        } else {
            newsBadge.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingListItem clickedItem = new SettingListItem();
                clickedItem = items.get(position);
                // Items without a target class are ignored. The checks below run in order, and the
                // two title checks must come before the generic start so the timed items get their
                // seconds extra.
                if (clickedItem.getActionActivityClass() == null) {
                    return;
                }
                if (clickedItem.getActionActivityClass().equals(CalculateTrainActivity.class)) {
                    startCalculateTrain();
                    return;
                }
                // Both timed items share PatientTrainTimerActivity, so they are told apart only by
                // title. Changing either title in initData without changing it here sends that
                // item to the generic start.
                if (clickedItem.getTitle().equals("别点错30秒")) {
                    startPatientTimer(30);
                    return;
                }
                if (clickedItem.getTitle().equals("别点错60秒")) {
                    startPatientTimer(60);
                    return;
                }
                if (clickedItem.getActionActivityClass().equals(FingerSpeedActivity.class)) {
                    startFingerSpeed(clickedItem);
                    return;
                }
                // Remaining items start their own activity with their content string. For the
                // items built from the custom_content resource, that string is the JSON object
                // text.
                Intent intent = new Intent(CustomActivity.this, clickedItem.getActionActivityClass());
                intent.putExtra("content", clickedItem.getContent());
                startActivity(intent);
            }
        });

        plusLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a web page in the browser and then logs an analytics event, whether or not
                // the page opened.
                BrowserUtils.openUrl(CustomActivity.this, "http://vendor.example/app/schurter_plus.html");
                MobclickAgent.onEvent(getApplicationContext(), "schurter_plus");
            }
        });

        communityLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Launches the other app when it is installed. Otherwise it tries the store page
                // and falls back to the download page from AppHelper.
                openAppWithFallback("com.example.memorytrainer", AppHelper.getJiyiliDownloadPage(getApplicationContext()));
                MobclickAgent.onEvent(getApplicationContext(), "jiyili");
            }
        });

        partnerAppLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openAppWithFallback("com.example.companionapp",
                        "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.companionapp");
                MobclickAgent.onEvent(getApplicationContext(), "garmetra");
            }
        });

        adhdTestLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected()) {
                    AppUtils.showToastMessage(getApplicationContext(), "网络连接失败，请检查网络～");
                    return;
                }
                Intent intent = new Intent(CustomActivity.this, QuestionnaireActivity.class);
                startActivity(intent);
            }
        });

        newsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected()) {
                    AppUtils.showToastMessage(getApplicationContext(), "网络连接失败，请检查网络～");
                    return;
                }
                Intent intent = new Intent(CustomActivity.this, NewsActivity.class);
                startActivity(intent);
                // The badge is cleared after the news screen starts, and only while online,
                // because the offline branch returns before this line.
                markNewsRead();
            }
        });

        customButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomActivity.this, PersonalCustomActivity.class);
                startActivity(intent);
            }
        });

        faceBattleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected()) {
                    AppUtils.showToastMessage(getApplicationContext(), "网络连接失败，请检查网络～");
                    return;
                }
                Intent intent = new Intent(CustomActivity.this, FaceBattleModeActivity.class);
                startActivity(intent);
            }
        });

        pcFaceBattleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected()) {
                    AppUtils.showToastMessage(getApplicationContext(), "网络连接失败，请检查网络～");
                    return;
                }
                Intent intent = new Intent(CustomActivity.this, PCFaceBattleModeActivity.class);
                startActivity(intent);
            }
        });

        childBattleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected()) {
                    AppUtils.showToastMessage(getApplicationContext(), "网络连接失败，请检查网络～");
                    return;
                }
                Intent intent = new Intent(CustomActivity.this, ChildBattleModeActivity.class);
                startActivity(intent);
            }
        });

        exploreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onExploreClick();
            }
        });

        quotesText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shares the daily word untrimmed, with a hashtag prefix, unlike showQuotes, which
                // trims it for display.
                ShareHelper.getInstance().shareTextWithBoard(CustomActivity.this,
                        "#今日格言# " + QuotesController.getInstance().getDailyWord());
            }
        });

        todayTrainText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomActivity.this, AnalysisActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        showQuotes();
        // The quote, visibility, stats and badge steps all touch views, so initViews must have run
        // before initData.
        updateVisibility();
        loadTrainStats();
        updateNewsBadge();

        helper = new AppHelper(this);
        items = new ArrayList<SettingListItem>();

        SettingListItem patientItem = new SettingListItem("耐心训练", R.drawable.arrow_right, PatientTrainActivity.class);
        items.add(patientItem);

        SettingListItem patient30Item = new SettingListItem("别点错30秒", R.drawable.arrow_right, PatientTrainTimerActivity.class);
        items.add(patient30Item);

        SettingListItem patient60Item = new SettingListItem("别点错60秒", R.drawable.arrow_right, PatientTrainTimerActivity.class);
        items.add(patient60Item);

        SettingListItem oneMinuteItem = new SettingListItem("专注1分钟", R.drawable.arrow_right, OneMinuteActivity.class);
        items.add(oneMinuteItem);

        SettingListItem calculateItem = new SettingListItem("速算舒尔特", R.drawable.arrow_right, CalculateTrainActivity.class);
        items.add(calculateItem);

        // The first constructor argument becomes the item's id, later sent as the testTime extra.
        // The project id is the key checked against AppLockManager.ALL_KEYS and passed to the
        // unlock dialog.
        SettingListItem fs5Item = new SettingListItem(5, "指速测试5秒", R.drawable.arrow_right, FingerSpeedActivity.class);
        fs5Item.setProjectId("fs_2_5");
        items.add(fs5Item);

        SettingListItem fs10Item = new SettingListItem(10, "指速测试10秒", R.drawable.arrow_right, FingerSpeedActivity.class);
        fs10Item.setProjectId("fs_2_10");
        items.add(fs10Item);

        SettingListItem fs15Item = new SettingListItem(15, "指速测试15秒", R.drawable.arrow_right, FingerSpeedActivity.class);
        fs15Item.setProjectId("fs_2_15");
        items.add(fs15Item);

        SettingListItem fs30Item = new SettingListItem(30, "指速测试30秒", R.drawable.arrow_right, FingerSpeedActivity.class);
        fs30Item.setProjectId("fs_2_30");
        items.add(fs30Item);

        SettingListItem fs60Item = new SettingListItem(60, "指速测试60秒", R.drawable.arrow_right, FingerSpeedActivity.class);
        fs60Item.setProjectId("fs_2_60");
        items.add(fs60Item);

        // The string resource holds a JSON array. Each object's className becomes a list title,
        // and the whole object's text becomes that item's content for CustomItemListActivity.
        String assetsCustomContent = getResources().getString(R.string.custom_content);
        try {
            JSONArray customArray = new JSONArray(assetsCustomContent);
            for (int i = 0; i < customArray.length(); i++) {
                JSONObject obj = customArray.getJSONObject(i);
                SettingListItem customItem = new SettingListItem(obj.getString("className"),
                        R.drawable.arrow_right, CustomItemListActivity.class);
                customItem.setContent(obj.toString());
                items.add(customItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is set after every item is added, so it sees the full list from the start.
        adapter = new SettingListAdapter(this, items);
        settingList.setAdapter(adapter);
    }

    private void checkAd() {
        // Returns early during the launch window or when ads should show. Only otherwise is the ad
        // manager initialized, with false as its second argument.
        if (AppInfoController.getInstance().isInLaunchWindow()) {
            return;
        }
        boolean shouldShowAd = AdPolicy.shouldShowAd(getApplicationContext());
        if (shouldShowAd) {
            return;
        }
        TTAdManagerHolder.ensureInitialized(getApplicationContext(), false);
    }

    private void openAppWithFallback(String packageName, String downloadUrl) {
        // An installed app is launched directly. Otherwise the market page is tried, and any
        // exception from that falls back to opening downloadUrl in the browser.
        if (BrowserUtils.isAppInstalled(getApplicationContext(), packageName)) {
            BrowserUtils.launchApp(getApplicationContext(), packageName);
            return;
        }
        try {
            BrowserUtils.openAppInMarket(getApplicationContext(), packageName);
        } catch (Exception e) {
            e.printStackTrace();
            BrowserUtils.openUrl(this, downloadUrl);
        }
    }

    /**
     * Like openAppWithFallback, but it goes straight to the link without trying the market page.
     */
    private void openAppOrLink(String packageName, String link) {
        if (BrowserUtils.isAppInstalled(getApplicationContext(), packageName)) {
            BrowserUtils.launchApp(getApplicationContext(), packageName);
        } else {
            BrowserUtils.openUrl(this, link);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the share API so share flows started here, such as the
        // quote share, receive their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setLayout must run before initViews so that findViewById can find the views.
        // bindListeners comes after initData because the list listener reads items.
        super.onCreate(savedInstanceState);
        setLayout(R.layout.custom);

        initViews();
        initData();
        bindListeners();
        checkAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API held for this activity when the screen is destroyed.
        UMShareAPI.get(this).release();
        RewardVideoController.getInstance().doNothing();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
