/*
 * Launches the app under Robolectric and keeps it running for about five seconds while copying the
 * Android log to standard output.
 */
package org.cocos2dx.lua;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/* The start: Robolectric, the Android host here, launches the app and runs it for a while, its log printed.
   Not a test: run it with  mvn test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Every Robolectric log line is printed to the console as it is written.
        ShadowLog.stream = System.out;
        Launcher.launch();
        for (int i = 0; i < 5; i++) {
            // Each round advances the main looper's clock by one second and then sleeps one real
            // second, so both timed UI work and the app's own background threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(1000);
        }
    }
}
