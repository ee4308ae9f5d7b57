/*
 * Robolectric tests of CollectActivity, the list of events the logged-in user has collected.
 * open() logs in "me", creates a separate "creator" and links n of creator's events to me in the
 * "collects" table. Rows are counted through the LoadMoreListView inside TotiPotentListView, minus
 * its "load more" footer. The tests cover opening an event or its creator from a row, uncollecting
 * with the star, paging by 20 and pull-to-refresh, and the empty case.
 */
package com.eltetor.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.tool.Constants;
import com.eltetor.ui.darena.DarenaDetailedActivity;
import com.eltetor.ui.function.FunctionDetailActivity;
import com.eltetor.widget.LoadMoreListView;
import com.eltetor.widget.TotiPotentListView;

public class CollectTest extends IapiTest {

    /**
     * me is the collecting user and creator the author of every event; both are set by open().
     */
    private Map<String, String> me, creator;

    /** A published event of creator (server data). */
    static Map<String, String> event(Map<String, String> creator, String title) {
        // Returns the map that addEvent gives back; callers read its "eid". MyJoinTest reuses this
        // helper.
        return server.EventApi.addEvent(creator.get("uid"), server.Store.rec("name", title, "type", "1",
                "start_time", "2099-01-01 10:00", "end_time", "2099-01-01 18:00", "address", "长安街1号",
                "content", "一起来玩", "money", "0", "call_num", "10"));
    }

    private void collect(int n, String title) {
        // Each collect gets its own event titled title plus its index, so collect(2, "活动") creates
        // "活动0" and "活动1" and links both to me.
        for (int i = 0; i < n; i++) {
            server.Store.insert("collects", server.Store.rec("eid", event(creator, title + i).get("eid"),
                    "uid", me.get("uid")));
        }
    }

    private CollectActivity open(int collected) {
        me = loggedIn();
        creator = newUser();
        collect(collected, "活动");
        return Robolectric.buildActivity(CollectActivity.class).setup().get();
    }

    private static LoadMoreListView list(CollectActivity a) {
        return ((TotiPotentListView) a.findViewById(R.id.collect_list)).getLoadMoreListView();
    }

    /** Rows shown (the list's adapter also holds the "load more" footer). */
    private static int rows(CollectActivity a) {
        ListAdapter adapter = list(a).getAdapter();
        // For example, 20 rows plus the load-more footer give an adapter count of 21 and a result
        // of 20.
        return adapter.getCount() - list(a).getFooterViewsCount();
    }

    @Test
    public void listsCollectsAndRowOpensEventAndPerson() {
        CollectActivity a = open(1);
        await(() -> rows(a) == 1);
        // The cached user info carries the collect count, which follows the server total.
        assertEquals("1", Constants.userinfo.getCollect_event_count());
        View row = list(a).getAdapter().getView(0, null, list(a));
        assertEquals("活动0", ((TextView) row.findViewById(R.id.show_title)).getText().toString());
        // show_item opens FunctionDetailActivity with the event's eid, while show_head opens
        // DarenaDetailedActivity with the creator's uid.
        row.findViewById(R.id.show_item).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(FunctionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(server.Store.where("collects", "uid", me.get("uid")).get(0).get("eid"), detail.getStringExtra("eid"));
        row.findViewById(R.id.show_head).performClick();
        Intent person = shadowOf(a).getNextStartedActivity();
        assertEquals(DarenaDetailedActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(creator.get("uid"), person.getStringExtra("uid"));
    }

    @Test
    public void starUncollectsAndRowGoes() {
        CollectActivity a = open(1);
        await(() -> rows(a) == 1);
        // The star removes the collect on the server, and the row leaves the list.
        list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.show_collect).performClick();
        await(() -> rows(a) == 0);
        assertTrue(server.Store.where("collects", "uid", me.get("uid")).isEmpty());
    }

    @Test
    public void starAfterSessionEndedAsksToLogIn() {
        CollectActivity a = open(1);
        await(() -> rows(a) == 1);
        // With the session gone, the server refuses the uncollect: a login toast appears, and both
        // the row and the collect record stay.
        server.Store.sessions.values().remove(me.get("uid"));
        list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.show_collect).performClick();
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(a));
        assertEquals(1, server.Store.where("collects", "uid", me.get("uid")).size());
    }

    @Test
    public void pagesAndRefreshes() {
        CollectActivity a = open(21);
        // With 21 collects, the first page shows 20, which makes the page size 20.
        await(() -> rows(a) == 20);
        // the footer: tap "load more"
        int footer = list(a).getAdapter().getCount() - 1;
        list(a).getAdapter().getView(footer, null, list(a)).findViewById(R.id.load_more).performClick();
        await(() -> rows(a) == 21);
        assertEquals("21", Constants.userinfo.getCollect_event_count());
        // pull down at the top and let go: page 1 again, with the new collect first
        collect(1, "新活动");
        TotiPotentListView view = a.findViewById(R.id.collect_list);
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 to y 500 (490 px down) while at the top, then release, triggers a
        // refresh. That reloads page 1, so 20 of the now 22 collects show, newest first.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 500, 0));
        await(() -> rows(a) == 20);
        View first = list(a).getAdapter().getView(0, null, list(a));
        assertEquals("新活动0", ((TextView) first.findViewById(R.id.show_title)).getText().toString());
        // Back just finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void noneShowsServerMessage_backCloses() {
        CollectActivity a = open(0);
        // With no collects, the server's message fills collect_nomessage and the list view is
        // hidden.
        TextView msg = a.findViewById(R.id.collect_nomessage);
        await(() -> msg.getText().length() > 0);
        assertEquals("您还没有收藏活动", msg.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.collect_list).getVisibility());
        a.findViewById(R.id.collect_back).performClick();
        assertTrue(a.isFinishing());
    }
}
