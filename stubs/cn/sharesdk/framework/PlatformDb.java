// Stand-in for the ShareSDK per-platform sign-in record, kept in the app's SharedPreferences
// so every instance of a platform sees the same sign-in.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PlatformDb {
    private final SharedPreferences prefs;

    PlatformDb(Context context, String platformName) {
        prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
    }

    public String getUserId() {
        return prefs.getString("userId", null);
    }

    boolean isValid() {
        return prefs.getBoolean("valid", false);
    }

    // The user id is the map's "openid", the key this app reads as the signed-in user's id.
    void signedIn(Map<String, Object> user) {
        Object id = user.get("openid");
        prefs.edit()
                .putBoolean("valid", true)
                .putString("userId", id == null ? null : String.valueOf(id))
                .apply();
    }
}
