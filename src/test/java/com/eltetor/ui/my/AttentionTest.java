/*
 * Tests the follows list. me is the logged-in user, and follow inserts a follows row from me to a
 * fresh user straight into the server store, so open(n) makes exactly n follows before the
 * activity starts. grid reaches the GridView inside the TotiPotentGridView wrapper. The tests
 * cover the profile tile, paging of 20 per request, pull-to-refresh, an empty later page and the
 * server's empty-list message.
 */
package com.eltetor.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.tool.Constants;
import com.eltetor.ui.darena.DarenaDetailedActivity;
import com.eltetor.widget.TotiPotentGridView;

public class AttentionTest extends IapiTest {

    /**
     * Set by open or by a test before follow is called, since follow reads its uid.
     */
    private Map<String, String> me;

    private Map<String, String> follow() {
        Map<String, String> other = newUser();
        server.Store.insert("follows", server.Store.rec("uid", me.get("uid"), "fuid", other.get("uid")));
        return other;
    }

    private AttentionActivity open(int follows) {
        me = loggedIn();
        for (int i = 0; i < follows; i++) follow();
        return Robolectric.buildActivity(AttentionActivity.class).setup().get();
    }

    private static GridView grid(AttentionActivity a) {
        return ((TotiPotentGridView) a.findViewById(R.id.attention_gridview)).getGridView();
    }

    @Test
    public void listsFollowsAndTileOpensProfile() {
        me = loggedIn();
        Map<String, String> other = follow();
        AttentionActivity a = Robolectric.buildActivity(AttentionActivity.class).setup().get();
        // The list arrives asynchronously, and Constants.userinfo's follow count is updated from
        // the same reply.
        await(() -> grid(a).getAdapter().getCount() == 1);
        assertEquals("1", Constants.userinfo.getFollow_count());
        // The tile's inner view carries the click that opens the followed user's profile with
        // their uid.
        grid(a).getAdapter().getView(0, null, grid(a)).findViewById(R.id.view).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(DarenaDetailedActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other.get("uid"), profile.getStringExtra("uid"));
    }

    @Test
    public void pagesAndRefreshes() {
        AttentionActivity a = open(21);
        // Twenty-one follows give a first page of 20 and a second page of 1 fetched by load more.
        await(() -> grid(a).getAdapter().getCount() == 20);
        a.findViewById(R.id.btnLoadMore).performClick();
        await(() -> grid(a).getAdapter().getCount() == 21);
        assertEquals("21", Constants.userinfo.getFollow_count());
        TotiPotentGridView view = a.findViewById(R.id.attention_gridview);
        long t = SystemClock.uptimeMillis();
        // A downward drag from y 10 to y 500 over 200 ms pulls the list to refresh, which reloads
        // only the first page, so the count falls back to 20 while the follow count stays 21.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 500, 0));
        await(() -> grid(a).getAdapter().getCount() == 20);
        assertEquals("21", Constants.userinfo.getFollow_count());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyLaterPageKeepsGrid() {
        // Exactly 20 follows fill the first page, so the second request returns nothing; load more
        // then hides and the grid keeps its 20 items.
        AttentionActivity a = open(20);
        await(() -> grid(a).getAdapter().getCount() == 20);
        View more = a.findViewById(R.id.btnLoadMore);
        more.performClick();
        await(() -> more.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.attention_gridview).getVisibility());
        assertEquals(20, grid(a).getAdapter().getCount());
    }

    @Test
    public void noneShowsServerMessage_backCloses() {
        AttentionActivity a = open(0);
        TextView msg = a.findViewById(R.id.attentin_nomessage);
        // With no follows the message text comes from the server reply, so the test waits until it
        // is non-empty.
        await(() -> msg.getText().length() > 0);
        assertEquals("您还没有关注任何人", msg.getText().toString());
        a.findViewById(R.id.attention_back).performClick();
        assertTrue(a.isFinishing());
    }
}
