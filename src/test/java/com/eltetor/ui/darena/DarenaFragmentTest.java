/*
 * Robolectric tests for the darena tab of MainActivity. On that tab, a left category list (全部, 关注,
 * 推荐, then one entry per tag) drives a grid of darena user tiles held inside a TotiPotentGridView.
 * open() builds the main screen, switches to the tab and stores the list, the wrapper and its
 * inner grid in fields that the other helpers share, so each test must call open() before using
 * them. loaded() is the settle condition between page requests. Constants.darenauseritems is sized
 * 1 after the first page, 2 after a load-more and back to 1 after a pull-to-refresh.
 */
package com.eltetor.ui.darena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.bean.DarenaUserItem;
import com.eltetor.tool.Constants;
import com.eltetor.ui.ApplicationDarenaActivity;
import com.eltetor.ui.MainActivity;
import com.eltetor.widget.TotiPotentGridView;

import server.DarenaApi;
import server.SetApi;
import server.Store;

public class DarenaFragmentTest extends IapiTest {

    private MainActivity main;
    private ListView left;
    private TotiPotentGridView view;
    private GridView grid;

    /** A user the administrator passed as a darena, with one speciality tag. */
    private static Map<String, String> expert(int tag, boolean commend) {
        // The profile fields are merged into the map before DarenaApi.review runs. commend=true is
        // what puts the user under 推荐, as aCategoryAndTheRecommended checks.
        Map<String, String> u = newUser();
        u.putAll(Store.rec("speciality", tagName(tag), "city", "杭州", "age", "25"));
        DarenaApi.review(u.get("uid"), true, commend);
        return u;
    }

    private static String tagName(int i) {
        // Tag i is row i of the SetApi.TAGS table. The left list shows it at position 3 + i, after
        // the three fixed entries.
        return Store.table(SetApi.TAGS).get(i).get("name");
    }

    /** Opens the darena tab of the main screen and waits for the first page of 全部. */
    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tarento).performClick();
        // The darena list exists only once the tab's content is in place, so the wait checks both
        // that it is present and that it has an adapter before the fields are read.
        await(() -> main.findViewById(R.id.darena_list) != null
                && ((ListView) main.findViewById(R.id.darena_list)).getAdapter() != null);
        left = main.findViewById(R.id.darena_list);
        view = main.findViewById(R.id.gv_image);
        // The user tiles live in the inner GridView. The load-more footer and the pull-to-refresh
        // gesture are reached through the wrapper view.
        grid = view.getGridView();
        await(this::loaded);
    }

    private boolean loaded() {
        TextView more = view.findViewById(R.id.btnLoadMore);
        // The category list is disabled while a page loads, and the footer reads 正在加载… while a
        // request is in flight. So an enabled list, together with a hidden footer or any other
        // footer text, means no load is pending.
        return left.isEnabled() && (more.getVisibility() == View.GONE || !more.getText().toString().equals("正在加载…"));
    }

    private List<String> uids() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(((DarenaUserItem) grid.getAdapter().getItem(i)).getUid());
        }
        return out;
    }

    private void pick(int position) {
        ListAdapter a = left.getAdapter();
        // Clicks a category row with a freshly built view and its position as the id, which
        // reaches the list's item-click handling.
        left.performItemClick(a.getView(position, null, left), position, position);
    }

    @Test
    public void categoriesAndTheFirstPageOfAll() {
        Map<String, String> e = expert(0, false);
        open();
        // Three fixed categories come before the tags, so n tags give n + 3 rows.
        assertEquals(3 + Store.table(SetApi.TAGS).size(), left.getAdapter().getCount());
        String[] fixed = {"全部", "关注", "推荐", tagName(0)};
        for (int i = 0; i < fixed.length; i++) {
            View item = left.getAdapter().getView(i, null, left);
            assertEquals(fixed[i], ((TextView) item.findViewById(R.id.darena_list_title)).getText().toString());
        }
        // Other experts may already be listed, so e's tile is found by its uid instead of by
        // position.
        await(() -> uids().contains(e.get("uid")));
        View tile = grid.getAdapter().getView(uids().indexOf(e.get("uid")), null, grid);
        assertEquals(e.get("nickname"), ((TextView) tile.findViewById(R.id.darent_nickname)).getText().toString());
        // The viewer follows nobody, so the tile offers + 关注. The city and age are the values
        // merged in by expert().
        assertEquals("+ 关注", ((TextView) tile.findViewById(R.id.darena_follow)).getText().toString());
        assertEquals("杭州", ((TextView) tile.findViewById(R.id.darent_city)).getText().toString());
        assertEquals("25岁", ((TextView) tile.findViewById(R.id.darent_age)).getText().toString());
        // Clicking the tile's inner view opens the detail screen with both the uid and the
        // nickname extras.
        tile.findViewById(R.id.view).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DarenaDetailedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(e.get("uid"), next.getStringExtra("uid"));
        assertEquals(e.get("nickname"), next.getStringExtra("nickname"));
    }

    @Test
    public void aReusedTileShowsNoAgeWhenTheAgeIsUnknown() {
        Map<String, String> aged = expert(0, false), unknown = expert(0, false);
        // The age is cleared only in unknown's map after review; the tile is expected to show an
        // empty age for this user.
        unknown.put("age", "");
        open();
        await(() -> uids().containsAll(List.of(aged.get("uid"), unknown.get("uid"))));
        View tile = grid.getAdapter().getView(uids().indexOf(aged.get("uid")), null, grid);
        // The tile built for aged is passed back as convertView for unknown. Its age text must be
        // cleared rather than keep 25岁 from the earlier bind.
        grid.getAdapter().getView(uids().indexOf(unknown.get("uid")), tile, grid);
        assertEquals("", ((TextView) tile.findViewById(R.id.darent_age)).getText().toString());
    }

    @Test
    public void aCategoryAndTheRecommended() {
        Map<String, String> a = expert(1, true);
        Map<String, String> b = expert(2, false);
        Map<String, String> c = expert(2, true);
        open();
        // Position 3 + 1 is tag 1, so only a is listed. Then 推荐 at position 2 lists the commended
        // a and c, but not b.
        pick(3 + 1);
        await(() -> uids().contains(a.get("uid")) && !uids().contains(b.get("uid")) && !uids().contains(c.get("uid")));
        pick(2);
        await(() -> uids().contains(a.get("uid")) && uids().contains(c.get("uid")) && !uids().contains(b.get("uid")));
    }

    @Test
    public void theFollowed() {
        Map<String, String> me = loggedIn();
        Map<String, String> e = expert(0, false);
        Store.insert("follows", Store.rec("uid", me.get("uid"), "fuid", e.get("uid")));
        open();
        pick(1);
        // The 关注 category lists exactly the one followed expert, and its tile reads 已关注.
        await(() -> uids().equals(List.of(e.get("uid"))));
        View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals("已关注", ((TextView) tile.findViewById(R.id.darena_follow)).getText().toString());
    }

    @Test
    public void loadMoreThenPullToRefresh() {
        // 21 experts share one tag. The first page holds 20 of them, which leaves one for
        // load-more.
        for (int i = 0; i < 21; i++) {
            expert(3, false);
        }
        open();
        assertEquals(20, uids().size());
        assertEquals(1, Constants.darenauseritems.size());
        view.findViewById(R.id.btnLoadMore).performClick();
        // Load-more appends the remaining tile to the grid and adds a second entry to
        // darenauseritems.
        await(() -> uids().size() > 20 && loaded());
        assertEquals(2, Constants.darenauseritems.size());
        long t = SystemClock.uptimeMillis();
        // A down at y=10, a move to y=400 and an up make a downward drag on the wrapper. It must
        // refresh the grid back to a single page of 20.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
        await(() -> uids().size() == 20 && loaded());
        assertEquals(1, Constants.darenauseritems.size());
    }

    @Test
    public void emptyLaterPageLeavesCategoriesEnabled() {
        // Exactly 20 users share tag 5, one full page, so the next page request returns nothing.
        List<String> painters = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            painters.add(expert(5, false).get("uid"));
        }
        Map<String, String> other = expert(10, false);
        open();
        pick(3 + 5);
        await(() -> painters.containsAll(uids()) && uids().size() == 20 && loaded());
        TextView more = view.findViewById(R.id.btnLoadMore);
        more.performClick();
        // An empty later page hides the footer and leaves the 20 tiles in place. It must also
        // re-enable the category list so another tag can still be picked.
        await(() -> more.getVisibility() == View.GONE);
        assertEquals(20, uids().size());
        assertTrue(left.isEnabled());
        pick(3 + 10);
        await(() -> uids().equals(List.of(other.get("uid"))));
    }

    @Test
    public void applyOpensTheApplication() {
        open();
        // Apply opens ApplicationDarenaActivity and leaves the category list enabled.
        main.findViewById(R.id.apply_daren).performClick();
        assertEquals(ApplicationDarenaActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(left.isEnabled());
    }
}
