/*
 * Shared base for the tests. It starts the server once per class, pumps the Robolectric main
 * looper while waiting for asynchronous replies, and creates, logs in and upgrades users. call
 * posts form fields over HTTP and returns the checked JSON reply, and login and payVip build on
 * it. await drives the looper so the app's handlers and the loopj callbacks can run. After each
 * test, logOut drains pending work and clears the app's user state held in Constants.
 */
package com.eltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PaidNotice;
import com.eltetor.bean.UserInfo;
import com.eltetor.config.Url;
import com.eltetor.http.GetUserInfoHttp;
import com.eltetor.tool.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * Base of the tests: starts the stand-in server once, waits for replies, makes and logs in users.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class IapiTest {

    /**
     * Seeded from the clock so separate runs are likely to start at different numbers; incremented
     * atomically for each new phone.
     */
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 10000000));

    @BeforeClass
    public static void startServer() throws Exception {
        server.IapiServer.start();
    }

    @After
    public void logOut() {
        // replies still on their way land in this test, not in the next test's set-up
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for the server to report no busy requests, pumping the looper in 50 ms
        // slices, then once more for replies posted at the end.
        do {
            settle(50);
        } while (server.IapiServer.busy() > 0 && System.currentTimeMillis() < end);
        settle(50);
        Constants.userinfo = null;
        Constants.darenauseritems.clear();
    }

    /** Runs the main looper until done holds (the server's replies arrive on other threads). */
    public static void await(BooleanSupplier done) {
        // Fails the test after 15 s. The looper is idled every 10 ms so main-thread callbacks can
        // make done true, and once more after it holds.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for a while (for replies that change nothing a test can wait on). */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A new phone number no other test used. */
    public static String newPhone() {
        // Puts the counter's last 8 digits behind 139: counter 1234568 gives 13901234568, always
        // 11 digits.
        return String.format("139%08d", phones.incrementAndGet() % 100000000);
    }

    /** A registered user (password 123456), stored on the server. */
    public static Map<String, String> newUser() {
        return server.AccountApi.newUser(newPhone(), "123456");
    }

    /**
     * Logs the user in as the app does (public/login on the shared cookie store, then the app's GetUserInfoHttp),
     * so Constants.userinfo holds the user and the session cookie is kept.
     */
    public static Map<String, String> login(Map<String, String> user) {
        // Logs in on the app's own cookie store so the session cookie serves the app's later
        // requests.
        call(Url.cookieStore, "mod", "public", "code", "login", "username", user.get("phone"), "password",
                user.get("password"));
        UserInfo before = Constants.userinfo;
        Handler handler = new Handler(Looper.getMainLooper());
        new GetUserInfoHttp(RuntimeEnvironment.getApplication(), handler).getUserInfo();
        // Waits for a new UserInfo object, not just a non-null one, so a previous user left in
        // Constants does not end the wait early.
        await(() -> Constants.userinfo != null && Constants.userinfo != before);
        return user;
    }

    /**
     * The user orders a VIP grade (user/upgradevip, as UpgradeVIPActivity does, in a session of its own) and the
     * billing side pays the order (its paid notice to the order's notify_url), which makes the user VIP. A user
     * logged in to the app gets Constants.userinfo anew.
     */
    public static void payVip(Map<String, String> user, String grade) {
        // A separate cookie store keeps this login from replacing the app's session.
        CookieStore session = new BasicCookieStore();
        call(session, "mod", "public", "code", "login", "username", user.get("phone"), "password", user.get("password"));
        JSONObject order = call(session, "mod", "user", "code", "upgradevip", "grade", grade).optJSONObject("data");
        assertTrue(PaidNotice.post(order.optString("notify_url"), order.optString("out_trade_no"),
                order.optString("total_fee")));
        // Only when the app is logged in as this user is the login repeated, so that
        // Constants.userinfo is reloaded with the VIP state.
        if (Constants.userinfo != null && user.get("uid").equals(Constants.userinfo.getUid())) login(user);
    }

    /** The billing side pays an event's order (out_trade_no = the event's order_sn). */
    public static void payEvent(String orderSn, String amount) {
        assertTrue(PaidNotice.post(server.ReleaseApi.NOTIFY_URL, orderSn, amount));
    }

    /** Posts the fields to the server through loopj with the given cookies; the reply, which must have ret "0". */
    private static JSONObject call(CookieStore cookies, String... fields) {
        RequestParams params = new RequestParams();
        // Fields come as name, value pairs and must be even in number; fields[3] is the code value
        // used in failure messages.
        for (int i = 0; i < fields.length; i += 2) params.put(fields[i], fields[i + 1]);
        // A one-element array lets the callback hand the reply back to this method.
        JSONObject[] reply = {null};
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(cookies);
        client.post("https://app.example/iapi.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] body) {
                try {
                    reply[0] = new JSONObject(new String(body, "UTF-8"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                throw new AssertionError(fields[3] + " failed", error);
            }
        });
        await(() -> reply[0] != null);
        // Any reply whose ret is not "0" fails the test, with the code and the whole reply in the
        // message.
        assertEquals(fields[3] + ": " + reply[0], "0", reply[0].optString("ret"));
        return reply[0];
    }

    /** A new user, logged in. */
    public static Map<String, String> loggedIn() {
        return login(newUser());
    }
}
