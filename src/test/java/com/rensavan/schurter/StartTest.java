/*
 * Robolectric tests of first launch: the launcher opens SplashActivity, agreeing to its consent
 * prompt must reach HomepageActivity within 15000 ms, and refusing must finish the splash screen.
 * AppDriver, a JUnit rule, launches the app, taps views by their visible text and waits for an
 * activity.
 */
package com.rensavan.schurter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void launcherConsentReachesHomepage() throws Exception {
        assertEquals(SplashActivity.class, app.launch().getClass());
        app.tap("我同意");
        Activity home = app.waitFor(HomepageActivity.class, 15000);
        // describe() is the failure message, so a wrong screen reports what it showed.
        assertEquals(app.describe(), HomepageActivity.class, home.getClass());
    }

    @Test
    public void refusingConsentClosesTheApp() throws Exception {
        Activity splash = app.launch();
        app.tap("不同意");
        assertTrue(splash.isFinishing());
    }
}
