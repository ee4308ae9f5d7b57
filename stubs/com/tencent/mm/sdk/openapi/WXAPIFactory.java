// Stand-in for the old WeChat SDK factory, the WeChat app and WeChat pay's server.
// sendReq(PayReq) pays as a user who cancelled (errCode -2). Only a test's own call to setTestErrCode
// makes the next sendReq answer otherwise: 0 (paid) first has the billing side post its paid notice
// (PaidNotice) to the notify_url the merchant server gave unifiedOrder for that prepay id, and answers
// -1 if the pay request's sign is wrong or the merchant server refused the notice; -1 answers failed.
// Like the WeChat app, it then opens <app package>.wxapi.WXPayEntryActivity with the errCode in the
// int extra EXTRA_ERRCODE. handleIntent delivers a pay response (type 5) whose errCode is that extra,
// otherwise -2 (cancelled).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PaidNotice;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WXAPIFactory {
    public static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";

    private static final int COMMAND_PAY_BY_WX = 5;
    private static final int ERR_COMM = -1;
    private static final int ERR_USER_CANCEL = -2;

    /** WeChat pay's prepay orders: prepay id -> out_trade_no, total_fee, notify_url. */
    private static final Map<String, String[]> prepays = new ConcurrentHashMap<String, String[]>();
    private static Integer testErrCode;

    /** Test hook: what the next sendReq answers (0 paid, -1 failed; null or -2 cancelled). */
    public static synchronized void setTestErrCode(Integer errCode) {
        testErrCode = errCode;
    }

    private static synchronized int takeTestErrCode() {
        Integer r = testErrCode;
        testErrCode = null;
        return r == null ? ERR_USER_CANCEL : r;
    }

    /** WeChat pay's unified order, which the merchant server calls: keeps the order, answers its prepay id. */
    public static String unifiedOrder(String outTradeNo, String totalFee, String notifyUrl) {
        String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        prepays.put(prepayId, new String[] {outTradeNo, totalFee, notifyUrl});
        return prepayId;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // A pay request is never checked for missing fields here, whereas WeChat's sendReq
                // runs the request's checkArgs and gives false when it fails.
                if (!(req instanceof PayReq)) {
                    return false;
                }
                final PayReq pay = (PayReq) req;
                final int answer = takeTestErrCode();
                final Context app = context.getApplicationContext();
                // WeChat pays in its own process and then opens the app's callback activity.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Intent result = new Intent()
                                .setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXPayEntryActivity")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(EXTRA_ERRCODE, answer == 0 ? pay(pay) : answer);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                app.startActivity(result);
                            }
                        });
                    }
                }).start();
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Any non-null intent yields a pay response here; WeChat's handleIntent first
                // checks that the intent came from WeChat, and it answers a payment with a PayResp
                // that also carries prepayId and extData.
                if (intent == null || handler == null) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return COMMAND_PAY_BY_WX;
                    }
                };
                resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** Pays a prepay order: 0 once the merchant server took the paid notice, else -1. */
    private static int pay(PayReq req) {
        String[] order = prepays.get(String.valueOf(req.prepayId));
        String sign = PaidNotice.sign(req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp,
                req.packageValue);
        if (order == null || !sign.equals(req.sign) || !PaidNotice.post(order[2], order[0], order[1])) {
            return ERR_COMM;
        }
        prepays.remove(req.prepayId);
        return 0;
    }
}
