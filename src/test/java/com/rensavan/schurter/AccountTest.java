/*
 * End-to-end Robolectric tests of the account screens: the update prompt, login, the Mine page and
 * its rows, the level screen, user details, VIP days, feedback and unregistering. Each test runs
 * under the AppDriver rule, which starts a fresh replacement server and resets the app's
 * singletons. The tests then drive the UI by view ids and by visible texts. Assertions check
 * toasts, the SchurterPrefsFile preferences and the users and feedback stored on the server. setUp
 * installs one login client package, so the civQQ button can complete a login.
 */
package com.rensavan.schurter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rensavan.schurter.activitys.FeedbackActivity;
import com.rensavan.schurter.activitys.LoginActivity;
import com.rensavan.schurter.activitys.MineActivity;
import com.rensavan.schurter.activitys.MyLevelActivity;
import com.rensavan.schurter.activitys.SecureActivity;
import com.rensavan.schurter.activitys.UserDetailActivity;
import com.rensavan.schurter.activitys.VipActivity;
import com.rensavan.schurter.controller.RankController;
import com.rensavan.schurter.util.DateUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The uid the login through civQQ ends with in these tests. Prefs keys and server lookups use
     * it.
     */
    private static final String QQ_UID = "qq_10001";
    /**
     * One day in milliseconds. The 24L literal makes it long, so days * DAY in expiry stays in
     * long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Before each test the rule starts a server and resets app state; after the test it stops the
     * server.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Marks this package as installed in the shadow package manager. The civWx test installs
        // its package only mid-test, so it sees the refusal first.
        install("com.tencent.mobileqq");
    }

    @Test
    public void settingsAreStoredAndANewerVersionOffersTheUpdateUntilIgnored() throws Exception {
        // update(179, 0) gives version code 179 with constraint 0, an optional update that can be
        // closed or ignored.
        app.server.settings().put("app_update_info", update(179, 0));
        app.home();
        // Startup copies these server settings into prefs. The update info is stored exactly as
        // sent.
        assertEquals("客服工作时间：9:00-18:00", prefs().getString("customer_desc", null));
        assertTrue(prefs().getBoolean("is_show_vip", false));
        assertEquals(3, prefs().getInt("setting_news_count", 0));
        assertEquals(update(179, 0), prefs().getString("app_update_info", null));
        assertTrue(app.describe(), app.describe().contains("是否升级到 9.0.0 版本？"));

        // Closing only hides the prompt: ignore_update_version_code stays at -1, so the next
        // launch shows the prompt again.
        app.click(com.garmetra.basebusiness.R.id.iv_close);
        assertFalse(updateShowing());
        assertEquals(-1, prefs().getInt("ignore_update_version_code", -1));

        app.launch();
        app.waitFor(HomepageActivity.class, 15000);
        assertTrue(updateShowing());
        // Ignoring stores 179 as the ignored code, so the third launch finds that version ignored
        // and shows no prompt.
        app.tap("忽略此版本");
        assertEquals(179, prefs().getInt("ignore_update_version_code", 0));

        app.launch();
        assertTrue(app.waitFor(HomepageActivity.class, 15000) instanceof HomepageActivity);
        assertFalse(app.describe(), updateShowing());
    }

    @Test
    public void anUpdateAtOrAboveTheInstalledConstraintIsForced() throws Exception {
        // A nonzero constraint of 178 turns the prompt into a forced update. The dialog hides both
        // its ignore view and its close view.
        app.server.settings().put("app_update_info", update(179, 178));
        app.home();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.findViewById(com.garmetra.basebusiness.R.id.tv_ignore).isShown());
        assertFalse(dialog.findViewById(com.garmetra.basebusiness.R.id.iv_close).isShown());

        // BACK leaves the forced dialog showing; instead the app starts a HOME-category intent to
        // leave the app.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(app.current).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // The upgrade button starts a market intent for the app's own package.
        app.tap("立即升级");
        assertEquals("market://details?id=com.rensavan.schurter", shadowOf(app.current).getNextStartedActivity().getDataString());
    }

    @Test
    public void qqLoginFromMineStoresBindsAndRefreshes() throws Exception {
        Activity home = app.home();
        // Before login the homepage avatar is the default user0 drawable; the end of the test
        // checks that it changes after login.
        ImageView avatar = home.findViewById(R.id.ivUser);
        assertEquals(R.drawable.user0, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        app.click(R.id.ivUser);
        app.settle(1000);
        app.click(R.id.ivHead);
        app.settle(300);
        assertEquals(LoginActivity.class, app.current.getClass());
        // With the agreement box unticked, login is refused with a toast and no uid is stored.
        app.click(R.id.civQQ);
        assertEquals("请阅读并同意《用户使用协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("q_uid", ""));

        app.click(R.id.cbAgree);
        app.click(R.id.civQQ);
        app.settle(1500);
        // After the login settles, prefs hold the uid and name, the server has created the user,
        // and the cached user_info JSON has level 1.
        assertEquals("QQ授权登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(QQ_UID, prefs().getString("q_uid", null));
        assertEquals("QQ用户", prefs().getString("q_name", null));
        assertEquals("QQ用户", app.server.user(QQ_UID).getString("name"));
        assertTrue(prefs().getString("user_info_" + QQ_UID, "").contains("\"level\":1"));

        // Going back restarts Mine, which must show the new name and level. It also updates the
        // homepage avatar held since the start of the test.
        app.back();
        assertEquals(MineActivity.class, app.current.getClass());
        assertEquals("QQ用户", text(R.id.tvName));
        assertEquals("Lv.1", text(R.id.tvLevel));
        assertEquals(R.drawable.icon1_128_gray, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void weChatLoginFromALoginGatedHomeIcon() throws Exception {
        app.home();
        // The rank-game icon needs a login, so tapping it opens LoginActivity.
        app.click(R.id.ivRankGame);
        app.settle(500);
        assertEquals(LoginActivity.class, app.current.getClass());
        app.click(R.id.cbAgree);
        app.click(R.id.civWx);
        // The client package is not installed yet, so the app refuses with a toast. After install,
        // the second tap succeeds.
        assertEquals("手机未安装微信客户端，无法进行微信授权登录～", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mm");
        app.click(R.id.civWx);
        app.settle(1500);
        assertEquals("微信授权登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("wxsession_10001", prefs().getString("wx_openid", null));
        assertNotNull(app.server.user("wxsession_10001"));
        // A successful login finishes LoginActivity.
        assertTrue(app.current.isFinishing());
    }

    @Test
    public void minePageShowsTheStoredUserAndEveryRowOpensItsScreen() throws Exception {
        loginFromMine();
        JSONObject user = app.server.user(QQ_UID);
        // These edits are made only on the server user, so the reopened Mine page must fetch them
        // to show Lv.3 and 240.
        user.put("level", 3);
        user.put("experience_point", 240);
        // An expiry one day ahead makes the VIP badge visible.
        user.put("vip_expiry_time", System.currentTimeMillis() + DAY);
        app.back();
        app.click(R.id.ivUser);
        app.settle(1500);

        assertEquals("Lv.3", text(R.id.tvLevel));
        assertEquals("经验值：240 >", text(R.id.tvScore));
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.ivVip).getVisibility());
        assertEquals("标准打卡 0 天", text(R.id.tvCard));
        assertTrue(text(R.id.tvHealthTips).matches("健康贴士：.+"));
        assertEquals("客服工作时间：9:00-18:00", text(R.id.tvCustomerDesc));

        // Pairs each row id with the activity its click must start. click does not settle, so the
        // started screen is never opened and current stays on Mine for every row.
        // getNextStartedActivity takes each intent off the queue.
        Object[][] rows = {
                {R.id.llLeaderboards, com.rensavan.schurter.activitys.RankActivity.class},
                {R.id.llAnalysis, AnalysisActivity.class},
                {R.id.llRecord, com.rensavan.schurter.activitys.RecordProcessActivity.class},
                {R.id.llLibrary, com.rensavan.schurter.activitys.TaskActivity.class},
                {R.id.llTrainInfo, IntroActivity.class},
                {R.id.llNewerHelper, com.rensavan.schurter.activitys.NewerHelperActivity.class},
                {R.id.llMoment, com.rensavan.schurter.activitys.MomentActivity.class},
                {R.id.llGarmetra, com.rensavan.schurter.activitys.WebViewActivity.class},
                {R.id.llFeedback, FeedbackActivity.class},
                {R.id.llSetting, AboutUsActivity.class},
                {R.id.ivHead, UserDetailActivity.class},
                {R.id.tvVip, VipActivity.class},
                {R.id.tvLevel, MyLevelActivity.class},
        };
        for (Object[] row : rows) {
            app.click((Integer) row[0]);
            Intent next = shadowOf(app.current).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void myLevelShowsTheLevelAndThePointsStillNeeded() throws Exception {
        loginFromMine();
        JSONObject user = app.server.user(QQ_UID);
        user.put("level", 3);
        user.put("experience_point", 240);
        // With 240 of 300 points, the level screen shows Lv.4 (3 + 1) and 60 points still needed
        // (300 - 240).
        user.put("next_level_point", 300);
        app.back();
        app.click(R.id.ivUser);
        app.settle(1500);
        app.click(R.id.tvLevel);
        app.settle(300);
        assertEquals(MyLevelActivity.class, app.current.getClass());
        assertEquals("当前等级：Lv.3", text(R.id.tvLevel));
        assertEquals("距离下一等级：Lv.4  还需 60 经验值", text(R.id.tvNextLevel));
    }

    @Test
    public void userDetailShowsTheProfileLevelBadgeAndRecordsFromTheServer() throws Exception {
        loginFromMine();
        // A new user with no records: the header is rebound, the list stays empty.
        app.click(R.id.ivHead);
        app.settle(1500);
        assertEquals(UserDetailActivity.class, app.current.getClass());
        // A new user has no records, so the visible texts end at the list header.
        assertTrue(app.describe(), app.describe().endsWith("QQ用户\n  项目\n  成绩\n  名次"));
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.ivLevel).getVisibility());
        app.back();

        // Adds one record through the controller: 10.5 for jd_5. The detail screen then lists it
        // as 经典5x5 with rank 1.
        RankController.getInstance().addRank(app.current, "jd_5", 10.5f, null, null);
        app.settle(500);
        app.click(R.id.ivHead);
        app.settle(1500);
        assertEquals(UserDetailActivity.class, app.current.getClass());
        String screen = app.describe();
        assertTrue(screen, screen.contains("QQ用户\n  项目\n  成绩\n  名次\n  经典5x5\n  10.5\n  1"));
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.ivLevel).getVisibility());
    }

    @Test
    public void vipDaysComeFromTheRewardVideoWithACooldownAndFromTheOneShare() throws Exception {
        loginFromMine();
        app.click(R.id.tvVip);
        app.settle(1000);
        assertEquals(VipActivity.class, app.current.getClass());
        assertEquals("您没有VIP特权哦～", text(R.id.tvExpiryTime));

        // The reward video grants one day. The button is then disabled, and its text is some
        // prefix followed by the usual label, for the cooldown.
        app.click(R.id.btnGetVip);
        app.tap("免费领取");
        app.settle(3000);
        assertEquals(expiry(1), text(R.id.tvExpiryTime));
        assertFalse(app.current.findViewById(R.id.btnGetVip).isEnabled());
        assertTrue(text(R.id.btnGetVip).endsWith(" 免费领取1天VIP特权"));

        // The one share adds a second day. A second share is refused by toast and grants nothing.
        app.click(R.id.btnShareFriend);
        app.settle(1500);
        assertEquals(expiry(2), text(R.id.tvExpiryTime));
        app.click(R.id.btnShareFriend);
        assertEquals("亲，只有1次分享机会哦～", ShadowToast.getTextOfLatestToast());
        long serverExpiry = app.server.user(QQ_UID).getLongValue("vip_expiry_time");
        // The server expiry must lie within one minute of now plus two days, which allows for the
        // time the test takes to run.
        assertTrue(Math.abs(serverExpiry - System.currentTimeMillis() - 2 * DAY) < 60000);
    }

    @Test
    public void feedbackOf10To100CharactersIsPostedWithTheContact() throws Exception {
        app.home();
        app.click(R.id.ivUser);
        app.settle(500);
        app.click(R.id.llFeedback);
        app.settle(300);
        assertEquals(FeedbackActivity.class, app.current.getClass());
        // Nine characters is under the 10 minimum and 101 is over the 100 maximum, so neither is
        // posted.
        submit("太短了只有九个字。");
        assertEquals("请输入10个字以上的意见或建议～", ShadowToast.getTextOfLatestToast());
        // Builds a string of 101 NUL chars, then replaces each one with the same character, giving
        // 101 characters.
        submit(new String(new char[101]).replace('\0', '长'));
        assertEquals("请输入100个字以内的意见或建议～", ShadowToast.getTextOfLatestToast());
        assertTrue(app.server.feedback().isEmpty());

        ((EditText) app.current.findViewById(R.id.etContract)).setText("qq 12345");
        submit("希望增加更多的字母训练");
        app.settle(1500);
        assertEquals("提交成功，谢谢您的反馈，我们将及时跟进处理～", ShadowToast.getTextOfLatestToast());
        Map<String, String> posted = app.server.feedback().get(0);
        assertTrue(posted.get("content"), posted.get("content").startsWith("希望增加更多的字母训练|8.9.9|"));
        assertTrue(posted.get("content").endsWith("|qq 12345"));
        // A successful submit clears the content field.
        assertEquals("", text(R.id.etContent));
    }

    @Test
    public void accountSecurityUnregistersOnTheServerAndClearsTheLogin() throws Exception {
        loginFromMine();
        // Opens SecureActivity directly rather than through the Mine rows.
        app.start(new Intent(app.current, SecureActivity.class));
        assertTrue(app.describe().contains("帐号：QQ用户"));
        app.click(R.id.llUnRegister);
        app.tap("确认注销");
        app.settle(1500);
        assertEquals("帐号注销成功", ShadowToast.getTextOfLatestToast());
        // Unregistering deletes the server user and blanks q_uid, so Mine falls back to its
        // logged-out name.
        assertNull(app.server.user(QQ_UID));
        assertEquals("", prefs().getString("q_uid", null));
        app.back();
        assertEquals(MineActivity.class, app.current.getClass());
        assertEquals("点击登录", text(R.id.tvName));
    }

    /** From the homepage: Mine, avatar, agree, QQ; ends on Mine, logged in. */
    private void loginFromMine() throws Exception {
        // Ends logged in and back on Mine, with LoginActivity finished.
        app.home();
        app.click(R.id.ivUser);
        app.settle(500);
        app.click(R.id.ivHead);
        app.settle(300);
        app.click(R.id.cbAgree);
        app.click(R.id.civQQ);
        app.settle(1500);
        app.back();
        app.settle(500);
    }

    /**
     * Only sets the text and taps submit, without settling; callers settle when they need the
     * server's reply.
     */
    private void submit(String content) {
        ((EditText) app.current.findViewById(R.id.etContent)).setText(content);
        app.click(R.id.btnSubmit);
    }

    /**
     * Registers a bare PackageInfo with the shadow package manager, so the app sees the package as
     * installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Builds the app_update_info JSON the server hands out. In these tests constraint 0 gives an
     * optional update and 178 a forced one.
     */
    private static String update(int versionCode, int constraintCode) {
        return "{\"versionCode\":" + versionCode + ",\"versionName\":\"9.0.0\",\"versionDes\":\"新功能\",\"apkUrl\":\"\","
                + "\"constraintCode\":" + constraintCode + ",\"ignore\":true}";
    }

    /**
     * True only while the latest dialog is showing and holds the update layout's ignore view, so
     * other dialogs do not count.
     */
    private static boolean updateShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(com.garmetra.basebusiness.R.id.tv_ignore) != null;
    }

    /**
     * The expected expiry label: the date days from now as yyyy-MM-dd, followed by the suffix.
     */
    private static String expiry(int days) {
        return DateUtil.format2(System.currentTimeMillis() + days * DAY, "yyyy-MM-dd") + " 到期";
    }

    private String text(int id) {
        return ((TextView) app.current.findViewById(id)).getText().toString();
    }

    /**
     * The app's preferences file, which the tests read for stored settings and login state.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SchurterPrefsFile", Activity.MODE_PRIVATE);
    }
}
