/*
 * Robolectric tests of what launching AppActivity sets up and tears down, the version it reports
 * and how it keeps a location. The lifecycle test keeps the ActivityController from
 * Launcher.launch so it can pause, resume and destroy the activity itself; the location tests feed
 * GPS positions through the LocationManager shadow and read the static latitude and longitude the
 * activity keeps.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.hyphenate.chat.EMClient;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import cn.jpush.im.android.api.JMessageClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startHoldsWakeLockAndListenersUntilDestroyed() throws Exception {
        ActivityController<? extends Activity> controller = Launcher.launch();
        AppActivity activity = (AppActivity) controller.get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The game's GL surface must be the first child of the content view.
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(battery));
        // The receiver added last is the one this launch registered.
        assertTrue(JMessageClient.receivers.get(JMessageClient.receivers.size() - 1) instanceof MessageEventReceiver);
        assertTrue(EMClient.getInstance().chatManager().listeners.contains(activity.HXmsgListener));
        PowerManager.WakeLock started = ShadowPowerManager.getLatestWakeLock();
        // A wake lock is held while the activity is resumed.
        assertTrue(started.isHeld());

        // Pausing releases the lock, and resuming takes a new lock rather than reacquiring the old
        // one.
        controller.pause();
        assertFalse(started.isHeld());
        controller.resume();
        PowerManager.WakeLock resumed = ShadowPowerManager.getLatestWakeLock();
        assertNotSame(started, resumed);
        assertTrue(resumed.isHeld());

        // After destroy the battery receiver and the chat listener must both be unregistered.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(battery));
        assertFalse(EMClient.getInstance().chatManager().listeners.contains(activity.HXmsgListener));
    }

    @Test
    public void versionIsTheManifests() throws Exception {
        AppActivity activity = Launcher.start();
        // The values are the test manifest's versionName and versionCode.
        assertEquals("1.0", activity.getVersionName());
        assertEquals(1, activity.getVersionCode());
    }

    @Test
    public void locationKeepsAMapsFix() throws Exception {
        // The permissions are granted before launch; the next test shows that without them no
        // position is stored.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppActivity activity = Launcher.start();
        // Static fields can outlive one test, so the latitude is reset to give giveGps a known
        // starting value whose change it can watch for.
        AppActivity.m_latitude = 0.0;
        giveGps(activity, 6, true);
        // AMap moves the point to China's GCJ-02 grid
        assertEquals(31.2285, activity.getLocationLatitude(), 0.01);
        // The given position 31.2304, 121.4737 must come back shifted to about 31.2285, 121.4782,
        // within 0.01 degrees.
        assertEquals(121.4782, activity.getLocationLongitude(), 0.01);
    }

    @Test
    public void locationLeavesAnswersWithAnErrorCode() throws Exception {
        // without the location permissions, and with only a last-known location, AMap answers error code 12
        AppActivity activity = Launcher.start();
        // Preset values that must survive: an answer carrying an error code is not stored.
        AppActivity.m_latitude = 1.5;
        AppActivity.m_longitude = 2.5;
        // Three rounds in which only a last-known GPS position is available.
        giveGps(activity, 3, false);
        assertEquals(1.5, activity.getLocationLatitude(), 0);
        assertEquals(2.5, activity.getLocationLongitude(), 0);
    }

    /* A GPS fix, new or last-known only, given in rounds until the kept latitude changes (see the build recipe). */
    private static void giveGps(AppActivity activity, int rounds, boolean newFix) throws InterruptedException {
        // The loop ends as soon as m_latitude differs from this value, so a stored position stops
        // further rounds.
        double before = AppActivity.m_latitude;
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(locationManager);
        shadow.setLocationEnabled(true);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2304);
        location.setLongitude(121.4737);
        location.setAccuracy(5);
        for (int i = 0; i < rounds && AppActivity.m_latitude == before; i++) {
            // Fresh time stamps each round keep the position from looking stale.
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            if (newFix) {
                shadow.simulateLocation(location);
            } else {
                shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
            }
            // Advances the main looper's clock by 61 seconds, running any timed location work that
            // comes due; the real sleep then lets the location library's own threads answer, and
            // the final idle runs what they posted back. Six rounds can take about 12 seconds of
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            Thread.sleep(2000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
