// Stand-in for the JPush push service: accepts every request and reports success.
// setAlias stores the alias and calls back on the main looper; stop/resume keep a stopped flag.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
    private static String alias;
    private static boolean stopped;

    public static void init(Context context) {
        // Nothing to connect to.
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        JPushInterface.alias = alias;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, null);
                }
            });
        }
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    /** For tests: the alias last passed to setAlias, or null. */
    public static String getAlias() {
        return alias;
    }
}
