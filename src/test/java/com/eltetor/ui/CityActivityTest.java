/*
 * Drives the city picker in Robolectric against the test server set up by IapiTest. open builds
 * the screen and waits for the list adapter, and the static helpers read a row's City or inflate
 * its view. The tests cover the grouped list layout, the letter bar jump, search-then-confirm, and
 * the back key. Url.CityName is static state shared with the rest of the app, so it is cleared
 * after every test.
 */
package com.eltetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.bean.City;
import com.eltetor.config.Url;

/** Choosing the city the home tab shows. */
public class CityActivityTest extends IapiTest {

    private ActivityController<CityActivity> controller;

    /**
     * setup() runs the activity through create, start and resume, but the adapter is attached
     * later by an asynchronous load, so callers would otherwise see a null adapter.
     */
    private CityActivity open() {
        controller = Robolectric.buildActivity(CityActivity.class).setup();
        CityActivity a = controller.get();
        ListView list = (ListView) a.findViewById(R.id.city_list);
        await(() -> list.getAdapter() != null);
        return a;
    }

    @After
    public void reset() {
        // Url.CityName is static and outlives the activity, so a pick from an earlier test would
        // break the empty-string check in backKeyDropsThePick.
        Url.CityName = "";
    }

    private static ListView list(CityActivity a) {
        return (ListView) a.findViewById(R.id.city_list);
    }

    private static String name(ListView list, int row) {
        return ((City) list.getAdapter().getItem(row)).getCityname();
    }

    /**
     * A null convertView makes the adapter inflate a fresh row on each call, so the checks do not
     * depend on list layout or view recycling.
     */
    private static View row(ListView list, int row) {
        return list.getAdapter().getView(row, null, list);
    }

    @Test
    public void listsHotCitiesThenLetterGroups() {
        ListView list = list(open());
        // The group title shows only on the first row of a group: row 0 opens the hot-city group,
        // row 1 hides its title, and row 5 opens the B group.
        assertEquals(20, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("热门城市", ((TextView) first.findViewById(R.id.group_title)).getText().toString());
        assertEquals("北京", ((TextView) first.findViewById(R.id.column_title)).getText().toString());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.group_title).getVisibility());
        View b = row(list, 5);
        assertEquals(View.VISIBLE, b.findViewById(R.id.group_title).getVisibility());
        assertEquals("B", ((TextView) b.findViewById(R.id.group_title)).getText().toString());
    }

    @Test
    public void letterBarJumpsToItsGroup() {
        CityActivity a = open();
        View bar = a.findViewById(R.id.right_letter);
        // Idling lets a layout pass run; before it the bar's height is 0 and every touch would
        // land on the first slot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // the bar holds 热 and A-Z: C is the fourth of 27
        float y = bar.getHeight() * 3.5f / 27;
        // With a bar 270 px high, each of the 27 slots is 10 px and y = 35, the middle of slot
        // index 3, which is C.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The C group starts at row 8, so the jump scrolls that row to the top.
        assertEquals(8, list(a).getFirstVisiblePosition());
        assertEquals("成都", name(list(a), 8));
    }

    @Test
    public void searchPickAndConfirmStoresThePickedCity() {
        CityActivity a = open();
        ListView list = list(a);
        EditText search = (EditText) a.findViewById(R.id.search_edit);
        search.setText("A");
        await(() -> list.getAdapter().getCount() == 0);
        search.setText("AB");
        // The count is already 0 after "A", so awaiting 0 would pass at once; a fixed wait gives a
        // late search result time to show up before the check.
        settle(300);
        assertEquals(0, list.getAdapter().getCount());
        search.setText("州");
        await(() -> list.getAdapter().getCount() == 4);
        assertEquals("杭州", name(list, 1));
        // The view and id arguments are unused by the check; position 1 marks 杭州, and only that
        // row's select mark shows on freshly inflated rows.
        list.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.city_select).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.city_select).getVisibility());
        // The title bar's back button confirms the pick, writing it to Url.CityName before
        // finishing.
        a.findViewById(R.id.citylist_back).performClick();
        assertEquals("杭州", Url.CityName);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backKeyDropsThePick() {
        CityActivity a = open();
        list(a).performItemClick(null, 2, 2);
        // The system back key finishes the screen without storing row 2.
        a.onBackPressed();
        assertEquals("", Url.CityName);
        assertTrue(a.isFinishing());
    }
}
