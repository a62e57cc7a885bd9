/*
 * Checks the settings screen, the home background, help screens, the about page and the ADHD
 * questionnaire by driving the app through AppDriver on a 360x640dp screen. openSettings reaches
 * the settings list through the classic mode's tip, row taps a settings row by title and returns
 * its new title, and cell and touch find and press grid numbers. answer walks the questionnaire,
 * and posted reads what the in-process server received, through reflection since the field is
 * private. Stored settings are checked through SettingsManager and AppHelper after the screens
 * write them.
 */
package com.rensavan.schurter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rensavan.schurter.activitys.ClassicTrainActivity;
import com.rensavan.schurter.activitys.CommonSettingActivity;
import com.rensavan.schurter.activitys.ExploreActivity;
import com.rensavan.schurter.activitys.MineActivity;
import com.rensavan.schurter.activitys.NewerHelperActivity;
import com.rensavan.schurter.activitys.QuestionnaireActivity;
import com.rensavan.schurter.controller.AppLockManager;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.ImageCache;
import com.rensavan.schurter.util.SettingsManager;
import com.rensavan.schurter.util.ThemeConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import replacement.ReplacementServer;

/** On a common phone's screen: Robolectric's default 320x470dp cuts a 3x3 grid's last row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsTest {

    /**
     * A new AppDriver per test; its server field is what posted reads.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /** Homepage → 经典 → 标准 → the one-time tip → 去设置. */
    private Activity openSettings() throws Exception {
        // The homepage is returned so tests can check its views, such as the background image,
        // after settings change.
        Activity home = app.home();
        app.click(R.id.ivClassic);
        app.settle(300);
        app.click(R.id.rlMode5);
        app.settle(300);
        app.tap("去设置");
        // Waits up to 3 s for the settings screen to become current.
        app.waitFor(CommonSettingActivity.class, 3000);
        return home;
    }

    /** Taps the settings row whose title starts with title; returns the row's new title. */
    private String row(String title) throws Exception {
        ListView list = app.current.findViewById(R.id.lv_au_setting);
        // Only laid-out children are searched, so a row must be on screen to be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.slrv_tv_title);
            if (text.getText().toString().startsWith(title)) {
                list.performItemClick(list.getChildAt(i), i, i);
                // Idling the main looper for 100 ms lets the click's posted work run before the
                // title is read again, since cycling rows change their title on each tap.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return ((TextView) list.getChildAt(i).findViewById(R.id.slrv_tv_title)).getText().toString();
            }
        }
        // The message includes app.describe() so a missing row shows what the screen held.
        throw new AssertionError("no row " + title + " on " + app.describe());
    }

    /** The laid-out cell that shows n in the grid with this id. */
    private TextView cell(int grid, int n) {
        GridView view = app.current.findViewById(grid);
        // Searches laid-out children only, as row does.
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView c = view.getChildAt(i).findViewById(R.id.tv_item_name);
            if (c.getText().toString().equals(String.valueOf(n))) {
                return c;
            }
        }
        throw new AssertionError("no cell " + n + " on " + app.describe());
    }

    private static void touch(View cell) {
        // ACTION_DOWN alone counts as a press, and idling the main looper runs what the press
        // posts.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsRowsAreStoredAndTheNextTrainingFollowsThem() throws Exception {
        openSettings();
        // Each row is tapped once and the background colour twice; the stored values and the next
        // training screen below show the result.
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
        // The preferences read false for isVibrate, isSquare and revival, and sound type 1 for 琴声.
        assertFalse(prefs.getBoolean2("isVibrate", true));
        assertFalse(prefs.getBoolean2("isSquare", true));
        assertFalse(SettingsManager.getInstance().isRevival(app.current));
        assertEquals(1, SettingsManager.getInstance().getSoundType(app.current));

        // After two backs, rlMode5 opens a training screen that already follows the stored
        // settings.
        app.back();
        app.back();
        app.click(R.id.rlMode5);
        app.settle(300);
        ClassicTrainActivity train = (ClassicTrainActivity) app.current;
        // Landscape, a hidden countdown and the light_blue background come from the rows tapped
        // above.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, train.getRequestedOrientation());
        assertEquals(View.INVISIBLE, train.findViewById(R.id.tv_schurter_time).getVisibility());
        assertEquals(train.getResources().getColor(R.color.light_blue),
                ((ColorDrawable) train.findViewById(R.id.flContainer).getBackground()).getColor());
        app.click(R.id.start);
        app.settle(300);
        TextView one = cell(R.id.gridView1, 1);
        // full screen: cells are taller than wide; 大: text is cell width / 2.5 × 1.25
        assertTrue(one.getLayoutParams().height > one.getLayoutParams().width);
        // A tolerance of 1.5 px allows for rounding; a 100 px-wide cell expects 50 px text.
        assertEquals(one.getLayoutParams().width / 2f, one.getTextSize(), 1.5f);
        touch(one);
        Vibrator vibrator = (Vibrator) train.getSystemService(Vibrator.class);
        // With vibration off, the press makes no vibration, so the shadow vibrator records 0 ms.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
    }

    /** Writes a small JPEG, as a camera or the album would hold it. */
    private static File photo(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40x30 ARGB_8888 bitmap at JPEG quality 90; only a decodable file is needed.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void homeBackgroundFromCameraOrAlbumShowsOnTheHomepageAndRestoreHidesIt() throws Exception {
        Activity home = openSettings();
        View bg = home.findViewById(R.id.ivBg);
        row("设置首页背景");
        app.tap("拍照");
        // getNextStartedActivityForResult yields the camera request that the 拍照 choice started.
        Intent camera = shadowOf(app.current).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app gets a content URI that it may write, as Android 7 and later require.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The photo is written where the camera would write it, the cache file named by the URI's
        // last path segment, before RESULT_OK arrives with no data.
        photo(ImageCache.getInstance(home).getCacheFile(output.getLastPathSegment()));
        shadowOf(app.current).receiveResult(camera, Activity.RESULT_OK, null);
        // The stored background name points at an existing cache file, and the homepage's ivBg
        // becomes visible.
        String shot = SettingsManager.getInstance().getHomebg(app.current);
        assertTrue(ImageCache.getInstance(home).getCacheFile(shot).exists());
        assertEquals(View.VISIBLE, bg.getVisibility());

        row("设置首页背景");
        app.tap("相册");
        Intent album = shadowOf(app.current).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = photo(new File(home.getCacheDir(), "picked.jpg"));
        // The album result carries a file URI; the 3.5 s settle lets the work after the pick
        // finish before the toast is read.
        shadowOf(app.current).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        app.settle(3500);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        String chosen = SettingsManager.getInstance().getHomebg(app.current);
        // The picked image is stored under a new name beginning with homebg, distinct from the
        // camera image.
        assertTrue(chosen.startsWith("homebg") && !chosen.equals(shot));
        assertTrue(ImageCache.getInstance(home).getCacheFile(chosen).exists());

        row("清除图片缓存");
        app.settle(300);
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        // Clearing the cache removes the earlier camera image but keeps the current background's
        // file.
        assertFalse(ImageCache.getInstance(home).getCacheFile(shot).exists());
        assertTrue(ImageCache.getInstance(home).getCacheFile(chosen).exists());

        row("设置首页背景");
        app.tap("恢复");
        // 恢复 stores an empty name and hides ivBg again.
        assertEquals("", SettingsManager.getInstance().getHomebg(app.current));
        assertEquals(View.INVISIBLE, bg.getVisibility());
    }

    @Test
    public void cyclingRowsStepThroughEveryValueAndWrap() throws Exception {
        openSettings();
        // Sound cycles through seven values back to 默认, and font through five back to 默认大小.
        for (String sound : new String[] {"琴声", "气泡", "水滴", "卡通", "木鱼", "关", "默认"}) {
            assertEquals("音效：" + sound, row("音效"));
        }
        for (String font : new String[] {"大", "超大", "超小", "小", "默认大小"}) {
            assertEquals("训练字体：" + font, row("训练字体"));
        }
        // Stepping the colour once per entry of ThemeConfig.themeResIds wraps back to type 0.
        for (int i = 0; i < ThemeConfig.themeResIds.length; i++) {
            row("训练背景色");
        }
        assertEquals(0, SettingsManager.getInstance().getColorType(app.current));
        row("语音播报设置");
        // The voice row opens the system TTS settings by action.
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(app.current).getNextStartedActivity().getAction());
    }

    @Test
    public void introFromTheHomepageTitleAndMineShowsTwoTabs() throws Exception {
        app.home();
        // Tapping the homepage title text opens the intro.
        app.tap("点这里看训练说明");
        app.waitFor(IntroActivity.class, 2000);
        TabHost tabs = app.current.findViewById(R.id.tabhost);
        // Robolectric's TabHost keeps the tab specs and indicators itself, not in the TabWidget
        assertEquals("舒尔特方格", tabs.getCurrentTabTag());
        assertTrue(shadowOf(tabs).getSpecByTag("关于注意力") != null);
        // describe() is passed as the message so a failure prints the screen's text.
        assertTrue(app.describe(), app.describe().contains("训练说明\n  舒尔特方格是"));
        assertTrue(app.describe().contains("注意力是心理活动"));
        assertTrue(app.describe().endsWith("舒尔特方格\n  关于注意力"));
        // Opening the intro sets the hasEnterIntro flag.
        assertTrue(SettingsManager.getInstance().hasEnterIntro(app.current));
        app.back();
        app.click(R.id.ivUser);
        app.waitFor(MineActivity.class, 2000);
        app.click(R.id.llTrainInfo);
        assertEquals(IntroActivity.class, app.waitFor(IntroActivity.class, 2000).getClass());
    }

    @Test
    public void tutorialOpensOnceAfterTheFirstHomepageAndPlaysARound() throws Exception {
        // A fresh launch shows the agreement; after 我同意 the tutorial must open within 15 s.
        app.launch();
        app.tap("我同意");
        app.waitFor(NewerHelperActivity.class, 15000);
        app.click(R.id.rlStart);
        app.settle(300);
        assertEquals(9, ((GridView) app.current.findViewById(R.id.gvTrain)).getChildCount());
        // Pressing 2 first is wrong: the prompt shows the expected 1 and runs one animation.
        touch(cell(R.id.gvTrain, 2));
        TextView prompt = app.current.findViewById(R.id.tvTrainPrompt);
        assertEquals("1", prompt.getText().toString());
        assertEquals(1, shadowOf(prompt).getAnimations().size());
        // Pressing 1 to 9 in order ends the round with a dialog offering 继续练习 and 开始训练.
        for (int n = 1; n <= 9; n++) {
            touch(cell(R.id.gvTrain, n));
        }
        String result = app.describe();
        assertTrue(result, result.contains("[dialog]") && result.contains("继续练习") && result.contains("开始训练"));
        app.tap("训练说明");
        assertEquals(IntroActivity.class, app.settle(300).getClass());
        app.back();
        app.tap("开始训练");
        // 开始训练 and then back land on the homepage.
        Activity home = app.back();
        assertEquals(HomepageActivity.class, home.getClass());

        // On the second launch the homepage is still current after 1.5 s, so the tutorial opened
        // only once; Mine's llNewerHelper still opens it.
        app.launch();
        assertEquals(HomepageActivity.class, app.waitFor(HomepageActivity.class, 15000).getClass());
        app.settle(1500);
        assertEquals(HomepageActivity.class, app.current.getClass());
        app.click(R.id.ivUser);
        app.waitFor(MineActivity.class, 2000);
        app.click(R.id.llNewerHelper);
        assertEquals(NewerHelperActivity.class, app.settle(300).getClass());
    }

    @Test
    public void aboutOpensFromTheMenuKeyAndMineSettings() throws Exception {
        Activity home = app.home();
        // The menu key on the homepage opens the about page.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        app.settle(300);
        assertEquals(AboutUsActivity.class, app.current.getClass());
        assertTrue(app.describe(), app.describe().contains("关于我们\n  舒尔特方格\n  版本 8.9.9"));
        app.back();
        app.click(R.id.ivUser);
        app.waitFor(MineActivity.class, 2000);
        app.click(R.id.llSetting);
        assertEquals(AboutUsActivity.class, app.settle(300).getClass());
    }

    /**
     * Answer texts indexed by score, 0 for 完全没有 up to 3 for 很多.
     */
    private static final String[] ANSWERS = {"完全没有", "有一点", "不少", "很多"};

    /** Answers the 26 questions with these values (0-3) and returns the result shown. */
    private String answer(int... values) throws Exception {
        for (int i = 0; i < values.length; i++) {
            // Each question must show its number followed by 、 before it is answered.
            assertTrue(app.describe(), app.describe().contains((i + 1) + "、"));
            app.tap(ANSWERS[values[i]]);
            app.tap(i < values.length - 1 ? "下一题" : "提交");
        }
        return ((TextView) app.current.findViewById(R.id.tvResult)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> posted() throws Exception {
        // The server's questionnaires list is private, so reflection reads it; each map is one
        // posted form.
        Field field = ReplacementServer.class.getDeclaredField("questionnaires");
        field.setAccessible(true);
        return (List<Map<String, String>>) field.get(app.server);
    }

    @Test
    public void adhdTestUnlocksByRewardVideoScoresAndPostsTheAnswers() throws Exception {
        app.home();
        app.click(R.id.ivDiscover);
        app.settle(300);
        app.click(R.id.llADHDTest);
        app.waitFor(QuestionnaireActivity.class, 2000);
        assertTrue(app.describe().contains("SNAP-IV"));
        app.tap("开始");
        app.tap("观看解锁");
        app.settle(1500);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("恭喜您成功解锁"));
        app.tap("开始");
        int[] values = new int[26];
        // Questions 1-9 score 2 each, 18 (中度); 10-18 score 1 each, 9 (正常); of 19-26 only 21 (3)
        // and 26 (2) score, 5 in all (存在问题).
        Arrays.fill(values, 0, 9, 2);
        Arrays.fill(values, 9, 18, 1);
        values[20] = 3;
        values[25] = 2;
        assertEquals("注意力不集中型：18分，中度\n多动、冲动型：9分，正常\n对立违抗型：5分，存在问题", answer(values));
        app.settle(1000);
        // The posted result lists all 26 answers in order, comma-separated.
        assertEquals("2,2,2,2,2,2,2,2,2,1,1,1,1,1,1,1,1,1,0,0,3,0,0,0,0,2", posted().get(0).get("result"));
        assertEquals("snap4", posted().get(0).get("questionnaire_type"));
        // After the unlock, lock id 205 reads as unlocked.
        assertFalse(AppLockManager.getInstance().isLockedById(app.current, 205));
    }

    @Test
    public void adhdScoreBandsFromExploreAndEachUnlockServesOneTest() throws Exception {
        app.home();
        app.start(new Intent(app.current, ExploreActivity.class));
        app.tap("注意力缺陷多动障碍测评");
        app.waitFor(QuestionnaireActivity.class, 2000);
        app.tap("开始");
        app.tap("观看解锁");
        app.settle(1500);
        app.tap("开始");
        // 下一题 with no answer chosen toasts and stays on question 1.
        app.tap("下一题");
        assertEquals("请选择一个答案", ShadowToast.getTextOfLatestToast());
        // Sums: 3 × 7 + 2 + 0 = 23 (重度), 3 × 4 + 2 = 14 (轻度), 3 + 1 × 7 = 10 (正常).
        assertEquals("注意力不集中型：23分，重度\n多动、冲动型：14分，轻度\n对立违抗型：10分，正常",
                answer(3, 3, 3, 3, 3, 3, 3, 2, 0, 3, 3, 3, 3, 2, 0, 0, 0, 0, 3, 1, 1, 1, 1, 1, 1, 1));
        app.back();
        // A second attempt after finishing shows the unlock dialog again, so one unlock covers one
        // test.
        app.tap("注意力缺陷多动障碍测评");
        app.waitFor(QuestionnaireActivity.class, 2000);
        app.tap("开始");
        assertTrue(app.describe(), app.describe().contains("[dialog]\n  解锁提示"));
    }
}
