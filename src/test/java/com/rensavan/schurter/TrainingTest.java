/*
 * Robolectric tests that drive the Schulte grids through AppDriver, starting every test on the
 * homepage. A test opens a mode with open or unlock (homepage icon, then a tile), presses Start,
 * then taps cells by their text with play and tapCell and checks prompts, colours, result dialogs
 * and the rows TrainDataController keeps per integer type. tapCell moves the main looper 300 ms
 * before each press and idles it after, so timers and posted callbacks, the stub ads' included,
 * run in order. Counts are read before and after a run through times, which gives 0 when no row
 * exists.
 */
package com.rensavan.schurter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensavan.schurter.activitys.CrazySchurterActivity;
import com.rensavan.schurter.controller.TrainDataController;
import com.rensavan.schurter.model.TrainDataModel;
import com.rensavan.schurter.util.DateUtil;
import com.rensavan.schurter.util.ImageCache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The Schulte grids from the homepage, their records, unlocks and sharing. */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    /**
     * Letter order of the A-Z grid; the letter test taps A on its own and then the rest of this
     * string.
     */
    private static final String AZ = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Shared driver; app.current is the activity in front and is what text, cell and cells search.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.home();
    }

    @Test
    public void classicGridCountsErrorsAndKeepsOneRowPerDay() throws Exception {
        // Baseline for type 3, so the expected counts below don't depend on rows already stored.
        int before = times(3);
        open(R.id.ivClassic, R.id.rlMode3);
        app.click(R.id.start);
        // Tapping 2 first is the single wrong tap: the prompt stays at 1 and the vibrator runs for
        // 60 ms.
        tapCell("2");
        assertEquals("1", text(R.id.tv_schurter_prompt));
        assertEquals(60, shadowOf((Vibrator) ctx().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        play(1, 9);
        String shown = app.describe();
        // The result dialog must show the mode name, exactly one error, today's count raised by
        // one and a daily average.
        assertTrue(shown, shown.contains("经典3x3") && shown.contains("错误：1 次")
                && shown.contains("今天训练" + (before + 1) + "次") && shown.contains("日均："));
        // Closes the dialog for a second run on the same screen.
        app.tap("继续玩");
        app.click(R.id.start);
        play(1, 9);
        // Lets the second run's save finish before the rows are read.
        app.settle(500);
        List<TrainDataModel> rows = TrainDataController.getInstance().getTrainDataList(ctx(), 3);
        // Two runs on one day give a single row for today whose times rose by 2, not two rows.
        assertEquals(1, rows.size());
        assertEquals(DateUtil.today(), rows.get(0).date);
        assertEquals(before + 2, rows.get(0).times);
        app.back();
        app.settle(500);
        // Back on the picker, the tile shows the stored best time followed by " s".
        assertEquals(TrainDataController.getInstance().getBestTime(ctx(), 3) + " s", text(R.id.tvScore3));
    }

    @Test
    public void classicGridTimesARunUnderACommaDecimalLocale() throws Exception {
        Locale before = Locale.getDefault();
        // Germany formats decimals with a comma; the run must still end in the result dialog.
        Locale.setDefault(Locale.GERMANY);
        try {
            open(R.id.ivClassic, R.id.rlMode3);
            app.click(R.id.start);
            play(1, 9);
            assertTrue(app.describe(), app.describe().contains("经典3x3"));
        } finally {
            // Restored in finally so a failing assert doesn't leave the German locale to later
            // tests.
            Locale.setDefault(before);
        }
    }

    @Test
    public void standardGridOpensFromClassicNotFromTheUnsignedTrainIcon() throws Exception {
        // Clicking this icon must leave the homepage in front; the 5x5 grid is reached through the
        // classic picker instead.
        app.click(R.id.ivTrain);
        app.settle(300);
        assertTrue(app.describe(), app.current instanceof HomepageActivity);
        int before = times(1);
        open(R.id.ivClassic, R.id.rlMode5);
        // The start button holds the mode name, blank lines and 开始.
        assertEquals("标准训练\n\n\n\n开始", text(R.id.start));
        app.click(R.id.start);
        play(1, 25);
        assertTrue(app.describe(), app.describe().contains("标准训练"));
        app.settle(300);
        // A finished 5x5 run counts under type 1.
        assertEquals(before + 1, times(1));
    }

    @Test
    public void childrenGridDimsTappedCells() throws Exception {
        open(R.id.ivNewer, R.id.rlMode3);
        app.click(R.id.start);
        tapCell("1");
        // A correctly tapped cell's text turns to translucent_background2.
        assertEquals(ctx().getColor(R.color.translucent_background2), ((TextView) cell("1")).getCurrentTextColor());
        tapCell("3");
        // Tapping 3 while 2 is due counts as an error and leaves the prompt at 2.
        assertEquals("2", text(R.id.tv_schurter_prompt));
        play(2, 9);
        assertTrue(app.describe(), app.describe().contains("儿童3x3") && app.describe().contains("错误：1 次"));
        app.settle(300);
        // Only checks that a row exists, as no baseline is taken for type 43.
        assertTrue(times(43) > 0);
    }

    @Test
    public void challengeEndsAtTheFirstWrongTapWithoutRecord() throws Exception {
        unlock(R.id.ivChallenge, R.id.rlMode3);
        app.click(R.id.start);
        // Baseline taken after Start, before the first tap.
        int before = times(33);
        tapCell("1");
        tapCell("3");
        // The wrong tap on 3 ends the run at once: the button offers a restart, no dialog opens
        // and the count for type 33 stays unchanged.
        assertEquals("挑战3x3\n\n\n\n重新开始", text(R.id.start));
        assertFalse(app.describe(), app.describe().contains("[dialog]"));
        app.settle(300);
        assertEquals(before, times(33));
        app.click(R.id.start);
        play(1, 9);
        assertTrue(app.describe(), app.describe().contains("挑战3x3"));
        app.settle(300);
        // Only a complete run without errors adds to the count.
        assertEquals(before + 1, times(33));
    }

    @Test
    public void crazyGridReshufflesAndShowsTheRealErrorCount() throws Exception {
        unlock(R.id.ivMine, R.id.rlMode3);
        app.click(R.id.start);
        tapCell("2");
        // Cell order after the wrong tap on 2; the correct tap on 1 must change it.
        List<String> order = cells();
        tapCell("1");
        assertNotEquals(order, cells());
        play(2, 9);
        assertTrue(app.describe(), app.describe().contains("疯狂3x3") && app.describe().contains("错误：1 次"));
        app.settle(300);
        assertTrue(times(23) > 0);
    }

    @Test
    public void letterGridFollowsTheLettersAndCountsWrongTaps() throws Exception {
        unlock(R.id.ivClassic, R.id.rlMode10);
        // Letter grids use their own start button and prompt views.
        app.click(R.id.btn_train_start);
        tapCell("B");
        // The wrong B leaves A as the prompt; after A the next letter shown is B.
        assertEquals("A", text(R.id.tv_train_prompt));
        tapCell("A");
        assertEquals("下一个：B", text(R.id.tv_train_next));
        for (char c : AZ.substring(1).toCharArray()) {
            tapCell(String.valueOf(c));
        }
        assertTrue(app.describe(), app.describe().contains("经典A-Z") && app.describe().contains("错误：1 次"));
        app.settle(300);
        assertTrue(times(10) > 0);
    }

    @Test
    public void letterGridsKeepEachFamilysRule() throws Exception {
        unlock(R.id.ivNewer, R.id.rlMode11);
        app.click(R.id.btn_train_start);
        // In the children's letter grid a tapped cell dims as in the number grid.
        tapCell("a");
        assertEquals(ctx().getColor(R.color.translucent_background2), ((TextView) cell("a")).getCurrentTextColor());
        home();
        unlock(R.id.ivChallenge, R.id.rlMode10);
        app.click(R.id.btn_train_start);
        tapCell("A");
        // In the challenge letter grid a wrong letter resets the expected letter to A and shows
        // the start button again.
        tapCell("C");
        assertEquals("下一个：A", text(R.id.tv_train_next));
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.btn_train_start).getVisibility());
        home();
        unlock(R.id.ivMine, R.id.rlMode10);
        app.click(R.id.btn_train_start);
        List<String> order = cells();
        // In the crazy letter grid a correct tap reshuffles the letters.
        tapCell("A");
        assertNotEquals(order, cells());
    }

    @Test
    public void lockedTileOpensOnlyThroughTheRewardVideoAndStaysOpen() throws Exception {
        app.click(R.id.ivClassic);
        app.settle(500);
        // Tile 6 starts out locked.
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.ivLock6).getVisibility());
        app.click(R.id.rlMode6);
        // Refusing the tip keeps it locked, so the next click shows the unlock tip again.
        app.tap("不想解锁");
        app.click(R.id.rlMode6);
        assertTrue(app.describe(), app.describe().contains("解锁提示"));
        app.tap("观看解锁");
        // The stub reward video posts shown, complete, reward and close callbacks; this settle
        // runs them so the success toast appears.
        app.settle(1500);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("恭喜您成功解锁"));
        app.click(R.id.rlMode6);
        app.settle(500);
        assertEquals("经典6x6\n\n\n\n开始", text(R.id.start));
        app.back();
        app.home();
        app.click(R.id.ivClassic);
        app.settle(500);
        // After leaving and reopening the picker the lock icon stays hidden, so the unlock is
        // stored, not held by the screen.
        assertEquals(View.INVISIBLE, app.current.findViewById(R.id.ivLock6).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSavesTheDialogScreenshotAndOpensTheShareBoard() throws Exception {
        open(R.id.ivClassic, R.id.rlMode4);
        app.click(R.id.start);
        play(1, 16);
        app.tap("炫一下");
        app.settle(1000);
        // Screenshots go into the ImageCache directory with a name starting with screenshot.
        File[] shots = ImageCache.getInstance(ctx()).getCacheDirectory(ctx()).listFiles((dir, name) -> name.startsWith("screenshot"));
        assertTrue(shots != null && shots.length > 0 && shots[0].length() > 0);
        // The share board is open when its 微信 entry shows.
        assertTrue(app.describe(), app.describe().contains("微信"));
    }

    @Test
    public void oldStandardAndCrazyScreensPlayWhenStarted() throws Exception {
        // Opens the older standard screen directly by intent, not through the homepage.
        app.start(new Intent(ctx(), SchurterActivity.class));
        app.click(R.id.start);
        play(1, 25);
        assertTrue(app.describe(), app.describe().contains("标准训练"));
        // Closes the result dialog before leaving for the crazy screen.
        app.tap("不玩了");
        app.back();
        app.start(new Intent(ctx(), CrazySchurterActivity.class));
        app.click(R.id.start);
        play(1, 25);
        assertTrue(app.describe(), app.describe().contains("疯狂模式"));
    }

    @Test
    public void bestTimeIsTheLeastNonZeroOrTheMostForDescModes() {
        TrainDataController store = TrainDataController.getInstance();
        // Types 9001 and 9002 are used by no grid here, so these rows meet no other test's rows.
        save(9001, DateUtil.yesterday(), 12.5f);
        save(9001, DateUtil.today(), 0f);
        save(9001, DateUtil.today(), 14f);
        save(9001, DateUtil.today(), 11f);
        save(9001, DateUtil.today(), -1f);
        // Zero and negative best times are skipped, so the least is 11 from today, not 12.5 from
        // yesterday.
        assertEquals(11f, store.getBestTime(ctx(), 9001), 0f);
        // The four saves for today merge into one row, plus yesterday's.
        assertEquals(2, TrainDataController.getInstance().getTrainDataList(ctx(), 9001).size());
        save(9002, DateUtil.yesterday(), 30f);
        save(9002, DateUtil.today(), 42f);
        // With "desc" the most, 42, wins; getBestTime still gives the least, 30.
        assertEquals(42f, store.getBestTimeByName(ctx(), 9002, "desc"), 0f);
        assertEquals(30f, store.getBestTime(ctx(), 9002), 0f);
    }

    private void save(int type, String date, float best) {
        TrainDataModel model = new TrainDataModel();
        model.type = type;
        model.date = date;
        model.times = 1;
        // A negative best time adds nothing negative to the total.
        model.totalTime = Math.max(best, 0);
        model.bestTime = best;
        TrainDataController.getInstance().saveTrainData(ctx(), model);
    }

    private Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private int times(int type) {
        TrainDataModel row = TrainDataController.getInstance().getTrainData(ctx(), type);
        // A missing row counts as zero runs.
        return row == null ? 0 : row.times;
    }

    private String text(int id) {
        return ((TextView) app.current.findViewById(id)).getText().toString();
    }

    /** Back to the homepage from a grid and its picker. */
    private void home() throws Exception {
        app.back();
        app.back();
    }

    /** Homepage icon, then the picker's tile; closes the one-time settings tip if it shows. */
    private void open(int icon, int tile) throws Exception {
        app.click(icon);
        app.settle(500);
        app.click(tile);
        app.settle(500);
        // The settings tip shows only the first time, so it is closed only when present.
        if (app.describe().contains("温馨提示")) {
            app.tap("取消");
        }
    }

    /** As open, watching the reward video on the unlock tip if the tile is locked. */
    private void unlock(int icon, int tile) throws Exception {
        app.click(icon);
        app.settle(500);
        app.click(tile);
        if (app.describe().contains("解锁提示")) {
            app.tap("观看解锁");
            app.settle(1500);
            // The reward unlocked the tile; clicking it again opens the grid.
            app.click(tile);
        }
        app.settle(500);
    }

    /** Taps from..to in order, 300 ms of looper time and 130 ms of real time apart. */
    private void play(int from, int to) throws Exception {
        for (int k = from; k <= to; k++) {
            tapCell(String.valueOf(k));
            // Real time passes between taps as well, since tapCell only moves looper time.
            Thread.sleep(130);
        }
    }

    /** Presses the grid cell that shows text (the cells react on ACTION_DOWN). */
    private void tapCell(String text) {
        // Runs timers and posts due in the next 300 ms, such as a finished reshuffle, before
        // looking up the cell.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View cell = cell(text);
        if (cell == null) {
            // A missing cell fails with the screen's description instead of a null pointer.
            throw new AssertionError("no cell " + text + " on " + app.describe());
        }
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent at (1, 1); no ACTION_UP follows.
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Runs what the press posted, so prompts and dialogs are current before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View cell(String text) {
        for (View view : cellViews(app.current.getWindow().getDecorView(), new ArrayList<>())) {
            // The first shown cell with that exact text wins; null if there is none.
            if (text.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        return null;
    }

    private List<String> cells() {
        List<String> texts = new ArrayList<>();
        for (View view : cellViews(app.current.getWindow().getDecorView(), new ArrayList<>())) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    private static List<View> cellViews(View view, List<View> out) {
        // Only grid cells that are shown count, so hidden or off-screen layouts are skipped; the
        // walk is depth-first, giving cells their order in the view tree.
        if (view.getId() == R.id.tv_item_name && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cellViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
