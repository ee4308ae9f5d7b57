/*
 * Drives the three-step password reset: layout_1 takes the phone number and a picture code in a
 * dialog, layout_2 takes the SMS code under a countdown, and layout_3 takes the new password. Each
 * activity built by open is recorded, so the @After hook can cancel its countdown Timer. askCode
 * performs step 1, reading the expected picture code from the Code singleton so the answer always
 * matches. The server side of the reset is the fake server.AccountApi, whose SMS code the tests
 * read directly.
 */
package com.eltetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.tool.Code;
import com.eltetor.tool.Constants;

public class FindPasswordTest extends IapiTest {

    private final List<FindPasswordActivity> opened = new ArrayList<>();

    private FindPasswordActivity open() {
        FindPasswordActivity a = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        opened.add(a);
        return a;
    }

    /** The 60 s countdown's Timer is cancelled only when the screen is destroyed, which these tests never do: stop it, so it does not tick into the next test. */
    @After
    public void stopCountdown() {
        // The field is read by name through reflection, so renaming "timer" in the activity breaks
        // this at run time, not at compile time.
        for (FindPasswordActivity a : opened) ((Timer) ReflectionHelpers.getField(a, "timer")).cancel();
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static boolean shown(FindPasswordActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns as soon as the dialog is committed; the SMS request is asynchronous, so callers
     * await its outcome.
     */
    private FindPasswordActivity askCode(String phone) {
        FindPasswordActivity a = open();
        type(a.getWindow().getDecorView(), R.id.register_phone_number, phone);
        a.findViewById(R.id.verification_bt).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Code holds the code last drawn into the dialog's picture, so typing it always passes the
        // picture check.
        type(d.getWindow().getDecorView(), R.id.verification_text, Code.getInstance().getCode());
        d.findViewById(R.id.commit).performClick();
        return a;
    }

    @Test
    public void smsCodeRequestGoesToStep2WithCountdown() {
        Map<String, String> user = newUser();
        FindPasswordActivity a = askCode(user.get("phone"));
        await(() -> shown(a, R.id.layout_2));
        assertFalse(shown(a, R.id.layout_1));
        // The countdown label is only checked for its 秒 suffix, because its number changes as time
        // passes.
        assertTrue(((TextView) a.findViewById(R.id.minutes)).getText().toString().endsWith("秒"));
    }

    @Test
    public void unknownPhoneRefused() {
        // A fresh phone number has no account, so the server refuses it and the screen stays on
        // step 1.
        FindPasswordActivity a = askCode(newPhone());
        await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(a, R.id.layout_1));
    }

    @Test
    public void badPhoneRefusedWithoutCodeDialog() {
        FindPasswordActivity a = open();
        // The latest dialog is captured before the click, and assertSame then proves that no
        // picture-code dialog opened; the toast is asserted without awaiting, so this number is
        // rejected synchronously on the client.
        Dialog before = ShadowDialog.getLatestDialog();
        type(a.getWindow().getDecorView(), R.id.register_phone_number, "12345678901");
        a.findViewById(R.id.verification_bt).performClick();
        assertEquals("请填写正确热手机号码!!!", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refreshDrawsNewPictureCode() {
        FindPasswordActivity a = open();
        type(a.getWindow().getDecorView(), R.id.register_phone_number, newPhone());
        a.findViewById(R.id.verification_bt).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ImageView img = d.findViewById(R.id.verification_img);
        Object before = img.getDrawable();
        // The code is read before refresh so that the new picture can be shown to come with a new
        // code.
        String code = Code.getInstance().getCode();
        d.findViewById(R.id.refresh_bt).performClick();
        assertNotSame(before, img.getDrawable());
        assertNotEquals(code, Code.getInstance().getCode());
    }

    @Test
    public void smsCodeAndNewPasswordLogIn() {
        Map<String, String> user = newUser();
        String phone = user.get("phone");
        FindPasswordActivity a = askCode(phone);
        await(() -> shown(a, R.id.layout_2));
        View v = a.getWindow().getDecorView();
        // Appending a digit guarantees a wrong code, which must keep the screen on step 2 with an
        // error toast.
        type(v, R.id.verification_number, server.AccountApi.smsCode(phone) + "1");
        a.findViewById(R.id.next_bt).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(v, R.id.verification_number, server.AccountApi.smsCode(phone));
        a.findViewById(R.id.next_bt).performClick();
        await(() -> shown(a, R.id.layout_3));
        type(v, R.id.password_1, "newpw1");
        type(v, R.id.password_2, "newpw1");
        a.findViewById(R.id.regist_bt).performClick();
        // Saving the password logs in, then starts MainActivity and finishes, so the started
        // intent is read only after finishing.
        await(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("flag"));
        assertEquals(user.get("uid"), Constants.userinfo.getUid());
        // The map from newUser reflects the server's stored record, so the reset shows up in it
        // directly.
        assertEquals("newpw1", user.get("password"));
    }

    @Test
    public void backCloses() {
        FindPasswordActivity a = open();
        a.findViewById(R.id.findpassword_back).performClick();
        assertTrue(a.isFinishing());
    }
}
