/*
 * Robolectric tests drive AppActivity's WeChat bridge: the presence checks, link and picture
 * sharing, sign-in, pay, and two JSON/HTTP helpers. WeChat counts as present only after
 * installWeixin adds its package to the shadow package manager. Every request the app hands to
 * WeChat is read back through sent, which reaches into the activity's private api field. Pay
 * orders come from a local HttpServer that serve sets up. Because those results arrive later,
 * waitFor polls and idles the main looper before any count is asserted, and Lua calls are read
 * through Launcher.luaCalls().
 */
package org.cocos2dx.lua;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.PayReq;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeixinTest {

    /**
     * Created lazily by the first serve call in a test and shared by later calls, so all paths of
     * one test live on one port; stopServer releases it after each test.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 closes the server at once, so the next test starts without waiting for
            // open exchanges.
            server.stop(0);
        }
    }

    private static void installWeixin(AppActivity activity) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The WXAPI class's isWXAppInstalled looks up this package name, so from here on sendReq
        // keeps requests instead of refusing them.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
    }

    /* What the app handed to WeChat (the stand-in keeps it). */
    private static List<BaseReq> sent(AppActivity activity) throws Exception {
        Field api = AppActivity.class.getDeclaredField("api");
        api.setAccessible(true);
        // The cast holds only while the activity's api comes from WXAPIFactory.createWXAPI; sent
        // lists accepted requests in the order they were sent.
        return ((WXAPIFactory.WXAPI) api.get(activity)).sent;
    }

    /* Serves one body at http://127.0.0.1:port/path. */
    private String serve(String path, final String body) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; the URL returned below reads it back from
            // getAddress().
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        // HttpServer.createContext throws IllegalArgumentException for a path already registered,
        // so each path may be served only once per test.
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the char count; for example, the 7 Chinese
            // characters of the refusal message take 21 bytes.
            exchange.sendResponseHeaders(200, bytes.length);
            // Closing the response body ends the exchange, so the client sees the whole body.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void presenceIsOneWithWeixinElseZeroAndLuaIsTold() throws Exception {
        AppActivity activity = Launcher.start();
        assertEquals(0, activity.IsHaveWeixin());
        assertEquals(0, activity.IsEnableWeixin());
        // Nothing was installed yet, so each of the two checks above added one flag call to Lua,
        // in call order.
        assertEquals(Arrays.asList("SetWeixinSharedFlag(-10010)", "SetWeixinSharedFlag(-10011)"), Launcher.luaCalls());
        installWeixin(activity);
        assertEquals(1, activity.IsHaveWeixin());
        assertEquals(1, activity.IsEnableWeixin());
        // After installation both checks answer 1 and tell Lua nothing new, so the list stays at
        // the two earlier calls.
        assertEquals(2, Launcher.luaCalls().size());
    }

    @Test
    public void linkShareSendsAWebpageWithIconThumbnail() throws Exception {
        AppActivity activity = Launcher.start();
        activity.SendUrlToWX("http://localhost/invite?room=8848", "邀请", "来打牌", 0);
        // Without WeChat, Lua gets the flag call and then SendWXCallToLua(1), and nothing reaches
        // the API.
        assertEquals(Arrays.asList("SetWeixinSharedFlag(-10010)", "SendWXCallToLua(1)"), Launcher.luaCalls());
        assertEquals(0, sent(activity).size());

        installWeixin(activity);
        activity.SendUrlToWX("http://localhost/invite?room=8848", "邀请", "来打牌", 0);
        // The last argument picks the scene: 0 gives WXSceneSession and 1 gives WXSceneTimeline,
        // as checked on the two requests below.
        activity.SendUrlToWX("http://localhost/invite?room=8848", "邀请", "来打牌", 1);
        SendMessageToWX.Req chat = (SendMessageToWX.Req) sent(activity).get(0);
        assertEquals("http://localhost/invite?room=8848", ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
        assertEquals("邀请", chat.message.title);
        assertEquals("来打牌", chat.message.description);
        Bitmap thumb = BitmapFactory.decodeByteArray(chat.message.thumbData, 0, chat.message.thumbData.length);
        assertEquals(120, thumb.getWidth());
        assertEquals(120, thumb.getHeight());
        // The centre pixel of the 120×120 icon thumbnail must be exactly this colour.
        assertEquals(Color.rgb(0x2e, 0x7d, 0x32), thumb.getPixel(60, 60));
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sent(activity).get(1)).scene);
    }

    @Test
    public void pictureShareSendsAnImageWithThumbnail120Wide() throws Exception {
        AppActivity activity = Launcher.start();
        installWeixin(activity);
        File picture = new File(activity.getFilesDir(), "shot.png");
        // The file does not exist yet, so no request is sent.
        activity.SendPicToWX(picture.getPath(), 0);
        assertEquals(0, sent(activity).size());

        Bitmap bmp = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        // One transparent pixel checks how alpha is flattened in the shared image.
        bmp.setPixel(10, 10, Color.TRANSPARENT);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.SendPicToWX(picture.getPath(), 1);
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent(activity).get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        byte[] image = ((WXImageObject) req.message.mediaObject).imageData;
        Bitmap shared = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(300, shared.getWidth());
        // The transparent pixel comes back white while its neighbour stays blue, so transparency
        // is drawn onto white before sending.
        assertEquals(Color.WHITE, shared.getPixel(10, 10));
        assertEquals(Color.BLUE, shared.getPixel(11, 10));
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        // The thumbnail is 120 wide and keeps the aspect ratio: 150 × 120 / 300 = 60 high.
        assertEquals(120, thumb.getWidth());
        assertEquals(60, thumb.getHeight());
    }

    @Test
    public void loginSendsAnAuthRequestForUserInfo() throws Exception {
        AppActivity activity = Launcher.start();
        installWeixin(activity);
        activity.weixinLogin();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent(activity).get(0)).scope);
    }

    @Test
    public void payTurnsTheServersOrderIntoAPayRequestAndShowsARefusal() throws Exception {
        AppActivity activity = Launcher.start();
        installWeixin(activity);
        // The order has success true and a data object; its numeric timestamp must come back in
        // PayReq.timeStamp as the string "1700000000".
        String order = serve("/order", "{\"success\":true,\"message\":\"ok\",\"data\":{\"appid\":\"wx1\",\"partnerid\":\"p1\","
                + "\"prepayid\":\"pre1\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":1700000000,\"sign\":\"s1\"}}");
        // When success is false, the message text is shown as a toast and no request is made.
        String refusal = serve("/refused", "{\"success\":false,\"message\":\"房卡购买已关闭\"}");

        // Both dowxPay and SendWXPay take the order URL; the result shows up only after waitFor.
        activity.dowxPay(order);
        waitFor(activity, 1, 0);
        PayReq pay = (PayReq) sent(activity).get(0);
        assertEquals(Arrays.asList("wx1", "p1", "pre1", "Sign=WXPay", "n1", "1700000000", "s1"),
                Arrays.asList(pay.appId, pay.partnerId, pay.prepayId, pay.packageValue, pay.nonceStr, pay.timeStamp, pay.sign));

        activity.SendWXPay(refusal);
        waitFor(activity, 1, 1);
        assertEquals("房卡购买已关闭", ShadowToast.getTextOfLatestToast());
        // The refusal added a toast but no request, so the list still holds just the first PayReq.
        assertEquals(1, sent(activity).size());

        activity.SendWXPay(order);
        waitFor(activity, 2, 1);
        // A non-JSON body still counts as one more toast (its text is not checked) and adds no
        // request.
        activity.SendWXPay(serve("/gateway-error", "<html>502 Bad Gateway</html>"));
        waitFor(activity, 2, 2);
        assertEquals(2, sent(activity).size());
    }

    /**
     * The method never fails on its own; a timeout simply leads into the exact-count assertions
     * that follow, which then fail.
     */
    private static void waitFor(AppActivity activity, int requests, int toasts) throws Exception {
        // Polls at most 100 rounds of 50 ms (about 5 s) until at least the given numbers of
        // requests and toasts are seen, idling the main looper each round so that posted work
        // runs.
        for (int i = 0; i < 100 && (sent(activity).size() < requests || ShadowToast.shownToastCount() < toasts); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra wait and idle let any late request or toast land, so the exact counts asserted
        // afterwards would catch surplus ones.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void jsonAndHttpHelpers() throws Exception {
        AppActivity activity = Launcher.start();
        // A one-entry map becomes compact JSON with the integer left unquoted.
        assertEquals("{\"roomId\":8848}", activity.resultToJs(Collections.singletonMap("roomId", 8848)));
        // Lines are joined without their line breaks, so "line1\nline2\n" gives "line1line2".
        assertEquals("line1line2", activity.sendGet(serve("/text", "line1\nline2\n")));
    }
}
