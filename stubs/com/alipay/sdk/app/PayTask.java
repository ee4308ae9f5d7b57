// Stand-in for the Alipay SDK's pay call (the billing side: the Alipay app and its servers).
// pay(orderInfo) answers as a user who cancelled (resultStatus 6001). Only a test's own call to
// setTestResult makes the next pay answer otherwise: "9000" (paid) first posts the paid notice
// (PaidNotice) to the order's notify_url, as Alipay's server does, and answers 9000 only if the
// merchant server took it; "4000" answers failed.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static String testResult;

    public PayTask(Activity activity) {
    }

    /** Test hook: what the next pay answers ("9000" paid, "4000" failed, "6001" cancelled). */
    public static synchronized void setTestResult(String resultStatus) {
        testResult = resultStatus;
    }

    private static synchronized String takeTestResult() {
        String r = testResult;
        testResult = null;
        return r == null ? "6001" : r;
    }

    /** Pays an order given as Alipay order info (key="value" pairs joined by &); blocks, so not on the UI thread. */
    public String pay(String orderInfo) {
        String status = takeTestResult();
        String memo = "用户中途取消";
        if ("9000".equals(status)) {
            memo = notifyPaid(orderInfo) ? "" : "支付失败";
            if (!memo.isEmpty()) status = "4000";
        } else if ("4000".equals(status)) {
            memo = "支付失败";
        }
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }

    /** Posts the paid notice (PaidNotice) for the order info's out_trade_no, total_fee and notify_url. */
    private static boolean notifyPaid(String orderInfo) {
        Map<String, String> order = new LinkedHashMap<String, String>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(orderInfo);
        while (m.find()) {
            order.put(m.group(1), m.group(2));
        }
        return PaidNotice.post(order.get("notify_url"), order.get("out_trade_no"), order.get("total_fee"));
    }
}
