// Stand-in for WeChat's open SDK: the sign-in request.
package com.tencent.mm.sdk.openapi;

public class SendAuth {

    public static class Req extends BaseReq {

        public String scope;
        public String state;
    }
}
