/*
 * Robolectric tests drive the app through an AppDriver rule, steering screens by view ids and
 * visible texts. They check views, dialogs, toasts, started intents and the shared preferences
 * file "SchurterPrefsFile". Tests write preferences before app.home(), so the startup code reads
 * the seeded values, and relaunch() runs the launcher path again to see what was kept. awayFor
 * imitates a trip to the background: it marks the process cached and stops the top screen,
 * advances the main looper clock, then marks the process foreground and resumes the same screen.
 */
package com.rensavan.schurter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.rensavan.schurter.activitys.AdSplashActivity;
import com.rensavan.schurter.activitys.ExploreActivity;
import com.rensavan.schurter.activitys.ScreenRecordActivity;
import com.rensavan.schurter.activitys.WebViewActivity;
import com.rensavan.schurter.activitys.WordActivity;
import com.rensavan.schurter.db.TrainDatabase;
import com.rensavan.schurter.find.CustomActivity;
import com.rensavan.schurter.model.TrainDataModel;
import com.rensavan.schurter.util.DateUtil;
import com.rensavan.schurter.util.MotivationalQuotes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest {

    /**
     * JUnit makes a new test instance for each test method, so every test starts with its own
     * AppDriver.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void returnAfterTenSecondsAwayShowsLogoAndQuoteThenTheScreen() throws Exception {
        Activity home = app.home();
        // Nine seconds away must start nothing, so the threshold lies above nine seconds.
        awayFor(Duration.ofSeconds(9));
        assertNull(shadowOf(home).getNextStartedActivity());

        // A separate ten-second absence, not nine plus ten added up, starts the splash; settle
        // lets that start run.
        awayFor(Duration.ofSeconds(10));
        app.settle(300);
        assertEquals(AdSplashActivity.class, app.current.getClass());
        assertEquals("注意力训练", text(R.id.tvLogo));
        // The tip must be one of the strings in MotivationalQuotes.quotes2, so any quote from that
        // array passes.
        assertTrue(Arrays.asList(MotivationalQuotes.quotes2).contains(text(R.id.tvTip)));
        // The ad stand-in reports no ad, so the splash has closed itself.
        assertTrue(app.current.isFinishing());
        // back() returns the same homepage instance, so the splash sat on top of it and did not
        // replace it.
        assertEquals(home, app.back());

        // The screens of the newer base class do the same.
        app.click(R.id.ivClassic);
        // The activity that settle returns after the click is taken as the classic screen, for
        // comparison after the next absence.
        Activity classic = app.settle(300);
        awayFor(Duration.ofSeconds(10));
        app.settle(300);
        assertEquals(AdSplashActivity.class, app.current.getClass());
        assertEquals(classic, app.back());
    }

    @Test
    public void rateDialogAtLaunchTenAndTwentyMovesTheCounts() throws Exception {
        // Seeded at 9, one launch reaches the dialog, and the asserts pin the result: declining
        // sets rateCount to 1 and leaves launchTime at 11.
        prefs().edit().putInt("launchTime", 9).apply();
        app.home();
        assertTrue(app.describe(), app.describe().contains("[dialog]\n  程序员求助~"));
        app.tap("绝情不赞");
        assertEquals(1, prefs().getInt("rateCount", 0));
        assertEquals(11, prefs().getInt("launchTime", 0));

        // The same path from 19; accepting sets rateCount to 21 and starts a market URI for the
        // app's own package.
        prefs().edit().putInt("launchTime", 19).apply();
        relaunch();
        assertTrue(app.describe(), app.describe().contains("[dialog]\n  程序员求助~"));
        app.tap("赞一下");
        assertEquals(21, prefs().getInt("rateCount", 0));
        assertEquals("market://details?id=com.rensavan.schurter",
                shadowOf(app.current).getNextStartedActivity().getDataString());

        // A third launch from 21 leaves launchTime at 22, and the latest dialog is no longer
        // showing, so none came up for 22.
        relaunch();
        assertEquals(22, prefs().getInt("launchTime", 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void plusPromoShowsOnceAfterTheFirstDayAndOpensThePlusPage() throws Exception {
        // Two days back is 2 * 24 * 3600 * 1000 = 172,800,000 ms; the final long factor keeps the
        // product in long.
        prefs().edit().putLong("firstLaunchTime", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).apply();
        HomepageActivity home = (HomepageActivity) app.home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivPlus).getVisibility());
        // The dialog is kept so that, after a relaunch, the test can show no newer dialog has
        // replaced it.
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(app.describe(), app.describe().contains("[dialog]\n  注意力训练Plus"));
        app.tap("了解");
        app.settle(300);
        assertEquals(WebViewActivity.class, app.current.getClass());
        assertEquals("http://app.example/app/schurter_plus.html", shadowOf(webView()).getLastLoadedUrl());
        // 了解 leaves the promotion open under the page; 放弃 closes it.
        app.back();
        app.tap("放弃");
        assertFalse(promo.isShowing());
        relaunch();
        // The latest dialog is still the promotion closed above, so the relaunch made no new one:
        // it shows once.
        assertEquals(promo, ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstRewardTapAfterTheFirstDayUnlocks() throws Exception {
        // A new process (AppDriver): the TT ad SDK is not started yet; the splash screen starts it.
        prefs().edit().putLong("firstLaunchTime", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).apply();
        app.home();
        // The two-day-old first launch brings up the promotion dialog, which would cover the next
        // taps.
        ShadowDialog.getLatestDialog().dismiss();
        app.click(R.id.ivClassic);
        app.settle(300);
        // rlMode6 brings up a dialog with a 观看解锁 button; the toast is checked 1.5 s after tapping
        // it.
        app.click(R.id.rlMode6);
        app.tap("观看解锁");
        app.settle(1500);
        // The toast text is also the failure message, so a failed run shows what appeared instead.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("恭喜您成功解锁"));
    }

    @Test
    public void homepageIconsFollowTodaysStandardTrainingsAndTheNewsCount() throws Exception {
        HomepageActivity home = (HomepageActivity) app.home();
        // The first day after installing shows no Plus icon and no promotion.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ivPlus).getVisibility());
        TrainDatabase db = new TrainDatabase(home);
        // Today's type 1 record with 31 trainings; standard() fills in the date from
        // DateUtil.today().
        db.insertTrainData(standard(31));
        // Polls at most 50 times 100 ms, that is 5 s, until setting_news_count holds a nonzero
        // count.
        for (int i = 0; i < 50 && prefs().getInt("setting_news_count", 0) == 0; i++) {
            app.settle(100);
        }
        // Leaving and coming back lets the homepage redraw its icons from the new record and
        // count.
        app.leaveAndReturn();
        app.settle(300);
        // With 31 today the card tip is hidden, and the nonzero news count shows the new-message
        // icon.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ivCardTip).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivNewMsg).getVisibility());

        // A second record of 32; after the news page is opened and left, the card tip shows and
        // the new-message icon is gone.
        db.insertTrainData(standard(32));
        app.click(R.id.ivDiscover);
        app.waitFor(CustomActivity.class, 3000);
        app.click(R.id.btnNews);
        app.settle(300);
        app.back();
        app.back();
        app.settle(300);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivCardTip).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ivNewMsg).getVisibility());
        // The test opened this database itself, so it closes it.
        db.close();
    }

    @Test
    public void shareButtonSharesTheAppThroughTheBoard() throws Exception {
        app.home();
        app.click(R.id.hp_btn_share);
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        // The share board lists 7 entries; entry 1 is the one tapped below.
        assertEquals(7, board.getListView().getCount());
        assertEquals("微信", board.getListView().getAdapter().getItem(1));
        // The share stand-in reports success: the code's result toast (its text is empty).
        int toasts = ShadowToast.shownToastCount();
        // A null view is enough for the item listener; position 1 and id 1 select the entry
        // checked above.
        board.getListView().performItemClick(null, 1, 1);
        app.settle(300);
        // Exactly one more toast than before the tap, whatever its text.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void webPageOpensTheUrlAndTitleItIsGiven() throws Exception {
        app.home();
        app.click(R.id.ivUser);
        app.settle(300);
        // llGarmetra on the user screen opens WebViewActivity with a fixed profile URL.
        app.click(R.id.llGarmetra);
        app.settle(300);
        assertEquals(WebViewActivity.class, app.current.getClass());
        assertEquals("http://m.weibo.cn/u/1000000000", shadowOf(webView()).getLastLoadedUrl());
        // The title is a single space, as the screen receives it.
        assertEquals(" ", text(R.id.tvTitle));
        Activity page = app.current;
        // btnBack finishes the page and sets WebViewActivity.RESULT_CODE as its result.
        app.click(R.id.btnBack);
        assertTrue(page.isFinishing());
        assertEquals(WebViewActivity.RESULT_CODE, shadowOf(page).getResultCode());
    }

    @Test
    public void policyPageTakesThePageTitleAndReloadsAfterAnError() throws Exception {
        app.home();
        app.click(R.id.ivRankGame);
        app.settle(300);
        TextView contract = app.current.findViewById(R.id.ctvUserContract);
        // The clickable spans inside the user contract text; links[1], the second one, opens the
        // policy page asserted below.
        ClickableSpan[] links = ((Spanned) contract.getText()).getSpans(0, contract.length(), ClickableSpan.class);
        links[1].onClick(contract);
        app.settle(300);
        assertEquals(WebViewActivity.class, app.current.getClass());
        WebView web = webView();
        assertEquals("http://www.vendor.example/agreement/policy.htm?__type=2", shadowOf(web).getLastLoadedUrl());
        // The title comes from the chrome client's onReceivedTitle, not from the URL.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "隐私政策");
        assertEquals("隐私政策", text(R.id.tvTitle));

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the error must show the loading view over the
        // page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.llLoadingView).getVisibility());
        // A tap on the loading view reloads exactly once; onPageFinished then hides it again.
        app.click(R.id.llLoadingView);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, app.current.findViewById(R.id.llLoadingView).getVisibility());
    }

    @Test
    public void screensOnlyTheHostStartsOpenAndDoWhatTheirCodeDoes() throws Exception {
        app.home();
        // Started directly by intent, since no button on the homepage reaches these screens.
        app.start(new Intent(app.current, WordActivity.class));
        app.tap("播放");
        assertEquals(WordActivity.class, app.current.getClass());
        assertNull(shadowOf(app.current).getNextStartedActivity());
        app.back();

        Activity record = app.start(new Intent(app.current, ScreenRecordActivity.class));
        // The recording screen stays open after it starts and does not finish itself.
        assertFalse(record.isFinishing());
        app.back();

        app.start(new Intent(app.current, ExploreActivity.class));
        assertEquals("探索", text(R.id.tvTitle));
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.current.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null active network counts as offline, so the assessment row shows the network toast
        // and starts nothing.
        network.setActiveNetworkInfo(null);
        app.tap("注意力缺陷多动障碍测评");
        assertEquals("网络连接失败，请检查网络～", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app.current).getNextStartedActivity());
    }

    /** Starts the app again from the launcher (the privacy terms agreed) up to the homepage. */
    private void relaunch() throws Exception {
        app.launch();
        // Waits up to 10 s for HomepageActivity to be current before the extra 500 ms settle.
        app.waitFor(HomepageActivity.class, 10000);
        app.settle(500);
    }

    private WebView webView() {
        // The WebView is found as the first child of rl_webview_parent, not by an id of its own.
        return (WebView) ((ViewGroup) app.current.findViewById(R.id.rl_webview_parent)).getChildAt(0);
    }

    private static TrainDataModel standard(int times) {
        TrainDataModel model = new TrainDataModel();
        // Type 1 with today's date is the kind of record the homepage icons count.
        model.type = 1;
        model.date = DateUtil.today();
        model.times = times;
        return model;
    }

    /** The user leaves the app (HOME) for this long, then comes back to the same screen. */
    @SuppressWarnings("unchecked")
    private void awayFor(Duration away) throws Exception {
        // AppDriver keeps its started activity controllers in a private list; the last entry is
        // the screen on top.
        Field field = AppDriver.class.getDeclaredField("started");
        field.setAccessible(true);
        List<ActivityController<?>> started = (List<ActivityController<?>>) field.get(app);
        ActivityController<?> top = started.get(started.size() - 1);
        // The process turns cached before onPause and onStop run, so any importance check in them
        // sees the app in the background.
        process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        top.pause().stop();
        // idleFor moves the main looper clock forward by the whole absence and runs the tasks due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(away);
        // Foreground is restored before onRestart and onResume, so they see the app in front
        // again.
        process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        top.restart().resume();
    }

    private static void process(int importance) {
        Context context = RuntimeEnvironment.getApplication();
        // One process entry for this package and pid at the given importance replaces
        // ActivityManager's whole list.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), android.os.Process.myPid(), null);
        info.importance = importance;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SchurterPrefsFile", Context.MODE_PRIVATE);
    }

    private String text(int id) {
        return ((TextView) app.current.findViewById(id)).getText().toString();
    }
}
