/*
 * Tests the home tab of MainActivity against the fake server. event inserts published events
 * through the server API, and launch builds the main screen and waits until the banner dots and
 * the category grid have both arrived. Each test then drives the banners, the category grid, the
 * calendar, or the city and place views. The controller field keeps the latest built activity so
 * tests can step its lifecycle. Main looper time advances only through explicit idle calls, so
 * banner auto-advance and layout run when a test asks, and reset clears the static city name and
 * test location after every test.
 */
package com.eltetor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.eltetor.ui.MessageFragmentTest.after;
import static com.eltetor.ui.MessageFragmentTest.own;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.time.YearMonth;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.config.Url;
import com.eltetor.ui.CityActivity;
import com.eltetor.ui.HomeActivty;
import com.eltetor.ui.MainActivity;
import com.eltetor.ui.PlacActivity;
import com.eltetor.ui.function.FunctionDetailActivity;

import server.IapiServer;

/** The home tab of the main screen: banners, categories, calendar, city and place. */
public class HomeFragmentTest extends IapiTest {

    /** A published free event of a new user (server data). */
    static Map<String, String> event(String title, String type, String start, String end) {
        // Each call makes a fresh creator with newUser, so events never share an owner; going
        // through EventApi.addEvent gives the record an eid as a published event would have.
        return server.EventApi.addEvent(newUser().get("uid"), server.Store.rec("name", title, "type", type,
                "start_time", start, "end_time", end, "address", "西湖边", "content", "一起来", "money", "0",
                "call_num", "20"));
    }

    /**
     * Set by launch and replaced by tests that rebuild the screen, so lifecycle calls on it always
     * reach the most recent MainActivity.
     */
    private ActivityController<MainActivity> controller;

    /** The main screen on its home tab, once the banners and the categories came. */
    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity a = controller.get();
        GridView grid = (GridView) a.findViewById(R.id.home_menu);
        ViewGroup dots = (ViewGroup) a.findViewById(R.id.viewGroup);
        // The dots are filled from the banner reply and the grid adapter from the category reply;
        // both must be present because the two requests finish independently.
        await(() -> dots.getChildCount() > 0 && grid.getAdapter() != null);
        return a;
    }

    @After
    public void reset() {
        // Url.CityName and the test location are static, so leaving them set would change the city
        // text in later tests.
        Url.CityName = "";
        LocationClient.clearTestLocation();
    }

    private static void layout() {
        // Fifty milliseconds of main looper time lets pending layout and posted work run, so pages
        // and calendar cells have their final positions before a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String next(Activity a, Class<?> expected) {
        // Consumes the next started intent, checks its target class and returns its position extra
        // for category checks.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next.getStringExtra("position");
    }

    /** The banner page on screen. */
    private static View page(ViewPager pager) {
        // ViewPager keeps neighbouring pages as children too; the page on screen is the one whose
        // left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page on screen");
    }

    @Test
    public void bannersAdvanceAndOpenEventOrItsCategory() {
        event("老活动", "1", "2099-3-1 9:00", "2099-3-1 18:00");
        Map<String, String> newest = event("新活动", "1", "2099-3-2 9:00", "2099-3-2 18:00");
        MainActivity a = launch();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // the two newest events, then the three seed banners (types 1, 2, 3)
        assertEquals(5, ((ViewGroup) a.findViewById(R.id.viewGroup)).getChildCount());
        // Item 300 shows the first banner, the newest event, and four seconds of looper time
        // advance it by exactly one page, to 301.
        assertEquals(300, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(301, pager.getCurrentItem());
        // Jumping back to 300 without animation and laying out puts the newest event's page on
        // screen, whose click opens its detail with its eid.
        pager.setCurrentItem(300, false);
        layout();
        page(pager).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(FunctionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest.get("eid"), detail.getStringExtra("eid"));
        // banner 3 opens type "2", the second category
        pager.setCurrentItem(303, false);
        // Item 303 is three pages past the newest event: the old event, then seed banner type 1,
        // then seed banner type 2.
        layout();
        page(pager).performClick();
        // Type "2" is the second category, so its list opens with position "1", a zero-based
        // index.
        assertEquals("1", next(a, HomeActivty.class));
    }

    @Test
    public void categoryGridOpensItsList() {
        MainActivity a = launch();
        GridView grid = (GridView) a.findViewById(R.id.home_menu);
        // The grid has one cell per row of the server's TYPES table, and cell 1 is checked by its
        // title text.
        assertEquals(server.Store.where(server.ReleaseApi.TYPES).size(), grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("运动", ((TextView) cell.findViewById(R.id.home_grid_title)).getText().toString());
        grid.performItemClick(null, 1, 1);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivty.class.getName(), list.getComponent().getClassName());
        assertEquals("1", list.getStringExtra("position"));
        // A category list opens with an empty date_fromt, unlike a calendar day, which passes a
        // date.
        assertEquals("", list.getStringExtra("date_fromt"));
        grid.performItemClick(null, 3, 3);
        // Clicking item 3 starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Waits for the month's reply (its progress dialog was shown and closed). */
    private static void awaitMonth(int dialogsBefore) {
        // Each month request shows a progress dialog, so the reply has come once a dialog beyond
        // the count taken before the click was shown and the latest one is closed.
        await(() -> ShadowDialog.getShownDialogs().size() > dialogsBefore
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The home tab's calendar, this month shown, with one event on the 10th of the given month. */
    private MainActivity openCalendar(YearMonth month) {
        // YearMonth.atDay gives an ISO yyyy-MM-dd date, to which a time is appended.
        event("下月活动", "2", month.atDay(10) + " 9:00", month.atDay(10) + " 18:00");
        MainActivity a = launch();
        // The count is taken before switching to the calendar tab, so awaitMonth sees the dialog
        // that this switch brings.
        int dialogs = ShadowDialog.getShownDialogs().size();
        a.findViewById(R.id.home_radio_button_2).performClick();
        awaitMonth(dialogs);
        return a;
    }

    private static void tap(View calendar, YearMonth month, int day) {
        // Cells count from a Sunday-first week: getDayOfWeek is 1 for Monday to 7 for Sunday and %
        // 7 turns Sunday into 0; a month starting on Wednesday puts day 10 in cell 3 + 9 = 12, row
        // 1, column 5.
        int cell = month.atDay(1).getDayOfWeek().getValue() % 7 + day - 1;
        // The tap lands in the middle of its cell in a 7-column, 6-row grid; for cell 12 on a
        // 700x600 view, x = 5.5 * 100 = 550 and y = 1.5 * 100 = 150.
        float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7, y = (cell / 7 + 0.5f) * calendar.getHeight() / 6;
        long t = SystemClock.uptimeMillis();
        // A DOWN and then an UP 50 ms later at the same point form a tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void calendarChangesMonthAndOpensADayOrSaysItHasNone() {
        // Next month is used so that iv_right moves from the current month to the month holding
        // the event.
        YearMonth month = YearMonth.now().plusMonths(1);
        MainActivity a = openCalendar(month);
        assertEquals(View.VISIBLE, a.findViewById(R.id.linear_calenddar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.linear_gridview).getVisibility());
        int dialogs = ShadowDialog.getShownDialogs().size();
        a.findViewById(R.id.iv_right).performClick();
        awaitMonth(dialogs);
        TextView title = (TextView) a.findViewById(R.id.date_text);
        // The title is the year, 年, the unpadded month number and 月.
        assertEquals(month.getYear() + "年" + month.getMonthValue() + "月", title.getText().toString());
        layout();
        View calendar = a.findViewById(R.id.monthDateView);
        tap(calendar, month, 10);
        Intent day = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivty.class.getName(), day.getComponent().getClassName());
        // A day with events opens the list with its ISO date in date_fromt and position "-1"
        // rather than a category index.
        assertEquals(month.atDay(10).toString(), day.getStringExtra("date_fromt"));
        assertEquals("-1", day.getStringExtra("position"));
        // a day without events says so and opens nothing
        boolean none = false;
        // Starting from the month's last day, the loop stops at the first tap that starts nothing
        // and checks the toast that tap showed.
        for (int d = month.lengthOfMonth(); d > 0 && !none; d--) {
            tap(calendar, month, d);
            none = shadowOf(a).getNextStartedActivity() == null;
        }
        assertTrue(none);
        assertEquals("您所选日期没有活动", ShadowToast.getTextOfLatestToast());
        // Switching back to the first radio button shows the category grid again.
        a.findViewById(R.id.home_radio_button_1).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.linear_gridview).getVisibility());
    }

    @Test
    public void dayTappedBeforeItsMonthCameOpensNothing() {
        YearMonth month = YearMonth.now().plusMonths(1);
        MainActivity a = openCalendar(month);
        layout();
        View calendar = a.findViewById(R.id.monthDateView);
        int dialogs = ShadowDialog.getShownDialogs().size();
        a.findViewById(R.id.iv_right).performClick();
        // This tap comes after the next month was requested but before its reply, so it must start
        // nothing; the same tap after the reply opens the day list.
        tap(calendar, month, 10);
        assertNull(shadowOf(a).getNextStartedActivity());
        awaitMonth(dialogs);
        tap(calendar, month, 10);
        next(a, HomeActivty.class);
    }

    @Test
    public void leavingStopsTheBannersAndDropsTheirLateReply() throws Exception {
        ViewPager pager = (ViewPager) launch().findViewById(R.id.viewpager);
        // After destroy, eight seconds of looper time must not move the pager, so the auto-advance
        // stops with the screen.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(300, pager.getCurrentItem());
        // the banners come after the screen is gone
        IapiServer.Api own = own("fragment", "index");
        CountDownLatch go = new CountDownLatch(1);
        IapiServer.on("fragment", "index", after(go, own));
        try {
            int dialogs = ShadowDialog.getShownDialogs().size();
            controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
            // Two new dialogs mean the rebuilt screen has sent its requests; it is then destroyed
            // while the index reply is still held.
            await(() -> ShadowDialog.getShownDialogs().size() >= dialogs + 2);
            controller.pause().stop().destroy();
        } finally {
            // The original handler is restored and the latch released even if a step fails, so the
            // server never stays blocked for later tests.
            IapiServer.on("fragment", "index", own);
            go.countDown();
        }
        // Once the server has nothing in flight, settle lets the late reply be handled; the test
        // checks only that this does not fail.
        await(() -> IapiServer.busy() == 0);
        settle(300);
    }

    @Test
    public void cityFromLocationAndChosenCityAndPlace() {
        // The test location's city name becomes the city text once the screen has loaded.
        LocationClient.setTestLocation(30.27, 120.15, "杭州市");
        MainActivity a = launch();
        TextView city = (TextView) a.findViewById(R.id.cityName);
        assertEquals("杭州市", city.getText().toString());
        city.performClick();
        next(a, CityActivity.class);
        // Both the city name and city_down open the city picker, and place opens the place screen.
        a.findViewById(R.id.city_down).performClick();
        next(a, CityActivity.class);
        a.findViewById(R.id.place).performClick();
        next(a, PlacActivity.class);
        Url.CityName = "成都";
        // After Url.CityName is changed, cycling back through restart and resume must show the
        // chosen city.
        controller.pause().stop().restart().start().resume();
        assertEquals("成都", city.getText().toString());
    }

    @Test
    public void placeShowsWhereThePhoneIsAndBackCloses() {
        LocationClient.setTestLocation(30.27, 120.15, "杭州市");
        PlacActivity p = Robolectric.buildActivity(PlacActivity.class).setup().get();
        // Running pending main looper work lets the place text be filled from the test location,
        // which it must begin with.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) p.findViewById(R.id.place_text)).getText().toString().startsWith("杭州市"));
        p.findViewById(R.id.place_back).performClick();
        assertTrue(p.isFinishing());
    }
}
