// Part of the stand-in server: the settings screens. Saving one profile field (user/save), the avatar
// (app_upload/uploadface on /center/index.php, then user/updatehead), and the user's speciality tags
// (user/specialitylist, user/speciality). user/info and user/logout are AccountApi's.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SetApi {

    /** The fields user/save may change: the profile editors' and the push switch. */
    private static final Set<String> FIELDS = Set.of("nickname", "my_name", "my_phone", "my_address", "gender",
            "email", "love", "age", "stature", "weight", "msg_on_off");

    /** The speciality tags (seed data: the app has no way to create them), shared with the darena list. */
    public static final String TAGS = "darena_speciality";

    static void register() {
        if (Store.table(TAGS).isEmpty()) {
            for (String name : new String[] {"摄影", "旅行", "音乐", "运动", "美食", "绘画", "舞蹈", "读书", "电影",
                    "游戏", "手工"}) {
                Store.insert(TAGS, Store.rec("name", name));
            }
        }
        IapiServer.on("user", "save", req -> {
            Map<String, String> user = req.user();
            if (user == null) return Reply.notLoggedIn();
            String field = req.get("field");
            if (!FIELDS.contains(field)) return Reply.fail("1", "不能修改该资料");
            if (field.equals("gender") && !req.get("value").matches("[012]")) return Reply.fail("1", "性别不正确");
            if (field.equals("msg_on_off") && !req.get("value").matches("on|off")) {
                return Reply.fail("1", "推送开关不正确");
            }
            user.put(field, req.get("value"));
            return Reply.ok("保存成功", "");
        });
        IapiServer.on("app_upload", "uploadface", req -> {
            if (req.user() == null) return Reply.notLoggedIn();
            byte[] picture = req.files.get("attach[]");
            if (picture == null || picture.length == 0) return Reply.fail("1", "请选择图片");
            return Reply.ok("上传成功", Store.rec("userface", Store.upload(req.uid, picture, "face").get("path")));
        });
        IapiServer.on("user", "updatehead", req -> {
            Map<String, String> user = req.user();
            if (user == null) return Reply.notLoggedIn();
            List<Map<String, String>> faces = Store.where("uploads", "uid", req.uid, "kind", "face");
            if (faces.isEmpty()) return Reply.fail("1", "请先上传头像");
            user.put("face", faces.get(faces.size() - 1).get("path"));
            return Reply.ok("头像已更新", Store.rec("userface", user.get("face")));
        });
        IapiServer.on("user", "specialitylist", req -> {
            Map<String, String> user = req.user();
            if (user == null) return Reply.notLoggedIn();
            Set<String> mine = names(user.get("speciality"));
            List<Map<String, String>> data = new ArrayList<>();
            synchronized (Store.table(TAGS)) {
                for (Map<String, String> tag : Store.table(TAGS)) {
                    data.add(Store.rec("id", tag.get("id"), "name", tag.get("name"),
                            "setting", String.valueOf(mine.contains(tag.get("name")))));
                }
            }
            return Reply.ok(data);
        });
        IapiServer.on("user", "speciality", req -> {
            Map<String, String> user = req.user();
            if (user == null) return Reply.notLoggedIn();
            List<String> chosen = new ArrayList<>();
            for (String id : req.get("id").split(",")) {
                if (id.trim().isEmpty()) continue;
                Map<String, String> tag = Store.find(TAGS, "id", id.trim());
                if (tag == null) return Reply.fail("1", "特长不存在");
                if (!chosen.contains(tag.get("name"))) chosen.add(tag.get("name"));
            }
            if (chosen.size() > 3) return Reply.fail("2", "最多选择三个特长");
            user.put("speciality", String.join(" ", chosen));
            return Reply.ok("保存成功", "");
        });
    }

    /** The tag names stored in a user's speciality field (separated by spaces). */
    static Set<String> names(String speciality) {
        Set<String> out = new LinkedHashSet<>(Arrays.asList(speciality == null ? new String[0] : speciality.trim().split("\\s+")));
        out.remove("");
        return out;
    }
}
