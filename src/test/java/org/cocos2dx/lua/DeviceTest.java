/*
 * Robolectric tests of the device helpers AppActivity offers the game. Each test launches the
 * activity through Launcher.start, sets up platform state through Robolectric shadows, calls one
 * helper and checks its answer or the intent it started. Where a helper works through a broadcast
 * or UI-thread work, the test runs the main looper before asserting.
 */
package org.cocos2dx.lua;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void batteryPercentComesFromTheBroadcast() throws Exception {
        AppActivity activity = Launcher.start();
        // The percent is level over scale: 30 / 50 * 100 = 60.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 50));
        // The activity's receiver sees the broadcast only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, AppActivity.getBatteryPercent(), 0);
    }

    @Test
    public void padWithoutPhoneRadioElsePhoneAndAndroidIdEither() throws Exception {
        AppActivity activity = Launcher.start();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // With no phone radio the device is reported as "pad", and with GSM below as "phone"; the
        // id returned is ANDROID_ID in both cases.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertEquals("pad", activity.GetAndroidDeviceType());
        assertEquals("a1b2c3", activity.GetUUID());
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertEquals("phone", activity.GetAndroidDeviceType());
        assertEquals("a1b2c3", activity.GetUUID());
    }

    @Test
    public void networkTypeIsWifiMobileOrOther() throws Exception {
        AppActivity activity = Launcher.start();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET};
        // Index-aligned with types: Wi-Fi gives "1", mobile "2" and anything else, here Ethernet,
        // "0".
        String[] expected = {"1", "2", "0"};
        for (int i = 0; i < types.length; i++) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(expected[i], activity.CheckCurrentConnect());
        }
        // No active network at all also gives "0".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("0", activity.CheckCurrentConnect());
    }

    @Test
    public void copyStrPutsTheTextOnTheClipboard() throws Exception {
        AppActivity activity = Launcher.start();
        activity.CopyStr("room 8848");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 8848", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openUrlStartsAViewIntent() throws Exception {
        AppActivity activity = Launcher.start();
        activity.OpenURL("http://localhost/notice.html");
        // getNextStartedActivity removes the intent it returns, so each call yields the next one
        // started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://localhost/notice.html", started.getDataString());
    }

    @Test
    public void domainIpIsTheAddressOrZero() throws Exception {
        AppActivity activity = Launcher.start();
        assertEquals("127.0.0.1", activity.GetDomainIP("localhost"));
        // A name under .invalid never resolves, so the lookup fails and the helper answers "0"
        // instead of throwing.
        assertEquals("0", activity.GetDomainIP("no-such-host.invalid"));
    }

    @Test
    public void keepScreenOnIsSetAndCleared() throws Exception {
        AppActivity activity = Launcher.start();
        activity.SetDeviceUnLowEnergy();
        // Running the main looper lets any UI-thread work the helper posted finish before the
        // window flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        activity.SetDeviceLowEnergy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void fullUpdatePackIsInstalledOnlyWhenItExists() throws Exception {
        AppActivity activity = Launcher.start();
        File apk = new File(activity.getFilesDir(), "full.apk");
        // The file does not exist yet, so no installer intent may be started.
        activity.InstallAndroidFullUpdatePack(apk.getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        activity.InstallAndroidFullUpdatePack(apk.getPath());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The installer intent carries the package-archive MIME type and a URI whose path is the
        // file's own path.
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertEquals(apk.getPath(), started.getData().getPath());
    }

    @Test
    public void copyFileAndDelFileLeaveMissingFilesAlone() throws Exception {
        AppActivity activity = Launcher.start();
        File source = new File(activity.getFilesDir(), "source.bin");
        File copy = new File(activity.getFilesDir(), "copy.bin");
        byte[] bytes = new byte[3000];
        // A fixed seed gives the same content on every run.
        new Random(1).nextBytes(bytes);
        Files.write(source.toPath(), bytes);
        activity.copyFile(source.getPath(), copy.getPath());
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        // Copying from a missing source must leave the earlier copy's contents unchanged.
        activity.copyFile(new File(activity.getFilesDir(), "missing.bin").getPath(), copy.getPath());
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        activity.delFile(copy.getPath());
        assertFalse(copy.exists());
        // Deleting the now missing copy, and then the files directory itself, must not throw and
        // must leave the source file in place.
        activity.delFile(copy.getPath());
        activity.delFile(activity.getFilesDir().getPath());
        assertTrue(source.exists());
    }

    @Test
    public void installedAppsAreThoseAtStart() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installed before launch, so it is part of whatever the activity records at start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        AppActivity activity = Launcher.start();
        PackageInfo later = new PackageInfo();
        later.packageName = "com.example.later";
        // Installed after launch; the test expects getIsInstallApp to miss it, so the answer comes
        // from the state captured at startup and not from a fresh query.
        shadowOf(activity.getPackageManager()).installPackage(later);
        assertTrue(activity.getIsInstallApp("com.tencent.mm"));
        assertFalse(activity.getIsInstallApp("com.example.later"));
        // A package never installed is also false.
        assertFalse(activity.getIsInstallApp("com.example.unknown"));
    }
}
