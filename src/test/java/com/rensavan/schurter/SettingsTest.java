package com.rensavan.schurter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.rensavan.schurter.activitys.ClassicTrainActivity;
import com.rensavan.schurter.activitys.CommonSettingActivity;
import com.rensavan.schurter.sound.SoundManager;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.startServer();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Homepage → 经典 → 标准 → the one-time tip → 去设置. */
    private void openSettings() throws Exception {
        app.home();
        app.click(R.id.ivClassic);
        app.settle(300);
        app.click(R.id.rlMode5);
        app.settle(300);
        app.tap("去设置");
        app.waitFor(CommonSettingActivity.class, 3000);
    }

    /** Taps the settings row whose title starts with title; returns the row's new title. */
    private String row(String title) throws Exception {
        ListView list = app.current.findViewById(R.id.lv_au_setting);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.slrv_tv_title);
            if (text.getText().toString().startsWith(title)) {
                list.performItemClick(list.getChildAt(i), i, i);
                app.settle(100);
                return ((TextView) list.getChildAt(i).findViewById(R.id.slrv_tv_title)).getText().toString();
            }
        }
        throw new AssertionError("no row " + title + " on " + app.describe());
    }

    /** Presses 开始 on a training screen and returns its laid-out grid. */
    private GridView startGame() throws Exception {
        app.click(R.id.start);
        app.settle(300);
        return app.current.findViewById(R.id.gridView1);
    }

    private static void touch(View cell) {
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsRowsAreStoredAndTheNextTrainingFollowsThem() throws Exception {
        openSettings();
        row("振动");
        row("全屏模式");
        row("横屏模式");
        row("显示训练倒计时");
        row("训练背景色");
        row("训练背景色");
        assertEquals("训练字体：大", row("训练字体"));
        assertEquals("音效：琴声", row("音效"));
        row("复活");
        AppHelper prefs = AppHelper.getInstance(app.current);
        assertFalse(prefs.getBoolean2("isVibrate", true));
        assertFalse(prefs.getBoolean2("isSquare", true));
        assertFalse(SettingsManager.getInstance().isRevival(app.current));
        assertEquals(1, SettingsManager.getInstance().getSoundType(app.current));

        app.back();
        app.back();
        app.click(R.id.rlMode5);
        app.settle(300);
        ClassicTrainActivity train = (ClassicTrainActivity) app.current;
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, train.getRequestedOrientation());
        assertEquals(View.INVISIBLE, train.findViewById(R.id.tv_schurter_time).getVisibility());
        assertEquals(train.getResources().getColor(R.color.light_blue),
                ((ColorDrawable) train.findViewById(R.id.flContainer).getBackground()).getColor());
        GridView grid = startGame();
        View cell = grid.getChildAt(0).findViewById(R.id.tv_item_name);
        // full screen: cells are taller than wide; 大: text is cell width / 2.5 × 1.25
        assertTrue(cell.getLayoutParams().height > cell.getLayoutParams().width);
        assertEquals(cell.getLayoutParams().width / 2f, ((TextView) cell).getTextSize(), 1.5f);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView c = grid.getChildAt(i).findViewById(R.id.tv_item_name);
            if (c.getText().toString().equals("1")) {
                touch(c);
            }
        }
        Vibrator vibrator = (Vibrator) train.getSystemService(Vibrator.class);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
    }
}
