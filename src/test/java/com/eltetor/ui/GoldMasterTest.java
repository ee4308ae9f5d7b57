/*
 * Checks the gold banner screen: one indicator dot per home_gold record in the store, the pager
 * starting at item 300, and the automatic advance. Moving the main looper's clock forward by 2 s
 * triggers one advance, to item 301, and the dot at index 1 then takes the focused drawable.
 */
package com.eltetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.os.Looper;
import android.view.ViewGroup;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.view.WrapContentHeightViewPager;

public class GoldMasterTest extends IapiTest {

    @Test
    public void showsTheGoldBanner() {
        GoldMasterActivity a = Robolectric.buildActivity(GoldMasterActivity.class).setup().get();
        WrapContentHeightViewPager pager = a.findViewById(R.id.gold_viewpager);
        await(() -> pager.getAdapter() != null);
        ViewGroup dots = a.findViewById(R.id.gold_viewGroup);
        assertEquals(server.Store.where("home_gold").size(), dots.getChildCount());
        assertEquals(300, pager.getCurrentItem());
        assertTrue(pager.getChildCount() > 0);
        // every 2 s the next banner, and its dot lights
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(301, pager.getCurrentItem());
        assertEquals(R.drawable.page_indicator_focused,
                shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
    }
}
