/*
 * Robolectric tests for the discover hub (CustomActivity), the games and custom-content screens it
 * lists, and the results they keep, driven through AppDriver. discover opens the hub from home.
 * open and longPress find a list row by any TextView under it showing the title, tapCell touches a
 * grid cell by its adapter item, and dialogText reads the latest dialog. Timed games end by
 * advancing the main looper's clock with idleFor rather than by waiting. Results are checked three
 * ways: in dialog text, in AppHelper or SPUtils preferences, and in TrainDatabase rows. Locked
 * entries are opened by tapping 观看解锁 and settling, then opening the entry again.
 */
package com.rensavan.schurter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import com.blankj.utilcode.util.SPUtils;
import com.rensavan.schurter.activitys.ChatActivity;
import com.rensavan.schurter.activitys.ChildBattleModeActivity;
import com.rensavan.schurter.activitys.FaceBattleModeActivity;
import com.rensavan.schurter.activitys.NewsActivity;
import com.rensavan.schurter.activitys.PCFaceBattleModeActivity;
import com.rensavan.schurter.activitys.QuestionnaireActivity;
import com.rensavan.schurter.db.TrainDatabase;
import com.rensavan.schurter.find.CustomActivity;
import com.rensavan.schurter.find.PersonalCustomActivity;
import com.rensavan.schurter.model.TrainDataModel;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.DateUtil;
import com.rensavan.schurter.util.SettingsManager;

/**
 * The tests share nothing but the app rule, and each one opens its own screens from home.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /**
     * JUnit builds a new instance, and so a new driver, for every test method.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void hubShowsQuoteCountsBadgeListAndOpensEachScreen() throws Exception {
        app.home();
        // The news count comes with the settings the splash screen fetched.
        for (int i = 0; i < 50 && com.garmetra.basebusiness.util.AppUtils.getInstance(app.current).getInt("setting_news_count") == 0; i++) {
            app.settle(100);
        }
        app.click(R.id.ivDiscover);
        CustomActivity hub = (CustomActivity) app.waitFor(CustomActivity.class, 5000);
        assertTrue(text(R.id.tvQuotes).startsWith("今日格言：\n"));
        // No training rows exist yet, so the hub shows its empty-day text.
        assertEquals("今日训练：\n今天还没训练，开始你的训练吧～", text(R.id.tvTodayTrain));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.ivNewMsg).getVisibility());
        String shown = app.describe();
        for (String title : new String[] {"耐心训练", "别点错30秒", "别点错60秒", "专注1分钟", "速算舒尔特", "指速测试5秒",
                "指速测试10秒", "指速测试15秒", "指速测试30秒", "指速测试60秒", "汉字", "数字", "字母", "拼音", "英文单词", "生肖与节气"}) {
            // Each title must stand in the describe output as its own line, indented by two
            // spaces.
            assertTrue(title, shown.contains("\n  " + title + "\n"));
        }
        // Tapping the quote opens an AlertDialog, closed again before the navigation checks.
        app.click(R.id.tvQuotes);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().dismiss();

        Object[][] targets = {
                {R.id.tvTodayTrain, AnalysisActivity.class}, {R.id.btnNews, NewsActivity.class},
                {R.id.btnCustom, PersonalCustomActivity.class}, {R.id.btnFaceBattle, FaceBattleModeActivity.class},
                {R.id.btnPCFaceBattle, PCFaceBattleModeActivity.class}, {R.id.btnChildBattle, ChildBattleModeActivity.class},
                {R.id.btnExplore, ChatActivity.class}, {R.id.llADHDTest, QuestionnaireActivity.class}};
        for (Object[] target : targets) {
            // getNextStartedActivity pops the intent the hub started, so each check sees only the
            // activity from its own click.
            app.click((Integer) target[0]);
            assertEquals(((Class<?>) target[1]).getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        // After these clicks the new-message badge is gone.
        assertEquals(View.GONE, hub.findViewById(R.id.ivNewMsg).getVisibility());
    }

    @Test
    public void hubComparesTodaysTrainingWithYesterdays() throws Exception {
        discover();
        TrainDatabase db = new TrainDatabase(app.current);
        // The rows are type, date and times: 3 today against 2 yesterday gives "多练1次".
        db.insertTrainData(row(1, DateUtil.today(), 3));
        db.insertTrainData(row(1, DateUtil.yesterday(), 2));
        assertEquals("今日训练：\n今天训练3次，比昨天多练1次。今天的你更努力了～奖励一朵小红花 ❀ ", reopenHub());
        // A second type for yesterday adds 3: 2 + 3 = 5 against today's 3 gives "少2次".
        db.insertTrainData(row(3, DateUtil.yesterday(), 3));
        assertEquals("今日训练：\n今天训练3次，比昨天少2次。加油哦！超越昨天的你～", reopenHub());
        // "持平" holds only if this row takes the place of type 3's earlier one for yesterday: 2 + 1
        // = 3.
        db.insertTrainData(row(3, DateUtil.yesterday(), 1));
        assertEquals("今日训练：\n今天训练3次，与昨天持平。加油哦！超越昨天的你～", reopenHub());
    }

    @Test
    public void patienceEndsOnFirstWrongTapAndKeepsBest() throws Exception {
        discover();
        open("耐心训练");
        app.click(R.id.rlStart);
        // 1, 2 and 3 in order, then a wrong 9, end the run at 3. That beats the stored best of 0.
        for (int n = 1; n <= 3; n++) {
            tapCell(n);
        }
        tapCell(9);
        assertEquals("3", dialogText(R.id.tvTitle));
        assertTrue(dialogText(R.id.tvMessage).startsWith("恭喜你破纪录了"));
        assertEquals(3, new AppHelper(app.current).getInt2("patinet_best", 0));

        // Revival through the reward video: the run goes on from 4.
        app.tap("▷观看复活");
        app.settle(1500);
        app.click(R.id.rlStart);
        tapCell(4);
        tapCell(9);
        assertEquals("4", dialogText(R.id.tvTitle));
        assertEquals(4, new AppHelper(app.current).getInt2("patinet_best", 0));
    }

    @Test
    public void dontTapWrong30EndsOnWrongTapWithRevivalAndOnTimeOutWithout() throws Exception {
        discover();
        open("别点错30秒");
        app.click(R.id.rlStart);
        tapCell(1);
        tapCell(2);
        // Wrong 20 after 1 and 2 gives a score of 2. The message still shows the old best, 0.
        tapCell(20);
        assertEquals("2", dialogText(R.id.tvTitle));
        assertEquals("点错了，下次要细心，加油哦～\n\n历史最优成绩：0", dialogText(R.id.tvMessage));
        assertEquals(2, new AppHelper(app.current).getInt2("patinet_timer_record_30", 0));
        app.tap("▷观看复活");
        app.settle(1500);
        app.click(R.id.rlStart);
        tapCell(3);
        // After revival, 3 and then 31 s of looper time pass the 30 s limit. The time-out result
        // hides the revival button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("3", dialogText(R.id.tvTitle));
        assertEquals("恭喜你破纪录了～\n\n历史最优成绩：2", dialogText(R.id.tvMessage));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btnRevival).getVisibility());
        assertEquals(3, new AppHelper(app.current).getInt2("patinet_timer_record_30", 0));
        // The 60 s game keeps its record under its own key, so it stays 0 here.
        assertEquals(0, new AppHelper(app.current).getInt2("patinet_timer_record_60", 0));
    }

    @Test
    public void dontTapWrong60KeepsItsOwnBestAndTheNextHintSetting() throws Exception {
        discover();
        // With this setting off, the next-number hint is invisible once the game starts.
        SettingsManager.getInstance().setShowTime(app.current, false);
        open("别点错60秒");
        assertEquals("倒计时：60 s", text(R.id.tvTime));
        app.click(R.id.rlStart);
        assertEquals(View.INVISIBLE, app.current.findViewById(R.id.tvNext).getVisibility());
        tapCell(1);
        tapCell(20);
        assertEquals("1", dialogText(R.id.tvTitle));
        // A score of 1 after one good tap is stored for 60 s only; the 30 s key stays 0.
        assertEquals(1, new AppHelper(app.current).getInt2("patinet_timer_record_60", 0));
        assertEquals(0, new AppHelper(app.current).getInt2("patinet_timer_record_30", 0));
    }

    @Test
    public void focusOneMinuteCountsFinishedGridsAndStoresMode101() throws Exception {
        discover();
        open("专注1分钟");
        app.click(R.id.rlStart);
        // Tapping 1 to 25 finishes one board and counts one grid.
        for (int n = 1; n <= 25; n++) {
            tapCell(n);
        }
        // On the fresh board a tap on 5 is out of order, so the prompt still asks for 1.
        tapCell(5);
        assertEquals("成绩：1个", text(R.id.tvScore));
        assertEquals("1", text(R.id.tv_schurter_prompt));
        // 61 s of looper time end the minute, and the average is 60 s / 1 grid = 60.00 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("1 个", dialogText(R.id.tvTitle));
        assertEquals("每个平均时间：60.00 s", dialogText(R.id.tvMessage));
        app.settle(300);
        TrainDataModel row = new TrainDatabase(app.current).queryTrainData(DateUtil.today(), 101);
        assertEquals(1, row.times);
        // Mode 101 stores the grid count, 1, in bestTime.
        assertEquals(1f, row.bestTime, 0f);
    }

    @Test
    public void mentalArithmeticUnlocksThenCountsWrongTapsAndStoresMode1012() throws Exception {
        discover();
        open("速算舒尔特");
        // The first open shows the lock. After unlocking the app is back on the hub, and the entry
        // must be opened again.
        app.tap("观看解锁");
        app.settle(1500);
        assertTrue(app.current instanceof CustomActivity);
        open("速算舒尔特");
        app.click(R.id.rlStart);
        TextView next = app.current.findViewById(R.id.tv_train_next);
        for (int i = 0; i < 25; i++) {
            // Advances 200 ms so the next sum is shown before it is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The prompt reads "a + b" or "a - b", split on spaces: for example, "7 - 3" means
            // tapping 4.
            String[] sum = next.getText().toString().split(" ");
            int a = Integer.parseInt(sum[0]), b = Integer.parseInt(sum[2]);
            int value = sum[1].equals("+") ? a + b : a - b;
            // In round 3 one wrong cell is tapped first; the prompt turns to "?" and the right
            // cell follows.
            if (i == 3) {
                tapCell(wrongCell(value));
                assertEquals("?", text(R.id.tv_train_prompt));
            }
            tapCell(value);
        }
        assertEquals("速算舒尔特", dialogText(R.id.tvMode));
        assertTrue(dialogText(R.id.tvMessage).startsWith("平均算速："));
        app.settle(300);
        TrainDataModel row = new TrainDatabase(app.current).queryTrainData(DateUtil.today(), 1012);
        assertEquals(1, row.times);
        // The dialog title is the stored bestTime written with two decimals and " s".
        assertEquals(String.format("%.2f s", row.bestTime), dialogText(R.id.tvTitle));
    }

    @Test
    public void fingerSpeedScoresAlternateTapsAndKeepsRecordPerDuration() throws Exception {
        discover();
        open("指速测试5秒");
        app.click(R.id.btn_start);
        // Four taps, the last repeating 手指1, must score 2 with one error.
        app.tap("手指1");
        app.tap("手指2");
        app.tap("手指1");
        app.tap("手指1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("2", dialogText(R.id.tvTitle));
        assertEquals("错误：1 次", dialogText(R.id.tvAverage));
        // Record keys carry the duration at the end; here 5.
        assertEquals(2, SPUtils.getInstance("SchurterPrefsFile").getInt("finger_speed_record_2_5"));
        app.tap("确定");

        // 确定取消 drops a running test: no result, no record.
        app.click(R.id.btn_start);
        app.tap("手指1");
        app.tap("手指2");
        app.tap("手指1");
        app.click(R.id.btn_cancel);
        app.tap("确定取消");
        // 6 s pass with no result: the start button is back and the record is still 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.btn_start).getVisibility());
        assertEquals(2, SPUtils.getInstance("SchurterPrefsFile").getInt("finger_speed_record_2_5"));
    }

    @Test
    public void fingerSpeedLockedDurationAfterUnlockAndConfiguredTimeKeysTheRecord() throws Exception {
        discover();
        open("指速测试10秒");
        app.tap("观看解锁");
        app.settle(1500);
        open("指速测试10秒");
        assertEquals("00:10", text(R.id.tv_timer));
        app.click(R.id.btn_config);
        // The picker opens on the entry's 10 s duration.
        assertEquals(10, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.picker_time)).getValue());
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.picker_time)).setValue(45);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.picker_fingers)).setValue(3);
        // Saving 45 s and three fingers changes the timer shown to 00:45.
        app.tap("保存");
        assertEquals("00:45", text(R.id.tv_timer));
        app.click(R.id.btn_start);
        app.tap("手指1");
        app.tap("手指2");
        app.tap("手指3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        assertEquals("指速测试45秒", dialogText(R.id.tvAnswer));
        assertEquals(3, SPUtils.getInstance("SchurterPrefsFile").getInt("finger_speed_record_2_45"));
        // SPUtils.getInt returns -1 for a missing key, so the 10 s record was never written.
        assertEquals(-1, SPUtils.getInstance("SchurterPrefsFile").getInt("finger_speed_record_2_10"));
    }

    @Test
    public void builtInContentPlaysInTextOrder() throws Exception {
        discover();
        open("汉字");
        // Inside the 汉字 category the content row is found by its full text.
        String text = "天地玄黄宇宙洪荒日月盈昃辰宿列张寒来暑往秋收冬藏闰";
        open(text);
        app.click(R.id.btn_train_start);
        // An out-of-order 地 leaves the prompt at the first character, 天.
        tapCell("地");
        assertEquals("天", text(R.id.tv_train_prompt));
        for (char c : text.toCharArray()) {
            tapCell(String.valueOf(c));
        }
        assertEquals("自定义-经典", dialogText(R.id.tvMode));
        assertTrue(dialogText(R.id.tvTitle).endsWith(" s"));
    }

    @Test
    public void personalContentExampleAddPlayEditDelete() throws Exception {
        discover();
        app.tap("私人订制");
        app.settle(300);
        // With no content of the user's own, the toast appears, yet an example entry ("1;2;3;") is
        // stored.
        assertEquals("亲，您还没有自定义训练内容哦，点击右上角+按钮添加", ShadowToast.getTextOfLatestToast());
        assertTrue(stored().startsWith("[{\"content\":\"1;2;3;"));
        app.click(R.id.btn_pc_add);
        app.settle(300);
        ((EditText) app.current.findViewById(R.id.etTitle)).setText("abc");
        ((EditText) app.current.findViewById(R.id.etContent)).setText("a；b;c");
        // Full-width ； is stored as ; and each item ends with ;, so "a；b;c" becomes "a;b;c;".
        app.tap("保存");
        // The new entry reaches the list only through the result handed back to it.
        backWithResult();
        // The new entry is stored ahead of the example.
        assertTrue(stored().startsWith("[{\"content\":\"a;b;c;\",\"title\":\"abc\"}"));
        open("abc");
        app.click(R.id.btn_train_start);
        tapCell("a");
        tapCell("b");
        tapCell("c");
        assertEquals("自定义-经典", dialogText(R.id.tvMode));
        app.tap("不玩了");
        app.back();

        longPress("abc");
        app.tap("编辑");
        app.settle(300);
        // The editor shows the stored, normalised form.
        assertEquals("a;b;c;", ((EditText) app.current.findViewById(R.id.etContent)).getText().toString());
        ((EditText) app.current.findViewById(R.id.etContent)).setText("x；y");
        app.tap("保存");
        backWithResult();
        // "x；y" is stored as "x;y;" under the same title.
        assertTrue(stored().startsWith("[{\"content\":\"x;y;\",\"title\":\"abc\"}"));

        longPress("abc");
        app.tap("分享");
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().dismiss();
        longPress("abc");
        app.tap("删除");
        assertEquals("确认删除「abc」吗？", dialogText(R.id.tvContent));
        app.tap("确定");
        // Deleting leaves only the example entry.
        assertTrue(stored().startsWith("[{\"content\":\"1;2;3;"));
        assertFalse(stored().contains("abc"));
    }

    @Test
    public void personalModeRadiosShowTheStoredModeAfterCancelAndUnlock() throws Exception {
        discover();
        app.tap("私人订制");
        app.settle(300);
        RadioButton classic = app.current.findViewById(R.id.rbClassic);
        RadioButton crazy = app.current.findViewById(R.id.rbCrazy);
        // Crazy mode is locked. Declining leaves the radios on classic.
        app.click(R.id.rbCrazy);
        app.tap("不想解锁");
        assertTrue(classic.isChecked() && !crazy.isChecked());
        app.click(R.id.rbCrazy);
        app.tap("观看解锁");
        app.settle(1500);
        // Unlocking alone does not switch modes: classic stays checked and mode 1 stays stored.
        assertTrue(classic.isChecked() && !crazy.isChecked());
        assertEquals(1, new AppHelper(app.current).getInt2("personal_mode", 0));
        app.click(R.id.rbCrazy);
        assertTrue(crazy.isChecked());
        // Once unlocked, crazy is stored as 4, and opening a row passes that mode in the intent's
        // "mode" extra.
        assertEquals(4, new AppHelper(app.current).getInt2("personal_mode", 0));
        open("例子：10x10");
        assertEquals(4, app.current.getIntent().getIntExtra("mode", 0));
    }

    @Test
    public void personalModesOpenForContentKeptFromBefore() throws Exception {
        discover();
        // Two entries are stored before the screen opens, so no example is added.
        new AppHelper(app.current).saveString("personalCustomContent",
                "[{\"content\":\"a;b;\",\"title\":\"t1\"},{\"content\":\"c;d;\",\"title\":\"t2\"}]");
        app.tap("私人订制");
        app.settle(300);
        app.click(R.id.rbNewer);
        // Newer mode is stored as 2 after a single click, with no unlock step in the test.
        assertEquals(2, new AppHelper(app.current).getInt2("personal_mode", 0));
    }

    // ---- driving helpers ----

    private CustomActivity discover() throws Exception {
        // Starts from home and waits up to 5 s for the hub.
        app.home();
        app.click(R.id.ivDiscover);
        return (CustomActivity) app.waitFor(CustomActivity.class, 5000);
    }

    private String reopenHub() throws Exception {
        // Leaves the hub and opens it again, so it reads the training rows anew before the text is
        // returned.
        app.back();
        app.click(R.id.ivDiscover);
        app.waitFor(CustomActivity.class, 5000);
        app.settle(300);
        return text(R.id.tvTodayTrain);
    }

    private static TrainDataModel row(int type, String date, int times) {
        // Only type, date and times are set; the other fields keep their defaults.
        TrainDataModel model = new TrainDataModel();
        model.type = type;
        model.date = date;
        model.times = times;
        return model;
    }

    private String text(int id) {
        return ((TextView) app.current.findViewById(id)).getText().toString();
    }

    /** Taps the row of the current screen's list that shows title. */
    private void open(String title) throws Exception {
        // Uses the first visible ListView in the window. Rows are built fresh from the adapter and
        // searched with shows.
        ListView list = find(app.current.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, title)) {
                // The clicked view is the newly built row, and the id is the adapter's own.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                app.settle(300);
                return;
            }
        }
        throw new AssertionError("no row " + title + " on " + app.describe());
    }

    /** Touches (ACTION_DOWN) the grid cell holding value, as the grids react on touch down. */
    private void tapCell(Object value) throws Exception {
        // Runs pending main-looper work first, so the board reflects earlier taps.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = find(app.current.getWindow().getDecorView(), GridView.class);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Items are compared as strings, so an Integer 5 and the text "5" both match.
            if (String.valueOf(grid.getAdapter().getItem(i)).equals(String.valueOf(value))) {
                // Child indexes are offset by the first visible position. A cell not laid out
                // falls back to a newly built view.
                View cell = grid.getChildAt(i - grid.getFirstVisiblePosition());
                if (cell == null) {
                    cell = grid.getAdapter().getView(i, null, grid);
                }
                long now = SystemClock.uptimeMillis();
                // Only ACTION_DOWN, at (1, 1) in the cell's text view; the looper is idled after
                // it so the game reacts before the caller checks.
                MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
                cell.findViewById(R.id.tv_item_name).dispatchTouchEvent(down);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no cell " + value);
    }

    private String stored() {
        return new AppHelper(app.current).getString2("personalCustomContent", "");
    }

    /** Long-presses the row of the current screen's list that shows title. */
    private void longPress(String title) {
        ListView list = find(app.current.getWindow().getDecorView(), ListView.class);
        // Only laid-out children are searched, and the child index is passed as position and id.
        // These equal adapter positions while the list is at its top.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), title)) {
                list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + title + " on " + app.describe());
    }

    /** Closes the current screen, handing its result to the screen below that asked for it. */
    private void backWithResult() throws Exception {
        Activity child = app.current;
        app.back();
        // receiveResult hands the child's result code and intent to the screen now on top, matched
        // by the child's intent, and idling runs its reaction.
        shadowOf(app.current).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A value on the board other than value. */
    private int wrongCell(int value) {
        GridView grid = find(app.current.getWindow().getDecorView(), GridView.class);
        // Takes item 0 unless it equals value, then item 1: items 5, 8 and value 5 give 8. The
        // items must be Integers.
        int other = (Integer) grid.getAdapter().getItem(0);
        return other != value ? other : (Integer) grid.getAdapter().getItem(1);
    }

    private static String dialogText(int id) {
        // Reads the most recently shown dialog, so a later dialog hides an earlier one from this
        // helper.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        // Depth-first; true as soon as any TextView shows exactly this text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // Only the view's own visibility is checked, not its parents'. The first match in
        // depth-first order wins, and null means none was found.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
