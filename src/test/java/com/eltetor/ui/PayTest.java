/*
 * Tests cover PayActivity for VIP and event orders through Alipay's PayTask and WeChat's
 * WXAPIFactory, whose answers are set by setTestResult and setTestErrCode. Both answers are
 * static, so they are cleared after every test. A WeChat answer comes back as a started
 * WXPayEntryActivity, which wechatPays then builds from that intent. Results are read from the
 * server's orders table, the user map and Constants.userinfo. Event orders also set static Url
 * fields.
 */
package com.eltetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.config.Url;
import com.eltetor.tool.Constants;
import com.eltetor.ui.my.MyReleaseActivity;
import com.eltetor.ui.my.UpgradeVIPTest;
import com.eltetor.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import server.EventApi;
import server.Store;

/** PayActivity (Alipay and WeChat through their billing stand-ins) and WXPayEntryActivity (WeChat's answer). */
public class PayTest extends IapiTest {

    private Map<String, String> user;

    /**
     * Resets both answers so one test's value never carries into the next.
     */
    @After
    public void unpaid() {
        PayTask.setTestResult(null);
        WXAPIFactory.setTestErrCode(null);
    }

    /** A logged-in user's copper VIP order, as UpgradeVIPActivity opens PayActivity for it. */
    private Intent vipOrder() {
        user = loggedIn();
        // The intent UpgradeVIPTest.order builds for tong_vip, the same one UpgradeVIPActivity
        // passes on.
        return UpgradeVIPTest.order(R.id.tong_vip);
    }

    /** A logged-in user's paid event, with PayActivity's extras as PreviewActivity gives them. */
    private Intent eventOrder() {
        user = loggedIn();
        // addEvent with money "50" leaves an unpaid order whose order_sn becomes out_trade_no.
        Map<String, String> ev = EventApi.addEvent(user.get("uid"), Store.rec("name", "音乐会", "type", "4",
                "start_time", "2030-1-1 19:0", "end_time", "2030-1-1 21:0", "money", "50", "call_num", "10"));
        // These static Url fields are set by hand here, since the screen that normally sets them
        // is not run.
        Url.order_sn = ev.get("order_sn");
        Url.From_FunctionorVIP = "1";
        // total_fee "50" matches the event's money, so the order and the screen show the same
        // amount.
        return new Intent().putExtra("from", "1").putExtra("eid", ev.get("eid")).putExtra("out_trade_no", ev.get("order_sn"))
                .putExtra("total_fee", "50").putExtra("subject", "活动费用：音乐会").putExtra("body", "音乐会")
                .putExtra("notify_url", server.ReleaseApi.NOTIFY_URL).putExtra("it_b_pay", "30m");
    }

    private static PayActivity pay(Intent order) {
        return Robolectric.buildActivity(PayActivity.class, order).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsOrder_cancelledAndFailedStayUnpaid_backReturnsOk() {
        Intent order = vipOrder();
        PayActivity a = pay(order);
        assertEquals("升级铜牌会员", text(a, R.id.payname_1));
        // The copper VIP order shows a price containing "30.00".
        assertTrue(text(a, R.id.payname_3).contains("30.00"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ico_vip).getVisibility());
        a.findViewById(R.id.zhifubao_pay).performClick();
        // With no result set (null after the reset), the Alipay button ends in the cancel toast.
        await(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        // With "4000", the same button ends in the failure toast.
        PayTask.setTestResult("4000");
        a.findViewById(R.id.zhifubao_pay).performClick();
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // After both attempts the order is still unpaid, and the user's vip_grade is still "0".
        assertEquals("0", Store.find("orders", "out_trade_no", order.getStringExtra("out_trade_no")).get("paid"));
        assertEquals("0", user.get("vip_grade"));
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.pay_back).performClick();
        assertTrue(a.isFinishing());
        // Back returns RESULT_OK even though nothing was paid.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void alipayPaysVip_thenMain() {
        PayActivity a = pay(vipOrder());
        // With "9000" the payment goes through: MainActivity starts, and both the server's user
        // and Constants.userinfo get the new grade.
        PayTask.setTestResult("9000");
        a.findViewById(R.id.zhifubao_pay).performClick();
        // peekNextStartedActivity waits without consuming, so getNextStartedActivity below still
        // sees the intent.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("30", user.get("vip_grade"));
        assertEquals("铜牌", user.get("vip_grade_name"));
        assertEquals("铜牌", Constants.userinfo.getVip_grade_name());
        assertFalse("0".equals(Constants.userinfo.getVip_grade()));
    }

    @Test
    public void alipayPaysEvent_thenMyReleases() {
        Intent order = eventOrder();
        PayActivity a = pay(order);
        // The VIP icon is hidden for an event order.
        assertEquals(View.GONE, a.findViewById(R.id.ico_vip).getVisibility());
        PayTask.setTestResult("9000");
        a.findViewById(R.id.zhifubao_pay).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        // A paid event order leads to MyReleaseActivity instead of MainActivity.
        assertEquals(MyReleaseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", Store.find("orders", "out_trade_no", order.getStringExtra("out_trade_no")).get("paid"));
    }

    /** The WeChat button, WeChat answering errCode (a test's own call): gives the callback WeChat opens. */
    private static WXPayEntryActivity wechatPays(PayActivity a, int errCode) {
        // The error code is set before the click so the answer intent carries it.
        WXAPIFactory.setTestErrCode(errCode);
        a.findViewById(R.id.weixin_pay).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent answer = shadowOf(a).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The default 99 makes a missing EXTRA_ERRCODE fail the assertion rather than read as 0.
        assertEquals(errCode, answer.getIntExtra(WXAPIFactory.EXTRA_ERRCODE, 99));
        // Robolectric only records the start, so the entry activity is built by hand from the
        // recorded intent.
        return Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
    }

    @Test
    public void wechatCancelledAndFailed_closeUnpaid() {
        Intent order = vipOrder();
        PayActivity a = pay(order);
        // errCode -2 gives the cancel toast and -1 the failure toast; both close the entry
        // activity.
        WXPayEntryActivity w = wechatPays(a, -2);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertTrue(w.isFinishing());
        w = wechatPays(a, -1);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(w.isFinishing());
        assertEquals("0", Store.find("orders", "out_trade_no", order.getStringExtra("out_trade_no")).get("paid"));
        assertEquals("0", user.get("vip_grade"));
    }

    @Test
    public void wechatPaidButOrderUnpaid_staysWithoutVip() {
        vipOrder();
        // errCode 0 arrives with no payment made. The entry activity reports the order as unpaid
        // and leaves the user without VIP instead of trusting the code.
        WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent().putExtra(WXAPIFactory.EXTRA_ERRCODE, 0)).setup().get();
        await(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("0", Constants.userinfo.getVip_grade());
    }

    @Test
    public void wechatPaysVip_thenMain_notTwice() {
        PayActivity a = pay(vipOrder());
        WXPayEntryActivity w = wechatPays(a, 0);
        await(w::isFinishing);
        Intent next = shadowOf(w).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("flag"));
        assertEquals("铜牌", Constants.userinfo.getVip_grade_name());
        assertEquals("30", user.get("vip_grade"));
        // A second WeChat attempt on the same order is refused with the already-paid toast.
        a.findViewById(R.id.weixin_pay).performClick();
        await(() -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void wechatPaysEvent_thenMyReleases() {
        Intent order = eventOrder();
        WXPayEntryActivity w = wechatPays(pay(order), 0);
        await(w::isFinishing);
        Intent next = shadowOf(w).getNextStartedActivity();
        assertEquals(MyReleaseActivity.class.getName(), next.getComponent().getClassName());
        // The entry activity passes flag "0" on to MyReleaseActivity as well.
        assertEquals("0", next.getStringExtra("flag"));
        assertEquals("1", Store.find("orders", "out_trade_no", order.getStringExtra("out_trade_no")).get("paid"));
    }
}
