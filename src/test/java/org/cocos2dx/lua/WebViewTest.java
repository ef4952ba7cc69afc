/*
 * Robolectric tests of the in-game web page AppActivity shows: openWebview takes a URL, a width
 * and height as fractions of the screen, and a type that decides the back button and back-key
 * behaviour. The tests reach the page through the activity's fields and the WebView shadow, and
 * run the main looper where closing or a dialog result needs it.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private static final String URL = "http://localhost/login.html";

    @Test
    public void pageShowsAtItsSizeOnceWithABackButton() throws Exception {
        AppActivity activity = Launcher.start();
        activity.openWebview(URL, 0.5f, 0.8f, 0);
        WebView page = activity.m_webView;
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());
        // The size is the screen size times the fraction, truncated: a 1080-pixel width at 0.5
        // would give 540.
        assertEquals((int) (activity.screenWidth * 0.5f), page.getLayoutParams().width);
        assertEquals((int) (activity.screenHeight * 0.8f), page.getLayoutParams().height);
        // The frame holding the page has a parent, so it is attached to the screen.
        assertNotNull(activity.m_webFrameLayout.getParent());
        assertNotNull(activity.m_backButton);
        activity.openWebview("http://localhost/other.html", 1f, 1f, 0);
        // Opening again while a page shows keeps the same WebView instead of building a second
        // one.
        assertSame(page, activity.m_webView);

        // The back button closes the page.
        activity.m_backButton.performClick();
        assertFalse(activity.isShowWebview);
    }

    @Test
    public void javascriptLoginGoesToLuaAndClosesAsCloseWebViewDoes() throws Exception {
        AppActivity activity = Launcher.start();
        activity.openWebview(URL, 1f, 1f, 1);
        // The page reaches Java through a JavaScript interface named "android".
        AppActivity.WebCallBack android = (AppActivity.WebCallBack) shadowOf(activity.m_webView).getJavascriptInterface("android");
        android.didLoginWithResponse("{\"token\":\"t1\"}");
        // Closing completes only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("SendLoginInfoToLua({\"token\":\"t1\"})"), Launcher.luaCalls());
        assertFalse(activity.isShowWebview);

        activity.openWebview(URL, 1f, 1f, 1);
        // CloseWebView closes the page the same way, again after the looper runs.
        activity.CloseWebView();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isShowWebview);
    }

    @Test
    public void linksOfThePagesSiteStayInItAndOtherSitesOpenInTheBrowser() throws Exception {
        AppActivity activity = Launcher.start();
        activity.openWebview(URL, 1f, 1f, 1);
        WebView page = activity.m_webView;
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Both links are handled by the client (true): a link on the page's own host loads in the
        // WebView, while another host goes to an outside viewer through an intent.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://localhost/rooms.html"));
        assertTrue(client.shouldOverrideUrlLoading(page, "http://news.example.com/"));
        assertEquals("http://localhost/rooms.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(Uri.parse("http://news.example.com/"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void backKeyGoesBackElseClosesOrWarnsForTypeOneAndOnlyTypeZeroHasTheButton() throws Exception {
        AppActivity activity = Launcher.start();
        // With no page open the back key is not consumed and is left to the default handling.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        for (int type = 0; type <= 2; type++) {
            activity.openWebview(URL, 1f, 1f, type);
            // Only type 0 gets the on-screen back button.
            assertEquals(type == 0, activity.m_backButton != null);
            ShadowWebView page = shadowOf(activity.m_webView);
            page.setCanGoBack(true);
            // While the page has history the back key goes back once in it and is consumed.
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals(1, page.getGoBackInvocations());
            page.setCanGoBack(false);
            // Without history the key closes the page for types 0 and 2.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            if (type == 1) {
                // a second press within two seconds would end the process
                assertTrue(activity.isShowWebview);
                // Type 1 keeps the page open and shows the press-again-to-quit toast instead.
                assertEquals("再按一次返回键退出游戏", ShadowToast.getTextOfLatestToast());
                // Closed by hand so the next type starts with no page.
                activity.removeWebView();
            }
            assertFalse(activity.isShowWebview);
        }
    }

    @Test
    public void javascriptAlertShowsADialogWhoseOkConfirms() throws Exception {
        AppActivity activity = Launcher.start();
        activity.openWebview(URL, 1f, 1f, 0);
        final boolean[] confirmed = {false};
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                confirmed[0] = result.getResult();
            }
        });
        // true means the client handles the alert itself with its own dialog.
        assertTrue(shadowOf(activity.m_webView).getWebChromeClient().onJsAlert(activity.m_webView, URL, "房卡不足", result));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("房卡不足", shadowOf(dialog).getMessage().toString());
        // Pressing OK confirms the JsResult, whose receiver sees true once the looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
    }

    @Test
    public void clearWebViewCacheDeletesCachedFilesOnlyEvenBeforeAnyPage() throws Exception {
        // The static reference can outlive one test, so it is cleared to match a process in which
        // no page was ever opened.
        AppActivity.webActivity = null; // no page opened since the process started
        AppActivity activity = Launcher.start();
        File cached = new File(activity.getCacheDir(), "webview/page.cache");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        File externalCached = new File(activity.getExternalCacheDir(), "img.cache");
        externalCached.createNewFile();
        File kept = new File(activity.getFilesDir(), "game.dat");
        kept.createNewFile();
        activity.ClearWebViewCache();
        // Even the webview subdirectory is gone, not only the file in it, while files outside the
        // caches stay.
        assertEquals(0, activity.getCacheDir().list().length);
        assertEquals(0, activity.getExternalCacheDir().list().length);
        assertTrue(kept.exists());
    }
}
