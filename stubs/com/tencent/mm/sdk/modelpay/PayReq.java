// Stand-in for the old WeChat SDK pay request: the prepay order the merchant server made, as the app
// hands it to WeChat (IWXAPI.sendReq).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * WeChat's PayReq also has an extData field and checkArgs, which are absent here.
 */
public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
