/*
 * Robolectric tests of MessageFragment inside MainActivity, with messages created on the server by
 * other sessions acting as other phones. call posts form data under a sid cookie, session logs a
 * user in under a fresh sid, and signUpTo makes the owner publish an event that a second user
 * joins. own, after and IapiServer.on swap one server handler for a test. Because the handler map
 * is static, every swap is undone in a finally block. The list has a header, so the first message
 * row is child 1.
 */
package com.eltetor.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.bean.MessageItem;
import com.eltetor.config.Url;
import com.eltetor.ui.function.FunctionDetailActivity;

import server.IapiServer;
import server.Store;

public class MessageFragmentTest extends IapiTest {

    /** A call to the stand-in server in the session sid (as another phone would make it); gives the reply. */
    static JSONObject call(String sid, String... pairs) throws Exception {
        // pairs alternate name and value, so ("mod", "user", "code", "logout") becomes
        // mod=user&code=logout. Only values are URL-encoded, and an odd-length array fails on
        // pairs[i + 1].
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        // Each call opens its own connection and carries the session only in its Cookie header, so
        // it never touches the app's Url.cookieStore.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/iapi.php").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", "sid=" + sid);
        // The body is closed before reading, which completes the request. getInputStream throws an
        // IOException when the reply has an HTTP error status.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The server's own handler of mod/code, to wrap in a test's and to put back with IapiServer.on. */
    @SuppressWarnings("unchecked")
    public static IapiServer.Api own(String mod, String code) throws Exception {
        // The handlers sit in a private static map keyed "mod/code", so it is read by reflection
        // with a null target. An unregistered pair gives null.
        Field apis = IapiServer.class.getDeclaredField("apis");
        apis.setAccessible(true);
        return ((Map<String, IapiServer.Api>) apis.get(null)).get(mod + "/" + code);
    }

    /** Answers mod/code as the server does, once go counts down. */
    public static IapiServer.Api after(CountDownLatch go, IapiServer.Api own) {
        // The returned handler blocks the request it serves on go and then delegates to own. An
        // interrupt while waiting is turned into an IllegalStateException.
        return req -> {
            try {
                go.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return own.answer(req);
        };
    }

    /** Ends the app's session on the server (as a logout on another phone would). */
    private static void endSession() throws Exception {
        // Only the cookie named sid is used. If the app holds no such cookie, no logout is sent.
        for (Cookie c : Url.cookieStore.getCookies()) {
            if (c.getName().equals("sid")) call(c.getValue(), "mod", "user", "code", "logout");
        }
    }

    /** A new session of the user on the server. */
    static String session(Map<String, String> user) throws Exception {
        // A random UUID gives every session its own sid, so sessions within one test never
        // collide.
        String sid = UUID.randomUUID().toString();
        call(sid, "mod", "public", "code", "login", "username", user.get("phone"), "password", "123456");
        return sid;
    }

    /** The owner publishes a free event and another user signs up to it, which sends the owner a message. */
    static String signUpTo(Map<String, String> owner) throws Exception {
        // The new eid is read from data.eid in the create reply and is later checked against the
        // intent's extras.
        String eid = call(session(owner), "mod", "topic", "code", "createevent", "name", "周末聚会", "type", "1",
                "start_time", "2030-1-1 10:00", "end_time", "2030-1-1 12:00", "address", "公园", "content", "一起玩",
                "imageids", "", "money", "0", "call_num", "10").getJSONObject("data").getString("eid");
        String other = session(newUser());
        // The joining user's name and phone are saved before the sign-up. The ret "0" check makes
        // a refused sign-up fail here rather than later in the test.
        call(other, "mod", "user", "code", "save", "field", "my_name", "value", "张三");
        call(other, "mod", "user", "code", "save", "field", "my_phone", "value", "13900000000");
        assertEquals("0", call(other, "mod", "topic", "code", "eventadd", "eid", eid).getString("ret"));
        return eid;
    }

    private static MainActivity openMessages() {
        // Built without an intent; the message tab is clicked and the looper idled so
        // MessageFragment is added before the list is looked up.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.message).performClick();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /** The message list once the first reply has come. */
    private static ListView loaded(MainActivity a) {
        ListView l = a.findViewById(R.id.message_list);
        // The adapter is set only once the first reply has been handled. The extra 50 ms lets the
        // UI work posted with it run before rows are read.
        await(() -> l.getAdapter() != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        return l;
    }

    private static MessageItem item(ListView l, int row) {
        // row counts messages from 0, and the header count is added so row 0 is the first message,
        // not the header.
        return (MessageItem) l.getAdapter().getItem(row + l.getHeaderViewsCount());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger pressed at (x, y), moved by (dx, dy) and lifted. */
    private static void drag(View v, float x, float y, float dx, float dy) {
        // Every event shares the same down time t. Ten moves follow 10 ms apart, then the lift at
        // t + 110; with dx = -150 the moves go to x - 15, x - 30, …, x - 150.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10,
                    y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void messageOpensItsEventAndIsRead() throws Exception {
        String eid = signUpTo(loggedIn());
        MainActivity a = openMessages();
        ListView l = loaded(a);
        // Header and footer are subtracted from the adapter count, leaving exactly one message.
        assertEquals(1, l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount());
        View row = l.getChildAt(1);
        assertEquals("活动报名", text(row, R.id.message_title));
        assertTrue(text(row, R.id.message_detail).contains("周末聚会"));
        // Position 1 is the first row after the header, matching getChildAt(1).
        l.performItemClick(row, 1, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FunctionDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(eid, next.getStringExtra("eid"));
        // The item is marked read locally right away. The server's record changes later, hence the
        // wait on Store below.
        assertEquals("1", item(l, 0).getIs_read());
        String id = item(l, 0).getId();
        await(() -> "1".equals(Store.find("messages", "id", id).get("is_read")));
    }

    @Test
    public void swipeLeftShowsDeleteWhichRemovesTheMessage() throws Exception {
        Map<String, String> user = loggedIn();
        signUpTo(user);
        ListView l = loaded(openMessages());
        ViewGroup row = (ViewGroup) l.getChildAt(1);
        // The drag starts 20 px inside the row's right edge at mid-height and moves 150 px left. A
        // scrollX above 0 means the row slid to reveal its delete button.
        drag(l, row.getWidth() - 20, row.getTop() + row.getHeight() / 2f, -150, 0);
        assertTrue(row.getScrollX() > 0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        // The row leaves the list at once, while the server's delete is awaited separately.
        assertEquals(0, l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount());
        await(() -> Store.where("messages", "to_uid", user.get("uid")).isEmpty());
    }

    @Test
    public void noMessagesShowsServerTextAndPullDownReloads() throws Exception {
        Map<String, String> user = loggedIn();
        ListView l = loaded(openMessages());
        // With no messages the adapter holds one placeholder item whose id is empty, showing the
        // server's text in its row.
        assertEquals("", item(l, 0).getId());
        assertEquals("暂无消息", text(l.getChildAt(1), R.id.message_nomessage));
        View placeholder = l.getChildAt(1);
        signUpTo(user);
        // A 300 px drag down from near the top of the list starts a pull-to-refresh.
        drag(l, 100, 5, 0, 300);
        // A count above 2 together with a non-empty first id means a real message has replaced the
        // placeholder.
        await(() -> l.getAdapter().getCount() > 2 && !item(l, 0).getId().isEmpty());
        assertEquals("活动报名", item(l, 0).getTitle());
        // the placeholder's row, reused for the message
        View reused = l.getAdapter().getView(1, placeholder, l);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.message_item).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.nomessage_linear).getVisibility());
    }

    @Test
    public void messageOfAGoneEventSaysSo() throws Exception {
        String eid = signUpTo(loggedIn());
        // The event is deleted on the server after its message exists, so opening the message
        // finds no event.
        Store.table("events").remove(Store.find("events", "eid", eid));
        MainActivity a = openMessages();
        ListView l = loaded(a);
        l.performItemClick(l.getChildAt(1), 1, 0);
        assertEquals(a.getString(R.string.eveninotexist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void endedSessionOpensLogin() throws Exception {
        loggedIn();
        // The sid is ended from another connection, so the fragment's first request runs in a dead
        // session.
        endSession();
        MainActivity a = openMessages();
        // peekNextStartedActivity waits without consuming the intent, which the assertion below
        // still needs.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActicity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedReloadStopsSpinning() throws Exception {
        loggedIn();
        MainActivity a = openMessages();
        ListView l = loaded(a);
        IapiServer.Api own = own("user", "eventMessageList");
        // Until restored, every message-list request throws on the server side.
        IapiServer.on("user", "eventMessageList", req -> {
            throw new IllegalStateException("server down");
        });
        try {
            drag(l, 100, 5, 0, 300);
            View spinner = l.findViewById(R.id.xlistview_header_progressbar);
            // The spinner is visible while the reload is pending and INVISIBLE, not GONE, after
            // the failure.
            assertEquals(View.VISIBLE, spinner.getVisibility());
            await(() -> a.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.INVISIBLE, spinner.getVisibility());
        } finally {
            IapiServer.on("user", "eventMessageList", own);
        }
    }

    @Test
    public void replyAfterLeavingIsDropped() throws Exception {
        loggedIn();
        // With the session ended, the reply, once let through, would ask for the login screen.
        endSession();
        IapiServer.Api own = own("user", "eventMessageList");
        CountDownLatch go = new CountDownLatch(1);
        IapiServer.on("user", "eventMessageList", after(go, own));
        try {
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            c.get().findViewById(R.id.message).performClick();
            shadowOf(getMainLooper()).idle();
            // The activity is destroyed while its request is still held by the latch.
            c.pause().stop().destroy();
        } finally {
            // The original handler goes back before the latch is released. The held request runs
            // through the wrapper, which already holds own.
            IapiServer.on("user", "eventMessageList", own);
            go.countDown();
        }
        // Waits for the server to finish the held request, then lets the reply be delivered to the
        // destroyed activity. The test passes if nothing throws.
        await(() -> IapiServer.busy() == 0);
        settle(300);
    }
}
