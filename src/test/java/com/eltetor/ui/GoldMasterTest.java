package com.eltetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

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
    }
}
