// Stand-in for the old WeChat SDK request base; the stand-in API never delivers a request.
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's BaseReq has transaction, openId and an abstract getType; this stub is empty.
 */
public abstract class BaseReq {
}
