// Stand-in for the ShareSDK platform (one sign-in/share target such as QQ or WeChat):
// showUser() and share() answer on the main looper through the PlatformActionListener.
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(Context context, String name) {
        this.db = new PlatformDb(context, name);
    }

    public void SSOSetting(boolean disable) {
        // There is no platform client app to hand the sign-in to; it is answered here either way.
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isValid() {
        return db.isValid();
    }

    public PlatformDb getDb() {
        return db;
    }

    public void showUser(String account) {
        answer(ACTION_USER_INFOR, true);
    }

    public void share(ShareParams params) {
        answer(ACTION_SHARE, false);
    }

    // The listener is read when the answer is delivered, so one set right after the call is used.
    private void answer(final int action, final boolean signIn) {
        final HashMap<String, Object> user = ShareSDK.takeAnswer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user != null && signIn) {
                    db.signedIn(user);
                }
                PlatformActionListener l = listener;
                if (l == null) {
                    return;
                }
                if (user != null) {
                    l.onComplete(Platform.this, action, user);
                } else {
                    l.onCancel(Platform.this, action);
                }
            }
        });
    }

    /** Nothing is shared anywhere, so the content is not kept. */
    public static class ShareParams {
        public void setTitle(String title) { }
        public void setText(String text) { }
        public void setUrl(String url) { }
        public void setImageData(Bitmap imageData) { }
        public void setShareType(int shareType) { }
    }
}
