// Stand-in for the Alipay SDK's pay call (the billing side: the Alipay app and its servers).
// pay(orderInfo) answers as a user who cancelled (resultStatus 6001). Only a test's own call to
// setTestResult makes the next pay answer otherwise: "9000" (paid) first posts Alipay's paid notice
// (out_trade_no, total_fee, trade_status=TRADE_SUCCESS, sign) to the order's notify_url, as Alipay's
// server does, and answers 9000 only if the merchant server took it; "4000" answers failed.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    /** The key the billing side signs its notices with (the merchant's partner key; the server knows it). */
    private static final String NOTIFY_KEY = "alipay-stand-in-partner-key";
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

    /** Posts the paid notice to the order's notify_url; true if the merchant server answered ret "0". */
    private static boolean notifyPaid(String orderInfo) {
        Map<String, String> order = new LinkedHashMap<String, String>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(orderInfo);
        while (m.find()) {
            order.put(m.group(1), m.group(2));
        }
        String url = order.get("notify_url");
        if (url == null || url.isEmpty()) return false;
        Map<String, String> notice = new LinkedHashMap<String, String>();
        notice.put("notify_type", "trade_status_sync");
        notice.put("out_trade_no", String.valueOf(order.get("out_trade_no")));
        notice.put("trade_no", UUID.randomUUID().toString().replace("-", ""));
        notice.put("total_fee", String.valueOf(order.get("total_fee")));
        notice.put("trade_status", "TRADE_SUCCESS");
        notice.put("sign", sign(notice.get("out_trade_no"), notice.get("total_fee"), "TRADE_SUCCESS"));
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : notice.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return reply.replace(" ", "").contains("\"ret\":\"0\"");
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** md5(out_trade_no&total_fee&trade_status&key), hex. */
    private static String sign(String outTradeNo, String totalFee, String tradeStatus) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((outTradeNo + "&" + totalFee + "&" + tradeStatus + "&"
                    + NOTIFY_KEY).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
