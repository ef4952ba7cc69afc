// Stand-in for WeChat's open SDK: the app-pay request (billing: no pay result ever comes back).
package com.tencent.mm.sdk.openapi;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
