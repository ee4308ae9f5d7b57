/*
 * Robolectric tests drive LoginActicity through its own views and check what it leaves behind.
 * Each test builds a fresh screen with open, fills the two fields and clicks through logIn, then
 * checks three things: what the screen started, the result code it set, and the shared state it
 * wrote. That state is Constants.userinfo, the "user_info" preferences and the JPush alias. The
 * login reply arrives asynchronously, so every assertion after a login waits first, either on
 * isFinishing or on the latest toast.
 */
package com.eltetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.tool.Constants;

public class LoginTest extends IapiTest {

    /**
     * setup() takes the activity through create, start and resume, so its views and click
     * listeners exist before a test touches them.
     */
    private LoginActicity open(Intent intent) {
        return Robolectric.buildActivity(LoginActicity.class, intent).setup().get();
    }

    private LoginActicity open() {
        // A null intent gives the plain launch with no "from" extra, which is the case that ends
        // in MainActivity.
        return open(null);
    }

    /**
     * Both fields are filled before the click so the click sees the new text.
     */
    private void logIn(LoginActicity a, String name, String password) {
        ((EditText) a.findViewById(R.id.phone_number)).setText(name);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        a.findViewById(R.id.login_bt).performClick();
    }

    @Test
    public void loginOpensMyPage() {
        Map<String, String> user = newUser();
        LoginActicity a = open();
        // The password "123456" matches the one MessageFragmentTest.session uses for users made by
        // newUser.
        logIn(a, user.get("phone"), "123456");
        // The screen closes only after the reply arrives, so waiting on isFinishing keeps the
        // checks below from running against the state before the login.
        await(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flag "0" is the extra that MainActivityTest shows opening the My tab.
        assertEquals("0", next.getStringExtra("flag"));
        assertEquals(user.get("uid"), Constants.userinfo.getUid());
        assertEquals(user.get("nickname"), Constants.userinfo.getNickname());
        assertEquals(user.get("uid"), a.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("uid", ""));
        // The JPush alias is "party_" followed by the uid, so a user with uid 7 gets "party_7".
        assertEquals("party_" + user.get("uid"), JPushInterface.getAlias());
    }

    @Test
    public void loginFromFunctionReturns1000() {
        Map<String, String> user = newUser();
        LoginActicity a = open(new Intent().putExtra("from", "function"));
        // Logging in with the username instead of the phone checks that both are accepted.
        logIn(a, user.get("username"), "123456");
        await(a::isFinishing);
        // With "from" set to "function", the screen hands result code 1000 back to its caller and
        // starts nothing.
        assertEquals(1000, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        Map<String, String> user = newUser();
        LoginActicity a = open();
        logIn(a, user.get("phone"), "654321");
        // The wait compares against the server's exact toast text, so a change to that text on the
        // server breaks this test even if the login still fails.
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertNull(Constants.userinfo);
    }

    @Test
    public void registerLinkOpensRegister() {
        LoginActicity a = open();
        a.findViewById(R.id.register).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgetLinkOpensFindPassword() {
        LoginActicity a = open();
        a.findViewById(R.id.forget).performClick();
        assertEquals(FindPasswordActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The sign-in stand-in answers as a user who cancels: the screen stays as it was. */
    private void cancelledSignIn(int button) {
        LoginActicity a = open();
        a.findViewById(button).performClick();
        // Nothing changes when the sign-in is cancelled, so there is no condition to wait for; the
        // test lets time pass before checking that all three effects are still absent.
        settle(200);
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(Constants.userinfo);
    }

    @Test
    public void weiboSignInCancelled() {
        cancelledSignIn(R.id.weibo_bt);
    }

    @Test
    public void wechatSignInCancelled() {
        cancelledSignIn(R.id.weixin_bt);
    }

    @Test
    public void qqSignInCancelled() {
        cancelledSignIn(R.id.qq_bt);
    }

    @Test
    public void backCloses() {
        LoginActicity a = open();
        a.findViewById(R.id.login_back).performClick();
        // Back finishes at once, with no wait needed.
        assertTrue(a.isFinishing());
    }
}
