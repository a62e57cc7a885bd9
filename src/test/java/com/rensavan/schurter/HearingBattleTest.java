/*
 * Drives the app end to end under Robolectric and checks the hearing drills (listen and repeat,
 * listen backwards, listen and act), the three local PK boards and the Bluetooth PK against
 * visible text, toasts, spoken text and bytes on shadow sockets. Tests navigate by tapping visible
 * text or view ids through the AppDriver rule, and they advance the paused main looper's virtual
 * clock so the drills' timers fire. Locked entries are opened through unlockAndOpen, which watches
 * the reward video and then taps again. Private drill and Bluetooth state (played digits, word
 * questions, sockets) is read by reflection through field, so these tests depend on those field
 * names. The Bluetooth tests mix real threads with the virtual clock, which is why waitUntil polls
 * against wall time.
 */
package com.rensavan.schurter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.rensavan.schurter.activitys.BackRepeatActivity;
import com.rensavan.schurter.activitys.ChildBattleActivity;
import com.rensavan.schurter.activitys.FaceBattleActivity;
import com.rensavan.schurter.activitys.ListenActionActivity;
import com.rensavan.schurter.activitys.ListenActionTrainActivity;
import com.rensavan.schurter.activitys.ListenNumbersActivity;
import com.rensavan.schurter.activitys.ParentChildBattleActivity;
import com.rensavan.schurter.activitys.RepeatActivity;
import com.rensavan.schurter.battle.BluetoothBattleActivity;
import com.rensavan.schurter.bluetooth.DeviceListActivity;
import com.rensavan.schurter.controller.AppLockManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HearingBattleTest {

    /**
     * Indexed by digit value so that type() can press KEYS[d] for digit d; the order must stay 0
     * to 9, and the last id, btnNight, is the key for 9.
     */
    private static final int[] KEYS = {R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour,
            R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNight};

    /**
     * The rule supplies app.current, the activity in which every helper looks up views, plus tap
     * by text, click by id, back, home and settle.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void hearingMenuShowsThreeDrillsAndTheLocks() throws Exception {
        openHearing();
        // The screen description must list the three drills consecutively and in this order with
        // that indentation; passing the description as the message prints the whole screen on
        // failure.
        assertTrue(app.describe(), app.describe().contains("听数报数\n  听数倒背\n  听词做动作"));
        row("听数报数");
        assertEquals(RepeatActivity.class, app.current.getClass());
        assertTrue(lockShown("3个数字") && lockShown("7个数字"));
        // Back returns to the drill menu so the next row can be found.
        app.back();
        row("听数倒背");
        assertEquals(BackRepeatActivity.class, app.current.getClass());
        assertTrue(lockShown("3个数字"));
        app.back();
        row("听词做动作");
        assertEquals(ListenActionActivity.class, app.current.getClass());
        assertTrue(lockShown("蔬菜vs水果") && lockShown("数字vs字母"));
    }

    @Test
    public void rewardVideoUnlocksALockedDrill() throws Exception {
        openHearing();
        row("听数倒背");
        // Tapping a locked row brings up the unlock dialog instead of opening the drill.
        row("5个数字");
        assertTrue(app.describe().contains("解锁提示"));
        app.tap("不想解锁");
        assertTrue(lockShown("5个数字"));
        row("5个数字");
        app.tap("观看解锁");
        // One second of settling lets the reward video finish and the unlock take effect.
        app.settle(1000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("恭喜您成功解锁"));
        assertFalse(lockShown("5个数字"));
        // Only the tapped mode unlocks; the next mode stays locked.
        assertTrue(lockShown("6个数字"));
        // The unlock is recorded under the key back_repeat_5, for which checkLock now returns
        // true.
        assertTrue(AppLockManager.getInstance().checkLock(app.current, "back_repeat_5"));
        row("5个数字");
        app.settle(300);
        assertEquals(ListenNumbersActivity.class, app.current.getClass());
        assertTrue(app.describe().contains("听数倒背：5个数字"));
        app.tap("开始播放");
        assertEquals("播放中···", text(app.current.findViewById(R.id.btnStart)));
    }

    @Test
    public void listenAndRepeatScoresTheDigitsAndSpeaksTheResultWhileSwitchedOn() throws Exception {
        openDrill("听数报数", "3个数字");
        String[] played = play();
        assertEquals(3, played.length);
        type(played);
        String shown = app.describe();
        // The result lists the typed answer, the correct count, the time taken and a global
        // percentile.
        assertTrue(shown, shown.contains("答案：" + String.join("", played)) && shown.contains("正确：3")
                && shown.contains("用时：") && shown.contains("打败了全球"));
        // Spoken results are on by default, so the score is read aloud.
        assertTrue(tts().getLastSpokenText().startsWith("成绩："));
        app.tap("确定");

        // Toggling sbResult turns the spoken result off; clearing the last spoken text lets the
        // null check below prove that nothing new was said.
        app.click(R.id.sbResult);
        tts().clearLastSpokenText();
        played = play();
        // Shifting each digit by one mod 10 makes every typed digit wrong, for example 9 becomes 0
        // and 4 becomes 5, so the score is 0.00 and the correct count is 0.
        for (int i = 0; i < played.length; i++) {
            played[i] = String.valueOf((Integer.parseInt(played[i]) + 1) % 10);
        }
        type(played);
        assertTrue(app.describe().contains("0.00分") && app.describe().contains("正确：0"));
        assertNull(tts().getLastSpokenText());
    }

    @Test
    public void listenBackwardsChecksTheAnswerInReverseOrder() throws Exception {
        openDrill("听数倒背", "4个数字");
        String[] played = play();
        // The backwards drill expects the played digits in reverse, so played[3 - i] fills
        // position i.
        String[] reversed = new String[4];
        for (int i = 0; i < 4; i++) {
            reversed[i] = played[3 - i];
        }
        type(reversed);
        assertTrue(app.describe(), app.describe().contains("答案：" + String.join("", reversed))
                && app.describe().contains("正确：4"));
        app.tap("确定");

        played = play();
        // Typing in played order scores only the positions whose digit equals its mirror: for
        // 1,2,2,1 all 4 count, for 1,2,3,4 none do.
        type(played);
        int same = 0;
        for (int i = 0; i < 4; i++) {
            same += played[i].equals(played[3 - i]) ? 1 : 0;
        }
        // The trailing newline ends the count so that it matches exactly.
        assertTrue(app.describe(), app.describe().contains("正确：" + same + "\n"));
    }

    @Test
    public void listenAndActStartsWhenTheInstructionEndsAndTakesAnAnswerPerWord() throws Exception {
        openDrill("听词做动作", "蔬菜vs水果");
        app.tap("开始播放");
        TextView right = app.current.findViewById(R.id.btnRightHand);
        // With speech on, the instruction names the right-hand label first and then the left-hand
        // label.
        assertEquals("听到" + right.getText() + "举右手，听到" + text(app.current.findViewById(R.id.btnLeftHand))
                + "举左手：", tts().getLastSpokenText());
        for (int i = 0; i < 10; i++) {
            String word = word(i);
            // The right answer is the vegetable button when the word is a key of
            // vocabulary.Vegetables.map, and the fruit button otherwise; each answer toasts the
            // word.
            app.tap(vocabulary.Vegetables.map.containsKey(word) ? "蔬菜" : "水果");
            assertEquals(word, toast());
            // Three seconds moves the drill on to its next word.
            advance(3000);
        }
        assertTrue(app.describe(), app.describe().contains("正确：10"));
    }

    @Test
    public void listenAndActStartsWithSpeechOffOrFailingAndCountsWrongAndMissedWords() throws Exception {
        openDrill("听词做动作", "数字vs字母");
        // Toggling sbAction turns speech off, so the round starts without waiting for a spoken
        // instruction.
        app.click(R.id.sbAction);
        app.tap("开始播放");
        assertNull(tts().getLastSpokenText());
        String word = word(0);
        String rightAnswer = word.matches("[0-9]") ? "数字" : "字母";
        // A wrong first answer still toasts the word.
        app.tap(rightAnswer.equals("数字") ? "字母" : "数字");
        assertEquals(word, toast());
        // A second answer to the same word is refused with a toast, so each word takes only one
        // answer.
        app.tap(rightAnswer);
        assertEquals("听完才能做动作～", toast());
        // 27000 ms is 9 words at 3000 ms each, which brings the drill to index 9, as word(9)
        // asserts.
        advance(27000);
        word = word(9);
        app.tap(word.matches("[0-9]") ? "数字" : "字母");
        // Only the last word was answered correctly; words 1 to 8 were missed, giving a correct
        // count of 1.
        assertTrue(app.describe(), app.describe().contains("正确：1"));
        app.tap("确定");
        advance(1000);

        app.click(R.id.sbAction);
        // Turning speech back on and then shutting the TTS instance down makes speaking fail, yet
        // the round must still start and play word 0.
        ShadowTextToSpeech.getLastTextToSpeechInstance().shutdown();
        app.tap("开始播放");
        assertNotNull(word(0));
        assertEquals("播放中···", text(app.current.findViewById(R.id.btnStart)));
    }

    @Test
    public void faceToFacePkFirstToFinishScoresAndTheBoardResets() throws Exception {
        openBattle("面对面PK");
        assertEquals(FaceBattleActivity.class, app.current.getClass());
        countdown();
        GridView red = app.current.findViewById(R.id.gridView1);
        GridView black = app.current.findViewById(R.id.gridView2);
        // Red touches 2 out of order, and its prompt then shows 1.
        touch(red, 2);
        assertEquals("1", text(app.current.findViewById(R.id.tvPrompt1)));
        // Black touches 1 to 9 in order and finishes first.
        for (int n = 1; n <= 9; n++) {
            touch(black, n);
        }
        assertEquals("胜", text(app.current.findViewById(R.id.tvPrompt2)));
        assertEquals("负", text(app.current.findViewById(R.id.tvPrompt1)));
        assertEquals("1", text(app.current.findViewById(R.id.tvScore2)));
        assertEquals("黑方胜", tts().getLastSpokenText());
        // On a win the start button returns to its idle label and the red board is hidden until
        // the next countdown.
        assertEquals("开始 PK", text(app.current.findViewById(R.id.start)));
        assertEquals(View.INVISIBLE, red.getVisibility());

        countdown();
        for (int n = 1; n <= 9; n++) {
            touch(red, n);
        }
        // Scores carry across rounds, so after one win each the score is 1 to 1.
        assertEquals("1", text(app.current.findViewById(R.id.tvScore1)));
        assertEquals("1", text(app.current.findViewById(R.id.tvScore2)));
        assertEquals("红方胜", tts().getLastSpokenText());
    }

    @Test
    public void parentChildPkDimsTheChildSideAndChildPkBothSides() throws Exception {
        openBattle("亲子PK");
        assertEquals(ParentChildBattleActivity.class, app.current.getClass());
        countdown();
        // The child side shows touched cells in the translucent colour; in parent-child PK that is
        // only gridView2.
        int dim = app.current.getResources().getColor(R.color.translucent_background2);
        assertTrue(touch(app.current.findViewById(R.id.gridView2), 1).getCurrentTextColor() == dim);
        assertFalse(touch(app.current.findViewById(R.id.gridView1), 1).getCurrentTextColor() == dim);
        for (int n = 2; n <= 9; n++) {
            touch(app.current.findViewById(R.id.gridView1), n);
        }
        assertEquals("1", text(app.current.findViewById(R.id.tvScore1)));
        // Two backs leave the battle screens; openBattle goes home only when app.current is not a
        // CustomActivity.
        app.back();
        app.back();

        openBattle("儿童PK");
        assertEquals(ChildBattleActivity.class, app.current.getClass());
        countdown();
        // In child PK both boards dim touched cells.
        assertTrue(touch(app.current.findViewById(R.id.gridView1), 1).getCurrentTextColor() == dim);
        for (int n = 1; n <= 9; n++) {
            assertTrue(touch(app.current.findViewById(R.id.gridView2), n).getCurrentTextColor() == dim);
        }
        assertEquals("胜", text(app.current.findViewById(R.id.tvPrompt2)));
        assertEquals("1", text(app.current.findViewById(R.id.tvScore2)));
    }

    @Test
    public void bluetoothPkConnectsFromTheDeviceListAndSendsTheWinnersTime() throws Exception {
        app.home();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is on and exactly one bonded peer, with a name, is registered before the
        // battle screen opens.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(peer).setName("小明的手机");
        shadowOf(adapter).setBondedDevices(Collections.singleton(peer));
        Activity battle = app.start(new Intent(app.current, BluetoothBattleActivity.class));
        app.tap("对Ta宣战");
        // Declaring before any connection only shows a toast.
        assertEquals("还没有连接对方设备", ShadowToast.getTextOfLatestToast());

        app.click(R.id.tv_bluetooth);
        // The device picker is started for a result; it is taken here and started by hand through
        // app, and its result is fed back further down.
        ShadowActivity.IntentForResult pick = shadowOf(battle).getNextStartedActivityForResult();
        shadowOf(battle).clearNextStartedActivities();
        Activity list = app.start(pick.intent);
        assertEquals(DeviceListActivity.class, list.getClass());
        app.tap("搜索设备");
        BluetoothDevice near = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(near).setName("小刚的手机");
        // An ACTION_FOUND broadcast adds the discovered device to the new-devices list as name,
        // newline, address.
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, near));
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        app.settle(100);
        ListView found = list.findViewById(R.id.new_devices);
        assertEquals("小刚的手机\n00:11:22:33:44:77", found.getAdapter().getItem(0));
        ListView paired = list.findViewById(R.id.paired_devices);
        // Picking paired row 0 selects the bonded peer as the list's result.
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        app.back();
        // Delivering the picker's result code and intent to the battle activity starts the
        // connection.
        shadowOf(battle).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitForText(R.id.tv_bluetooth, "已连接：小明的手机");
        // The shadow socket is reached through bluetoothService.connectedThread.socket so the test
        // can read what is sent and feed replies.
        BluetoothSocket socket = (BluetoothSocket) field(field(field(battle, "bluetoothService"), "connectedThread"), "socket");

        app.tap("对Ta宣战");
        // A declaration goes out as JSON with battleState 1 and time "0".
        assertEquals("{\"battleState\":1,\"time\":\"0\"}", read(shadowOf(socket).getOutputStreamSink()));
        // battleState 2 from the peer accepts the declaration, after which the board becomes
        // visible.
        shadowOf(socket).getInputStreamFeeder().write("{\"battleState\":2,\"time\":\"0\"}".getBytes());
        GridView grid = battle.findViewById(R.id.gridView1);
        waitUntil(() -> grid.getVisibility() == View.VISIBLE);
        // This board holds the numbers 1 to 25, and touching them in order finishes the round.
        for (int n = 1; n <= 25; n++) {
            touch(grid, n);
        }
        // The regex keeps only the time from the sent message, which must have exactly two
        // decimals, for example 8.41.
        String time = read(shadowOf(socket).getOutputStreamSink()).replaceAll(".*\"time\":\"([0-9.]+)\".*", "$1");
        assertTrue(text(battle.findViewById(R.id.start)).endsWith("\n\n你赢了，再宣战"));
        assertTrue(time, time.matches("[0-9]+\\.[0-9]{2}"));

        // Left mid-round, the start button declares anew instead of reporting a win.
        app.click(R.id.start);
        assertEquals("{\"battleState\":1,\"time\":\"0\"}", read(shadowOf(socket).getOutputStreamSink()));
        shadowOf(socket).getInputStreamFeeder().write("{\"battleState\":2,\"time\":\"0\"}".getBytes());
        waitUntil(() -> grid.getVisibility() == View.VISIBLE);
        // Leaving the screen and coming back mid-round resets the round state.
        app.leaveAndReturn();
        app.click(R.id.start);
        assertEquals("{\"battleState\":1,\"time\":\"0\"}", read(shadowOf(socket).getOutputStreamSink()));
        // The start button shows the declaring label while it waits for the peer.
        assertEquals("宣战中...", text(battle.findViewById(R.id.start)));
    }

    @Test
    public void bluetoothPkAcceptsAChallengeLosesToAFasterPeerAndSurvivesTheLinkOrAdapterGone() throws Exception {
        app.home();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Activity battle = app.start(new Intent(app.current, BluetoothBattleActivity.class));
        BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(peer).setName("小红的手机");
        // The secure accept thread's server socket is reached by reflection so that an incoming
        // connection can be simulated.
        Object listening = field(field(field(battle, "bluetoothService"), "secureAcceptThread"), "serverSocket");
        // deviceConnected hands the listener a socket from the peer and returns that socket for
        // the test to use.
        BluetoothSocket socket = ((ShadowBluetoothServerSocket) org.robolectric.shadow.api.Shadow.extract(listening)).deviceConnected(peer);
        waitForText(R.id.tv_bluetooth, "已连接：小红的手机");

        // An incoming battleState 1 is a declaration from the peer; the start button turns into an
        // accept prompt.
        shadowOf(socket).getInputStreamFeeder().write("{\"battleState\":1,\"time\":\"0\"}".getBytes());
        waitForText(R.id.start, "对方已宣战\n请应战");
        app.tap("对方已宣战\n请应战");
        // Accepting replies with battleState 2.
        assertEquals("{\"battleState\":2,\"time\":\"0\"}", read(shadowOf(socket).getOutputStreamSink()));
        // 600 ms of virtual time brings up the board.
        advance(600);
        assertEquals(View.VISIBLE, battle.findViewById(R.id.gridView1).getVisibility());
        // battleState 3 carries the peer's finishing time; having finished first, the peer wins,
        // and its time is shown.
        shadowOf(socket).getInputStreamFeeder().write("{\"battleState\":3,\"time\":\"12.34\"}".getBytes());
        waitForText(R.id.start, "Ta:12.34\n\n你输了，再宣战");

        // Closing the input feed ends the link, which toasts that the peer left and resets the
        // start button.
        shadowOf(socket).getInputStreamFeeder().close();
        waitUntil(() -> "对方已退出对战".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("对方已退出对战", ShadowToast.getTextOfLatestToast());
        assertEquals("对Ta宣战", text(battle.findViewById(R.id.start)));

        // Without Bluetooth support the battle activity finishes at once with a toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity none = app.start(new Intent(app.current, BluetoothBattleActivity.class));
        assertTrue(none.isFinishing());
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private interface Tap {
        /**
         * Lets lambdas passed to unlockAndOpen throw checked exceptions.
         */
        void run() throws Exception;
    }

    private void openHearing() throws Exception {
        app.home();
        // The book-store entry opens the hearing menu, and 知道了 dismisses the dialog shown over it.
        app.click(R.id.ivBookStore);
        app.settle(300);
        app.tap("知道了");
    }

    /** Opens a locked entry: taps it, watches the reward video the unlock dialog offers, taps it again. */
    private void unlockAndOpen(Tap tap) throws Exception {
        // The entry must still be locked, since the next step taps the unlock dialog's watch
        // button.
        tap.run();
        app.tap("观看解锁");
        app.settle(1000);
        tap.run();
        app.settle(300);
    }

    private void openDrill(String drill, String mode) throws Exception {
        openHearing();
        row(drill);
        unlockAndOpen(() -> row(mode));
    }

    private void openBattle(String button) throws Exception {
        // Navigates through home and the discover screen only when not already on a
        // CustomActivity; rlMode3 is the locked mode that opens the board.
        if (!(app.current instanceof com.rensavan.schurter.find.CustomActivity)) {
            app.home();
            app.click(R.id.ivDiscover);
            app.settle(300);
        }
        app.tap(button);
        app.settle(300);
        unlockAndOpen(() -> app.click(R.id.rlMode3));
    }

    /** 开始 PK, then the 3-2-1 countdown up to the shown boards. */
    private void countdown() throws Exception {
        app.tap("开始 PK");
        assertEquals("3", text(app.current.findViewById(R.id.start)));
        advance(1000);
        assertEquals("2", text(app.current.findViewById(R.id.start)));
        advance(1000);
        assertEquals("1", text(app.current.findViewById(R.id.start)));
        // The last step waits 1300 ms rather than 1000 so the countdown has surely ended and the
        // boards are shown.
        advance(1300);
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.gridView1).getVisibility());
    }

    /** 开始播放 and the digits played, read back from the drill once they have all played. */
    private String[] play() throws Exception {
        app.tap("开始播放");
        // The drill's own digits are read by reflection, and 2000 ms per digit lets all of them
        // play, for example 6000 ms for 3 digits.
        String[] digits = (String[]) field(app.current, "digits");
        advance(2000L * digits.length);
        // The copy keeps later edits by tests, such as the shift in the scoring test, from
        // touching the drill's array.
        return digits.clone();
    }

    private void type(String[] digits) {
        for (String d : digits) {
            app.click(KEYS[Integer.parseInt(d)]);
        }
    }

    /** The word the listen-and-act drill plays at index i, once it plays. */
    @SuppressWarnings("unchecked")
    private String word(int i) throws Exception {
        // Checks that the drill has reached word i before reading it; questions holds entries
        // whose key is the played word.
        assertEquals(i, field(app.current, "currentIndex"));
        return ((List<Map.Entry<String, String>>) field(app.current, "questions")).get(i).getKey();
    }

    private static TextView touch(GridView grid, int number) {
        // Only the grid's current child views are searched, and a cell matches when its text is
        // exactly the number.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = grid.getChildAt(i).findViewById(R.id.tv_item_name);
            if (String.valueOf(number).contentEquals(cell.getText())) {
                // A lone ACTION_DOWN is the touch the boards react to; idling the main looper then
                // runs what the touch posted.
                cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return cell;
            }
        }
        // The message gives the child count, showing whether the board was laid out at all.
        throw new AssertionError("no cell " + number + " among " + grid.getChildCount());
    }

    private void waitForText(int id, String text) throws Exception {
        waitUntil(() -> text.equals(text(app.current.findViewById(id))));
        // waitUntil simply returns when it times out, so the final assertion is what fails.
        assertEquals(text, text(app.current.findViewById(id)));
    }

    /** Lets up to 3 s pass until done: the Bluetooth threads are real. */
    private void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
        // The deadline is wall time because the Bluetooth threads run for real; each pass settles
        // 50 ms so posted UI work runs.
        for (long end = System.currentTimeMillis() + 3000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            app.settle(50);
        }
    }

    private static String read(InputStream in) throws Exception {
        // Reads only what is available now, which drains the sink so the next read sees only newer
        // messages; an empty sink gives an empty string.
        byte[] buffer = new byte[in.available()];
        return new String(buffer, 0, in.read(buffer), StandardCharsets.UTF_8);
    }

    private static void advance(long millis) {
        // Moves the paused main looper's virtual clock and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ShadowTextToSpeech tts() {
        // Shadows the most recently created TextToSpeech, which is the current drill's.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Toasts with a custom view have their text collected from the view tree; trim drops the
        // space allText puts after the last piece.
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : allText(toast.getView()).trim();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String allText(View view) {
        if (view instanceof TextView) {
            // Each TextView is followed by one space, and children are visited in order.
            return ((TextView) view).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(allText(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        // Walks up the superclass chain so inherited private fields are found as well; at the root
        // class the NoSuchFieldException is rethrown.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** Taps the list row that shows text. */
    private void row(String text) throws Exception {
        View view = rowView(text);
        // The click goes to the row root found by rowView, and 100 ms of settling lets it take
        // effect.
        view.performClick();
        app.settle(100);
    }

    private boolean lockShown(String text) {
        // Each row carries its own ivLock icon, and a visible icon means the entry is locked.
        return rowView(text).findViewById(R.id.ivLock).getVisibility() == View.VISIBLE;
    }

    private View rowView(String text) {
        // Fails with the screen description when no TextView shows the text.
        View view = find(app.current.getWindow().getDecorView(), text);
        assertNotNull(app.describe(), view);
        // Climbs from the matching text to the view whose parent is the RecyclerView, which is the
        // row itself.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first exact match in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
