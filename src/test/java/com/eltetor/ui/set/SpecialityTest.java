/*
 * Tests the speciality tag picker. open() seeds a new user with a space-separated tag string,
 * opens the screen and waits until the grid holds more than five tags from the server's list. The
 * tests check that the user's own tags start ticked and that at most three can be ticked. They
 * also check that a reused row view ticks nothing else, that save stores the ticked names, and
 * that a lost session and back behave.
 */
package com.eltetor.ui.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.tool.Constants;

public class SpecialityTest extends IapiTest {

    /**
     * Kept so savesTickedTags can read what the save wrote into this user's map.
     */
    private Map<String, String> user;

    /** Opens the screen for a user who has the given tags and waits for the list. */
    private GridView open(String speciality) {
        user = newUser();
        user.put("speciality", speciality);
        login(user);
        Activity a = Robolectric.buildActivity(SpecialityAvctivity.class).setup().get();
        GridView grid = a.findViewById(R.id.speciality_gridview);
        // Tags load asynchronously. More than five rows means the list has arrived, and
        // atMostThreeCanBeTicked needs row 5.
        await(() -> grid.getChildCount() > 5);
        return grid;
    }

    /** Name of the i-th tag of the server's list. */
    private static String tag(int i) {
        // Grid rows follow this table's order, so tag(i) is also the text of grid row i.
        return server.Store.table(server.SetApi.TAGS).get(i).get("name");
    }

    /** Lets the grid redraw after a tick. */
    private static void relayout() {
        // Clicks post their redraws to the main looper; idling 100 ms runs them before boxes are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static CheckBox box(GridView grid, int i) {
        return grid.getChildAt(i).findViewById(R.id.speciality_item);
    }

    private static List<String> ticked(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (box(grid, i).isChecked()) out.add(box(grid, i).getText().toString());
        }
        return out;
    }

    @Test
    public void loadsTagsWithTheUsersOwnTicked() {
        GridView grid = open(tag(0) + " " + tag(2));
        assertEquals(List.of(tag(0), tag(2)), ticked(grid));
    }

    @Test
    public void atMostThreeCanBeTicked() {
        GridView grid = open(tag(0) + " " + tag(2));
        // With rows 0 and 2 ticked, row 1 makes three. Every unticked box must then be
        // unclickable, so checked equals clickable on each row.
        box(grid, 1).performClick();
        relayout();
        assertEquals(3, ticked(grid).size());
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(box(grid, i).isChecked(), box(grid, i).isClickable());
        }
        // Unticking row 0 drops the count to two, so row 5, locked until now, must become
        // clickable again.
        box(grid, 0).performClick();
        relayout();
        assertTrue(box(grid, 5).isClickable());
    }

    @Test
    public void aReusedRowLeavesTheOtherTagsAlone() {
        GridView grid = open(tag(0));
        // Row 0's ticked view is passed back as the recycled view for row 1. The adapter must
        // reset it, and the grid must still show only tag 0 ticked.
        grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        relayout();
        assertEquals(List.of(tag(0)), ticked(grid));
    }

    @Test
    public void savesTickedTags() {
        GridView grid = open(tag(0));
        // Row 0 starts ticked, so this unticks it. Ticking row 3 then leaves only tag 3.
        box(grid, 0).performClick();
        box(grid, 3).performClick();
        Activity a = (Activity) grid.getContext();
        a.findViewById(R.id.love_savebutton).performClick();
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The user map gets the bare name, while Constants.userinfo gets each name followed by a
        // space: tag(3) + " ".
        assertEquals(tag(3), user.get("speciality"));
        assertEquals(tag(3) + " ", Constants.userinfo.getSpeciality());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutShowsTheServersMessage() {
        Map<String, String> u = loggedIn();
        server.Store.sessions.values().remove(u.get("uid"));
        Activity a = Robolectric.buildActivity(SpecialityAvctivity.class).setup().get();
        // Loading the tags already fails with the server's message, so the wait comes before the
        // save click.
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.love_savebutton).performClick();
        assertFalse(a.isFinishing());
    }

    @Test
    public void backCloses() {
        loggedIn();
        Activity a = Robolectric.buildActivity(SpecialityAvctivity.class).setup().get();
        a.findViewById(R.id.love_back).performClick();
        assertTrue(a.isFinishing());
    }
}
