// Stand-in for the old WeChat SDK response base: a result code and the kind of command answered.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /**
     * WeChat's BaseResp also has errStr, transaction and openId; only errCode exists here.
     */
    public int errCode;

    public abstract int getType();
}
