/*
 * Tests the event list screen and its pieces against the test server. events seeds the server with
 * free events, open starts HomeActivty with a date or a category position, and page and list find
 * a tab's fragment by its "type" argument and wait for its list view. The lists show newest events
 * first, ten per page. drag feeds a synthetic swipe to the pull-to-refresh view, and layout runs
 * the main looper briefly so that positions and sizes apply before a swipe.
 */
package com.eltetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.bean.EventlistItem;
import com.eltetor.ui.darena.DarenaDetailedActivity;
import com.eltetor.ui.function.FunctionDetailActivity;
import com.eltetor.ui.function.ShowFragment;
import com.eltetor.ui.function.ShowFragment1;
import com.loopj.android.http.AsyncHttpClient;
import com.eltetor.widget.LoadMoreListView;
import com.eltetor.widget.TotiPotentListView;

import org.apache.http.impl.client.DefaultHttpClient;

/** The event list screen (HomeActivty with ShowFragment1), its rows (ShowListAdapter) and ShowFragment. */
public class HomeActivtyTest extends IapiTest {

    /** count free events of creator on day (yyyy-MM-dd), titled title0, title1 ... */
    private static Map<String, String> events(Map<String, String> creator, String day, String type, String title,
            int count) {
        // Each event is added through the server API, and only the last one is returned so that
        // tests can read its eid.
        Map<String, String> ev = null;
        for (int i = 0; i < count; i++) {
            ev = server.EventApi.addEvent(creator.get("uid"), server.Store.rec("name", title + i, "type", type,
                    "start_time", day + " 9:00", "end_time", day + " 18:00", "address", "西湖边", "content", "一起来",
                    "money", "0", "call_num", "20"));
        }
        return ev;
    }

    /**
     * A non-empty "date_fromt" with position "-1" gives a single tab for that day; an empty date
     * with position "1" opens the category tabs on the second tab.
     */
    private static HomeActivty open(String date, String position) {
        return Robolectric.buildActivity(HomeActivty.class,
                new Intent().putExtra("date_fromt", date).putExtra("position", position)).setup().get();
    }

    /** The list of the page whose fragment has type type. */
    private static ListView list(HomeActivty a, String type) {
        // Fragments are added by the pager after setup, so waiting avoids a null fragment or a
        // fragment whose view has not been created yet.
        await(() -> page(a, type) != null && page(a, type).getView() != null);
        return (ListView) page(a, type).getView().findViewById(R.id.content_view);
    }

    private static Fragment page(HomeActivty a, String type) {
        // The support library's fragment list can be null before any fragment is added and can
        // hold null entries, so both cases are skipped.
        if (a.getSupportFragmentManager().getFragments() == null) return null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f != null && type.equals(f.getArguments().getString("type"))) return f;
        }
        return null;
    }

    private static String title(ListView list, int row) {
        return ((EventlistItem) list.getAdapter().getItem(row)).getTitle();
    }

    /**
     * A down, two moves and an up, 20 ms apart; fromY greater than toY pulls up to load more, and
     * the reverse pulls down to refresh.
     */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 50, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    private static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void categoryTabsOpenAtTheChosenCategoryWithItsEvents() {
        events(newUser(), "2088-4-4", "2", "羽毛球", 1);
        HomeActivty a = open("", "1");
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.mRadioGroup_content);
        await(() -> tabs.getChildCount() > 0);
        // One tab per event type in the store; position "1" selects tab 1, labeled 运动, whose page
        // has type "2".
        assertEquals(server.Store.where(server.ReleaseApi.TYPES).size(), tabs.getChildCount());
        ViewPager pager = (ViewPager) a.findViewById(R.id.mViewPager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertEquals("运动", ((TextView) tabs.getChildAt(1).findViewById(R.id.home_top_item_name)).getText().toString());
        ListView list = list(a, "2");
        await(() -> list.getAdapter().getCount() > 0);
        assertEquals("羽毛球0", title(list, 0));
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(0).isSelected());
        a.findViewById(R.id.home_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void dayShowsItsEventsOnlyOrSaysThereAreNone() {
        Map<String, String> creator = newUser();
        events(creator, "2088-5-5", "1", "五号", 2);
        events(creator, "2088-5-6", "1", "六号", 1);
        HomeActivty a = open("2088-05-05", "-1");
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.mRadioGroup_content);
        assertEquals(1, tabs.getChildCount());
        assertEquals("2088-05-05", ((TextView) tabs.getChildAt(0).findViewById(R.id.home_top_item_name)).getText()
                .toString());
        ListView list = list(a, "2088-05-05");
        await(() -> list.getAdapter().getCount() == 2);
        // Only the two events of that day appear, and 五号1, the later one added, comes first.
        assertEquals("五号1", title(list, 0));
        HomeActivty empty = open("2087-01-01", "-1");
        // A day with no events shows the noshow view with its message rather than rows.
        View none = page(empty, "2087-01-01").getView().findViewById(R.id.noshow);
        await(() -> none.getVisibility() == View.VISIBLE);
        TextView msg = (TextView) none.findViewById(R.id.show_nomessage);
        assertEquals("暂无活动", msg.getText().toString());
    }

    @Test
    public void pullUpLoadsNextPageThenSaysNoMoreAndPullDownRefreshes() {
        Map<String, String> creator = newUser();
        events(creator, "2088-7-7", "1", "七号", 12);
        HomeActivty a = open("2088-07-07", "-1");
        ListView list = list(a, "2088-07-07");
        await(() -> list.getAdapter().getCount() == 10);
        View refresh = page(a, "2088-07-07").getView().findViewById(R.id.refresh_view);
        layout();
        // The list must rest on its last loaded row for a pull-up to ask for the next page; layout
        // lets that position apply before the swipe.
        list.setSelection(9);
        layout();
        drag(refresh, 300, 100);
        // Twelve events make a full first page of 10 and a second page of 2.
        await(() -> list.getAdapter().getCount() == 12);
        list.setSelection(11);
        layout();
        // Clearing toasts makes sure the awaited 没有数据~ comes from this swipe and not from an
        // earlier one.
        ShadowToast.reset();
        drag(refresh, 300, 100);
        await(() -> "没有数据~".equals(ShadowToast.getTextOfLatestToast()));
        // The new event is the newest, so after the pull-down refresh the list returns to one page
        // of 10 with 新七号0 on top.
        events(creator, "2088-7-7", "1", "新七号", 1);
        list.setSelection(0);
        layout();
        drag(refresh, 100, 400);
        await(() -> list.getAdapter().getCount() == 10 && title(list, 0).equals("新七号0"));
    }

    @Test
    public void pullUpAfterAPullUpThatTimedOutLoadsTheNextPage() throws Exception {
        events(newUser(), "2088-8-8", "1", "八号", 12);
        HomeActivty a = open("2088-08-08", "-1");
        ListView list = list(a, "2088-08-08");
        await(() -> list.getAdapter().getCount() == 10);
        // The fragment's private AsyncHttpClient is read by reflection so that a failure can be
        // injected into its underlying Apache client.
        Field client = ShowFragment1.class.getDeclaredField("client");
        client.setAccessible(true);
        // the fragment's requests time out while down holds
        boolean[] down = {true};
        ((DefaultHttpClient) ((AsyncHttpClient) client.get(page(a, "2088-08-08"))).getHttpClient())
                .addRequestInterceptor((req, ctx) -> {
                    // The one-element array lets the lambda see the flag change; while it is true,
                    // every request fails with a read timeout before it is sent.
                    if (down[0]) throw new SocketTimeoutException("Read timed out");
                });
        View refresh = page(a, "2088-08-08").getView().findViewById(R.id.refresh_view);
        layout();
        list.setSelection(9);
        layout();
        ShadowToast.reset();
        drag(refresh, 300, 100);
        // The failed pull-up shows the network error toast and adds no rows.
        await(() -> a.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        down[0] = false;
        layout();
        drag(refresh, 300, 100);
        await(() -> list.getAdapter().getCount() == 12);
        // Newest first puts 八号11 through 八号2 on page 1, so a correct second page places 八号1 at row
        // 10; a retry that skipped or repeated a page would not.
        assertEquals("八号1", title(list, 10));
    }

    @Test
    public void rowShowsEventAndOpensItAndItsCreatorAndCollects() {
        Map<String, String> creator = newUser();
        // The creator's map is the stored user record, so the nickname set here is what the row
        // shows.
        creator.put("nickname", "阿明");
        Map<String, String> ev = events(creator, "2088-9-9", "1", "九号", 1);
        HomeActivty a = open("2088-09-09", "-1");
        ListView list = list(a, "2088-09-09");
        await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("九号0", ((TextView) row.findViewById(R.id.show_title)).getText().toString());
        // The start and end times are joined with ~ as stored, call_num gets the 人 suffix, and a
        // new event has 0 signups.
        assertEquals("2088-9-9 9:00~2088-9-9 18:00",
                ((TextView) row.findViewById(R.id.show_start_time)).getText().toString());
        assertEquals("20人", ((TextView) row.findViewById(R.id.show_call_num)).getText().toString());
        assertEquals("已有0人报名", ((TextView) row.findViewById(R.id.show_app_num)).getText().toString());
        assertEquals("阿明", ((TextView) row.findViewById(R.id.show_name)).getText().toString());
        // The row body and the function button both open the event detail with its eid; the
        // creator's avatar opens that user's page.
        row.findViewById(R.id.show_item).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(FunctionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ev.get("eid"), detail.getStringExtra("eid"));
        assertEquals(creator.get("uid"), detail.getStringExtra("create_uid"));
        row.findViewById(R.id.function).performClick();
        assertEquals(ev.get("eid"), shadowOf(a).getNextStartedActivity().getStringExtra("eid"));
        row.findViewById(R.id.show_head).performClick();
        Intent person = shadowOf(a).getNextStartedActivity();
        assertEquals(DarenaDetailedActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(creator.get("uid"), person.getStringExtra("uid"));
        // collecting needs a login
        row.findViewById(R.id.show_collect).performClick();
        // The login check finishes asynchronously, so the test waits until an activity start is
        // queued.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActicity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Map<String, String> me = loggedIn();
        EventlistItem item = (EventlistItem) list.getAdapter().getItem(0);
        row.findViewById(R.id.show_collect).performClick();
        // Each tap toggles is_collect on the list item and adds or removes the matching collects
        // record on the server.
        await(() -> item.getIs_collect().equals("1"));
        assertEquals(1, server.Store.where("collects", "eid", ev.get("eid"), "uid", me.get("uid")).size());
        row.findViewById(R.id.show_collect).performClick();
        await(() -> item.getIs_collect().equals("0"));
        assertEquals(0, server.Store.where("collects", "eid", ev.get("eid"), "uid", me.get("uid")).size());
    }

    @Test
    public void rowOfAnEventWithoutStatusReusedForOneWithStatusShowsIt() {
        events(newUser(), "2088-11-11", "1", "十一号", 2);
        ListView list = list(open("2088-11-11", "-1"), "2088-11-11");
        await(() -> list.getAdapter().getCount() == 2);
        ((EventlistItem) list.getAdapter().getItem(1)).setEvent_status("");
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.noshow).getVisibility());
        list.getAdapter().getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.have_show).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.noshow).getVisibility());
    }

    private static ShowFragment showFragment(String type) {
        // A bare FragmentActivity hosts ShowFragment on its own, with its arguments filled in.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShowFragment f = new ShowFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("name", type);
        args.putString("type", type);
        args.putString("event_cost", "");
        args.putString("order_type", "");
        args.putString("is_organization", "");
        f.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        // Running the pending transaction makes the fragment's view exist before the caller looks
        // it up.
        host.getSupportFragmentManager().executePendingTransactions();
        return f;
    }

    @Test
    public void showFragmentListsTheEventsOrSaysThereAreNone() {
        events(newUser(), "2088-10-10", "1", "十号", 3);
        ShowFragment f = showFragment("2088-10-10");
        LoadMoreListView list = ((TotiPotentListView) f.getView().findViewById(R.id.show_list)).getLoadMoreListView();
        // The LoadMoreListView's adapter counts its footer, so footers are subtracted to count
        // events.
        await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 3);
        assertEquals("十号2", ((EventlistItem) list.getAdapter().getItem(0)).getTitle());
        ShowFragment empty = showFragment("2087-02-02");
        View none = empty.getView().findViewById(R.id.noshow);
        await(() -> none.getVisibility() == View.VISIBLE);
    }
}
