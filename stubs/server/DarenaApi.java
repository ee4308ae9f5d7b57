// Part of the stand-in server: the darena (expert) tab and profile, following, the darena application, the ID
// check and the organisation verification. Experts are users whose darena application an administrator passed
// (there is no admin screen in the app: review() stands in for it, as reviewIdcard() does for the ID check);
// until then an application or ID check stays pending. The speciality categories are SetApi's seed tags.
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DarenaApi {

    /** darena applications: uid, status ("0" pending, "1" passed, "-1" not passed), commend ("0"/"1"), add_time */
    public static final String APPLICATIONS = "darena_applications";
    /** ID checks: uid, image (upload ids "a,b"), img1, img2 (URLs), status ("0" pending, "1" passed, "2" refused), add_time */
    public static final String IDCARDS = "darena_idcards";

    static void register() {
        IapiServer.on("public", "speciality", req -> {
            List<Map<String, String>> data = new ArrayList<>();
            synchronized (Store.table(SetApi.TAGS)) {
                for (Map<String, String> tag : Store.table(SetApi.TAGS)) {
                    data.add(Store.rec("id", tag.get("id"), "name", tag.get("name")));
                }
            }
            return Reply.ok(data);
        });
        IapiServer.on("public", "expert", req -> {
            // is_commend comes empty on the first load; empty means "0"
            boolean commend = req.get("is_commend").equals("1");
            String tagName = null;
            String specialityId = req.get("speciality_id");
            if (!specialityId.isEmpty() && !specialityId.equals("0")) {
                Map<String, String> tag = Store.find(SetApi.TAGS, "id", specialityId);
                if (tag == null) return Reply.fail("1", "分类不存在");
                tagName = tag.get("name");
            }
            // the newest darenas first
            List<Map<String, String>> experts = new ArrayList<>();
            List<Map<String, String>> passed = Store.where(APPLICATIONS, "status", "1");
            for (int i = passed.size() - 1; i >= 0; i--) {
                Map<String, String> app = passed.get(i);
                if (commend && !"1".equals(app.get("commend"))) continue;
                Map<String, String> user = Store.users.get(app.get("uid"));
                if (user == null) continue;
                if (tagName != null && !SetApi.names(user.get("speciality")).contains(tagName)) continue;
                experts.add(user);
            }
            return Reply.ok(users(experts, req));
        });
        IapiServer.on("user", "expertlist", req -> {
            if (req.uid == null) return Reply.notLoggedIn();
            return followList(req, false);
        });
        IapiServer.on("public", "showuser", req -> {
            Map<String, String> user = Store.users.get(req.get("uid"));
            if (user == null) return Reply.fail("1", "用户不存在");
            Map<String, String> data = Store.rec("uid", user.get("uid"), "nickname", user.get("nickname"),
                    "email", user.get("email"), "gender", user.get("gender"), "vip_grade", user.get("vip_grade"),
                    "validate_idcard", user.get("validate_idcard"),
                    "validate_organization", user.get("validate_organization"), "love", user.get("love"),
                    "speciality", user.get("speciality"), "stature", number(user.get("stature")),
                    "weight", number(user.get("weight")), "age", number(user.get("age")),
                    "is_follow", follows(req.uid, user.get("uid")) ? "1" : "0", "face", user.get("face"),
                    "province", user.get("province"), "city", user.get("city"), "area", user.get("area"));
            return Reply.ok(data);
        });
        IapiServer.on("user", "follow", req -> {
            if (req.uid == null) return Reply.notLoggedIn();
            String act = req.get("act");
            if (act.equals("list")) return followList(req, true);
            String fuid = req.get("uid");
            if (Store.users.get(fuid) == null) return Reply.fail("1", "用户不存在");
            if (act.equals("add")) {
                if (fuid.equals(req.uid)) return Reply.fail("2", "不能关注自己");
                if (follows(req.uid, fuid)) return Reply.fail("3", "您已关注过TA");
                Store.insert("follows", Store.rec("uid", req.uid, "fuid", fuid));
                countFollows(req.user());
                return Reply.ok("关注成功", "");
            }
            if (act.equals("del")) {
                List<Map<String, String>> rows = Store.where("follows", "uid", req.uid, "fuid", fuid);
                if (rows.isEmpty()) return Reply.fail("4", "您还没有关注TA");
                Store.table("follows").removeAll(rows);
                countFollows(req.user());
                return Reply.ok("已取消关注", "");
            }
            return Reply.fail("5", "参数错误");
        });
        IapiServer.on("user", "expertapply", req -> {
            Map<String, String> user = req.user();
            if (user == null) return Reply.notLoggedIn();
            Map<String, String> app = Store.find(APPLICATIONS, "uid", req.uid);
            String status = app == null ? "0" : app.get("status").equals("0") ? "1" : app.get("status").equals("1") ? "2" : "3";
            List<Map<String, String>> list = new ArrayList<>();
            list.add(Store.rec("content", "通过实名认证", "status", idcardDone(user) ? "1" : "0"));
            list.add(Store.rec("content", "上传至少一张个人秀照片", "status", photosDone(user) ? "1" : "0"));
            list.add(Store.rec("content", "完善个人资料（真实姓名、年龄、特长）", "status", profileDone(user) ? "1" : "0"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("status", status);
            data.put("list", list);
            return Reply.ok(data);
        });
        IapiServer.on("user", "expertsave", req -> {
            Map<String, String> user = req.user();
            if (user == null) return Reply.notLoggedIn();
            Map<String, String> app = Store.find(APPLICATIONS, "uid", req.uid);
            if (app != null && app.get("status").equals("0")) return Reply.fail("2927", "您的达人申请正在审核中");
            if (app != null && app.get("status").equals("1")) return Reply.fail("2928", "您已经是达人了");
            if (app != null) return Reply.fail("2929", "您的达人申请未通过审核");
            if (!idcardDone(user) || !photosDone(user) || !profileDone(user)) {
                return Reply.fail("2926", "您暂不满足申请达人的条件");
            }
            Store.insert(APPLICATIONS, Store.rec("uid", req.uid, "status", "0", "commend", "0",
                    "add_time", now()));
            return Reply.ok("申请成功，请等待审核", "");
        });
        IapiServer.on("user", "getidcard", req -> {
            if (req.uid == null) return Reply.notLoggedIn();
            Map<String, String> check = Store.find(IDCARDS, "uid", req.uid);
            if (check == null) {
                return Reply.ok(Store.rec("status", "-1", "button", "enabled", "img1", "", "img2", "",
                        "content", "提交认证"));
            }
            String status = check.get("status");
            String content = status.equals("0") ? "正在审核中" : status.equals("1") ? "已通过认证" : "未通过审核，请重新提交";
            return Reply.ok(Store.rec("status", status, "button", status.equals("2") ? "enabled" : "disabled",
                    "img1", check.get("img1"), "img2", check.get("img2"), "content", content));
        });
        IapiServer.on("user", "saveidcard", req -> {
            if (req.uid == null) return Reply.notLoggedIn();
            Map<String, String> check = Store.find(IDCARDS, "uid", req.uid);
            if (check != null && check.get("status").equals("0")) return Reply.fail("2901", "身份认证等待审核");
            if (check != null && check.get("status").equals("1")) return Reply.fail("2902", "您已通过实名认证");
            String[] ids = req.get("image").split(",");
            Map<String, String> front = ids.length == 2 ? upload(ids[0], req.uid) : null;
            Map<String, String> back = ids.length == 2 ? upload(ids[1], req.uid) : null;
            if (front == null || back == null) return Reply.fail("2903", "请上传身份证正反两面的照片");
            if (check != null) Store.table(IDCARDS).remove(check);
            Store.insert(IDCARDS, Store.rec("uid", req.uid, "image", req.get("image"), "img1", front.get("path"),
                    "img2", back.get("path"), "status", "0", "add_time", now()));
            return Reply.ok("提交成功，请等待审核", "");
        });
        IapiServer.on("user", "organizationurl", req -> {
            Map<String, String> user = req.user();
            if (user == null) return Reply.notLoggedIn();
            if (!"0".equals(user.get("validate_organization"))) return Reply.fail("2", "您已通过机构认证");
            String name = "organization_" + req.uid + ".html";
            String html = "<html><head><meta charset=\"utf-8\"><title>机构认证</title></head><body>"
                    + "<h3>机构认证</h3><p>申请人：" + escape(user.get("nickname")) + "（ID " + req.uid + "）</p>"
                    + "<p>请将机构营业执照或相关证明的照片，连同本页的申请人ID，发送至客服邮箱，"
                    + "审核通过后您的主页将显示机构认证标志。</p></body></html>";
            Store.files.put(name, html.getBytes(StandardCharsets.UTF_8));
            return Reply.ok(Store.rec("validate_organization_url", IapiServer.fileUrl(name)));
        });
    }

    /** The administrator's decision on a darena application (passed or not), and whether it is recommended. */
    public static void review(String uid, boolean passed, boolean commend) {
        Map<String, String> app = Store.find(APPLICATIONS, "uid", uid);
        if (app == null) {
            app = Store.insert(APPLICATIONS, Store.rec("uid", uid, "add_time", now()));
        }
        app.put("status", passed ? "1" : "-1");
        app.put("commend", commend ? "1" : "0");
    }

    /** The administrator's decision on a pending ID check: passed marks the user's ID as verified. */
    public static void reviewIdcard(String uid, boolean passed) {
        Map<String, String> check = Store.find(IDCARDS, "uid", uid);
        if (check == null) return;
        check.put("status", passed ? "1" : "2");
        Map<String, String> user = Store.users.get(uid);
        if (user != null) user.put("validate_idcard", passed ? "1" : "0");
    }

    /** One page of the users the logged-in user follows, newest follow first (30 fields, 32 with withBadges). */
    private static Map<String, Object> followList(Req req, boolean withBadges) {
        List<Map<String, String>> followed = new ArrayList<>();
        List<Map<String, String>> rows = Store.where("follows", "uid", req.uid);
        for (int i = rows.size() - 1; i >= 0; i--) {
            Map<String, String> user = Store.users.get(rows.get(i).get("fuid"));
            if (user != null) followed.add(user);
        }
        Map<String, Object> data = users(followed, req);
        if (withBadges) {
            for (Object o : (List<?>) data.get("users")) {
                @SuppressWarnings("unchecked")
                Map<String, String> u = (Map<String, String>) o;
                Map<String, String> user = Store.users.get(u.get("uid"));
                u.put("is_organization", user.get("validate_organization"));
                u.put("is_idcard", user.get("validate_idcard"));
            }
        }
        return Reply.ok(followed.isEmpty() ? "您还没有关注任何人" : "成功", data);
    }

    /** data.users[] of one page, each user with the 30 fields the darena lists read. */
    private static Map<String, Object> users(List<Map<String, String>> all, Req req) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> user : Store.page(all, req.get("page"), req.get("count"))) {
            String uid = user.get("uid");
            boolean iFollow = follows(req.uid, uid);
            boolean followsMe = follows(uid, req.uid);
            out.add(Store.rec("uid", uid, "username", user.get("username"), "nickname", user.get("nickname"),
                    "email", user.get("email"), "gender", user.get("gender"), "face", user.get("face"),
                    "province", user.get("province"), "city", user.get("city"), "area", user.get("area"),
                    "ucuid", uid, "role_id", "0", "role_type", "",
                    "topic_count", String.valueOf(Store.where("shows", "uid", uid).size()),
                    "fans_count", String.valueOf(Store.where("follows", "fuid", uid).size()),
                    "follow_count", String.valueOf(Store.where("follows", "uid", uid).size()),
                    "topic_favorite_count", "0", "tag_favorite_count", "0",
                    "validate", user.get("validate_idcard"), "aboutme", "", "signature", "",
                    "level", user.get("vip_grade"), "is_follow", iFollow ? "1" : "0",
                    "is_follow_me", followsMe ? "1" : "0", "is_follow_relation", iFollow && followsMe ? "1" : "0",
                    "love", user.get("love"), "speciality", user.get("speciality"), "age", number(user.get("age")),
                    "stature", number(user.get("stature")), "weight", number(user.get("weight")),
                    "vip_grade", user.get("vip_grade")));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("users", out);
        return data;
    }

    private static boolean follows(String uid, String fuid) {
        return uid != null && fuid != null && !Store.where("follows", "uid", uid, "fuid", fuid).isEmpty();
    }

    /** Keeps the user's follow_count (user/info) equal to the follows they made. */
    private static void countFollows(Map<String, String> user) {
        user.put("follow_count", String.valueOf(Store.where("follows", "uid", user.get("uid")).size()));
    }

    private static boolean idcardDone(Map<String, String> user) {
        return !"0".equals(user.get("validate_idcard"));
    }

    private static boolean photosDone(Map<String, String> user) {
        return !Store.where("photos", "uid", user.get("uid")).isEmpty();
    }

    private static boolean profileDone(Map<String, String> user) {
        return !user.get("my_name").isEmpty() && !user.get("age").isEmpty() && !user.get("speciality").isEmpty();
    }

    /** A picture this user uploaded (upload/image), by its id, or null. */
    private static Map<String, String> upload(String id, String uid) {
        Map<String, String> row = Store.find("uploads", "id", id.trim());
        return row != null && uid.equals(row.get("uid")) ? row : null;
    }

    /** Numbers the profile leaves unset (age, stature, weight) are "0", as the server's number columns give. */
    private static String number(String value) {
        return value == null || value.isEmpty() ? "0" : value;
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
