/*
 * Runs the app's launcher activity against the test server with a fixed test location. It prints
 * what the home screen shows: the city, the banner titles, the category titles, the bottom tab
 * names and whether the first-run guide is visible. It waits for the home data to load, reads the
 * banners from HomeFragment's private list through reflection and the categories from the grid's
 * adapter, then clears the test location.
 */
package com.eltetor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.eltetor.bean.Focus;
import com.eltetor.ui.MainActivity;
import com.eltetor.ui.main.HomeFragment;

/**
 * The start (README: mvn -q test -Dtest=Start): the stand-in server, then the launcher activity as a phone in
 * Beijing starts it, and what its first screen shows.
 */
public class Start extends IapiTest {

    @Test
    public void start() throws Exception {
        LocationClient.setTestLocation(39.91, 116.40, "北京市");
        // setup() drives create, start and resume, so the first screen is laid out before the
        // wait.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.home_menu);
        ViewGroup dots = (ViewGroup) a.findViewById(R.id.viewGroup);
        // The banner dots and the category adapter are both filled from server replies, so the
        // test waits until both exist.
        await(() -> dots.getChildCount() > 0 && grid.getAdapter() != null);
        // the banners are pictures: their titles are what the home tab loaded
        HomeFragment home = (HomeFragment) a.getSupportFragmentManager().getFragments().get(0);
        Field focus = HomeFragment.class.getDeclaredField("list_focus");
        focus.setAccessible(true);
        List<String> banners = new ArrayList<>();
        for (Object f : (List<?>) focus.get(home)) banners.add(((Focus) f).getTitle());
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) categories.add(((Focus) grid.getAdapter().getItem(i)).getTitle());
        List<String> tabs = new ArrayList<>();
        RadioGroup bar = (RadioGroup) a.findViewById(R.id.buttom_tab);
        // Only RadioButton children are tabs; other children of the bar are skipped.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof RadioButton) tabs.add(((RadioButton) bar.getChildAt(i)).getText().toString());
        }
        System.out.println("== " + a.getString(R.string.app_name) + ": the first screen (home tab) ==");
        System.out.println("city:       " + ((TextView) a.findViewById(R.id.cityName)).getText());
        System.out.println("banners:    " + banners);
        System.out.println("categories: " + categories);
        System.out.println("tabs:       " + tabs + " and the release button");
        System.out.println("first-run guide shown: " + (a.findViewById(R.id.bg).getVisibility() == android.view.View.VISIBLE));
        LocationClient.clearTestLocation();
    }
}
