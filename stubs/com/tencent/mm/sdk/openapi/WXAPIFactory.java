// Stand-in for WeChat's open SDK: WeChat counts as installed when the package com.tencent.mm is;
// sendReq logs and keeps each request that it would hand to WeChat. No answer ever comes back,
// so a sign-in never completes and a pay request stays unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    /**
     * appId and checkSignature are ignored; the real factory binds the API to that app id.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXAPI(context);
    }

    public static class WXAPI implements IWXAPI {

        public final List<BaseReq> sent = new ArrayList<BaseReq>();
        private final Context context;

        WXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        /**
         * Keeps requests unchecked; the real SDK refuses those failing its argument check.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Log.i("WXAPI", "sendReq " + req.getClass().getSimpleName() + " " + req.transaction);
            sent.add(req);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }
    }
}
