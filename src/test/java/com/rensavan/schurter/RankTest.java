/*
 * Tests for score upload, leaderboards, rank games and PK play drive the app through AppDriver
 * against the server at app.server.baseUrl(). Every board holds two seeded players, 小明 and 小红 (uid
 * seed_user_2). post() adds more scores as other clients. A login comes either from storedLogin,
 * which saves a profile directly, or from the login screen. play() touches grid cells in order and
 * returns the result time. Reads go through shown(), which looks only at visible views, so copies
 * of an id in hidden tabs or pages are never matched. rows() and rowCount() read the XListView
 * currently shown.
 */
package com.rensavan.schurter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.rensavan.schurter.activitys.ClassicGameActivity;
import com.rensavan.schurter.activitys.GameActivity;
import com.rensavan.schurter.activitys.LoginActivity;
import com.rensavan.schurter.activitys.PkGameRunActivity;
import com.rensavan.schurter.activitys.SingleRankActivity;
import com.rensavan.schurter.activitys.UserDetailActivity;
import com.rensavan.schurter.controller.UserController;
import com.rensavan.schurter.widget.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Score upload, leaderboards, rank games and the PK game. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void finishedTrainingPutsItsScoreOnItsBoard() throws Exception {
        // Logged in before playing, so the round's score is uploaded.
        storedLogin();
        String time = playClassic3x3(150);
        openBoard("经典");
        assertEquals("1", text(R.id.tvRank));
        // The board score must match the result time to within 0.001 s, after both are parsed as
        // doubles.
        assertEquals(seconds(time), Double.parseDouble(text(R.id.tvScore)), 0.001);
    }

    @Test
    public void noUploadWhenLoggedOutOrImplausiblyFast() throws Exception {
        // The first round runs logged out; the second is logged in, but a 0 ms pause between
        // touches makes it too fast. Neither reaches the board.
        playClassic3x3(150);
        storedLogin();
        playClassic3x3(0);
        openBoard("经典");
        assertEquals("暂时没有排行数据", text(R.id.tvTips));
        assertEquals("未上榜", text(R.id.tvScore));
    }

    @Test
    public void leaderboardsShowBoardsOwnRankAndUsers() throws Exception {
        app.home();
        app.click(R.id.ivRank);
        app.settle(1500);
        // The first board shown hides the own-rank row.
        assertEquals(View.GONE, app.current.findViewById(R.id.rlMyRank).getVisibility());
        assertEquals(List.of("小明 12.50", "小红 18.20"), rows());
        app.tap("经典");
        app.settle(500);
        assertEquals("周排行", text(R.id.tvTitle));
        app.tap("经典5x5");
        app.settle(1500);
        assertEquals(List.of("小明 12.50", "小红 18.20"), rows());
        // Logged out, the own-rank row shows a login prompt, and clicking it opens the login
        // screen.
        assertEquals("登录后查看排名", text(R.id.tvName));
        clickShown(R.id.rlMyRank);
        loginThroughLoginActivity();
        app.settle(1500);
        assertEquals("QQ用户", text(R.id.tvName));
        assertEquals("未上榜", text(R.id.tvScore));
        tapRow("小红");
        Intent detail = shadowOf(app.current).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the tapped player's uid as its "uid" extra.
        assertEquals("seed_user_2", detail.getStringExtra("uid"));
        app.tap("日排行");
        app.settle(300);
        assertEquals("日排行", text(R.id.tvTitle));
        // On the daily tab the action button is hidden, though it keeps its place in the layout.
        assertEquals(View.INVISIBLE, app.current.findViewById(R.id.btnAction).getVisibility());
        app.tap("经典5x5");
        app.settle(1500);
        assertEquals(List.of("小明 12.50", "小红 18.20"), rows());
    }

    @Test
    public void boardsSortByTheirOrderAndPageToTheirEnd() throws Exception {
        // 105 other players with scores 20 to 124 on board jd_5, all slower than the two seeded
        // ones.
        for (int i = 0; i < 105; i++) {
            post("/api/v2/rank/add", "rank_id=jd_5&uid=other_" + i + "&score=" + (20 + i));
        }
        post("/api/v2/rank/add", "rank_id=fs_2_10_desc&uid=seed_user_2&score=60");
        app.home();
        app.click(R.id.ivRank);
        app.settle(1500);
        // A page holds 20 rows; the first one loads by itself.
        assertEquals(20, rowCount());
        for (int i = 0; i < 5; i++) {
            loadMore();
        }
        // 20 rows per page, so five pages make 100, and further taps add none though more scores
        // exist.
        assertEquals(100, rowCount()); // the header board stops at five pages
        app.tap("其它");
        app.settle(300);
        app.tap("指速10秒");
        app.settle(1500);
        // On fs_2_10_desc, seed_user_2's 60 comes before 小明's 41.
        assertEquals(List.of("小红 60", "小明 41"), rows()); // a _desc board: most first
        app.back();
        app.tap("经典");
        app.settle(300);
        app.tap("经典5x5");
        app.settle(1500);
        // 9.5 beats every score on jd_5, so after the pull refresh 小红 heads the list.
        post("/api/v2/rank/add", "rank_id=jd_5&uid=seed_user_2&score=9.5");
        pull();
        assertEquals("小红 9.50", rows().get(0));
        for (int i = 0; i < 7; i++) {
            loadMore();
        }
        // 105 posted plus 2 seeded make 107: five full pages and a page of 7, after which an empty
        // page stops further loading.
        assertEquals(107, rowCount()); // an empty page ends the paging
    }

    @Test
    public void rankGameUploadsItsTimeToItsBoards() throws Exception {
        app.home();
        app.click(R.id.ivRankGame);
        // Logged out, the first click leads to the login screen; the second click, after login,
        // opens the rank game.
        loginThroughLoginActivity();
        app.settle(300);
        app.click(R.id.ivRankGame);
        app.settle(1500);
        assertEquals(GameActivity.class, app.current.getClass());
        assertTrue(app.describe().contains("经典5x5排位赛\n  小明\n  赛会纪录：11.8 s"));
        app.tap("进入");
        app.settle(1500);
        assertEquals("经典5x5排位赛", text(R.id.tvTitle));
        assertEquals(List.of("小明 11.80", "小红 15.30"), rows());
        app.tap("立即参赛");
        app.settle(300);
        assertEquals(ClassicGameActivity.class, app.current.getClass());
        app.tap("开始");
        app.settle(400);
        // 400 ms into the countdown it shows 3; 3.5 s more lets it finish before the grid is
        // touched.
        assertEquals("3", text(R.id.start));
        app.settle(3500);
        // 5x5 means cells 1 to 25, touched 100 ms apart.
        String time = play(R.id.gridView1, 25, 100);
        app.tap("查看排名");
        app.back();
        app.settle(1500);
        assertEquals("已参赛", text(R.id.btnEnterGame));
        assertEquals("2", text(R.id.tvRank));
        assertEquals(seconds(time), Double.parseDouble(text(R.id.tvScore)), 0.001);
        // The new time ranks between 11.80 and 15.30, so the own row lands second; " s" is
        // stripped to match the row's score.
        assertEquals(List.of("小明 11.80", "QQ用户 " + time.replace(" s", ""), "小红 15.30"), rows());
        app.click(R.id.llFirstThree);
        app.settle(2000);
        assertEquals(SingleRankActivity.class, app.current.getClass());
        assertEquals("经典5x5排位赛", text(R.id.tvTitle));
        // The full single board holds the two seeded players and this one.
        assertEquals(3, rowCount());
    }

    @Test
    public void rankGameStatesPlaceholderAndRestart() throws Exception {
        storedLogin();
        app.home();
        app.click(R.id.ivRankGame);
        app.settle(1500);
        // The 4x4 game has ended, so its button is disabled and no round can start.
        tapRow("经典4x4排位赛");
        app.settle(1500);
        assertEquals("已结束", text(R.id.btnEnterGame));
        assertFalse(app.current.findViewById(R.id.btnEnterGame).isEnabled());
        app.back();
        tapRow("经典5x5排位赛");
        app.settle(1500);
        app.tap("立即参赛");
        app.settle(300);
        app.tap("开始");
        app.settle(4000); // the grid is shown and the placeholder sent
        // Leaving after the grid has appeared ends that round.
        app.leaveAndReturn();
        app.tap("开始");
        app.settle(400);
        assertEquals("3", text(R.id.start));
        app.leaveAndReturn(); // left during the countdown: no round starts unseen
        app.settle(3500);
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.start).getVisibility());
        assertEquals(View.INVISIBLE, app.current.findViewById(R.id.gridView1).getVisibility());
        app.back();
        app.settle(1500);
        assertEquals("已参赛", text(R.id.btnEnterGame));
        // The row shows only the placeholder "— —", since no finished time was sent.
        assertEquals("— —", text(R.id.tvScore));
    }

    @Test
    public void pkGameShowsTimedResultToShareOrFinish() throws Exception {
        app.home();
        app.click(R.id.ivPkGame);
        loginThroughLoginActivity();
        // Clicked again once the login screen has closed, now logged in.
        app.click(R.id.ivPkGame);
        app.settle(300);
        app.tap("开始PK");
        app.settle(300);
        assertEquals(PkGameRunActivity.class, app.current.getClass());
        assertEquals("QQ用户", text(R.id.tvUserNameMe));
        app.tap("开始");
        app.settle(4000);
        app.leaveAndReturn();
        app.tap("开始");
        app.settle(400);
        assertEquals("3", text(R.id.btnStart));
        app.settle(3500);
        String time = play(R.id.gvTrain, 25, 50);
        // The result time has two decimals, e.g. "12.34 s".
        assertTrue(time, time.matches("\\d+\\.\\d\\d s"));
        assertTrue(app.describe().contains("PK赛\n  " + time + "\n  恭喜你成功参赛～～"));
        Dialog result = ShadowDialog.getLatestDialog();
        app.tap("炫一下");
        app.settle(1000);
        // 炫一下 opens a share board, found by one of its entries.
        assertTrue(app.describe(), app.describe().contains("朋友圈"));
        ShadowDialog.getLatestDialog().dismiss();
        result.findViewById(R.id.btnNegative).performClick(); // 查看排名
        assertTrue(app.current.isFinishing());
    }

    private void storedLogin() {
        Map<String, String> profile = new HashMap<>();
        profile.put("uid", "qq_10001");
        profile.put("name", "QQ用户");
        // Saves the profile directly with type 1, so no login screen takes part.
        UserController.getInstance().saveThirdPartyInfo(RuntimeEnvironment.getApplication(), profile, 1);
    }

    /** On the login screen: agree, tap QQ (installed), and come back when the screen closes. */
    private void loginThroughLoginActivity() throws Exception {
        // A package of this name in the shadow package manager makes the login screen treat that
        // option as installed.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        app.waitFor(LoginActivity.class, 2000);
        // The agreement box must be ticked before the login option is tapped.
        app.click(R.id.cbAgree);
        app.click(R.id.civQQ);
        app.settle(500);
        // Returns to the screen that asked for the login.
        app.back();
    }

    /** Classic 3x3 from the homepage and back; returns the time the result shows. */
    private String playClassic3x3(long pauseMs) throws Exception {
        // A second call in one test starts from the homepage the previous call returned to.
        if (!(app.current instanceof HomepageActivity)) {
            app.home();
        }
        app.click(R.id.ivClassic);
        app.settle(300);
        app.click(R.id.rlMode3);
        app.settle(300);
        // A dialog may open when the 3x3 mode is entered; it is cancelled only if it is showing.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            app.tap("取消");
        }
        app.click(R.id.start);
        String time = play(R.id.gridView1, 9, pauseMs);
        // 不玩了 closes the result, and two backs return to the homepage.
        app.tap("不玩了");
        app.back();
        app.back();
        return time;
    }

    /** Touches 1..count in the grid with pauseMs between, as a finger would (cells react on DOWN). */
    private String play(int gridId, int count, long pauseMs) throws Exception {
        GridView grid = app.current.findViewById(gridId);
        for (int n = 1; n <= count; n++) {
            TextView cell = null;
            // Looks through the visible cells for the one whose text is n.
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView c = grid.getChildAt(i).findViewById(R.id.tv_item_name);
                if (c.getText().toString().equals(String.valueOf(n))) {
                    cell = c;
                }
            }
            long t = SystemClock.uptimeMillis();
            // Sends only ACTION_DOWN, at 1,1 in the cell's own coordinates.
            cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            app.settle(pauseMs);
        }
        app.settle(300);
        // The result dialog's title holds the time, e.g. "12.34 s".
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString();
    }

    /** From the homepage: 排行榜, then a family button; its first tab is shown. */
    private void openBoard(String family) throws Exception {
        app.click(R.id.ivRank);
        app.settle(300);
        app.tap(family);
        app.settle(1500);
    }

    /**
     * "12.34 s" becomes 12.34.
     */
    private static double seconds(String time) {
        return Double.parseDouble(time.replace(" s", ""));
    }

    private String text(int id) {
        View shown = shown(app.current.getWindow().getDecorView(), id);
        return ((TextView) shown).getText().toString();
    }

    /**
     * Depth-first search that skips any view, with its whole subtree, that is not VISIBLE, and
     * returns the first visible match or null.
     */
    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void clickShown(int id) throws Exception {
        shown(app.current.getWindow().getDecorView(), id).performClick();
        app.settle(300);
    }

    private XListView list() {
        return (XListView) shown(app.current.getWindow().getDecorView(), R.id.xListView);
    }

    private int rowCount() {
        XListView list = list();
        // Data rows only: the list's count also includes its header and footer views.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The board rows on screen, "name score". */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        XListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows with rl_rank_row count, and only those laid out as children, so rows
            // scrolled off screen are not read.
            if (row.findViewById(R.id.rl_rank_row) != null) {
                out.add(((TextView) row.findViewById(R.id.tvName)).getText() + " "
                        + ((TextView) row.findViewById(R.id.tvScore)).getText());
            }
        }
        return out;
    }

    private void tapRow(String text) throws Exception {
        XListView list = (XListView) shown(app.current.getWindow().getDecorView(), R.id.xListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tvName) != null ? row.findViewById(R.id.tvName) : null;
            if (name != null && text.contentEquals(name.getText())) {
                // The adapter position comes from getPositionForView, because the child index
                // differs from it once headers or scrolling shift the list.
                list.performItemClick(row, list.getPositionForView(row), 0);
                return;
            }
        }
        throw new AssertionError("no row " + text + " on " + app.describe());
    }

    /** Scrolls to the end of the list and taps 查看更多. */
    private void loadMore() throws Exception {
        XListView list = list();
        // getCount() - 2 skips the footer, since getCount() includes it.
        list.setSelection(list.getCount() - 2); // the last row: the footer follows it
        app.settle(100);
        app.tap("查看更多");
        app.settle(800);
    }

    /** Pulls the list down past the refresh height and lets go. */
    private void pull() throws Exception {
        XListView list = list();
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 to y 400, 390 px within 200 ms, then release.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 400, 0));
        app.settle(1500);
    }

    /** Another player's client posting to the server. */
    private void post(String path, String form) throws Exception {
        // Sends the form as the request body, with setDoOutput turning on the body; the server
        // must answer 200.
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
