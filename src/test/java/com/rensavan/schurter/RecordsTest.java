/*
 * Drives the app on Robolectric through the AppDriver rule and checks the analysis, record, task
 * and reminder screens against data the test itself creates. Data comes either from real play,
 * where play3x3 taps a 3x3 grid in number order from the homepage, or from save, which writes
 * TrainDataModel rows for fixed dates through TrainDataController. Screens are read back with row
 * and texts, which flatten an adapter row's non-empty TextViews into one space-joined string.
 * assertShareBoard checks the share dialog that several tests end on, and assertAlarmAt turns a
 * scheduled alarm's trigger into a GMT+8 clock time.
 */
package com.rensavan.schurter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.rensavan.schurter.activitys.CommonSettingActivity;
import com.rensavan.schurter.activitys.MineActivity;
import com.rensavan.schurter.activitys.RecordProcessActivity;
import com.rensavan.schurter.activitys.TaskActivity;
import com.rensavan.schurter.activitys.TaskAddActivity;
import com.rensavan.schurter.activitys.TaskDetailActivity;
import com.rensavan.schurter.controller.TrainDataController;
import com.rensavan.schurter.model.TrainDataModel;
import com.rensavan.schurter.receiver.AlarmReceiver;
import com.rensavan.schurter.util.DateUtil;
import com.rensavan.schurter.util.SettingsManager;
import com.rensavan.schurter.widget.wheel.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

/** Records, analysis and chart, record progression, tasks and the daily reminder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the screenshots are JPEG-compressed and decoded again
public class RecordsTest {

    /**
     * A fresh AppDriver for each test; every test here begins with app.home(), and app.current is
     * the activity read after each step.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void analysisShowsPlayedGridsPerDayWithChartAndShare() throws Exception {
        app.home();
        // Two finished games add two 3x3 plays on today's date, which both the analysis row and
        // the day list below count.
        play3x3(2);
        openMine();
        app.click(R.id.llAnalysis);
        app.settle(500);
        ListView modes = app.current.findViewById(R.id.lv_custom_list);
        // Position 1 is 经典3x3; its first three texts are the mode name, 2 games and 0 check-in
        // days, as two games are far below the 32 that count as a check-in day in
        // savedDaysAreSummedCountedAndRanked.
        assertEquals("经典3x3 2 0", row(modes, 1, 3));

        // performItemClick with a null view still reaches the list's item-click listener, which
        // opens the per-day analysis for that mode.
        modes.performItemClick(null, 1, 1);
        app.settle(500);
        assertEquals(TrainAnalysisActivity.class, app.current.getClass());
        ListView days = app.current.findViewById(R.id.listView);
        assertEquals(1, days.getCount());
        // Both games fall on one day, so the single row shows today's date and 2.
        assertEquals(DateUtil.today() + " 2", row(days, 0, 2));

        // A long click on the title starts the screenshot share, the same board the chart's 分享
        // button opens below.
        app.current.findViewById(R.id.tvTitle).performLongClick();
        assertShareBoard();

        app.tap("图表");
        app.settle(300);
        assertEquals(AnalysisChartActivity.class, app.current.getClass());
        app.tap("知道啦");
        LineChart chart = app.current.findViewById(R.id.lineChart);
        // Two data sets, average first and best second, with today as the first x value, since
        // only today has plays.
        assertEquals(2, chart.getData().getDataSets().size());
        assertEquals("平均成绩", chart.getData().getDataSets().get(0).getLabel());
        assertEquals("最好成绩", chart.getData().getDataSets().get(1).getLabel());
        assertEquals(DateUtil.today(), chart.getData().getXVals().get(0));
        app.tap("分享");
        assertShareBoard();
    }

    @Test
    public void recordProgressionSwitchesAmongTheModes() throws Exception {
        app.home();
        // One game only, so the record list below must hold exactly one entry dated today.
        play3x3(1);
        openMine();
        app.click(R.id.llRecord);
        app.settle(500);
        // The record screen first opens on a mode with no data and toasts instead of listing, as
        // only 3x3 was played.
        assertEquals("该模式没有记录数据哦~", ShadowToast.getTextOfLatestToast());

        app.click(R.id.tvTitle);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView modes = (ListView) popup.getContentView();
        // The title popup lists 36 modes; position 1 selects 经典3x3, which the new title confirms.
        assertEquals(36, modes.getCount());
        modes.performItemClick(null, 1, 1);
        app.settle(500);
        assertEquals("经典3x3纪录", ((TextView) app.current.findViewById(R.id.tvTitle)).getText().toString());
        ListView records = app.current.findViewById(R.id.lvList);
        assertEquals(1, records.getCount());
        // Only the date prefix of the first text is checked; the second text is left open.
        assertTrue(row(records, 0, 2).startsWith(DateUtil.today() + " "));
    }

    /** Per-day rows summed per mode, check-in days at 32, the higher-is-better 101, record-breaking days. */
    @Test
    public void savedDaysAreSummedCountedAndRanked() throws Exception {
        app.home();
        Context context = app.current.getApplicationContext();
        // Mode 1 gets 32 then 31 games over two days, with totals 320 and 310 and bests 8 and 9;
        // only the first day reaches the 32 of a check-in day.
        save(context, 1, "2026-01-01", 32, 320, 8);
        save(context, 1, "2026-01-02", 31, 310, 9);
        // Mode 101 ranks upward: bests 30 and 40 must give a best of 40, not 30.
        save(context, 101, "2026-01-01", 1, 30, 30);
        save(context, 101, "2026-01-02", 1, 40, 40);
        // Mode 3 bests in date order are 30, 25, 28, 20: each of 30, 25 and 20 beats every earlier
        // day and 28 does not, so the record list keeps three rows.
        save(context, 3, "2026-01-01", 1, 30, 30);
        save(context, 3, "2026-01-02", 1, 25, 25);
        save(context, 3, "2026-01-03", 1, 28, 28);
        save(context, 3, "2026-01-04", 1, 20, 20);

        openMine();
        // The one check-in day is mode 1's 32-game day.
        assertEquals("标准打卡 1 天", ((TextView) app.current.findViewById(R.id.tvCard)).getText().toString());
        app.click(R.id.llAnalysis);
        app.settle(500);
        ListView modes = app.current.findViewById(R.id.lv_custom_list);
        // 63 = 32 + 31 games, 1 check-in day, average (320 + 310) / 63 = 10.0 and best min(8, 9) =
        // 8.0.
        assertEquals("标准训练 63 1 10.0 8.0", row(modes, 0, 5));
        // Row 36 is mode 101: 2 games, no check-in day, average (30 + 40) / 2 = 35.0, and best
        // 40.0 because the larger value wins for this mode.
        assertEquals("专注一分钟 2 0 35.0 40.0", row(modes, 36, 5));

        modes.performItemClick(null, 0, 0);
        app.settle(500);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing() && texts(tip.getContentView()).contains("长按标题可截图分享哦～～"));
        ListView days = app.current.findViewById(R.id.listView);
        // Days are listed newest first.
        assertEquals("2026-01-02 31", row(days, 0, 2));
        assertEquals("2026-01-01 32", row(days, 1, 2));
        // Only the 32-game day carries a left compound drawable; the 31-game row gets none.
        assertNull(((TextView) days.getAdapter().getView(0, null, days).findViewById(R.id.tvTimes)).getCompoundDrawables()[0]);
        assertNotNull(((TextView) days.getAdapter().getView(1, null, days).findViewById(R.id.tvTimes)).getCompoundDrawables()[0]);
        app.back();

        modes = app.current.findViewById(R.id.lv_custom_list);
        modes.performItemClick(null, 2, 2); // 经典4x4: nothing trained
        app.settle(500);
        // A mode with no data toasts yet still opens its screen, whose 图表 button toasts again (the
        // text differs by one space) and starts nothing.
        assertEquals("亲，你暂时没有经典4x4训练数据哦~赶快训练吧~", ShadowToast.getTextOfLatestToast());
        app.tap("图表");
        assertEquals("亲，你暂时没有经典4x4 训练数据哦~赶快训练吧~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app.current).getNextStartedActivity());
        assertEquals(tip, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()); // the tip shows once
        app.back();
        app.back();

        app.click(R.id.llRecord);
        app.settle(500);
        app.click(R.id.tvTitle);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 1, 1);
        app.settle(500);
        ListView records = app.current.findViewById(R.id.lvList);
        // Three rows from the three record-breaking days, newest first; 28.0 on 2026-01-03 is
        // absent.
        assertEquals(3, records.getCount());
        assertEquals("2026-01-04 20.0 秒", row(records, 0, 2));
        assertEquals("2026-01-02 25.0 秒", row(records, 1, 2));
        assertEquals("2026-01-01 30.0 秒", row(records, 2, 2));
    }

    @Test
    public void taskIsAddedShownListedAndShared() throws Exception {
        app.home();
        openMine();
        app.click(R.id.llLibrary);
        app.settle(300);
        assertEquals(TaskActivity.class, app.current.getClass());
        assertEquals("还没有约定，先看看这个例子，点击右上角添加吧～", ShadowToast.getTextOfLatestToast());
        ListView tasks = app.current.findViewById(R.id.listView);
        assertEquals("每天10分钟，改变你一生", row(tasks, 0, 1));

        app.tap("添加");
        app.settle(300);
        assertEquals(TaskAddActivity.class, app.current.getClass());
        int[] fields = {R.id.etName, R.id.etContent, R.id.etPrize, R.id.etPubliser, R.id.etReceiver};
        String[] values = {"早睡早起", "每天十点前睡觉", "一本书", "妈妈", "小明"};
        // Only the first four fields are filled, leaving the receiver empty, so the first save is
        // refused with task_save_tip and the screen stays.
        for (int i = 0; i < 4; i++) {
            ((EditText) app.current.findViewById(fields[i])).setText(values[i]);
        }
        app.tap("保存");
        assertEquals(app.current.getString(R.string.task_save_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(TaskAddActivity.class, app.current.getClass());
        ((EditText) app.current.findViewById(R.id.etReceiver)).setText(values[4]);
        app.tap("保存");
        app.settle(300);
        assertEquals(TaskDetailActivity.class, app.current.getClass());
        assertEquals("早睡早起", ((TextView) app.current.findViewById(R.id.tvName)).getText().toString());
        assertEquals("小明", ((TextView) app.current.findViewById(R.id.tvReceiverSign)).getText().toString());
        assertEquals(DateUtil.today(), ((TextView) app.current.findViewById(R.id.tvDatePubliser)).getText().toString());

        app.back();
        assertEquals(TaskActivity.class, app.current.getClass());
        tasks = app.current.findViewById(R.id.listView);
        // The sample task from the empty state stays at position 0 and the new task follows at 1.
        assertEquals(2, tasks.getCount());
        assertEquals("早睡早起", row(tasks, 1, 1));
        tasks.performItemClick(null, 1, 1);
        app.settle(300);
        assertEquals("每天十点前睡觉", ((TextView) app.current.findViewById(R.id.tvContent)).getText().toString());
        app.tap("分享");
        assertShareBoard();
    }

    @Test
    public void reminderIsScheduledSetFiredAndTurnedOff() throws Exception {
        app.home();
        Context context = app.current.getApplicationContext();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Before any setting changes, a reminder is already due at 20:00 GMT+8.
        assertAlarmAt(alarms.getNextScheduledAlarm(), 20, 0);

        app.click(R.id.ivClassic);
        app.settle(300);
        app.click(R.id.rlMode3);
        app.settle(300);
        app.tap("去设置");
        app.settle(300);
        assertEquals(CommonSettingActivity.class, app.current.getClass());
        ListView settings = app.current.findViewById(R.id.lv_au_setting);
        // Row 4 of the settings list is the reminder, and its title carries the current time.
        assertEquals("定时训练提醒  20:00", row(settings, 4, 1));
        settings.performItemClick(null, 4, 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wv_picker_hour)).setCurrentItem(7);
        ((WheelView) dialog.findViewById(R.id.wv_picker_minute)).setCurrentItem(30);
        // Confirming wheel items 7 and 30 stores 07:30; both the row title and the next alarm
        // follow it.
        app.tap("确定");
        assertEquals("定时训练提醒  07:30", row(settings, 4, 1));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertAlarmAt(alarm, 7, 30);

        // Sending the alarm's PendingIntent runs AlarmReceiver, which posts notification id 0
        // titled 注意力训练.
        alarm.operation.send();
        app.settle(100);
        NotificationManager notices = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notices).getNotification(0);
        assertEquals("注意力训练", shadowOf(notice).getContentTitle().toString());
        // Drains Robolectric's queue of started activities, so the next one read is the one the
        // notification's content intent starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens started so far
        }
        // Tapping the notification's intent starts SplashActivity.
        notice.contentIntent.send();
        assertEquals(SplashActivity.class, app.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).getClass());
        app.back();

        settings.performItemClick(null, 4, 4);
        app.tap("取消");
        // Cancelling leaves the one 07:30 alarm scheduled; 关闭提醒 then removes it and clears the
        // isRemind flag.
        assertEquals(1, alarms.getScheduledAlarms().size());
        settings.performItemClick(null, 4, 4);
        app.tap("关闭提醒");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(SettingsManager.getInstance().isRemind(context));

        // On a device whose date is not that of GMT+8 (a day behind before 20:00 there, else a day
        // ahead), a reminder at a time that has passed there today, or is still to come, is next due
        // within a day.
        boolean late = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.HOUR_OF_DAY) >= 20;
        // The default zone is saved and restored in finally, since TimeZone.setDefault changes it
        // for the whole JVM and later tests.
        TimeZone zone = TimeZone.getDefault();
        // For example, at 21:00 GMT+8 it is 03:00 next day in GMT+14, yet 23:59 GMT+8 is still 2 h
        // 59 min away; at 10:00 GMT+8 it is 14:00 the day before in GMT-12, and 00:00 GMT+8 comes
        // in 14 h.
        TimeZone.setDefault(TimeZone.getTimeZone(late ? "GMT+14" : "GMT-12"));
        try {
            settings.performItemClick(null, 4, 4);
            dialog = ShadowDialog.getLatestDialog();
            ((WheelView) dialog.findViewById(R.id.wv_picker_hour)).setCurrentItem(late ? 23 : 0);
            ((WheelView) dialog.findViewById(R.id.wv_picker_minute)).setCurrentItem(late ? 59 : 0);
            app.tap("确定");
            // assertAlarmAt then requires the trigger within the next day and at 23:59 or 00:00
            // GMT+8.
            assertAlarmAt(alarms.getNextScheduledAlarm(), late ? 23 : 0, late ? 59 : 0);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The alarm repeats daily and first fires at the next hour:minute of GMT+8. */
    private static void assertAlarmAt(ShadowAlarmManager.ScheduledAlarm alarm, int hour, int minute) {
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The trigger is in elapsed-realtime time; adding its distance from
        // SystemClock.elapsedRealtime() to the current wall time gives the wall time it fires.
        long wall = System.currentTimeMillis() + alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
        // A minute of slack in the past and at most one day ahead, as a daily alarm must fire
        // within the next day.
        assertTrue(wall > System.currentTimeMillis() - 60000 && wall <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // Adding 30 s rounds to the nearest minute, so a trigger at 07:29:45 reads as 07:30, not
        // 07:29.
        at.setTimeInMillis(wall + 30000);
        // Compares minutes of the day, e.g. 7 * 60 + 30 = 450 for 07:30.
        assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
    }

    /** From the homepage: Classic, 3x3, then the grid played right `games` times; back on the homepage. */
    private void play3x3(int games) throws Exception {
        app.click(R.id.ivClassic);
        app.settle(300);
        app.click(R.id.rlMode3);
        app.settle(300);
        // Dismisses the tip shown on entering the mode; SettingsTest taps its 去设置 instead.
        app.tap("取消");
        for (int game = 0; game < games; game++) {
            app.click(R.id.start);
            GridView grid = app.current.findViewById(R.id.gridView1);
            // Taps 1 to 9 in order, reading each number's cell from the laid-out children rather
            // than assuming its position.
            for (int n = 1; n <= 9; n++) {
                for (int i = 0; i < grid.getChildCount(); i++) {
                    TextView cell = grid.getChildAt(i).findViewById(R.id.tv_item_name);
                    if (cell.getText().toString().equals(String.valueOf(n))) {
                        // A single ACTION_DOWN at (0, 0) counts as the tap; no ACTION_UP follows.
                        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                    }
                }
                app.settle(100);
            }
            // After each game the result dialog offers 继续玩 for another round and 不玩了 after the
            // last.
            app.tap(game == games - 1 ? "不玩了" : "继续玩");
            app.settle(300);
        }
        // Two backs from the training screen return to the homepage, where openMine expects to
        // start.
        app.back();
        app.back();
    }

    private void openMine() throws Exception {
        app.click(R.id.ivUser);
        app.settle(300);
        assertEquals(MineActivity.class, app.current.getClass());
    }

    private static void save(Context context, int type, String date, int times, float total, float best) {
        TrainDataModel m = new TrainDataModel();
        m.type = type;
        m.date = date;
        m.times = times;
        m.totalTime = total;
        m.bestTime = best;
        TrainDataController.getInstance().saveTrainData(context, m);
    }

    /** The first `count` texts of the list's row at position, as the adapter shows it. */
    private static String row(ListView list, int position, int count) {
        // getView with a null convertView builds a fresh row, so rows off screen can be read too;
        // the text is split back on the '\n' that texts appends.
        String[] all = texts(list.getAdapter().getView(position, null, list)).trim().split("\n");
        // Math.min keeps copyOf from padding with null when a row holds fewer texts than count,
        // which join would write as "null".
        return String.join(" ", java.util.Arrays.copyOf(all, Math.min(count, all.length)));
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Empty TextViews are skipped so blank fields don't shift positions; views are visited
        // depth-first, parent before children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The share stand-in's board shows (once the screenshot is taken and saved). */
    private void assertShareBoard() throws Exception {
        Dialog board = ShadowDialog.getLatestDialog();
        // Polls up to 50 times, settling 100 ms each, and re-reads the latest dialog on every
        // pass.
        for (int i = 0; i < 50 && !(board instanceof AlertDialog && board.isShowing()); i++) {
            app.settle(100);
            board = ShadowDialog.getLatestDialog();
        }
        assertTrue(board instanceof AlertDialog && board.isShowing());
        // The board lists 7 items.
        assertEquals(7, ((AlertDialog) board).getListView().getCount());
        // Dismissing matters where a test calls this twice: otherwise the second call would pass
        // at once on the board still showing.
        board.dismiss();
    }
}
