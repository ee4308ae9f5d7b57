/*
 * Walks the three-step registration screen. A phone number and a picture code typed into a dialog
 * send an SMS code and reveal the second layout; the SMS code reveals the third; a matching
 * password pair registers, logs in and opens the main screen. The picture code is read from the
 * Code singleton and the SMS code from the in-process server, so tests can type correct or
 * deliberately wrong values. Every activity built is kept so the After hook can stop its
 * countdown.
 */
package com.eltetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.tool.Code;
import com.eltetor.tool.Constants;

public class RegisterTest extends IapiTest {

    /**
     * Every registration screen built in the current test, kept for stopCountdown.
     */
    private final List<RegisterActivity> opened = new ArrayList<>();

    private RegisterActivity open() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        opened.add(a);
        return a;
    }

    /** The 60 s countdown's Timer is cancelled only when the screen is destroyed, which these tests never do: stop it, so it does not tick into the next test. */
    @After
    public void stopCountdown() {
        // Reads the private field named timer by reflection, so the field name and its Timer type
        // must stay as they are in the activity.
        for (RegisterActivity a : opened) ((Timer) ReflectionHelpers.getField(a, "timer")).cancel();
    }

    /**
     * parent is either the activity's decor view or the code dialog's, because the dialog's fields
     * are not part of the activity's view tree.
     */
    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static boolean shown(RegisterActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Phone typed, picture code typed back: the SMS code is sent and step 2 shows. */
    private RegisterActivity toStep2(String phone) {
        RegisterActivity a = open();
        type(a.getWindow().getDecorView(), R.id.register_phone_number, phone);
        a.findViewById(R.id.verification_bt).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The correct picture code is whatever the Code singleton last generated for this dialog.
        type(d.getWindow().getDecorView(), R.id.verification_text, Code.getInstance().getCode());
        d.findViewById(R.id.commit).performClick();
        // Step 2 appears only after the SMS request returns, so the helper waits for layout_2.
        await(() -> shown(a, R.id.layout_2));
        return a;
    }

    @Test
    public void wrongPictureCodeStaysThenNewPictureCodeSendsSms() {
        String phone = newPhone();
        RegisterActivity a = open();
        type(a.getWindow().getDecorView(), R.id.register_phone_number, phone);
        a.findViewById(R.id.verification_bt).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        String first = Code.getInstance().getCode();
        // One extra character makes the code wrong; the refusal is shown straight away, so the
        // toast is checked without waiting and the dialog and step 1 stay up.
        type(d.getWindow().getDecorView(), R.id.verification_text, first + "x");
        d.findViewById(R.id.commit).performClick();
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertTrue(shown(a, R.id.layout_1));

        d.findViewById(R.id.refresh_bt).performClick();
        // Refresh must generate a different code, so the one shown before no longer matches.
        assertNotEquals(first, Code.getInstance().getCode());
        type(d.getWindow().getDecorView(), R.id.verification_text, Code.getInstance().getCode());
        d.findViewById(R.id.commit).performClick();
        await(() -> shown(a, R.id.layout_2));
        // The server holding an SMS code for the number shows the request was made.
        assertNotNull(server.AccountApi.smsCode(phone));
    }

    @Test
    public void wrongSmsCodeRefused() {
        String phone = newPhone();
        RegisterActivity a = toStep2(phone);
        // Appending a digit to the real SMS code makes it wrong; the server's refusal arrives
        // asynchronously, hence the await on the toast.
        type(a.getWindow().getDecorView(), R.id.verification_number, server.AccountApi.smsCode(phone) + "1");
        a.findViewById(R.id.next_bt).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(a, R.id.layout_2));
    }

    @Test
    public void registerLogsInAndOpensMyPage() {
        String phone = newPhone();
        RegisterActivity a = toStep2(phone);
        View v = a.getWindow().getDecorView();
        type(v, R.id.verification_number, server.AccountApi.smsCode(phone));
        a.findViewById(R.id.next_bt).performClick();
        await(() -> shown(a, R.id.layout_3));
        type(v, R.id.password_1, "abc123");
        type(v, R.id.password_2, "abc123");
        a.findViewById(R.id.regist_bt).performClick();
        // The screen finishes only after registration and login complete; the uid is then checked
        // in three places: the cached user info, the user_info preferences and the push alias,
        // which is the uid prefixed with party_.
        await(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("flag"));
        String uid = server.AccountApi.byPhone(phone).get("uid");
        assertEquals(uid, Constants.userinfo.getUid());
        assertEquals(uid, a.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("uid", ""));
        assertEquals("party_" + uid, JPushInterface.getAlias());
    }

    @Test
    public void badPhoneRefusedWithoutCodeDialog() {
        RegisterActivity a = open();
        Dialog before = ShadowDialog.getLatestDialog();
        // A number the screen refuses by itself: the toast appears and the latest dialog is still
        // the one from before the click, so no code dialog opened.
        type(a.getWindow().getDecorView(), R.id.register_phone_number, "12345678901");
        a.findViewById(R.id.verification_bt).performClick();
        assertEquals("请填写正确的手机号码!!!", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void agreementIsShownAndClosed() {
        RegisterActivity a = open();
        a.findViewById(R.id.register_agre).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), intent.getComponent().getClassName());
        ProtocolActivity p = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        WebView web = p.findViewById(R.id.webview);
        // The agreement is loaded into the WebView as data with a base URL, so its text is
        // searched in the last data loaded.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("用户协议"));
        p.findViewById(R.id.protocol_back).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void backCloses() {
        RegisterActivity a = open();
        a.findViewById(R.id.register_back).performClick();
        assertTrue(a.isFinishing());
    }
}
