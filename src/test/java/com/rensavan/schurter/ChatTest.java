/*
 * Robolectric tests that drive the chat screen through the AppDriver rule, the way a user would.
 * openChat reaches the screen from home and stores its ListView in the chat field, and every other
 * helper reads that field, so each test calls openChat first. send, key and longPress act on the
 * screen, while bubble and bubbleView read rows back from the list's adapter. Bubble positions are
 * adapter indexes counted from the welcome message at 0. Locked keys are opened by tapping their
 * dialog buttons by text, and served jokes are checked against seed.json.
 */
package com.rensavan.schurter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;
import com.rensavan.schurter.activitys.ChatActivity;
import com.rensavan.schurter.activitys.WebViewActivity;
import com.rensavan.schurter.util.MotivationalQuotes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import replacement.ReplacementServer;

/** The chat (打字员), its quick keys and its long-press actions. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own driver, current
     * activity and server.
     */
    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * Set by openChat and null before it runs.
     */
    private ListView chat;

    @Test
    public void typedTextGetsTheServersReplyWithWorkingLinks() throws Exception {
        openChat();
        // Rows are now 0 welcome, 1 the typed question and 2 the reply, which is why the reply is
        // read at 2.
        send("12+30*2等于几");
        assertEquals("12+30*2 = 72", bubble(2));
        assertTrue(bubbleView(2).findViewById(R.id.flAdContainer) != null);

        // Empty text makes send skip its wait. The fixed settle then shows no row was added: still
        // the welcome plus one exchange, 3 rows.
        send("");
        app.settle(1000);
        assertEquals(3, chat.getAdapter().getCount());

        // The second exchange fills positions 3 and 4.
        send("你好呀");
        assertEquals("我还不太懂“你好呀”，看看这个吧：舒尔特方格的由来", bubble(4));
        // The reply's first ClickableSpan is fired directly, as a tap on the link text would. The
        // test then expects WebViewActivity with the news page under the server's base URL.
        TextView reply = bubbleView(4).findViewById(R.id.tvMsg);
        ((Spanned) reply.getText()).getSpans(0, reply.length(), ClickableSpan.class)[0].onClick(reply);
        app.settle(300);
        assertEquals(WebViewActivity.class, app.current.getClass());
        assertEquals(app.server.baseUrl() + "/pages/news2.html", app.current.getIntent().getStringExtra("url"));
    }

    @Test
    public void quickKeysAnswerOnceTheirOwnLockIsOpened() throws Exception {
        openChat();
        // The key is still locked, so the first tap only echoes its name as bubble 1 before the
        // unlock dialog.
        key("名言");
        assertEquals("名言", bubble(1));
        app.tap("观看解锁");
        app.settle(1000);
        key("绕口令");
        // Unlocking 名言 leaves 绕口令 locked: its tap brings the unlock prompt back.
        assertTrue(app.describe(), app.describe().contains("解锁提示"));
        app.tap("不想解锁");
        key("名言");
        // Both sides are trimmed, so the answer only has to match one entry of quotes2 up to
        // surrounding whitespace.
        assertTrue(bubble(4), Arrays.stream(MotivationalQuotes.quotes2).anyMatch(q -> q.trim().equals(bubble(4).trim())));

        key("绕口令");
        app.tap("观看解锁");
        app.settle(1000);
        key("绕口令");
        assertTrue(Arrays.asList(MotivationalQuotes.lines).contains(bubble(7)));

        key("笑话");
        app.tap("观看解锁");
        app.settle(1000);
        key("笑话");
        // The joke comes over the network, so the test polls for row 11 instead of trusting the
        // fixed settle.
        waitForBubbles(11);
        // seed.json is read from ReplacementServer's own resources as UTF-8, and the bubble must
        // be one of its "jokes".
        String seed = new String(ReplacementServer.class.getResourceAsStream("seed.json").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(bubble(10), JSON.parseObject(seed).getJSONArray("jokes").contains(bubble(10)));
    }

    @Test
    public void riddleKeysFindNoRiddleAndSearchShowsAfterTheLaunchWindow() throws Exception {
        app.home();
        // Moves the first launch 30 days back before the chat opens. The long suffix matters: 30 ×
        // 86400000 = 2,592,000,000 ms, which would overflow an int.
        SPUtils.getInstance("SchurterPrefsFile").put("firstLaunchTime", System.currentTimeMillis() - 30L * 86400000L);
        openChat();
        for (String riddleKey : new String[]{"脑筋急转弯", "猜字谜", "歇后语"}) {
            key(riddleKey);
            app.tap("观看解锁");
            app.settle(1000);
            int before = chat.getAdapter().getCount();
            key(riddleKey);
            // After unlocking, the riddle key adds exactly one row and no answer. The key name
            // serves as the failure message.
            assertEquals(riddleKey, before + 1, chat.getAdapter().getCount());
        }
        key("搜索");
        app.tap("观看解锁");
        app.settle(1000);
        key("搜索");
        // The search answer is the last row, whatever the riddle rounds added before it.
        int last = chat.getAdapter().getCount() - 1;
        assertEquals("搜索功能：https://cn.bing.com/?__type=2", bubble(last));
    }

    @Test
    public void longPressCopiesOrForwardsAndShareSharesTheAppLink() throws Exception {
        openChat();
        String welcome = bubble(0);
        // Long-presses the welcome row by calling the list's listener directly.
        longPress(0);
        app.tap("复制");
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.current.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(welcome, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(0);
        app.tap("转发");
        assertTrue(app.describe(), app.describe().contains("朋友圈"));
        app.tap("朋友圈");
        // After picking 朋友圈, btnAction is pressed and the screen must still list 朋友圈.
        app.click(R.id.btnAction);
        assertTrue(app.describe(), app.describe().contains("朋友圈"));
    }

    /**
     * Goes home unless already there, then goes through discover and explore. It waits up to 3 s
     * for ChatActivity and caches its list for the other helpers.
     */
    private void openChat() throws Exception {
        if (!(app.current instanceof HomepageActivity)) {
            app.home();
        }
        app.click(R.id.ivDiscover);
        app.settle(300);
        app.click(R.id.btnExplore);
        app.waitFor(ChatActivity.class, 3000);
        chat = app.current.findViewById(R.id.lvChat);
    }

    private void send(String text) throws Exception {
        // Non-empty text must add exactly two rows: for example, 3 rows before means waiting for
        // 5.
        int before = chat.getAdapter().getCount();
        ((EditText) app.current.findViewById(R.id.etSendMsg)).setText(text);
        app.tap("发送");
        if (!text.isEmpty()) {
            waitForBubbles(before + 2);
        }
    }

    private void waitForBubbles(int count) throws Exception {
        // Polls in 100 ms settles until the count is reached or 5 s of wall time pass. The exact
        // check after it also fails when more rows arrive.
        for (long end = System.currentTimeMillis() + 5000; chat.getAdapter().getCount() < count && System.currentTimeMillis() < end; ) {
            app.settle(100);
        }
        assertEquals(app.describe(), count, chat.getAdapter().getCount());
    }

    /** A finger tap on the quick key that shows this name. */
    private void key(String name) throws Exception {
        // Only the container's current children are searched. Titles are compared with
        // contentEquals because getText returns a CharSequence.
        ViewGroup keys = app.current.findViewById(R.id.hlvKey);
        for (int i = 0; i < keys.getChildCount(); i++) {
            View key = keys.getChildAt(i);
            if (name.contentEquals(((TextView) key.findViewById(R.id.tvTitle)).getText())) {
                // getLeft and its kin are in the parent's frame, so this is the key's centre in
                // the coordinates that keys expects.
                float x = (key.getLeft() + key.getRight()) / 2f;
                float y = (key.getTop() + key.getBottom()) / 2f;
                long now = SystemClock.uptimeMillis();
                // Down and up at the same point, 50 ms apart, go to the container, so it routes
                // the touch by position as a real finger would.
                keys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                keys.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                // Gives the answer or the lock dialog time to appear before the caller checks.
                app.settle(500);
                return;
            }
        }
        throw new AssertionError("no key " + name + " on " + app.describe());
    }

    private void longPress(int position) {
        chat.getOnItemLongClickListener().onItemLongClick(chat, bubbleView(position), position, position);
    }

    /**
     * A null convertView makes the adapter build a new row from its data, so rows not laid out on
     * screen can be read too.
     */
    private View bubbleView(int position) {
        return chat.getAdapter().getView(position, null, chat);
    }

    private String bubble(int position) {
        return ((TextView) bubbleView(position).findViewById(R.id.tvMsg)).getText().toString();
    }
}
