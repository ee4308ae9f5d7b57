/*
 * Robolectric tests of the withdrawal screen, BalanceWithdrawlsActivity. open() creates a user
 * with a server-side balance of 100 and logs them in. fill() types name, account and amount, then
 * taps commit. Results are checked through the latest toast, the user map's user_money, the cached
 * Constants.userinfo and the "my_account" table. Every way of leaving starts MainActivity with
 * flag "0".
 */
package com.eltetor.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.tool.Constants;
import com.eltetor.ui.MainActivity;

public class BalanceTest extends IapiTest {

    /**
     * Set by open() and read by the assertions; after a withdrawal its user_money shows the new
     * server balance.
     */
    private Map<String, String> user;

    /** A user whose balance (server data) is 100. */
    private BalanceWithdrawlsActivity open() {
        user = newUser();
        user.put("user_money", "100");
        login(user);
        return Robolectric.buildActivity(BalanceWithdrawlsActivity.class).setup().get();
    }

    private static void fill(BalanceWithdrawlsActivity a, String name, String account, String amount) {
        ((EditText) a.findViewById(R.id.balance_name)).setText(name);
        ((EditText) a.findViewById(R.id.balance_account)).setText(account);
        ((EditText) a.findViewById(R.id.balance_momery)).setText(amount);
        a.findViewById(R.id.balance_commit).performClick();
    }

    /**
     * Leaving the screen must start MainActivity with flag "0" and finish this activity; back, the
     * back button and a successful withdrawal all take this path.
     */
    private static void assertBackToMyTab(BalanceWithdrawlsActivity a) {
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("0", main.getStringExtra("flag"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void showsNoteAndBalance() {
        BalanceWithdrawlsActivity a = open();
        TextView note = a.findViewById(R.id.message);
        // The note text arrives asynchronously, so the test waits for it to be non-empty before
        // checking that it quotes the balance.
        await(() -> note.getText().length() > 0);
        assertTrue(note.getText().toString().contains("100元"));
        assertEquals("账户当前余额100元", ((EditText) a.findViewById(R.id.balance_momery)).getHint().toString());
    }

    @Test
    public void withdraws() {
        BalanceWithdrawlsActivity a = open();
        fill(a, "张三", "zhangsan@example.com", "30");
        await(a::isFinishing);
        assertEquals("余额提现成功", ShadowToast.getTextOfLatestToast());
        // 100 minus 30 gives 70, both in the server's user data and in the app's cached user info.
        assertEquals("70", user.get("user_money"));
        assertEquals("70", Constants.userinfo.getUser_money());
        Map<String, String> rec = server.Store.where("my_account", "uid", user.get("uid")).get(0);
        assertEquals("30", rec.get("amount"));
        // account_type "1" marks a withdrawal; BillTest shows the same value listed as a
        // withdrawal.
        assertEquals("1", rec.get("account_type"));
        assertBackToMyTab(a);
    }

    @Test
    public void refusesMoreThanBalanceAndEmptyFields() {
        BalanceWithdrawlsActivity a = open();
        // Each case is refused by a toast before anything is sent. An amount over the balance (200
        // > 100) is refused, and "." counts as no amount. Then come an empty name, an empty
        // account and an empty amount.
        fill(a, "张三", "zhangsan@example.com", "200");
        assertEquals("提现超出余额", ShadowToast.getTextOfLatestToast());
        fill(a, "张三", "zhangsan@example.com", ".");
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        fill(a, "", "zhangsan@example.com", "10");
        assertEquals("请输入收款人姓名", ShadowToast.getTextOfLatestToast());
        fill(a, "张三", "", "10");
        assertEquals("请输入支付宝帐号", ShadowToast.getTextOfLatestToast());
        fill(a, "张三", "zhangsan@example.com", "");
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        // After settling, the balance is still 100 and no my_account row exists, which shows that
        // none of the refused inputs reached the server.
        settle(300);
        assertFalse(a.isFinishing());
        assertEquals("100", user.get("user_money"));
        assertTrue(server.Store.where("my_account", "uid", user.get("uid")).isEmpty());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertBackToMyTab(a);
    }

    @Test
    public void serverRefusalShowsFailure() {
        BalanceWithdrawlsActivity a = open();
        await(() -> ((TextView) a.findViewById(R.id.message)).getText().length() > 0);
        // Dropping the uid from the server's sessions makes the request fail. The failure toast
        // appears, the screen stays open and the balance keeps 100.
        server.Store.sessions.values().remove(user.get("uid"));
        fill(a, "张三", "zhangsan@example.com", "30");
        await(() -> "提交失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("100", user.get("user_money"));
    }

    @Test
    public void backGoesToMyTab() {
        BalanceWithdrawlsActivity a = open();
        a.findViewById(R.id.balance_back).performClick();
        assertBackToMyTab(a);
    }
}
