package com.rensavan.schurter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.garmetra.basebusiness.util.AppUtils;
import com.rensavan.schurter.controller.TaskController;
import com.rensavan.schurter.controller.TrainDataController;
import com.rensavan.schurter.sound.SoundManager;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.ImageCache;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import replacement.ReplacementServer;

/** Drives the app as a user would: from the launcher, through the screens it starts. */
public class AppDriver extends ExternalResource {

    public ReplacementServer server;
    public Activity current;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** Starts the replacement server and points the app's server hosts at it, as in a new process. */
    public AppDriver startServer() throws Exception {
        freshProcess();
        server = ReplacementServer.start(0);
        System.setProperty("schurter.server", server.baseUrl());
        return this;
    }

    /** As a test rule: each test starts with the server running, as a new process. */
    @Override
    protected void before() throws Exception {
        startServer();
    }

    @Override
    protected void after() {
        stop();
    }

    /** The app's singletons of an earlier test in this JVM still hold its prefs and databases. */
    private static void freshProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{AppHelper.class, AppUtils.class, ImageCache.class, SoundManager.class}) {
            clear(type, null, "instance");
        }
        clear(TrainDataController.class, TrainDataController.getInstance(), "database");
        clear(TaskController.class, TaskController.getInstance(), "database");
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        clear(com.bytedance.sdk.openadsdk.TTAdSdk.class, null, "ready");
        com.rensavan.schurter.gdt.GdtController.getInstance().setStarted(false);
        Field spMap = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        spMap.setAccessible(true);
        ((Map<?, ?>) spMap.get(null)).clear();
    }

    private static void clear(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, field.getType() == boolean.class ? false : null);
    }

    public void stop() {
        if (server != null) {
            server.stop();
            System.clearProperty("schurter.server");
        }
    }

    /** Starts the activity that the launcher starts. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(main);
    }

    /** From the launcher to the homepage: on a first run 我同意, then 跳过 on the tutorial. */
    public Activity home() throws Exception {
        launch();
        if (describe().contains("我同意")) {
            tap("我同意");
        }
        waitFor(HomepageActivity.class, 15000);
        settle(1500);
        if (!(current instanceof HomepageActivity)) {
            tap("跳过");
            back();
        }
        return current;
    }

    /** Returns to the screen below the current one, as the app's own finish() or BACK does. */
    public Activity back() throws Exception {
        if (!current.isFinishing()) {
            current.finish();
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = started.size() - 1; i >= 0; i--) {
            if (started.get(i).get().isFinishing()) {
                started.get(i).pause().stop().destroy();
                started.remove(i);
            }
        }
        if (!started.isEmpty()) {
            ActivityController<? extends Activity> top = started.get(started.size() - 1);
            top.restart().resume();
            current = top.get();
        }
        return current;
    }

    /** Clicks the view with this id, in a showing dialog first, else on the current screen. */
    public void click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = current.findViewById(id);
        }
        if (view == null) {
            throw new AssertionError("no view with id " + id + " on " + describe());
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        current = controller.get();
        return current;
    }

    /** Lets millis of real and looper time pass, following each screen the app starts. */
    public Activity settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
                continue;
            }
            Thread.sleep(50);
        }
        return current;
    }

    /** Waits (looper and real time) until the current screen is of the given class. */
    public Activity waitFor(Class<? extends Activity> type, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!type.isInstance(current) && System.currentTimeMillis() < end) {
            settle(100);
        }
        return current;
    }

    /** Taps the shown view (in the latest dialog, else the current screen) whose text is text. */
    public void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) {
            view = find(current.getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("no view shows " + text + " on " + describe());
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The current screen: its activity and the texts it shows (and those of a showing dialog). */
    public String describe() {
        StringBuilder out = new StringBuilder(current.getClass().getName());
        texts(current.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\n[dialog]");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The user leaves the app (HOME) and comes back to the same screen. */
    public Activity leaveAndReturn() throws Exception {
        started.get(started.size() - 1).pause().stop();
        started.get(started.size() - 1).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }
}
