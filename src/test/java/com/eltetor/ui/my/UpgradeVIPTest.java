/*
 * Tests the VIP upgrade screen. order() taps a grade, confirms the dialog and returns whatever the
 * screen started. The first test follows the order into PayActivity. The second shows that a grade
 * the user already holds is refused.
 */
package com.eltetor.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.DialogInterface;
import android.content.Intent;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.config.Url;
import com.eltetor.ui.PayActivity;

import server.Store;

public class UpgradeVIPTest extends IapiTest {

    /** The logged-in user orders a grade (tong_vip, yin_vip or jin_vip) and confirms; gives what the screen started. */
    public static Intent order(int button) {
        UpgradeVIPActivity a = Robolectric.buildActivity(UpgradeVIPActivity.class).setup().get();
        a.findViewById(button).performClick();
        // Confirms the dialog that the grade button opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Either outcome ends the wait: a refusal shows a toast, and an accepted order starts a
        // screen. getNextStartedActivity then gives null for a refusal.
        await(() -> ShadowToast.getLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void ordersGradeAndGoesToPay() {
        Map<String, String> user = loggedIn();
        Intent pay = order(R.id.yin_vip);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The stored order is looked up by the out_trade_no the pay intent carries, which ties the
        // intent to that row.
        Map<String, String> o = Store.find("orders", "out_trade_no", pay.getStringExtra("out_trade_no"));
        assertEquals(user.get("uid"), o.get("uid"));
        // yin_vip maps to grade "20" and a fee of "60.00", with subject and Vip_Name naming silver
        // (银牌).
        assertEquals("20", o.get("grade"));
        assertEquals("0", o.get("paid"));
        assertEquals("2", pay.getStringExtra("from"));
        assertEquals("60.00", pay.getStringExtra("total_fee"));
        assertEquals("升级银牌会员", pay.getStringExtra("subject"));
        // The shared Url fields must match the intent, since they hold the order in progress while
        // payment runs elsewhere.
        assertEquals(o.get("out_trade_no"), Url.order_sn);
        assertEquals("2", Url.From_FunctionorVIP);
        assertEquals("银牌", Url.Vip_Name);
        // Ordering alone leaves the order unpaid and the user's vip_grade at "0".
        assertEquals("0", user.get("vip_grade"));
    }

    @Test
    public void sameGradeAgainIsRefused_backCloses() {
        Map<String, String> user = newUser();
        // Grade "10" is the one jin_vip orders, so after this paid upgrade the same order is a
        // repeat.
        payVip(user, "10");
        login(user);
        // order() gives null because the refusal only shows a toast and starts nothing.
        assertNull(order(R.id.jin_vip));
        assertEquals("您已是金牌会员", ShadowToast.getTextOfLatestToast());
        UpgradeVIPActivity a = Robolectric.buildActivity(UpgradeVIPActivity.class).setup().get();
        a.findViewById(R.id.upgarde_back).performClick();
        assertTrue(a.isFinishing());
    }
}
