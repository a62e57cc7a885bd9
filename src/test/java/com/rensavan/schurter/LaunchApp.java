package com.rensavan.schurter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the replacement server and the app from its launcher, taps
 * 我同意 on the first run's privacy dialog, and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        AppDriver app = new AppDriver().startServer();
        try {
            app.launch();
            app.settle(1000);
            app.tap("我同意");
            app.waitFor(HomepageActivity.class, 15000);
            System.out.println("==== screen ====\n" + app.describe());
            app.settle(1500);
            // on a first run the beginner tutorial opens by itself over the homepage
            System.out.println("==== then ====\n" + app.describe());
        } finally {
            app.stop();
        }
    }
}
