// Stand-in for the ShareSDK sign-in/share service: platforms answer as a user who cancels,
// unless a test has called answerWith(...) for the next sign-in or share.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static Context appContext;
    private static HashMap<String, Object> nextAnswer;

    public static void initSDK(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /** Returns a platform by its NAME, or null for an unknown name. */
    public static Platform getPlatform(String name) {
        if (appContext == null) {
            throw new IllegalStateException("ShareSDK.initSDK(Context) was not called");
        }
        switch (name) {
            case SinaWeibo.NAME: return new SinaWeibo(appContext);
            case QQ.NAME: return new QQ(appContext);
            case Wechat.NAME: return new Wechat(appContext);
            case WechatMoments.NAME: return new WechatMoments(appContext);
            default: return null;
        }
    }

    /**
     * Test hook: the next showUser() or share() on any platform completes with this user map
     * instead of being cancelled. Used once; null restores the cancelling answer.
     */
    public static void answerWith(HashMap<String, Object> user) {
        nextAnswer = user;
    }

    static HashMap<String, Object> takeAnswer() {
        HashMap<String, Object> answer = nextAnswer;
        nextAnswer = null;
        return answer;
    }
}
