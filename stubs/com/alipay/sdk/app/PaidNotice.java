// Stand-in for the billing side's paid notice, shared by the pay stand-ins (Alipay's PayTask and the WeChat
// app behind WXAPIFactory): once an order is paid, the billing server posts notify_type, out_trade_no,
// trade_no, total_fee, trade_status=TRADE_SUCCESS and sign to the order's notify_url.
package com.alipay.sdk.app;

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

public class PaidNotice {
    /** The key the billing side signs with (the merchant's partner key; the merchant server knows it). */
    private static final String KEY = "stand-in-billing-partner-key";

    /** Posts the paid notice to notifyUrl; true if the merchant server answered ret "0". */
    public static boolean post(String notifyUrl, String outTradeNo, String totalFee) {
        if (notifyUrl == null || notifyUrl.isEmpty()) return false;
        Map<String, String> notice = new LinkedHashMap<String, String>();
        notice.put("notify_type", "trade_status_sync");
        notice.put("out_trade_no", String.valueOf(outTradeNo));
        notice.put("trade_no", UUID.randomUUID().toString().replace("-", ""));
        notice.put("total_fee", String.valueOf(totalFee));
        notice.put("trade_status", "TRADE_SUCCESS");
        notice.put("sign", sign(notice.get("out_trade_no"), notice.get("total_fee"), "TRADE_SUCCESS"));
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : notice.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl).openConnection();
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

    /** md5(the parts joined by &, then &key), hex: how the billing side signs (notices, and WeChat's pay requests). */
    public static String sign(String... parts) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((String.join("&", parts) + "&" + KEY)
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
