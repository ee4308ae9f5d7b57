// Part of the stand-in server: one event and what hangs on it. The event detail (public/getevent), its sign-ups
// (public/eventadduserlist, topic/eventadd, the creator's topic/choosemanage), its shows (public/eventshow,
// topic/eventshowpic upload, topic/addeventshow, the creator's topic/manageeventshow) and collecting
// (topic/eventcollection). Events are made by addEvent (ReleaseApi's topic/createevent calls it).
// Tables: events, joins, collects, shows, uploads, orders, messages.
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


public class EventApi {

    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    static void register() {
        IapiServer.on("public", "getevent", req -> {
            Map<String, String> ev = Store.find("events", "eid", req.get("eid"));
            if (ev == null) return Reply.fail("3101", "活动不存在");
            return Reply.ok(detail(ev, req.uid));
        });
        IapiServer.on("public", "eventadduserlist", req -> {
            if (Store.find("events", "eid", req.get("eid")) == null) return Reply.fail("3101", "活动不存在");
            List<Object> list = new ArrayList<>();
            for (Map<String, String> j : Store.page(Store.where("joins", "eid", req.get("eid")), req.get("page"), "20")) {
                Map<String, String> u = user(j.get("uid"));
                list.add(Store.rec("uid", j.get("uid"), "nickname", u.get("nickname"), "userface", u.get("face"),
                        "check", j.get("check"), "add_time", j.get("add_time")));
            }
            if (list.isEmpty()) return Reply.fail("3102", "暂无报名");
            return Reply.ok(list);
        });
        IapiServer.on("public", "eventshow", req -> {
            Map<String, String> ev = Store.find("events", "eid", req.get("eid"));
            if (ev == null) return Reply.fail("3101", "活动不存在");
            boolean creator = ev.get("create_uid").equals(req.uid);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, String> s : Store.where("shows", "eid", ev.get("eid"))) {
                // others see the approved shows and their own
                if (creator || "1".equals(s.get("check_status")) || s.get("uid").equals(req.uid)) {
                    list.add(0, show(s));
                }
            }
            if (list.isEmpty()) return Reply.fail("3103", "暂无活动秀");
            return Reply.ok(Store.page(list, req.get("page"), req.get("count")));
        });
        IapiServer.on("topic", "eventadd", req -> {
            Map<String, String> me = req.user();
            if (me == null) return Reply.notLoggedIn();
            Map<String, String> ev = Store.find("events", "eid", req.get("eid"));
            if (ev == null) return Reply.fail("3101", "活动不存在");
            if (ev.get("create_uid").equals(req.uid)) return Reply.fail("3104", "不能报名自己发起的活动");
            if (joinOf(ev.get("eid"), req.uid) != null) return Reply.fail("3105", "您已报名该活动");
            if (unpaid(ev)) return Reply.fail("3108", "活动未发布");
            if ("2".equals(status(ev))) return Reply.fail("3106", "活动已结束");
            if (paid(ev) && !isVip(me)) return Reply.fail("3107", "你不是VIP用户不能参加收费活动");
            if (me.get("my_name").isEmpty() || me.get("my_phone").isEmpty()) {
                return Reply.fail("3111", "个人信息不完善，请先完善个人信息");
            }
            if (full(ev)) return Reply.fail("3109", "报名人数已满");
            Store.insert("joins", Store.rec("eid", ev.get("eid"), "uid", req.uid, "check", "0", "add_time", now()));
            me.put("join_event_count", String.valueOf(Store.parse(me.get("join_event_count"), 0) + 1));
            message(ev.get("create_uid"), req.uid, ev, "1", "活动报名",
                    me.get("nickname") + "报名参加了您的活动" + ev.get("title"));
            return Reply.ok("报名成功，等待审核", "");
        });
        IapiServer.on("topic", "eventcollection", req -> {
            Map<String, String> me = req.user();
            if (me == null) return Reply.notLoggedIn();
            Map<String, String> ev = Store.find("events", "eid", req.get("eid"));
            if (ev == null) return Reply.fail("3101", "活动不存在");
            List<Map<String, String>> mine = Store.where("collects", "eid", ev.get("eid"), "uid", req.uid);
            int count = Store.parse(me.get("collect_event_count"), 0);
            if ("add".equals(req.get("type"))) {
                if (!mine.isEmpty()) return Reply.fail("3112", "已收藏");
                Store.insert("collects", Store.rec("eid", ev.get("eid"), "uid", req.uid));
                me.put("collect_event_count", String.valueOf(count + 1));
                return Reply.ok("收藏成功", "");
            }
            if ("cancle".equals(req.get("type"))) {
                if (mine.isEmpty()) return Reply.fail("3113", "未收藏");
                Store.table("collects").removeAll(mine);
                me.put("collect_event_count", String.valueOf(Math.max(0, count - 1)));
                return Reply.ok("已取消收藏", "");
            }
            return Reply.fail("3114", "参数错误");
        });
        IapiServer.on("topic", "choosemanage", req -> {
            if (req.uid == null) return Reply.notLoggedIn();
            Map<String, String> ev = Store.find("events", "eid", req.get("eid"));
            if (ev == null) return Reply.fail("3101", "活动不存在");
            if (!ev.get("create_uid").equals(req.uid)) return Reply.fail("3115", "只有活动发起人可以审核");
            Map<String, String> join = joinOf(ev.get("eid"), req.get("cuid"));
            if (join == null) return Reply.fail("3116", "该用户未报名");
            boolean agree = "agree".equals(req.get("type"));
            if (!agree && !"refuse".equals(req.get("type"))) return Reply.fail("3114", "参数错误");
            if (agree && !"1".equals(join.get("check")) && full(ev)) return Reply.fail("3109", "报名人数已满");
            join.put("check", agree ? "1" : "-1");
            message(join.get("uid"), req.uid, ev, "2", "报名审核",
                    "您报名的活动" + ev.get("title") + (agree ? "已通过审核" : "未通过审核"));
            return Reply.ok(agree ? "已同意" : "已拒绝", "");
        });
        IapiServer.on("topic", "eventshowpic", req -> {
            if (req.uid == null) return Reply.notLoggedIn();
            byte[] file = req.files.get("topic");
            if (file == null || file.length == 0) return Reply.fail("3117", "请选择图片");
            Map<String, String> up = Store.upload(req.uid, file, "eventshow");
            up.put("eid", req.get("eid"));
            return Reply.ok("上传成功", Store.rec("imagesid", up.get("id"), "image", up.get("path")));
        });
        IapiServer.on("topic", "addeventshow", req -> {
            Map<String, String> me = req.user();
            if (me == null) return Reply.notLoggedIn();
            Map<String, String> ev = Store.find("events", "eid", req.get("eid"));
            if (ev == null) return Reply.fail("3101", "活动不存在");
            Map<String, String> join = joinOf(ev.get("eid"), req.uid);
            if (join == null || !"1".equals(join.get("check"))) return Reply.fail("3118", "报名通过后才能发布活动秀");
            StringBuilder ids = new StringBuilder();
            for (String id : req.get("imageid").split(",")) {
                Map<String, String> up = Store.find("uploads", "id", id.trim());
                if (up != null && req.uid.equals(up.get("uid"))) ids.append(ids.length() == 0 ? "" : ",").append(up.get("id"));
            }
            if (ids.length() == 0) return Reply.fail("3117", "请选择图片");
            Map<String, String> s = Store.insert("shows", Store.rec("eid", ev.get("eid"), "uid", req.uid,
                    "content", req.get("content"), "imageids", ids.toString(), "check_status", "0", "reason", "",
                    "datetime", now(), "datetimetamp", String.valueOf(System.currentTimeMillis() / 1000)));
            s.put("tid", s.get("id"));
            message(ev.get("create_uid"), req.uid, ev, "3", "活动秀",
                    me.get("nickname") + "在您的活动" + ev.get("title") + "发布了活动秀，请审核");
            return Reply.ok("发布成功，等待审核", Store.rec("tid", s.get("id")));
        });
        IapiServer.on("topic", "manageeventshow", req -> {
            if (req.uid == null) return Reply.notLoggedIn();
            Map<String, String> ev = Store.find("events", "eid", req.get("eid"));
            if (ev == null) return Reply.fail("3101", "活动不存在");
            if (!ev.get("create_uid").equals(req.uid)) return Reply.fail("3115", "只有活动发起人可以审核");
            Map<String, String> s = Store.find("shows", "id", req.get("tid"));
            if (s == null || !ev.get("eid").equals(s.get("eid"))) return Reply.fail("3119", "活动秀不存在");
            boolean agree = "agree".equals(req.get("type"));
            if (!agree && !"refuse".equals(req.get("type"))) return Reply.fail("3114", "参数错误");
            if (!agree && req.get("reason").trim().isEmpty()) return Reply.fail("3120", "请输入拒绝理由");
            s.put("check_status", agree ? "1" : "2");
            s.put("reason", agree ? "" : req.get("reason"));
            message(s.get("uid"), req.uid, ev, "4", "活动秀审核", "您在活动" + ev.get("title") + "发布的活动秀"
                    + (agree ? "已通过审核" : "未通过审核，原因：" + req.get("reason")));
            return Reply.ok(agree ? "已同意" : "已拒绝", "");
        });
    }

    /**
     * Stores a new event of creatorUid with its fields as topic/createevent sends them (name, type, start_time,
     * end_time, address, longitude, latitude, content, imageids, money, call_num; the picture URLs are looked up
     * by imageids in "uploads"). A paid event (money > 0) also gets an unpaid order (table "orders", kind
     * "event", order_sn = out_trade_no) and is published once that order is paid. Gives the event row.
     */
    public static Map<String, String> addEvent(String creatorUid, Map<String, String> f) {
        List<String> ids = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        for (String id : f.getOrDefault("imageids", "").split(",")) {
            Map<String, String> up = Store.find("uploads", "id", id.trim());
            if (up != null) {
                ids.add(up.get("id"));
                urls.add(up.get("path"));
            }
        }
        String eid = Store.nextId();
        String money = f.getOrDefault("money", "").trim();
        if (parseMoney(money) <= 0) money = "0";
        Map<String, String> ev = Store.rec("eid", eid, "id", eid, "create_uid", creatorUid,
                "title", f.getOrDefault("name", f.getOrDefault("title", "")), "type", f.getOrDefault("type", ""),
                "start_time", f.getOrDefault("start_time", ""), "end_time", f.getOrDefault("end_time", ""),
                "address", f.getOrDefault("address", ""), "longitude", f.getOrDefault("longitude", ""),
                "latitude", f.getOrDefault("latitude", ""), "content", f.getOrDefault("content", ""),
                "money", money, "call_num", f.getOrDefault("call_num", "0"),
                "imageids", String.join(",", ids), "image", urls.isEmpty() ? "" : urls.get(0),
                "images", String.join(",", urls), "post_time", now(),
                "post_timetamp", String.valueOf(System.currentTimeMillis() / 1000), "event_status", "0",
                "event_show_status", "0", "is_hot", "0", "order_sn", "");
        ev.put("event_status", status(ev));
        ev.put("event_show_status", ev.get("event_status"));
        if (parseMoney(money) > 0) {
            String sn = "E" + eid + System.currentTimeMillis();
            Map<String, String> order = Store.rec("order_sn", sn, "out_trade_no", sn, "uid", creatorUid, "kind", "event",
                    "eid", eid, "grade", "", "amount", money, "paid", "0");
            Store.insert("orders", order);
            ev.put("order_sn", sn);
        }
        Store.insert("events", ev);
        Map<String, String> creator = user(creatorUid);
        if (Store.users.containsKey(creatorUid)) {
            creator.put("post_event_count", String.valueOf(Store.parse(creator.get("post_event_count"), 0) + 1));
        }
        return ev;
    }

    /** The payment fields of an event's order, as getevent and createevent give them (empty if none). */
    public static Map<String, String> payFields(Map<String, String> ev) {
        String sn = ev.getOrDefault("order_sn", "");
        Map<String, String> o = sn.isEmpty() ? null : Store.find("orders", "order_sn", sn);
        String amount = o == null ? "" : o.get("amount");
        return Store.rec("order_sn", o == null ? "" : o.get("order_sn"), "pay_amount", amount,
                "out_trade_no", o == null ? "" : o.get("out_trade_no"), "total_fee", amount,
                "subject", o == null ? "" : "活动费用：" + ev.get("title"), "body", o == null ? "" : ev.get("title"),
                "notify_url", o == null ? "" : ReleaseApi.NOTIFY_URL, "it_b_pay", o == null ? "" : "30m");
    }

    /**
     * An event as the lists and the detail give it (public/geteventlist, topic/myeventlist, public/getevent), seen by
     * viewerUid (null if not logged in): every field of getevent, with image_list[]{image_id, image_original,
     * image_width, image_height}.
     */
    public static Map<String, Object> detail(Map<String, String> ev, String viewerUid) {
        String eid = ev.get("eid");
        boolean creator = ev.get("create_uid").equals(viewerUid);
        Map<String, String> c = user(ev.get("create_uid"));
        Map<String, String> join = viewerUid == null ? null : joinOf(eid, viewerUid);
        List<Map<String, String>> joins = Store.where("joins", "eid", eid);
        int agreed = 0;
        for (Map<String, String> j : joins) if ("1".equals(j.get("check"))) agreed++;
        String status = status(ev);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("eid", eid);
        d.put("title", ev.get("title"));
        d.put("content", ev.get("content"));
        d.put("start_time_tamp", tamp(ev.get("start_time")));
        d.put("start_time", ev.get("start_time"));
        d.put("start_week", week(ev.get("start_time")));
        d.put("end_time_tamp", tamp(ev.get("end_time")));
        d.put("end_time", ev.get("end_time"));
        d.put("end_week", week(ev.get("end_time")));
        d.put("image", ev.get("image"));
        d.put("address", ev.get("address"));
        d.put("money", ev.get("money"));
        d.put("money_rmb", paid(ev) ? "¥" + ev.get("money") : "免费");
        d.put("call_num", ev.get("call_num"));
        d.put("event_money", ev.get("money"));
        d.put("event_is_pay", unpaid(ev) ? "0" : "1");
        d.put("event_order_sn", ev.getOrDefault("order_sn", ""));
        d.put("create_user_name", c.get("nickname"));
        d.put("create_uid", ev.get("create_uid"));
        d.put("create_user_face", c.get("face"));
        d.put("create_user_is_vip", isVip(c) ? "1" : "0");
        d.put("create_user_is_idcard", "1".equals(c.get("validate_idcard")) ? "1" : "0");
        d.put("create_user_is_organization", "1".equals(c.get("validate_organization")) ? "1" : "0");
        d.put("app_num", String.valueOf(joins.size()));
        d.put("play_num", String.valueOf(agreed));
        d.put("topic_count", String.valueOf(Store.where("shows", "eid", eid).size()));
        d.put("is_add", join == null ? "0" : "1");
        d.put("is_pass", join != null && "1".equals(join.get("check")) ? "1" : "0");
        d.put("is_collect", viewerUid != null && !Store.where("collects", "eid", eid, "uid", viewerUid).isEmpty() ? "1" : "0");
        d.put("is_hot", ev.getOrDefault("is_hot", "0"));
        d.put("is_now", "1".equals(status) ? "1" : "0");
        d.put("event_type", ev.get("type"));
        d.put("event_status", status);
        d.put("event_check_status", unpaid(ev) ? "0" : "1");
        d.put("event_share_url", "http://events.example/event.php?eid=" + eid);
        String[] make = make(ev, viewerUid, creator, join, status);
        d.put("event_user_make_msg", make[1]);
        d.put("event_user_make_status", make[0]);
        d.put("event_show_status", status);
        d.put("event_is_jump", creator && unpaid(ev) ? "1" : "0");
        d.put("post_time", ev.get("post_time"));
        if (creator && unpaid(ev)) d.putAll(payFields(ev));
        List<Object> images = new ArrayList<>();
        String[] ids = ev.getOrDefault("imageids", "").split(",");
        String[] urls = ev.getOrDefault("images", "").split(",");
        for (int i = 0; i < urls.length; i++) {
            if (urls[i].isEmpty()) continue;
            Map<String, String> up = i < ids.length ? Store.find("uploads", "id", ids[i]) : null;
            images.add(Store.rec("image_id", i < ids.length ? ids[i] : "", "image_original", urls[i],
                    "image_width", up == null ? "0" : up.getOrDefault("width", "0"),
                    "image_height", up == null ? "0" : up.getOrDefault("height", "0")));
        }
        d.put("image_list", images);
        return d;
    }

    /** One show as public/eventshow gives it. */
    public static Map<String, Object> show(Map<String, String> s) {
        Map<String, String> u = user(s.get("uid"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("tid", s.get("id"));
        d.put("uid", s.get("uid"));
        d.put("nickname", u.get("nickname"));
        d.put("username", u.get("username"));
        d.put("userface", u.get("face"));
        d.put("content", s.get("content"));
        d.put("datetime", s.get("datetime"));
        d.put("datetimetamp", s.get("datetimetamp"));
        d.put("forwards", "0");
        d.put("replys", "0");
        d.put("check_status", s.get("check_status"));
        d.put("reason", s.get("reason"));
        List<Object> images = new ArrayList<>();
        for (String id : s.get("imageids").split(",")) {
            Map<String, String> up = Store.find("uploads", "id", id);
            if (up == null) continue;
            images.add(Store.rec("image_id", id, "image_original", up.get("path"), "image_width",
                    up.getOrDefault("width", "0"), "image_height", up.getOrDefault("height", "0")));
        }
        d.put("image_list", images);
        return d;
    }

    // the apply button: {status, text}; "1" = red and clickable, "0" = grey; status "1" with "" hides it
    private static String[] make(Map<String, String> ev, String viewer, boolean creator, Map<String, String> join,
            String status) {
        if (creator) return unpaid(ev) ? new String[] {"1", "支付活动费用"} : new String[] {"1", ""};
        if (unpaid(ev)) return new String[] {"0", "活动未发布"};
        if (join != null) {
            if ("1".equals(join.get("check"))) return new String[] {"1", "发布活动秀"};
            if ("-1".equals(join.get("check"))) return new String[] {"0", "报名未通过"};
            return new String[] {"0", "已报名，待审核"};
        }
        if ("2".equals(status)) return new String[] {"0", "活动已结束"};
        if (full(ev)) return new String[] {"0", "名额已满"};
        return new String[] {"1", "我要报名"};
    }

    private static Map<String, String> joinOf(String eid, String uid) {
        List<Map<String, String>> j = Store.where("joins", "eid", eid, "uid", uid == null ? "" : uid);
        return j.isEmpty() ? null : j.get(0);
    }

    // the agreed sign-ups reached call_num (0 = no limit)
    private static boolean full(Map<String, String> ev) {
        int limit = Store.parse(ev.get("call_num"), 0);
        return limit > 0 && Store.where("joins", "eid", ev.get("eid"), "check", "1").size() >= limit;
    }

    private static boolean paid(Map<String, String> ev) {
        return parseMoney(ev.get("money")) > 0;
    }

    // a paid event whose creator has not paid yet
    private static boolean unpaid(Map<String, String> ev) {
        String sn = ev.getOrDefault("order_sn", "");
        if (sn.isEmpty()) return false;
        Map<String, String> o = Store.find("orders", "order_sn", sn);
        return o != null && !"1".equals(o.get("paid"));
    }

    private static boolean isVip(Map<String, String> u) {
        String g = u.get("vip_grade");
        return g != null && !g.isEmpty() && !"0".equals(g);
    }

    private static double parseMoney(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // "0" not started, "1" going on, "2" over (by start_time / end_time)
    private static String status(Map<String, String> ev) {
        Date start = date(ev.get("start_time")), end = date(ev.get("end_time"));
        Date now = new Date();
        if (end != null && now.after(end)) return "2";
        if (start != null && !now.before(start)) return "1";
        return "0";
    }

    /** A date as the app writes it (yyyy-M-d H:m[:s] or yyyy-M-d), or null. */
    static Date date(String s) {
        if (s == null) return null;
        for (String f : new String[] {"yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d"}) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(f);
                fmt.setLenient(false);
                return fmt.parse(s.trim());
            } catch (ParseException e) {
                // next format
            }
        }
        return null;
    }

    private static String tamp(String s) {
        Date d = date(s);
        return d == null ? "" : String.valueOf(d.getTime() / 1000);
    }

    @SuppressWarnings("deprecation")
    private static String week(String s) {
        Date d = date(s);
        return d == null ? "" : WEEK[d.getDay()];
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    // a user's record, or an empty one with the fields read here
    private static Map<String, String> user(String uid) {
        Map<String, String> u = uid == null ? null : Store.users.get(uid);
        if (u != null) return u;
        return Store.rec("uid", uid == null ? "" : uid, "nickname", "", "username", "", "face", "", "vip_grade", "0",
                "validate_idcard", "0", "validate_organization", "0");
    }

    // a message to the user concerned (msg_type "1" sign-up, "2" sign-up checked, "3" show posted, "4" show checked)
    private static void message(String to, String from, Map<String, String> ev, String type, String title,
            String content) {
        Store.insert("messages", Store.rec("to_uid", to, "from_uid", from, "event_id", ev.get("eid"), "title", title,
                "content", content, "msg_type", type, "add_time", now(), "is_read", "0"));
    }
}
