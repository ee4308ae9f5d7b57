// Part of the stand-in server: the reply every iapi call gives, {"ret": ..., "msg": ..., "data": ...}.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {

    public static Map<String, Object> ok(Object data) {
        return ok("成功", data);
    }

    public static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> r = fail("0", msg);
        r.put("data", data == null ? "" : data);
        return r;
    }

    public static Map<String, Object> fail(String ret, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ret", ret);
        r.put("msg", msg);
        return r;
    }

    /** ret 100: the call needs a logged-in user. */
    public static Map<String, Object> notLoggedIn() {
        return fail("100", "请先登录");
    }
}
