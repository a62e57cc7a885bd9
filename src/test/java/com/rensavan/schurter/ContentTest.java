/*
 * Robolectric tests for the poem list and its training game, today's quote, news and moments,
 * driven through AppDriver. These screens show their list inside a PullToRefreshListView with id
 * listView. until waits for a screen and an exact row count, refresher pulls the list, and rows
 * and row read it with header and footer rows left out. Counts and texts come from app.server, so
 * tests that stop it reach the offline paths. Poem and train cells are matched by their text, and
 * already used cells are told apart by their dimmed colour.
 */
package com.rensavan.schurter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.github.mmin18.widget.RealtimeBlurView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensavan.schurter.activitys.MomentActivity;
import com.rensavan.schurter.activitys.NewsActivity;
import com.rensavan.schurter.activitys.TangshiActivity;
import com.rensavan.schurter.activitys.TangshiNoteActivity;
import com.rensavan.schurter.activitys.TangshiTrainActivity;
import com.rensavan.schurter.activitys.TodayQuotesActivity;
import com.rensavan.schurter.activitys.WebViewActivity;
import com.rensavan.schurter.model.QuotesModel;
import com.rensavan.schurter.util.DateUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Tang poems, poem training, today's quote, news and moments. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * A new driver per test instance, so prefs, server and screens start over in each test.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void poemsComePageByPageAndEndWhenTheServerHasNoMore() throws Exception {
        app.home();
        app.click(R.id.ivCircle);
        // The first page holds 20 poems.
        ListView list = until(TangshiActivity.class, 20);
        // Child 0 is the pull header, so the first poem sits at adapter position 1.
        assertEquals("下拉刷新", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("静夜思", text(row(list, 1), R.id.tvTitle));
        assertEquals(" —— 李白", text(row(list, 1), R.id.tvAuthor));
        // A poem never played shows a zero record.
        assertEquals("0.00 s", text(row(list, 1), R.id.tvRecord));

        // A pull up loads the next page, 20 becomes 21, and the header's offset puts the 21st poem
        // at position 21.
        refresher().pullUpToRefresh();
        until(TangshiActivity.class, 21);
        assertEquals("绝句", text(row(list, 21), R.id.tvTitle));
        refresher().pullUpToRefresh();
        // Another pull up with a 1.5 s settle still leaves 21 rows: the server has no further
        // page.
        app.settle(1500);
        assertEquals(21, rows(list));
        // A pull down reloads from the first page, back to 20.
        refresher().pullDownToRefresh();
        until(TangshiActivity.class, 20);
    }

    @Test
    public void poemsFromTheFourthOpenOnlyOnceUnlocked() throws Exception {
        app.home();
        app.click(R.id.ivCircle);
        ListView list = until(TangshiActivity.class, 20);
        // The first three poems are open and the fourth, at position 4 because of the header,
        // shows the lock.
        assertEquals(View.INVISIBLE, row(list, 3).findViewById(R.id.ivLock).getVisibility());
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.ivLock).getVisibility());

        // Clicking with a null view clicks the locked fourth poem, which shows the unlock dialog
        // and stays on the list.
        list.performItemClick(null, 4, 4);
        app.tap("观看解锁");
        app.settle(1000);
        assertEquals(TangshiActivity.class, app.current.getClass());
        // A newly built row shows the lock hidden once the poem is unlocked.
        assertEquals(View.INVISIBLE, row(list, 4).findViewById(R.id.ivLock).getVisibility());
        list.performItemClick(null, 4, 4);
        app.settle(300);
        assertEquals("悯农", text(app.current.getWindow().getDecorView(), R.id.tvTitle));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void poemPlayedInOrderKeepsItsRecordAndShowsItsNote() throws Exception {
        app.home();
        app.click(R.id.ivCircle);
        ListView list = until(TangshiActivity.class, 20);
        // Opens the first poem, 静夜思.
        list.performItemClick(null, 1, 1);
        app.settle(300);
        app.tap("开始");
        app.settle(300);
        GridView grid = app.current.findViewById(R.id.gvTrain);
        // Tapping 前 first is out of order, and the prompt still asks for 床.
        tapCell(grid, "前");
        assertEquals("床", text(app.current.getWindow().getDecorView(), R.id.tvPrompt));
        // Repeated characters such as 明 and 月 work only because tapCell skips cells already dimmed
        // to translucent_background2.
        for (char c : "床前明月光疑是地上霜举头望明月低头思故乡".toCharArray()) {
            tapCell(grid, String.valueOf(c));
        }
        app.settle(300);
        String result = app.describe();
        assertTrue(result, result.contains("《静夜思》") && result.contains("历史最优：0.00 s"));
        // The time is stored as a float under record_ts001 and shown with two decimals, for
        // example 1.234 as "1.23 s".
        float record = SPUtils.getInstance("sp_tangshi").getFloat("record_ts001");
        assertTrue(result, record > 0 && result.contains(new java.text.DecimalFormat("0.00").format(record) + " s"));

        // Kept now because the share dialog opened next becomes the latest dialog.
        Dialog resultDialog = ShadowDialog.getLatestDialog();
        app.tap("炫一下");
        app.settle(1000);
        assertTrue(app.describe(), app.describe().contains("微信"));
        // Closes the share dialog first, then the result dialog through its positive button.
        ShadowDialog.getLatestDialog().dismiss();
        resultDialog.findViewById(R.id.btnPositive).performClick();

        app.click(R.id.rlPkUsers);
        app.settle(300);
        assertEquals(TangshiNoteActivity.class, app.current.getClass());
        assertEquals("李白思乡之作。", text(app.current.getWindow().getDecorView(), R.id.tvNote).trim());
        // Two backs return to the list, whose rebuilt first poem row shows the new record.
        app.back();
        app.back();
        app.settle(300);
        assertEquals(new java.text.DecimalFormat("0.00").format(record) + " s", text(list.getChildAt(1), R.id.tvRecord));
    }

    @Test
    public void todaysQuoteIsPreloadedShownPlayedCopiedAndShared() throws Exception {
        app.home();
        // Opening home is enough to cache today's quote in prefs, dated today.
        QuotesModel cached = JSON.parseObject(SPUtils.getInstance("SchurterPrefsFile").getString("today_quotes"), QuotesModel.class);
        assertEquals(DateUtil.format2(System.currentTimeMillis(), "yyyy-MM-dd"), cached.getDateline());

        app.click(R.id.ivTodayQuotes);
        app.settle(1000);
        TextView text = app.current.findViewById(R.id.tvContentEn);
        // The text begins with the content, a blank line, then the note.
        assertTrue(text.getText().toString().startsWith(cached.getContent() + "\n\n" + cached.getNote()));
        RealtimeBlurView cover = app.current.findViewById(R.id.rbvCover);
        // The cover starts blurred; blurRadius is read by reflection.
        assertEquals(10f, (float) ReflectionHelpers.getField(cover, "blurRadius"), 0f);

        // Registers a 2000 ms media entry for the quote's tts source so the shadow player can play
        // it. After a 3 s settle the blur must be 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getTts()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        app.click(R.id.btnPlay);
        app.settle(3000);
        assertEquals(0f, (float) ReflectionHelpers.getField(cover, "blurRadius"), 0f);

        // A long click copies the whole shown text, as the clipboard check shows.
        text.performLongClick();
        assertEquals("听一听内容复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.current.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        app.click(R.id.btnShareFriend);
        assertTrue(app.describe(), app.describe().contains("微信"));
    }

    @Test
    public void cachedQuoteServesOnlyItsOwnDay() throws Exception {
        app.home();
        QuotesModel stale = new QuotesModel();
        stale.setContent("昨天的一句");
        stale.setNote("");
        // Dated one day before, since 86400000 ms is a day. The stale entry must be ignored and a
        // fresh quote over 10 characters fetched.
        stale.setDateline(DateUtil.format2(System.currentTimeMillis() - 86400000L, "yyyy-MM-dd"));
        SPUtils.getInstance("SchurterPrefsFile").put("today_quotes", JSON.toJSONString(stale));
        app.click(R.id.ivTodayQuotes);
        app.settle(1000);
        String shown = ((TextView) app.current.findViewById(R.id.tvContentEn)).getText().toString();
        assertTrue(shown, shown.length() > 10 && !shown.contains("昨天的一句"));
        app.back();

        // The same entry dated today, with the server stopped, is shown from the cache. So the
        // cache is used only for its own date.
        stale.setDateline(DateUtil.format2(System.currentTimeMillis(), "yyyy-MM-dd"));
        SPUtils.getInstance("SchurterPrefsFile").put("today_quotes", JSON.toJSONString(stale));
        app.server.stop();
        app.click(R.id.ivTodayQuotes);
        app.settle(300);
        assertTrue(((TextView) app.current.findViewById(R.id.tvContentEn)).getText().toString().startsWith("昨天的一句"));
    }

    @Test
    public void quoteWithoutNetworkOrServerSaysSo() throws Exception {
        app.home();
        // No cache and no server: the screen still opens, toasts the failure and drops its loading
        // text.
        SPUtils.getInstance("SchurterPrefsFile").remove("today_quotes");
        app.server.stop();
        app.click(R.id.ivTodayQuotes);
        app.settle(1500);
        assertEquals(TodayQuotesActivity.class, app.current.getClass());
        assertEquals("数据加载失败，请重试～", ShadowToast.getTextOfLatestToast());
        assertTrue(app.describe(), !app.describe().contains("加载中"));
        app.back();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the click stays on home and shows a toast with its own view, read
        // through android.R.id.message.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.click(R.id.ivTodayQuotes);
        app.settle(300);
        assertEquals(HomepageActivity.class, app.current.getClass());
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("网络连接失败，请重试～～", text(toast, android.R.id.message));
    }

    @Test
    public void newsRowsOpenTheirPageAndFollowCopiesTheAccount() throws Exception {
        app.home();
        app.click(R.id.ivDiscover);
        app.settle(300);
        app.click(R.id.btnNews);
        // Three news rows; the third is the video row.
        ListView list = until(NewsActivity.class, 3);
        assertEquals("视频：注意力小游戏", text(row(list, 3), R.id.tvTitle));
        // The video row's image is 200 dp tall, converted to pixels.
        assertEquals(SizeUtils.dp2px(200), row(list, 3).findViewById(R.id.ivImage).getLayoutParams().height);
        // A pull up adds nothing, so news has one page.
        refresher().pullUpToRefresh();
        app.settle(1500);
        assertEquals(3, rows(list));

        list.performItemClick(null, 2, 2);
        app.settle(300);
        assertEquals(WebViewActivity.class, app.current.getClass());
        assertEquals(app.server.baseUrl() + "/pages/news2.html", app.current.getIntent().getStringExtra("url"));
        app.back();

        // The action button copies the account name to the clipboard and shows a follow prompt.
        app.click(R.id.btnAction);
        ClipboardManager clipboard = (ClipboardManager) app.current.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("示例科技", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(app.describe(), app.describe().contains("关注示例科技"));
    }

    @Test
    public void momentsListTheSecondFeedAndExplainSubmissions() throws Exception {
        app.home();
        app.click(R.id.ivUser);
        app.settle(300);
        app.click(R.id.llMoment);
        // The moments list has one row.
        ListView list = until(MomentActivity.class, 1);
        assertEquals("今天完成了5x5挑战", text(row(list, 1), R.id.tvTitle));
        app.tap("投稿");
        // The submission dialog must show the contact address.
        assertTrue(app.describe(), app.describe().contains("service@company.example"));
        app.tap("知道了");
        list.performItemClick(null, 1, 1);
        app.settle(300);
        assertEquals(WebViewActivity.class, app.current.getClass());
    }

    /** Waits until the screen of this type lists this many rows from the server; returns its list. */
    private ListView until(Class<? extends android.app.Activity> screen, int count) throws Exception {
        // Waits up to 5 s for the screen, then up to 8 s for an exact row count. Since the loop
        // runs while the count differs, too many rows also end in the assertion failing.
        app.waitFor(screen, 5000);
        ListView list = refresher().getRefreshableView();
        for (long end = System.currentTimeMillis() + 8000; rows(list) != count && System.currentTimeMillis() < end; ) {
            app.settle(100);
        }
        assertEquals(app.describe(), count, rows(list));
        return list;
    }

    private PullToRefreshListView refresher() {
        // Looked up on the current activity at each call, so after navigation it finds the new
        // screen's list.
        return app.current.findViewById(R.id.listView);
    }

    private static int rows(ListView list) {
        // The adapter count includes headers and footers: for example, 22 entries with one header
        // and one footer give 20 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row at this list position as the list draws it. */
    private static View row(ListView list, int position) {
        // Built from the adapter with no convertView, so it shows the row's data even when it is
        // not laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger on the grid cell that shows this character. */
    private void tapCell(GridView grid, String character) {
        // Only the grid's laid-out children are searched. Cells whose text colour equals
        // translucent_background2 count as used and are skipped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = grid.getChildAt(i).findViewById(R.id.tv_item_name);
            if (character.equals(cell.getText().toString()) && cell.getCurrentTextColor() != app.current.getResources().getColor(R.color.translucent_background2)) {
                // A lone ACTION_DOWN at the cell's origin is the whole tap; no ACTION_UP follows.
                cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                return;
            }
        }
        throw new AssertionError("no cell " + character);
    }
}
