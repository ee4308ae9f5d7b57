// Part of the stand-in server: the My tab. Uploading a picture (upload/image: the ID-card photos, and with
// module=photo a personal photo), a user's personal photos (public/photo, public/delphoto) and event shows
// (public/usereventshow), the balance and its records (user/useraccount, user/accountraply,
// user/getuseraccountlist) and feedback (public/idea).
// Tables: uploads, photos, shows (EventApi's), "my_account" (id, uid, amount, add_time in epoch seconds,
// account_type "1" withdrawal / other income, account_name, account, is_paid) and "my_idea" (id, uid, message,
// add_time). A balance is raised only by the server's own data (user_money and income rows put there directly).
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserApi {

    static final String ACCOUNT = "my_account";
    static final String IDEA = "my_idea";

    static void register() {
        IapiServer.on("upload", "image", req -> {
            if (req.uid == null) return Reply.notLoggedIn();
            byte[] file = req.files.get("userfile");
            if (file == null || file.length == 0) return Reply.fail("2301", "请选择图片");
            String kind = req.get("module").isEmpty() ? "image" : req.get("module");
            Map<String, String> up = Store.upload(req.uid, file, kind);
            String url = up.get("path");
            if (kind.equals("photo")) {
                Store.insert("photos", Store.rec("id", up.get("id"), "uid", req.uid, "image", url, "thumb", url));
            }
            return Reply.ok("上传成功", Store.rec("id", up.get("id"), "path", url));
        });
        IapiServer.on("public", "photo", req -> {
            String uid = req.get("uid").isEmpty() ? req.uid : req.get("uid");
            if (uid == null || !Store.users.containsKey(uid)) return Reply.fail("2302", "用户不存在");
            List<Object> list = new ArrayList<>();
            for (Map<String, String> p : Store.where("photos", "uid", uid)) {
                list.add(0, Store.rec("id", p.get("id"), "image", p.get("image"), "thumb", p.get("thumb")));
            }
            if (list.isEmpty()) return Reply.fail("7", "暂无照片");
            return Reply.ok(Store.page(list, "1", String.valueOf(Store.parse(req.get("num"), 9))));
        });
        IapiServer.on("public", "delphoto", req -> {
            if (req.uid == null) return Reply.notLoggedIn();
            int deleted = 0;
            for (String id : req.get("id").split(",")) {
                if (id.trim().isEmpty()) continue;
                List<Map<String, String>> mine = Store.where("photos", "id", id.trim(), "uid", req.uid);
                Store.table("photos").removeAll(mine);
                deleted += mine.size();
            }
            if (deleted == 0) return Reply.fail("2303", "照片不存在");
            return Reply.ok("删除成功", "");
        });
        IapiServer.on("public", "usereventshow", req -> {
            String uid = req.get("uid").isEmpty() ? req.uid : req.get("uid");
            if (uid == null || !Store.users.containsKey(uid)) return Reply.fail("2302", "用户不存在");
            List<Object> list = new ArrayList<>();
            for (Map<String, String> s : Store.where("shows", "uid", uid)) {
                // others see the approved shows only
                if (!uid.equals(req.uid) && !"1".equals(s.get("check_status"))) continue;
                Map<String, Object> d = EventApi.show(s);
                Map<String, String> ev = Store.find("events", "eid", s.get("eid"));
                d.put("eid", s.get("eid"));
                d.put("event_create_uid", ev == null ? "" : ev.get("create_uid"));
                list.add(0, d);
            }
            if (list.isEmpty()) return Reply.fail("7", "暂无活动秀");
            return Reply.ok(Store.page(list, req.get("page"), req.get("count")));
        });
        IapiServer.on("user", "useraccount", req -> {
            Map<String, String> me = req.user();
            if (me == null) return Reply.notLoggedIn();
            String msg = "账户当前余额" + me.get("user_money") + "元。提现申请提交后，将在3个工作日内转入您填写的支付宝帐号。";
            return Reply.ok(Store.rec("user_money", me.get("user_money"), "msg", msg));
        });
        IapiServer.on("user", "accountraply", req -> {
            Map<String, String> me = req.user();
            if (me == null) return Reply.notLoggedIn();
            if (req.get("name").trim().isEmpty()) return Reply.fail("2401", "请输入收款人姓名");
            if (req.get("account").trim().isEmpty()) return Reply.fail("2402", "请输入支付宝帐号");
            BigDecimal amount;
            try {
                amount = new BigDecimal(req.get("amount").trim());
            } catch (NumberFormatException e) {
                return Reply.fail("2403", "提现金额不正确");
            }
            if (amount.signum() <= 0) return Reply.fail("2403", "提现金额不正确");
            synchronized (me) {
                BigDecimal balance = new BigDecimal(me.get("user_money"));
                if (amount.compareTo(balance) > 0) return Reply.fail("2404", "提现超出余额");
                me.put("user_money", balance.subtract(amount).toString());
            }
            Store.insert(ACCOUNT, Store.rec("uid", req.uid, "amount", amount.toString(),
                    "add_time", String.valueOf(System.currentTimeMillis() / 1000), "account_type", "1",
                    "account_name", req.get("name"), "account", req.get("account"), "is_paid", "0"));
            return Reply.ok("提现申请已提交", "");
        });
        IapiServer.on("user", "getuseraccountlist", req -> {
            if (req.uid == null) return Reply.notLoggedIn();
            List<Object> list = new ArrayList<>();
            for (Map<String, String> a : Store.where(ACCOUNT, "uid", req.uid)) {
                list.add(0, Store.rec("id", a.get("id"), "amount", a.get("amount"), "add_time", a.get("add_time"),
                        "account_type", a.get("account_type"), "account_name", a.get("account_name"),
                        "is_paid", a.get("is_paid")));
            }
            if (list.isEmpty()) return Reply.fail("7", "暂无账户明细");
            return Reply.ok(list);
        });
        IapiServer.on("public", "idea", req -> {
            if (req.get("message").trim().isEmpty()) return Reply.fail("2501", "请输入反馈内容");
            Store.insert(IDEA, Store.rec("uid", req.uid == null ? "" : req.uid, "message", req.get("message"),
                    "add_time", String.valueOf(System.currentTimeMillis() / 1000)));
            return Reply.ok("提交成功", "");
        });
    }
}
