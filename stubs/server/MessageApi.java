// Part of the stand-in server: the event messages of the message tab. They are made by what happens to a
// user's events (EventApi inserts them into table "messages": a sign-up, an agreement, a show ...) and kept per
// user: user/eventMessageList gives the logged-in user's own, newest first; user/eventMessageDel and
// user/eventMessageRead change one of them.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MessageApi {

    static void register() {
        IapiServer.on("user", "eventMessageList", req -> {
            if (req.user() == null) return Reply.notLoggedIn();
            List<Map<String, String>> mine = Store.where("messages", "to_uid", req.uid);
            Collections.reverse(mine);
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> m : Store.page(mine, req.get("page"), req.get("count"))) {
                Map<String, String> event = Store.find("events", "eid", m.getOrDefault("event_id", ""));
                list.add(Store.rec("id", m.get("id"), "event_id", m.getOrDefault("event_id", ""),
                        "to_uid", m.get("to_uid"), "from_uid", m.getOrDefault("from_uid", ""),
                        "title", m.getOrDefault("title", ""), "content", m.getOrDefault("content", ""),
                        "msg_type", m.getOrDefault("msg_type", ""), "add_time", m.getOrDefault("add_time", ""),
                        "is_read", m.getOrDefault("is_read", "0"),
                        "event_create_uid", event == null ? "0" : event.getOrDefault("create_uid", "0")));
            }
            return Reply.ok(list.isEmpty() ? "暂无消息" : "成功", Map.of("list", list));
        });
        IapiServer.on("user", "eventMessageDel", req -> {
            if (req.user() == null) return Reply.notLoggedIn();
            Map<String, String> m = mine(req);
            if (m == null) return Reply.fail("1", "消息不存在");
            Store.table("messages").remove(m);
            return Reply.ok("删除成功", "");
        });
        IapiServer.on("user", "eventMessageRead", req -> {
            if (req.user() == null) return Reply.notLoggedIn();
            Map<String, String> m = mine(req);
            if (m == null) return Reply.fail("1", "消息不存在");
            m.put("is_read", "1");
            return Reply.ok("", "");
        });
    }

    /** The logged-in user's message named by the field id, or null. */
    private static Map<String, String> mine(Req req) {
        List<Map<String, String>> found = Store.where("messages", "id", req.get("id"), "to_uid", req.uid);
        return found.isEmpty() ? null : found.get(0);
    }
}
