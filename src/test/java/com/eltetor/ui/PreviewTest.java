/*
 * Exercises the event preview screen, which receives a drafted event as intent extras and
 * publishes it. open seeds two uploaded pictures owned by a logged-in user and reuses
 * ReleaseTest.previewExtras, so the text checked here is the text that helper supplies. A free
 * event is stored and leads on to the user's releases. A paid event creates an unpaid order and
 * opens payment, and a server refusal leaves the screen open with its message.
 */
package com.eltetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.config.Url;
import com.eltetor.tool.Constants;
import com.eltetor.ui.my.MyReleaseActivity;

import server.Store;

public class PreviewTest extends IapiTest {

    private Map<String, String> user;

    /** A logged-in user's preview of an event with the given money and two uploaded pictures. */
    private PreviewActivity open(String money) {
        user = loggedIn();
        // Each upload gets its own bytes and path; the returned row id is what previewExtras puts
        // into imageids.
        String a = Store.insert("uploads", Store.rec("uid", user.get("uid"), "path", Store.saveFile(new byte[] {1}),
                "kind", "event")).get("id");
        String b = Store.insert("uploads", Store.rec("uid", user.get("uid"), "path", Store.saveFile(new byte[] {2}),
                "kind", "event")).get("id");
        return Robolectric.buildActivity(PreviewActivity.class, ReleaseTest.previewExtras(money, a, b)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the index of the dot whose background was created from the focused indicator
     * drawable, found by asking Robolectric for each drawable's source resource, or -1 when no dot
     * is focused.
     */
    private static int focused(ViewGroup dots) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.page_indicator_focused) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void showsEventAndPictures_dotFollowsPage() {
        PreviewActivity a = open("0");
        assertEquals("周末爬山", text(a, R.id.perview_name));
        assertEquals("香山公园", text(a, R.id.perview_address));
        // Times are shown as given in the extras, with no zero-padding of the minutes.
        assertEquals("2030-6-1 9:0", text(a, R.id.perview_time));
        assertEquals("一起去香山", text(a, R.id.perview_content));
        ViewPager pager = a.findViewById(R.id.viewpager);
        ViewGroup dots = a.findViewById(R.id.viewGroup);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, focused(dots));
        // Moving the pager to page 1 must move the focused dot from index 0 to index 1.
        pager.setCurrentItem(1);
        assertEquals(1, focused(dots));
    }

    @Test
    public void publishesFreeEvent_thenMyReleases() {
        PreviewActivity a = open("0");
        a.findViewById(R.id.perview_bt).performClick();
        // The app's post count reaching 1 marks the end of the publish round trip, after which the
        // stored event can be read.
        await(() -> "1".equals(Constants.userinfo.getPost_event_count()));
        Map<String, String> ev = Store.find("events", "create_uid", user.get("uid"));
        assertEquals("周末爬山", ev.get("title"));
        // images holds the picture ids joined by commas, so two uploads give two entries.
        assertEquals(2, ev.get("images").split(",").length);
        assertEquals("1", user.get("post_event_count"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog queues the navigation on the main looper, which is idled
        // so the started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyReleaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("flag"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void paidEventGoesToPay_andPaysAgainAfterReturning() {
        PreviewActivity a = open("50");
        a.findViewById(R.id.perview_bt).performClick();
        // Publishing a paid event is asynchronous, so this waits until some activity has started
        // before taking it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        Map<String, String> ev = Store.find("events", "create_uid", user.get("uid"));
        Map<String, String> order = Store.find("orders", "eid", ev.get("eid"));
        assertEquals("0", order.get("paid"));
        assertEquals(order.get("out_trade_no"), pay.getStringExtra("out_trade_no"));
        assertEquals("1", pay.getStringExtra("from"));
        // Besides the extras, the screen leaves the order number, the source flag and the event id
        // in static Url fields.
        assertEquals(order.get("out_trade_no"), Url.order_sn);
        assertEquals("1", Url.From_FunctionorVIP);
        assertEquals(ev.get("eid"), Url.eid);

        // After payment returns with RESULT_OK, a second click must reuse the same order: the
        // out_trade_no is unchanged and only one event exists for the user.
        shadowOf(a).receiveResult(pay, Activity.RESULT_OK, null);
        a.findViewById(R.id.perview_bt).performClick();
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(order.get("out_trade_no"), again.getStringExtra("out_trade_no"));
        assertEquals(1, Store.where("events", "create_uid", user.get("uid")).size());
    }

    @Test
    public void serverRefusal_staysWithItsMessage_backCloses() {
        user = loggedIn();
        // An end time a month before the 9:0 start on 2030-6-1 makes the server refuse the event.
        Intent bad = ReleaseTest.previewExtras("0").putExtra("end_time", "2030-5-1 9:0");
        PreviewActivity a = Robolectric.buildActivity(PreviewActivity.class, bad).setup().get();
        a.findViewById(R.id.perview_bt).performClick();
        await(() -> "结束时间不能早于开始时间".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal stores nothing and keeps the screen open, and only the back button closes it.
        assertTrue(Store.where("events", "create_uid", user.get("uid")).isEmpty());
        assertTrue(!a.isFinishing());
        a.findViewById(R.id.preview_back).performClick();
        assertTrue(a.isFinishing());
    }
}
