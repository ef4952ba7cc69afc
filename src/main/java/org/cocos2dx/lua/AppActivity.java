/*
 * Hosts the Cocos2d-x Lua game on Android and gives the Lua bridge device, sharing, payment,
 * web-overlay and voice-message services through the shared static instance. onCreate wires the
 * SDKs: a WeChat handle for share, login and pay; a battery receiver and an AMap client that
 * refresh the static battery and coordinate fields; and a Hyphenate listener that feeds three
 * parallel queues. A background thread drains those queues once a second and plays each voice file
 * once it is on disk. Payment runs off the UI thread: sendGet fetches an order, parseJson writes
 * jscode, message and payInfo, and SendWXPay reads them straight after. openWebview builds the web
 * overlay on the UI thread and removeWebView tears it down, with isShowWebview guarding both so
 * only one overlay exists.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.networkbench.agent.impl.NBSAppAgent;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.PayReq;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.xxcp.dz.R;
import com.xxcp.dz.wxapi.WXUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lua.LuaJavaBridge.LuaJavaBridgeTest;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {

    /**
     * Set in onCreate and returned by getInstance, so static callers such as the Lua bridge reach
     * the live activity; it is null until the first onCreate.
     */
    private static AppActivity instance;
    /**
     * Created and registered in onCreate; every WeChat share, login, pay and install check goes
     * through it, so none of them may run before onCreate.
     */
    private IWXAPI api; // 微信API
    /**
     * Edge length in pixels of share thumbnails: both sides for web-page shares, the width for
     * picture shares.
     */
    private static final int THUMB_SIZE = 120; // 微信分享图片压缩大小
    /**
     * Acquired in onCreate, released and nulled in onPause, and rebuilt in onResume only when
     * null, so at most one lock is held at a time.
     */
    private PowerManager.WakeLock mWakeLock; // 休眠锁

    /**
     * Created in onCreate on the main thread; the screen-on methods post to it because window
     * flags must change on the UI thread.
     */
    private Handler handler = null;


    /**
     * Message code that myHandle turns into removeWebView; sent by CloseWebView and by the page's
     * didCloseWeb.
     */
    static final int CLOSEWEB_MSG = 0;
    /**
     * Overlay style chosen by openWebview: 0 shows a close button and the back key closes; 1 makes
     * the back key a double-press game exit; 2 closes on back with no button.
     */
    int m_web_type = 0;

    /**
     * Not read or written anywhere else in this class.
     */
    boolean isintsucc = true;


    /**
     * Built during field initialisation on the main thread, so removeWebView runs on the UI thread
     * even when the close request comes from the page's script thread.
     */
    final Handler myHandle = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == CLOSEWEB_MSG) {
                removeWebView();
            }
        }
    };

    /**
     * Result of the last parseJson call: 0 only when the reply had "success": true, otherwise 1;
     * SendWXPay branches on it.
     */
    int jscode = 1;
    /**
     * Server text from the last reply that had a "message" field; shown as a toast when payment
     * setup fails.
     */
    String message = "null";

    /**
     * Raw "data" field of the last order reply, parsed by SendWXPay as the WeChat pay request
     * JSON.
     */
    String payInfo = "null";

    /**
     * Centred container that holds the WebView; created per openWebview and nulled by
     * removeWebView.
     */
    LinearLayout m_webLayout = null;
    Button m_backButton = null;
    int screenWidth = 0;
    int screenHeight = 0;
    boolean isShowWebview = false;
    FrameLayout m_webFrameLayout = null;

    /**
     * Time of the last back press in web type 1, used by onwebExit to detect a second press within
     * 2000 ms.
     */
    long m_bExitTime = 0;

    /*
     *环信相关
     */
    List<String> HXLocalUrl = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Together with HXLocalUrl these are parallel queues: index 0 of all three describes the same
     * voice message, so entries must always be added and removed together.
     */
    List<String> HXVoiceFrom = Collections.synchronizedList(new ArrayList<String>());
    List<Integer> HXVoiceTime = Collections.synchronizedList(new ArrayList<Integer>());

    /**
     * Kept in a field so onDestroy can remove the same listener instance it added.
     */
    EMMessageListener HXmsgListener;

    /**
     * Created in onCreate and destroyed in onDestroy; it refreshes m_latitude and m_longitude
     * every minute.
     */
    AMapLocationClient mLocationClient;

    /*
     * 电量相关
     */
    BatteryReceiver batteryReceiver;

    /**
     * Context for the overlay's views and dialogs; set to instance the first time the frame layout
     * is built.
     */
    static AppActivity webActivity = null;

    /**
     * Battery percent from BatteryReceiver; -1 until the first ACTION_BATTERY_CHANGED broadcast
     * arrives.
     */
    public static float curBattery = -1;

    /**
     * Written by the location listener only on error-free fixes; reads 0.0 until the first fix.
     */
    public static double m_latitude = 0.0;
    public static double m_longitude = 0.0;

    /**
     * Sets up the SDKs and background work in order: WeChat, battery receiver, wake lock,
     * JMessage, the Hyphenate client and voice listener, the voice polling thread, location,
     * performance agent, and finally a snapshot of installed package names.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.e("AppActivity", "onCreate!");

        // Created before super.onCreate so the screen-on helpers have a main-thread handler as
        // early as possible.
        handler = new Handler();

        super.onCreate(savedInstanceState);

        // Published right after super.onCreate so later code and bridge calls reach this activity
        // through getInstance.
        instance = this;

        // 注册微信API
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        // Registration only logs its outcome; WeChat calls later use api whether or not it
        // succeeded.
        if (api.registerApp("YOUR_WEIXIN_APP_ID")) {
            Log.e("Register xxpt Weixin", "success~~~~~~~~~~~");
        } else {
            Log.e("Register xxpt Weixin", "fail~~~~~~~~~~~");
        }

        // 获取手机电池剩余电量信息
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // at once and curBattery leaves -1 almost immediately.
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, intentFilter);

        // 保持屏幕常亮
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Screen-bright lock keeps the display on while the game runs; onPause releases it.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "xxcnqp");
        mWakeLock.acquire();

        // JMessage SDK集成IM功能，初始化 JMessageClient
        JMessageClient.init(this);
        // 注册消息监听器
        JMessageClient.registerEventReceiver(new MessageEventReceiver());

        // 关闭极光调试模式
        JMessageClient.setDebugMode(false);


        // Auto-login is off, so the chat client stays logged out until another component logs in
        // explicitly.
        EMOptions options = new EMOptions();
        // 关闭自动登录
        options.setAutoLogin(false);
        //初始化
        EMClient.getInstance().init(this, options);
        //关闭debug模式
        EMClient.getInstance().setDebugMode(false);


        // 定义消息监听器
        HXmsgListener = new EMMessageListener() {
            // Only voice messages from other users are queued; text, other types and this user's
            // own messages are ignored.
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                //收到他人发来的语音消息后，加入待播放队列
                Log.d("EMClient", "环信onMessageReceived！");
                // Runs on the SDK's callback thread, which is why the queues are synchronized
                // lists.
                for (int i = 0, l = messages.size(); i < l; i++) {
                    EMMessage message = messages.get(i);
                    EMMessageBody msgBody = message.getBody();
                    if (message.getType() == EMMessage.Type.VOICE) {
                        EMVoiceMessageBody voiceMsgBody = (EMVoiceMessageBody) msgBody;
                        String fileName = voiceMsgBody.getFileName();
                        int length = voiceMsgBody.getLength();

                        String from = message.getFrom();

                        // Skips echoes of this user's own voice messages so they are not played
                        // back.
                        if ((from.equals(EMClient.getInstance().getCurrentUser())) == false) {
                            Log.d("EMClient", "环信语音消息！fileName = " + fileName);
                            Log.d("EMClient", "环信语音消息！length = " + Integer.toString(length));
                            Log.d("EMClient", "环信语音消息！localUrl = " + HXLocalUrl);

                            // The three adds happen back to back so the polling thread sees
                            // matching heads; the file at the local URL may still be downloading
                            // at this point.
                            HXVoiceFrom.add(from);
                            HXLocalUrl.add(voiceMsgBody.getLocalUrl());
                            HXVoiceTime.add(length);
                        }
                    }


                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> list) {
                //收到透传消息
            }

            @Override
            public void onMessageReadAckReceived(List<EMMessage> list) {
                //收到已读回执
            }

            @Override
            public void onMessageDeliveryAckReceived(List<EMMessage> list) {
                //收到已送达回执
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
                //消息状态变动
            }
        };

        //添加消息监听器
        EMClient.getInstance().chatManager().addMessageListener(HXmsgListener);

        // Polls once per second until the activity is destroyed, playing at most one queued voice
        // message per tick.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop re-checks isDestroyed after each sleep, so the thread ends within about
                // a second of destruction.
                while (!isDestroyed()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    /*轮询待播放的语音消息，文件下载完成后才播放。*/
                    if ((HXLocalUrl.size() > 0) && (HXVoiceTime.size() > 0) && (HXVoiceFrom.size() > 0)) {
                        // Only the head is examined; a later message waits behind a head whose
                        // file has not arrived yet.
                        String localUrl = HXLocalUrl.get(0);
                        int time = HXVoiceTime.get(0);
                        String from = HXVoiceFrom.get(0);

                        File file = new File(localUrl);
                        // A missing file leaves the entry queued and retries on the next tick,
                        // giving the download time to finish.
                        if (!file.exists()) {
                            Log.i("JMessage", "收到语音消息 但是文件不存在");
                            continue;
                        }
                        /*将该消息移出队列。*/
                        HXLocalUrl.remove(0);
                        // Removal happens before the play check, so a message received while
                        // playback is disabled is dropped, not kept for later.
                        HXVoiceTime.remove(0);
                        HXVoiceFrom.remove(0);

                        // Plays the file, then tells Lua who sent it and its length so the UI can
                        // show the speaker.
                        if (LuaJavaBridgeTest.getCanPlayRecording() == true) {
                            SoundPlayer.startPlaying(localUrl);
                            LuaJavaBridgeTest.recevRecordCall(from, time);
                        }
                        continue;
                    }
                }
            }
        }).start();


        // 定位，定时刷新经纬度
        AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
            // Coordinates change only when the fix has error code 0; failed or null fixes keep the
            // previous values.
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    // A failed fix leaves the last good latitude and longitude in place.
                    if (aMapLocation.getErrorCode() == 0) {
                        m_latitude = aMapLocation.getLatitude();
                        m_longitude = aMapLocation.getLongitude();
                    }
                }
            }
        };
        // Uses the application context so the client does not hold this activity's views.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        // One fix is requested every 60 seconds (1000 * 60 ms).
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
//设置定位间隔,单位毫秒
        mLocationOption.setInterval(1000 * 60);
//设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
//设置定位监听
        mLocationClient.setLocationListener(mAMapLocationListener);
// 每隔固定时间发起一次定位请求
        mLocationClient.startLocation();

        // 性能统计部分
        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(true).start(this.getApplicationContext());


        // 便于判断手机是否安装某应用
        m_appList = new ArrayList<String>();
        // Installed packages are read once here; getIsInstallApp only sees apps present at
        // startup.
        PackageManager pckManager = this.getPackageManager();
        List<PackageInfo> packageInfo = pckManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfo.size(); i++) {
            PackageInfo pInfo = packageInfo.get(i);
            String packName = pInfo.packageName;
            Log.i("packageName = ", packName);
            m_appList.add(packName);
        }


    }

    /**
     * Unregisters the battery receiver, removes the Hyphenate listener and stops location; the
     * polling thread ends on its own through isDestroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(batteryReceiver);
        EMClient.getInstance().chatManager().removeMessageListener(HXmsgListener);
        mLocationClient.onDestroy();
    }

    /*
     * JPush 生命周期处理
     */
    @Override
    protected void onPause() {
        // Releasing here lets the screen sleep while the game is in the background.
        super.onPause();
        JPushInterface.onPause(instance);
        // The null check together with nulling makes a repeated pause harmless.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /*
     * JPush 生命周期处理
     */
    @Override
    protected void onResume() {
        // On the first resume after onCreate the lock already exists, so no second lock is
        // acquired.
        super.onResume();
        JPushInterface.onResume(instance);

        // A new lock is created only after onPause released the old one.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            mWakeLock.acquire();
        }
    }


    /**
     * Returns null until onCreate has run.
     */
    public static AppActivity getInstance() {
        return instance;
    }

    /**
     * Percent from 0 to 100, or -1 before the first battery broadcast.
     */
    public static float getBatteryPercent() {
        return curBattery;
    }

    /**
     * Treats a device with no telephony radio (PHONE_TYPE_NONE) as a tablet and anything else as a
     * phone.
     */
    public boolean isTabletDevice() {
        boolean bPad = false;

        if (((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            bPad = true;
            Log.d("isTabletDevice", "is Tablet!");
        } else {
            Log.d("isTabletDevice", "is phone!");
        }
        return bPad;
    }

    // pad 与 phone 均返回设备的 ANDROID_ID
    public String GetUUID() {
        // Both branches read ANDROID_ID, so phones and tablets return the same kind of id; the
        // branches differ only in their log lines.
        String deviceUuid = null;

        if (isTabletDevice()) {
            deviceUuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.e("返回用户识别码（Pad）的设备", deviceUuid);
        } else {
            Log.e("xxptlog", "请确认sim卡是否插入或者sim卡暂时不可用！");
            deviceUuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.e("未找到sim卡,返回用户识别码（Pad）的设备", deviceUuid);
        }

        //返回用户识别码
        return deviceUuid;
    }

    //   lua层调用，判断返回 pad 还是 phone
    public String GetAndroidDeviceType() {
        // Gives Lua the string "pad" or "phone" from isTabletDevice.
        return isTabletDevice() ? "pad" : "phone";
    }

    public void dozfbPay(String para) {
    }

    /**
     * Lua entry for WeChat payment; para is the order URL that SendWXPay fetches.
     */
    public void dowxPay(String para) {
        SendWXPay(para);
    }

    //    返回网络类型：0 其他，1 wifi，2 3G
    public String CheckCurrentConnect() {
        // Both checks run and the 3G result is assigned last, so if both report true the answer is
        // "2".
        String status = "0";

        if (checkconnect.isWifi(this)) {
            status = "1";
        }
        if (checkconnect.is3G(this)) {
            status = "2";
        }
        return status;
    }

    /**
     * Uses the legacy text clipboard; any earlier clipboard content is replaced.
     */
    public void CopyStr(String str) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(str);
    }


    /**
     * Hands the URL to whatever app handles ACTION_VIEW, usually the browser; the web overlay also
     * uses it for links to other hosts.
     */
    public void OpenURL(String url) {
        Log.e("act OpenURL", url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        Log.e("act OpenURL1", url);
        AppActivity.this.startActivity(intent);

        Log.e("act OpenURL2", url);
    }

    /**
     * Resolves a host name to one address string, returning "0" when the name cannot be resolved;
     * the lookup blocks, so callers should not be on the UI thread.
     */
    public String GetDomainIP(String webname) {
        String sRet = "0";
        try {
            InetAddress address = InetAddress.getByName(webname);
            sRet = address.getHostAddress();

        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return sRet;
    }


    /**
     * Posts FLAG_KEEP_SCREEN_ON to the main handler so a Lua call from the GL thread can change
     * window flags.
     */
    public void SetDeviceUnLowEnergy() {
        Log.e("act SetDeviceUnLowEnergy 1", "1");
        Runnable run = new Runnable() {

            @Override
            public void run() {
                Log.e("act SetDeviceUnLowEnergy 2", "1");
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.e("act SetDeviceUnLowEnergy 3", "1");
            }
        };

        Log.e("act SetDeviceUnLowEnergy 4", "1");

        // Runs asynchronously; the flag is set after this method returns.
        handler.post(run);

        Log.e("act SetDeviceUnLowEnergy 5", "1");
    }

    /**
     * Clears FLAG_KEEP_SCREEN_ON on the UI thread, the counterpart of SetDeviceUnLowEnergy.
     */
    public void SetDeviceLowEnergy() {
        Runnable run = new Runnable() {

            @Override
            public void run() {

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            }
        };
        handler.post(run);
    }

    //安装apk
    public void InstallAndroidFullUpdatePack(String name) {
        // Opens the system installer for an APK at the given path; if the file is absent it only
        // logs.
        Log.e("InstallAndroidFullUpdatePack app", name);
        File file = new File(name);
        if (!file.exists()) {
            Log.e("cant find file!!!", name);
        } else {
            Log.e("find file!!!", name);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(intent);
        }


    }


    //复制单个文件
    public void copyFile(String oldPath, String newPath) {
        // Streams the file in 1444-byte chunks; a missing source does nothing and any I/O error is
        // caught and printed.
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                // Each read returns at most 1444 bytes and only byteread bytes are written, so the
                // final partial chunk is copied exactly.
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }

    }


    //删除单个文件
    public void delFile(String filename) {
        // Deletes only regular files; a directory at the path is left as is, and a missing path is
        // only logged.
        File file = new File(filename);
        if (!file.exists()) {
            Log.e("deleteFile cant find file!!!", filename);
        } else {
            if (file.isFile()) {
                file.delete();
                Log.e("deleteFile find file!!!", filename);
            }
        }
    }


    // args 为游戏服务器的微信下单地址；网络请求不能在 UI 线程上
    public void SendWXPay(final String args) {
        // Runs on a new thread because sendGet does blocking network I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // parseJson writes jscode, message and payInfo, which the lines below read
                // straight away on this same thread.
                parseJson(sendGet(args));
                // jscode is 0 only when the server reply had "success": true; payInfo then holds
                // the signed order fields copied into PayReq.
                if (jscode == 0) {
                    try {
                        JSONObject order = new JSONObject(payInfo);
                        PayReq req = new PayReq();
                        req.appId = order.getString("appid");
                        req.partnerId = order.getString("partnerid");
                        req.prepayId = order.getString("prepayid");
                        req.packageValue = order.getString("package");
                        req.nonceStr = order.getString("noncestr");
                        req.timeStamp = order.getString("timestamp");
                        req.sign = order.getString("sign");
                        api.sendReq(req);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Toasts must run on the UI thread, so the failure message is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Shares a web page to WeChat: argFlag 0 sends to a chat session and any other value posts to
     * the timeline. Without WeChat it tells Lua "1" and sends nothing.
     */
    public void SendUrlToWX(String argUrl, String argTitle, String argText, int argFlag) {

        // IsHaveWeixin also passes the not-installed flag to Lua before this branch reports "1".
        if (IsHaveWeixin() == 0) {
            LuaJavaBridgeTest.SendWXCallToLua("1");
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = argUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = argTitle;
            msg.description = argText;
            Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
            // The app icon becomes a 120 x 120 thumbnail, whatever its source aspect ratio.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(WXUtil.convertThumbBitmap(bmp), THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Tags the request with a time-based id such as "webpage" followed by the current
            // milliseconds.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            if (argFlag == 0)
                req.scene = SendMessageToWX.Req.WXSceneSession;
            else
                req.scene = SendMessageToWX.Req.WXSceneTimeline;

            api.sendReq(req);
        }
    }


    /**
     * Shares a local image to WeChat using the same argFlag scene rule as SendUrlToWX; a missing
     * file only logs and returns.
     */
    public void SendPicToWX(String argPath, int argFlag) {

        if (IsHaveWeixin() == 0) {
            LuaJavaBridgeTest.SendWXCallToLua("1");
        } else {
            File picFile = new File(argPath);
            if (!picFile.exists()) {
                Log.e("SendReq to Weixin ", "pic not found!!!!" + argPath);
                return;
            }

            // The full image is processed by WXUtil.convertShareBitmap before being wrapped as the
            // shared image object.
            Bitmap bmp = BitmapFactory.decodeFile(argPath);
            Bitmap autoColorBmp = WXUtil.convertShareBitmap(bmp);
            WXImageObject imgObj = new WXImageObject(autoColorBmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            int picHeight = autoColorBmp.getHeight();
            int picWidth = autoColorBmp.getWidth();
            // The thumbnail is 120 wide and keeps the aspect ratio with integer division; for
            // example 1280 x 720 gives 720 * 120 / 1280 = 67 rows.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(autoColorBmp, THUMB_SIZE, picHeight * THUMB_SIZE / picWidth, true);
            // The source bitmap is recycled once the scaled thumbnail has been made; the image
            // object built from it is still sent in the request.
            autoColorBmp.recycle();
            msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true); // 设置缩略图
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;

            if (argFlag == 0)
                req.scene = SendMessageToWX.Req.WXSceneSession;
            else
                req.scene = SendMessageToWX.Req.WXSceneTimeline;

            api.sendReq(req);
        }
    }


    // 微信登录
    public void weixinLogin() {
        // Requests WeChat authorisation with user-info scope; the result comes back through the
        // WeChat callback, not through this method.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "my state";
        api.sendReq(req);
    }

    /**
     * Returns 1 when WeChat is installed; otherwise passes a fixed flag to Lua and returns 0.
     */
    public int IsHaveWeixin() {
        int retValue = 0;
        if (api.isWXAppInstalled()) {
            Log.e("IsHaveWeixin", "success");
            retValue = 1;
        } else {
            LuaJavaBridgeTest.SetWeixinSharedFlag(-10010);
        }
        return retValue;
    }

    /**
     * Builds a unique transaction id by appending the current milliseconds to type, or uses the
     * milliseconds alone when type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * Returns 1 when the installed WeChat supports the API; otherwise passes a different fixed
     * flag to Lua and returns 0.
     */
    public int IsEnableWeixin() {
        int retValue = 0;
        if (api.isWXAppSupportAPI()) {
            Log.e("IsEnableWeixin", "success");
            retValue = 1;
        } else {
            LuaJavaBridgeTest.SetWeixinSharedFlag(-10011);
        }
        return retValue;
    }


    /**
     * Serialises any object to JSON with a new Gson instance on each call.
     */
    public String resultToJs(Object obj) {
        String unitJson;
        Gson gson = new Gson();
        unitJson = gson.toJson(obj);
        return unitJson;
    }

    /**
     * Reads the order reply into shared fields: jscode becomes 0 only for "success": true, and
     * message and payInfo change only when their keys exist, so they keep the previous values
     * otherwise.
     */
    public void parseJson(String data) {
        boolean isEmpty = TextUtils.isEmpty(data);
        jscode = 1; // 每次应答重新判断，不沿用上一次的结果
        try {
            if (!isEmpty) {
                JSONObject jsonObj = new JSONObject(data);
                if (jsonObj != null) {
                    // A missing "success" key or a false value both leave jscode at 1.
                    if (jsonObj.has("success")) {
                        boolean isSuccess = jsonObj.getBoolean("success");
                        if (isSuccess) {
                            jscode = 0;
                        }
                    }

                    // Malformed JSON lands in the catch with jscode still 1, so SendWXPay shows
                    // the last stored message.
                    if (jsonObj.has(("message"))) {
                        message = jsonObj.getString("message");
                    }
                    if (jsonObj.has("data")) {
                        payInfo = jsonObj.getString("data");

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs a blocking HTTP GET and returns the body with line breaks removed; for example
     * "a\nb" comes back as "ab". On failure it returns what was read so far, usually "".
     */
    public String sendGet(String url) {


        // Lines are concatenated without separators because the body is only parsed as a single
        // JSON object.
        String result = "";
        BufferedReader in = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 建立实际的连接
            connection.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
                System.out.println(key + "--->" + map.get(key));
            }
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            System.out.println("发送GET请求出现异常！" + e);
            e.printStackTrace();
            // Any error in the request also calls finish(), which closes this activity.
            finish();
        }
        // 使用finally块来关闭输入流
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }
        return result;


    }

    /**
     * Shows a web page overlay sized as fractions of the screen; width and height are ratios, e.g.
     * 0.8 and 0.9 on 1920 x 1080 give 1536 x 972.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void openWebview(final String url, final float width, final float height, int type) {
        Log.e("TestJacky", "openWebView");
        // Stored before the UI runnable so onKeyDown and the button logic see the chosen type.
        m_web_type = type;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A second call while an overlay is showing is ignored, so only one WebView exists
                // at a time.
                if (isShowWebview) {
                    return;
                }

                // Refreshes screenWidth and screenHeight so the ratios use the current display
                // size.
                GetScreenSize();

                // Casting truncates, so 1920 * 0.8 = 1536 exactly, while fractional results round
                // down.
                int webViewWidth = (int) (screenWidth * width);
                int webViewHight = (int) (screenHeight * height);

                // The full-screen frame is created once per overlay; removeWebView detaches and
                // nulls it, so the next call builds a new one.
                if (m_webFrameLayout == null) {
                    webActivity = instance;
                    m_webFrameLayout = new FrameLayout(instance);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenHeight);
                    params.gravity = Gravity.CENTER;
                    addContentView(m_webFrameLayout, params);
                }

                // A fresh WebView is created on every open with caching off, so each page loads
                // from the network.
                m_webView = new WebView(webActivity);

                m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                m_webView.getSettings().setJavaScriptEnabled(true);
                m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                m_webView.getSettings().setSupportZoom(true);
                m_webView.getSettings().setBuiltInZoomControls(false);
                m_webView.setBackgroundColor(Color.argb(255, 209, 182, 136));

                Log.e("openWebview connect url ", url);
                m_webView.requestFocus();

                WebCallBack callBack = new WebCallBack();
                // Exposes WebCallBack to page script as the global object "android", letting the
                // page send login data and close the overlay.
                m_webView.addJavascriptInterface(callBack, "android");
                m_webView.loadUrl(url);
                // 只在本页面的站点内跳转，其他站点交给浏览器，不让它们调用 android 接口
                final String site = Uri.parse(url).getHost();
                // Returning true always means the WebView never navigates by itself: same-host
                // links are loaded explicitly, other hosts go to OpenURL, and "tel:" links are
                // swallowed.
                m_webView.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Any URL containing "tel:" is neither loaded nor opened.
                        if (url.indexOf("tel:") < 0) {
                            Log.e("openWebview refresh url== ", url);
                            if (TextUtils.equals(Uri.parse(url).getHost(), site)) {
                                view.loadUrl(url);
                            } else {
                                OpenURL(url);
                            }
                        }
                        // Navigation is always treated as handled, so the WebView does no default
                        // loading.
                        return true;
                    }
                });

                // Replaces the page's alert with a non-cancelable dialog; result.confirm on OK
                // lets the page script continue.
                m_webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                        new AlertDialog.Builder(webActivity)
                                .setTitle("提示")
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                result.confirm();
                                            }
                                        })
                                .setCancelable(false)
                                .create()
                                .show();
                        return true;
                    }
                });

                // The WebView and its container share the same computed size.
                m_webView.setLayoutParams(new ViewGroup.LayoutParams(webViewWidth, webViewHight));
                m_webLayout = new LinearLayout(webActivity);
                m_webLayout.setLayoutParams(new ViewGroup.LayoutParams(webViewWidth, webViewHight));
                m_webLayout.setOrientation(LinearLayout.VERTICAL);
                m_webLayout.setGravity(Gravity.CENTER);
                // Centres the box; with 1920 x 1080 and 1536 x 972 the offsets are (1920 - 1536) /
                // 2 = 192 and (1080 - 972) / 2 = 54.
                m_webLayout.setX((screenWidth - webViewWidth) / 2);
                m_webLayout.setY((screenHeight - webViewHight) / 2);
                m_webLayout.addView(m_webView);


                // A second layer of the same size and position sits above the web layer to hold
                // the close button.
                m_topLayout = new LinearLayout(webActivity);
                m_topLayout.setLayoutParams(new ViewGroup.LayoutParams(webViewWidth, webViewHight));
                m_topLayout.setOrientation(LinearLayout.VERTICAL);
                m_topLayout.setX((screenWidth - webViewWidth) / 2);
                m_topLayout.setY((screenHeight - webViewHight) / 2);

                // Only type 0 gets the 125 x 125 close button at the top right; types 1 and 2 are
                // closed by the back key or by the page.
                if (m_web_type == 0) {
                    m_backButton = new Button(webActivity);
                    // Size is in raw pixels, so the button's physical size varies with screen
                    // density.
                    LinearLayout.LayoutParams paramsback = new LinearLayout.LayoutParams(125, 125);
                    paramsback.gravity = Gravity.RIGHT;
                    m_backButton.setLayoutParams(paramsback);
                    m_backButton.setX(m_backButton.getX() - 1);
                    m_backButton.setY(m_backButton.getY() + 1);


                    m_backButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            removeWebView();
                        }
                    });

                    m_topLayout.addView(m_backButton);
                }


                // The order matters: the button layer is added after the web layer so it draws on
                // top.
                m_webFrameLayout.addView(m_webLayout);
                m_webFrameLayout.addView(m_topLayout);
                // Touch handling is installed after both layers are added, and the shown flag is
                // set last so the guard above stays false until the overlay is complete.
                initView();
                isShowWebview = true;
            }
        });
        return;
    }


    LinearLayout m_topLayout;

    ImageView m_imageView;


    /**
     * Attaches a touch listener to the overlay frame that only logs the action.
     */
    private void initView() {
        m_webFrameLayout.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e("TouchListener", "ACTION_DOWN");

                        break;
                    case MotionEvent.ACTION_UP:
                        Log.e("TouchListener", "ACTION_UP");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.e("TouchListener", "ACTION_MOVE");
                        break;
                }

                // Returning true while the overlay is shown consumes the touch, so it does not
                // fall through to the game view beneath.
                return isShowWebview;
            }


        });
    }


    /**
     * Tears the overlay down child-first on the UI thread; callers off the UI thread go through
     * myHandle.
     */
    public void removeWebView() {

        if (isShowWebview) {
            // The WebView is detached before destroy so it is no longer in a live hierarchy when
            // its resources are freed.
            m_webLayout.removeView(m_webView);
            m_webView.destroy();
            m_webView = null;
            m_webFrameLayout.removeView(m_webLayout);
            m_webLayout.destroyDrawingCache();
            m_webLayout = null;
            if (m_backButton != null) {
                m_topLayout.removeView(m_backButton);
                m_backButton.destroyDrawingCache();
                m_backButton = null;
            }
            m_webFrameLayout.removeView(m_topLayout);
            m_topLayout.destroyDrawingCache();
            m_topLayout = null;
            m_webFrameLayout.destroyDrawingCache();
            ((ViewGroup) m_webFrameLayout.getParent()).removeView(m_webFrameLayout);
            // Nulling the frame makes the next openWebview build and attach a new full-screen
            // frame.
            m_webFrameLayout = null;
            isShowWebview = false;
        }
    }

    /**
     * Delegates to DataCleanManager.cleanApplicationData with this activity as the context.
     */
    public void ClearWebViewCache() {
        Log.e("clearWebViewCache", "清理Webview缓存");
        DataCleanManager.cleanApplicationData(this);

    }

    /**
     * Safe to call from any thread because it only posts CLOSEWEB_MSG to myHandle.
     */
    public void CloseWebView() {

        Log.e("CloseWebView", "AppActivity");
        Message msg = new Message();
        msg.what = CLOSEWEB_MSG;
        // A new Message per call; myHandle consumes it on the main thread.
        myHandle.sendMessage(msg);
    }

    /**
     * Routes the back key to the overlay while one is shown: history back first, then the per-type
     * close behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isShowWebview) {
            Log.e("WebonKeyDown ", "onKeyDown");
            // Other keys are ignored here while the overlay is up.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (m_webView.canGoBack()) {
                    m_webView.goBack();
                } else {
                    // Types 0 and 2 close the overlay; type 1 hands off to the double-press exit.
                    switch (m_web_type) {
                        case 0:
                            removeWebView();
                            break;
                        case 1:
                            onwebExit();
                            break;
                        case 2:
                            removeWebView();
                            break;
                    }
                }
            }

        }

        // Read after handling, so a back press that closed the overlay returns false, and with no
        // overlay every key returns false.
        return isShowWebview;
    }

    /**
     * Needs two back presses within 2000 ms: the first records the time and shows a toast, the
     * second closes the overlay, finishes and exits the process.
     */
    private void onwebExit() {
        // For example a press at 10000 ms and another at 11500 ms give 1500 < 2000, so the game
        // exits.
        if (System.currentTimeMillis() - m_bExitTime < 2000) {
            removeWebView();
            this.finish();
            // Ends the whole process, so the timestamp update below is never reached.
            System.exit(0);
            m_bExitTime = System.currentTimeMillis();
        } else {
            m_bExitTime = System.currentTimeMillis();
            Toast.makeText(getApplicationContext(), "再按一次返回键退出游戏", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Methods here are called from page script as "android.*" on the WebView's script thread, not
     * the UI thread.
     */
    public class WebCallBack {

        /**
         * Forwards the page's login response to Lua, then closes the overlay.
         */
        @JavascriptInterface
        public void didLoginWithResponse(String response) {
            Log.e("WebBackWebBack 2 didLoginWithResponse", response);
            LuaJavaBridgeTest.SendLoginInfoToLua(response);

            didCloseWeb();
        }

        /**
         * Posts CLOSEWEB_MSG instead of calling removeWebView directly, because view changes must
         * happen on the UI thread.
         */
        @JavascriptInterface
        public void didCloseWeb() {
            Log.e("WebBackWebBack 3", "aaa");
            Message msg = new Message();
            msg.what = CLOSEWEB_MSG;
            myHandle.sendMessage(msg);
        }
    }

    public void WebBack(String url) {
        Log.e("WebBackWebBack 1", url);
    }

    /**
     * Uses the default display's reported width and height, which exclude system decorations on
     * most devices.
     */
    public void GetScreenSize() {
        Display defaultDisplay = this.getWindowManager().getDefaultDisplay();
        screenWidth = defaultDisplay.getWidth();
        screenHeight = defaultDisplay.getHeight();
        Log.e("GetScreenSize", "screenWidth=" + Integer.toString(screenWidth) + "screenHeight=" + Integer.toString(screenHeight));
    }


    /**
     * Non-null only while the overlay is shown; removeWebView destroys and nulls it.
     */
    WebView m_webView;


    /**
     * Creates the game's GL surface with the EGL config chosen below.
     */
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {

        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

        // Requests RGB 565 colour, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }


    /**
     * @param context
     * @return 当前应用的包信息
     */
    private PackageInfo getPackageInfo(Context context) {
        // Returns null if the lookup throws.
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    /**
     * 获取当前版本名
     */
    public String getVersionName() {
        // Both version getters read from instance, so they need onCreate to have run.
        return this.getPackageInfo(instance).versionName;
    }

    public int getVersionCode() {
        return this.getPackageInfo(instance).versionCode;
    }

    public static void yunwaLogin(String roomId) {
    }

    public static void yunwaLogout() {
    }

    public static void yunwaOpenMic() {
    }

    public static void yunwaCloseMic() {
    }

    public static void yunwaSetRobMic() {
    }

    public static void yunwaSetMicMute(boolean bMute) {
    }


    /**
     * Package names captured once in onCreate.
     */
    ArrayList<String> m_appList;

    /**
     * Exact, case-sensitive match against the startup snapshot; apps installed or removed
     * afterwards are not reflected.
     */
    public boolean getIsInstallApp(String name) {
        boolean bRet = false;

        for (int i = 0; i < m_appList.size(); i++) {
            if (m_appList.get(i).equals(name)) {
                bRet = true;
                break;
            }
        }
        return bRet;
    }

    /**
     * Both getters return the last good fix from the location listener, or 0.0 before the first
     * one.
     */
    public double getLocationLatitude() {
        return m_latitude;
    }

    public double getLocationLongitude() {
        return m_longitude;
    }


    // 广播接收电池信息
    class BatteryReceiver extends BroadcastReceiver {
        /**
         * Converts the level/scale extras to a percent with integer division.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Defaults of 0 and 100 give 0 percent when the extras are missing.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // For example level 45 with scale 100 gives 45, and level 3 with scale 4 gives 300
                // / 4 = 75.
                curBattery = (level * 100) / scale;
            }
        }
    }

}
