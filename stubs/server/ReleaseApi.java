// Part of the stand-in server: publishing and paying. The event types (public/geteventtype, seed data), event
// pictures (topic/upeventpic), publishing (topic/createevent, through EventApi.addEvent), the user's event lists
// (topic/myeventlist: mypost, part, store), ordering a VIP grade (user/upgradevip), the order's state
// (payment/queryorder), WeChat pay's prepay order (payment/wxprepay) and the billing side's paid notice
// (payment/notify, the orders' notify_url).
// An order is paid, and a VIP grade given, only by a notice the billing side signed.
// Tables: release_event_types (seed), events, uploads, joins, collects, orders.
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;


import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ReleaseApi {

    /** The event types (seed data: the app has no way to create them). */
    public static final String TYPES = "release_event_types";
    /** Where the billing side posts its paid notice (the notify_url of every order). */
    public static final String NOTIFY_URL = "http://api.example/iapi.php?mod=payment&code=notify";
    /** The key the billing side signs its notices with (the merchant's partner key at the billing side). */
    private static final String NOTIFY_KEY = "stand-in-billing-partner-key";
    /** The app's WeChat app id and the merchant's WeChat pay account. */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID", WX_PARTNER_ID = "1900000109";
    /** VIP grades: code, name, price (yuan). */
    private static final String[][] GRADES = {{"30", "铜牌", "30.00"}, {"20", "银牌", "60.00"}, {"10", "金牌", "100.00"}};

    static void register() {
        if (Store.table(TYPES).isEmpty()) {
            String[][] types = {{"1", "聚会"}, {"2", "运动"}, {"3", "旅行"}, {"4", "演出"}, {"5", "讲座"}, {"6", "公益"}};
            for (String[] t : types) Store.insert(TYPES, Store.rec("type", t[0], "name", t[1]));
        }
        IapiServer.on("public", "geteventtype", req -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, String> t : Store.where(TYPES)) {
                list.add(Store.rec("name", t.get("name"), "type", t.get("type"), "count",
                        String.valueOf(Store.where("events", "type", t.get("type")).size())));
            }
            return Reply.ok(list);
        });
        IapiServer.on("topic", "upeventpic", req -> {
            if (req.uid == null) return Reply.notLoggedIn();
            byte[] file = req.files.get("pic");
            if (file == null || file.length == 0) return Reply.fail("3201", "请选择图片");
            Map<String, String> up = Store.upload(req.uid, file, "event");
            return Reply.ok("上传成功", Store.rec("img_id", up.get("id"), "img_path", up.get("path")));
        });
        IapiServer.on("topic", "createevent", ReleaseApi::createEvent);
        IapiServer.on("topic", "myeventlist", ReleaseApi::myEventList);
        IapiServer.on("user", "upgradevip", ReleaseApi::upgradeVip);
        IapiServer.on("payment", "queryorder", req -> {
            if (req.uid == null) return Reply.notLoggedIn();
            Map<String, String> o = Store.find("orders", "order_sn", req.get("order_sn"));
            if (o == null || !req.uid.equals(o.get("uid"))) return Reply.fail("3401", "订单不存在");
            if (!"1".equals(o.get("paid"))) return Reply.fail("3402", "订单未支付");
            return Reply.ok("支付成功", Store.rec("order_sn", o.get("order_sn"), "paid", "1"));
        });
        IapiServer.on("payment", "wxprepay", ReleaseApi::wxPrepay);
        IapiServer.on("payment", "notify", ReleaseApi::notice);
    }

    private static Map<String, Object> createEvent(Req req) {
        if (req.uid == null) return Reply.notLoggedIn();
        if (req.get("name").trim().isEmpty()) return Reply.fail("3202", "请填写活动主题");
        if (Store.find(TYPES, "type", req.get("type")) == null) return Reply.fail("3203", "活动类型不存在");
        Date start = EventApi.date(req.get("start_time")), end = EventApi.date(req.get("end_time"));
        if (start == null || end == null) return Reply.fail("3204", "请选择活动时间");
        if (end.before(start)) return Reply.fail("3205", "结束时间不能早于开始时间");
        if (req.get("address").trim().isEmpty()) return Reply.fail("3206", "请填写活动地点");
        if (req.get("content").trim().isEmpty()) return Reply.fail("3207", "请填写活动介绍");
        for (String id : req.get("imageids").split(",")) {
            Map<String, String> up = id.isEmpty() ? null : Store.find("uploads", "id", id);
            if (!id.isEmpty() && (up == null || !req.uid.equals(up.get("uid")))) return Reply.fail("3208", "图片不存在");
        }
        if (!req.get("money").trim().isEmpty() && money(req.get("money")) < 0) return Reply.fail("3209", "费用不正确");
        if (Store.parse(req.get("call_num"), -1) <= 0) return Reply.fail("3210", "请填写活动人数");
        Map<String, String> ev = EventApi.addEvent(req.uid, req.params);
        if (ev.get("order_sn").isEmpty()) return Reply.ok("发布成功", Store.rec("eid", ev.get("eid")));
        Map<String, String> data = EventApi.payFields(ev);
        data.put("eid", ev.get("eid"));
        return Reply.ok("发布成功,请支付活动费用", data);
    }

    // mypost: events the user published; part: events the user signed up for (is_pass = the sign-up's check);
    // store: events the user collected, 20 a page
    private static Map<String, Object> myEventList(Req req) {
        if (req.uid == null) return Reply.notLoggedIn();
        String type = req.get("type");
        List<Map<String, String>> events = new ArrayList<>();
        String none;
        if (type.equals("mypost")) {
            events.addAll(Store.where("events", "create_uid", req.uid));
            none = "您还没有发布过活动";
        } else if (type.equals("part") || type.equals("store")) {
            for (Map<String, String> r : Store.where(type.equals("part") ? "joins" : "collects", "uid", req.uid)) {
                Map<String, String> ev = Store.find("events", "eid", r.get("eid"));
                if (ev != null) events.add(ev);
            }
            none = type.equals("part") ? "您还没有参加过活动" : "您还没有收藏活动";
        } else {
            return Reply.fail("3301", "列表类型不正确");
        }
        Collections.reverse(events);
        if (type.equals("store")) events = Store.page(events, req.get("page"), "20");
        List<Object> list = new ArrayList<>();
        for (Map<String, String> ev : events) {
            Map<String, Object> d = EventApi.detail(ev, req.uid);
            if (type.equals("part")) {
                d.put("is_pass", Store.where("joins", "eid", ev.get("eid"), "uid", req.uid).get(0).get("check"));
            }
            list.add(d);
        }
        return Reply.ok(list.isEmpty() ? none : "成功", list);
    }

    private static Map<String, Object> upgradeVip(Req req) {
        Map<String, String> user = req.user();
        if (user == null) return Reply.notLoggedIn();
        String[] grade = null;
        for (String[] g : GRADES) if (g[0].equals(req.get("grade"))) grade = g;
        if (grade == null) return Reply.fail("3501", "会员等级不存在");
        String now = user.getOrDefault("vip_grade", "0");
        if (!now.isEmpty() && !now.equals("0") && Store.parse(grade[0], 0) >= Store.parse(now, 0)) {
            return Reply.fail("3502", "您已是" + user.get("vip_grade_name") + "会员");
        }
        String sn = "V" + Store.nextId() + System.currentTimeMillis();
        Store.insert("orders", Store.rec("order_sn", sn, "out_trade_no", sn, "uid", req.uid, "kind", "vip", "eid", "",
                "grade", grade[0], "amount", grade[2], "paid", "0"));
        return Reply.ok("订单已生成", Store.rec("out_trade_no", sn, "total_fee", grade[2], "subject",
                "升级" + grade[1] + "会员", "body", grade[1] + "会员一年", "notify_url", NOTIFY_URL, "it_b_pay", "30m"));
    }

    // WeChat pay: the user's unpaid order is ordered at WeChat pay (whose notice goes to NOTIFY_URL); the reply is
    // the pay request's fields, signed with the merchant key
    private static Map<String, Object> wxPrepay(Req req) {
        if (req.uid == null) return Reply.notLoggedIn();
        Map<String, String> o = Store.find("orders", "out_trade_no", req.get("order_sn"));
        if (o == null || !req.uid.equals(o.get("uid"))) return Reply.fail("3701", "订单不存在");
        if ("1".equals(o.get("paid"))) return Reply.fail("3702", "订单已支付");
        Map<String, String> pay = Store.rec("partnerid", WX_PARTNER_ID, "prepayid",
                WXAPIFactory.unifiedOrder(o.get("out_trade_no"), o.get("amount"), NOTIFY_URL), "noncestr",
                UUID.randomUUID().toString().replace("-", ""), "timestamp",
                String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay");
        pay.put("sign", sign(WX_APP_ID, pay.get("partnerid"), pay.get("prepayid"), pay.get("noncestr"),
                pay.get("timestamp"), pay.get("package")));
        return Reply.ok(pay);
    }

    // The billing side's paid notice: the order is paid only if its sign, amount and trade status hold.
    private static Map<String, Object> notice(Req req) {
        Map<String, String> o = Store.find("orders", "out_trade_no", req.get("out_trade_no"));
        if (o == null) return Reply.fail("3601", "订单不存在");
        String status = req.get("trade_status");
        if (!sign(req.get("out_trade_no"), req.get("total_fee"), status).equals(req.get("sign"))) {
            return Reply.fail("3602", "签名错误");
        }
        if (!status.equals("TRADE_SUCCESS") && !status.equals("TRADE_FINISHED")) return Reply.fail("3603", "未支付");
        if (money(req.get("total_fee")) != money(o.get("amount"))) return Reply.fail("3604", "金额不符");
        synchronized (o) {
            if (!"1".equals(o.get("paid"))) {
                o.put("paid", "1");
                o.put("trade_no", req.get("trade_no"));
                if (o.get("kind").equals("vip")) grantVip(o);
            }
        }
        return Reply.ok("success", "");
    }

    private static void grantVip(Map<String, String> order) {
        Map<String, String> user = Store.users.get(order.get("uid"));
        if (user == null) return;
        String name = "";
        for (String[] g : GRADES) if (g[0].equals(order.get("grade"))) name = g[1];
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        user.put("vip_grade", order.get("grade"));
        user.put("vip_grade_name", name);
        user.put("vip_start", day.format(c.getTime()));
        c.add(Calendar.YEAR, 1);
        user.put("vip_end", day.format(c.getTime()));
    }

    // md5(the parts joined by &, then &key), hex: how the billing side signs a notice (out_trade_no, total_fee,
    // trade_status) or a WeChat pay request
    private static String sign(String... parts) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((String.join("&", parts) + "&" + NOTIFY_KEY)
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static double money(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
