// Stand-in for WeChat's open SDK: what every request to WeChat has.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public String transaction;
}
