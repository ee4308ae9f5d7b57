// Part of the stand-in server: accounts. Registering, the SMS codes (the server stands in for the SMS
// gateway: it keeps each code it sends and prints it), login, the user's info, logout, new password.
package server;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountApi {

    private static final SecureRandom random = new SecureRandom();
    /** phone -> {code, sent millis} of the last SMS code sent */
    private static final Map<String, String[]> sms = new ConcurrentHashMap<>();
    private static final long CODE_LIFE = 10 * 60 * 1000L;

    static void register() {
        IapiServer.on("public", "sendverify", req -> {
            if (byPhone(req.get("phone")) != null) return Reply.fail("2201", "该手机号已注册");
            return sendCode(req.get("phone"), "2217");
        });
        IapiServer.on("public", "checkregmsgid", req -> checkCode(req));
        IapiServer.on("public", "registerphone", req -> {
            String phone = req.get("phone");
            if (byPhone(phone) != null) return Reply.fail("2201", "该手机号已注册");
            Map<String, Object> bad = checkCode(req);
            if (!"0".equals(bad.get("ret"))) return bad;
            if (req.get("password").isEmpty()) return Reply.fail("2203", "请输入密码");
            if (!req.get("password").equals(req.get("password2"))) return Reply.fail("2204", "两次输入的密码不一致");
            Map<String, String> user = newUser(phone, req.get("password"));
            sms.remove(phone);
            Store.sessions.put(req.sid, user.get("uid"));
            return Reply.ok("注册成功", Store.rec("uid", user.get("uid")));
        });
        IapiServer.on("public", "phoneverify", req -> {
            if (byPhone(req.get("phone")) == null) return Reply.fail("2801", "该手机号未注册");
            return sendCode(req.get("phone"), "2828");
        });
        IapiServer.on("public", "checkpwdmsgid", req -> checkCode(req));
        IapiServer.on("public", "getpwdbyphone", req -> {
            Map<String, String> user = byPhone(req.get("phone"));
            if (user == null) return Reply.fail("2801", "该手机号未注册");
            Map<String, Object> bad = checkCode(req);
            if (!"0".equals(bad.get("ret"))) return bad;
            if (req.get("password").isEmpty() || !req.get("password").equals(req.get("password2"))) {
                return Reply.fail("2204", "两次输入的密码不一致");
            }
            user.put("password", req.get("password"));
            sms.remove(req.get("phone"));
            Store.sessions.put(req.sid, user.get("uid"));
            return Reply.ok("密码已修改", "");
        });
        IapiServer.on("public", "login", req -> {
            Map<String, String> user = byPhone(req.get("username"));
            if (user == null) {
                synchronized (Store.users) {
                    for (Map<String, String> u : Store.users.values()) {
                        if (req.get("username").equals(u.get("username"))) user = u;
                    }
                }
            }
            if (user == null || !req.get("password").equals(user.get("password"))) {
                return Reply.fail("2001", "用户名或密码错误");
            }
            Store.sessions.put(req.sid, user.get("uid"));
            Map<String, String> data = Store.rec("uid", user.get("uid"), "validate_idcard", user.get("validate_idcard"),
                    "vip_grade", user.get("vip_grade"), "username", user.get("username"), "nickname", user.get("nickname"),
                    "vip_end", user.get("vip_end"), "userface", user.get("face"),
                    "validate_organization", user.get("validate_organization"));
            return Reply.ok("登录成功", data);
        });
        IapiServer.on("user", "info", req -> {
            Map<String, String> user = req.user();
            if (user == null) return Reply.notLoggedIn();
            return Reply.ok(info(user));
        });
        IapiServer.on("user", "logout", req -> {
            Store.sessions.remove(req.sid);
            return Reply.ok("已退出", "");
        });
    }

    /** What user/info gives of a user: every field but the password, with the app's version info. */
    public static Map<String, Object> info(Map<String, String> user) {
        Map<String, Object> data = new LinkedHashMap<>(user);
        data.remove("password");
        data.put("android", Store.rec("version", "1.0", "about", "活动派: 发现身边的活动和达人",
                "download", IapiServer.fileUrl("app.apk")));
        return data;
    }

    public static Map<String, String> byPhone(String phone) {
        synchronized (Store.users) {
            for (Map<String, String> u : Store.users.values()) {
                if (phone.equals(u.get("phone"))) return u;
            }
        }
        return null;
    }

    /** A new user with every field user/info gives. */
    public static Map<String, String> newUser(String phone, String password) {
        String uid = Store.nextId();
        Map<String, String> u = Store.rec("uid", uid, "phone", phone, "password", password, "username", phone,
                "nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)), "gender", "0", "email", "",
                "face", "", "province", "", "city", "", "area", "", "follow_count", "0", "love", "", "speciality", "",
                "age", "", "stature", "", "weight", "", "msg_on_off", "on", "validate_idcard", "0",
                "validate_organization", "0", "vip_grade", "0", "vip_grade_name", "", "vip_start", "", "vip_end", "",
                "user_money", "0", "join_event_count", "0", "post_event_count", "0", "collect_event_count", "0",
                "my_name", "", "my_phone", "", "my_address", "");
        Store.users.put(uid, u);
        return u;
    }

    /** The code last sent to a phone (what the user reads in the SMS), or null. */
    public static String smsCode(String phone) {
        String[] c = sms.get(phone);
        return c == null ? null : c[0];
    }

    private static Map<String, Object> sendCode(String phone, String stillValidRet) {
        if (!phone.matches("1\\d{10}")) return Reply.fail("2202", "手机号码格式不正确");
        String[] last = sms.get(phone);
        if (last != null && System.currentTimeMillis() - Long.parseLong(last[1]) < 60 * 1000L) {
            return Reply.fail(stillValidRet, "验证码已发送,请查收短信");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, new String[] {code, String.valueOf(System.currentTimeMillis())});
        System.out.println("SMS to " + phone + ": 验证码 " + code);
        return Reply.ok("验证码已发送", "");
    }

    private static Map<String, Object> checkCode(Req req) {
        String[] c = sms.get(req.get("phone"));
        if (c == null || !c[0].equals(req.get("msgid"))) return Reply.fail("2205", "验证码错误");
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_LIFE) return Reply.fail("2206", "验证码已过期");
        return Reply.ok("验证通过", "");
    }
}
