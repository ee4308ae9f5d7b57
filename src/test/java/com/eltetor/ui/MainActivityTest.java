/*
 * Robolectric tests of MainActivity cover its first-run guide, its tabs, the release button and
 * the back key. shown and count read the support FragmentManager; after a tab click the main
 * looper is idled so the posted fragment transaction is committed before checking. Login state
 * comes from loggedIn or login and must be set before launch. The guide test relies on first-run
 * state surviving from one launch to the next within a test.
 */
package com.eltetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.ui.darena.DarenaFragment;
import com.eltetor.ui.main.HomeFragment;
import com.eltetor.ui.my.UpgradeVIPActivity;

/** The main screen, started as the launcher. */
public class MainActivityTest extends IapiTest {

    /**
     * setup() runs create, start and resume, so the tabs and the first fragment are in place when
     * the activity is returned.
     */
    private static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static MainActivity launch() {
        // ACTION_MAIN makes the launch look like one from the launcher, with no flag extra.
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * A fragment counts as shown only if it is an instance of type and is not hidden; a hidden
     * instance still sits in the manager's list.
     */
    private static boolean shown(MainActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && !f.isHidden()) return true;
        }
        return false;
    }

    /**
     * Hidden and visible instances are both counted, so a tab added twice shows up as n = 2 even
     * if only one is visible.
     */
    private static int count(MainActivity a, Class<?> type) {
        int n = 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) n++;
        }
        return n;
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so two calls in a row see two
     * different starts, and null means nothing else was started.
     */
    private static String next(MainActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void click(MainActivity a, int id) {
        ((RadioButton) a.findViewById(id)).performClick();
    }

    @Test
    public void guideShowsOnFirstRunOnlyAndGoesOnTap() {
        MainActivity a = launch();
        // The first launch shows the guide overlay bg, and a tap on show3 removes it.
        assertEquals(View.VISIBLE, a.findViewById(R.id.bg).getVisibility());
        a.findViewById(R.id.show3).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.bg).getVisibility());
        // A second launch in the same test finds the guide already gone, so the first-run mark
        // outlives the first activity instance.
        assertEquals(View.GONE, launch().findViewById(R.id.bg).getVisibility());
    }

    @Test
    public void homeByDefaultAndExpertTab() {
        MainActivity a = launch();
        assertTrue(shown(a, HomeFragment.class));
        click(a, R.id.tarento);
        // Idling the main looper lets the transaction posted by the click run before the fragments
        // are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a, DarenaFragment.class));
        assertFalse(shown(a, HomeFragment.class));
        click(a, R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a, HomeFragment.class));
    }

    @Test
    public void messagesAndMyAskForLoginAndGoBackToLastTab() {
        MainActivity a = launch();
        click(a, R.id.tarento);
        // Logged out, the message tab starts LoginActicity instead of switching. The checked
        // button falls back to the tab that was open before (tarento), not to home.
        click(a, R.id.message);
        assertEquals(LoginActicity.class.getName(), next(a));
        assertTrue(((RadioButton) a.findViewById(R.id.tarento)).isChecked());
        click(a, R.id.my);
        assertEquals(LoginActicity.class.getName(), next(a));
        assertTrue(((RadioButton) a.findViewById(R.id.tarento)).isChecked());
        // Even after queued work has run, neither MessageFragment nor MyFragment has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(a, MessageFragment.class));
        assertFalse(shown(a, MyFragment.class));
    }

    @Test
    public void loggedInOpensMessagesAndFlagZeroOpensMy() {
        loggedIn();
        // flag "0" makes the activity open on the My tab at start; this is also what LoginTest
        // sees after a login.
        MainActivity a = launch(new Intent().putExtra("flag", "0"));
        assertTrue(shown(a, MyFragment.class));
        click(a, R.id.message);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a, MessageFragment.class));
        // Logged in, the message tab switches tabs directly and starts no login screen.
        assertNull(next(a));
    }

    @Test
    public void tabsAreAddedOnceAlsoWhenRecreated() {
        loggedIn();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity a = c.get();
        // Switching to my, then home, then my again must reuse the first MyFragment; count == 1
        // below shows a second one was not added.
        click(a, R.id.my);
        click(a, R.id.home);
        click(a, R.id.my);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(a, MyFragment.class));
        assertTrue(shown(a, MyFragment.class));
        click(a, R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys the activity and builds a new one from saved state. The restored
        // fragments plus whatever the new instance adds must still leave a single HomeFragment.
        MainActivity b = c.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(b, HomeFragment.class));
        assertTrue(shown(b, HomeFragment.class));
    }

    @Test
    public void releaseAsksForLoginWhenLoggedOut() {
        MainActivity a = launch();
        a.findViewById(R.id.release).performClick();
        assertEquals(LoginActicity.class.getName(), next(a));
    }

    @Test
    public void releaseOfNonVipShowsPopupThatClosesAndOffersVip() {
        loggedIn();
        MainActivity a = launch();
        a.findViewById(R.id.release).performClick();
        // For a logged-in user without VIP, release opens the grey overlay huise and the dialog
        // instead of starting a screen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.huise).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.dialog).getVisibility());
        assertNull(next(a));
        // The upgrade button inside the popup starts UpgradeVIPActivity while the popup is still
        // up.
        a.findViewById(R.id.main_vip_up).performClick();
        assertEquals(UpgradeVIPActivity.class.getName(), next(a));
        a.findViewById(R.id.huise).performClick();
        // The popup is gone only after the looper advances 300 ms, so whatever hides it runs after
        // the click returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, a.findViewById(R.id.huise).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.dialog).getVisibility());
        a.findViewById(R.id.release).performClick();
        // The popup's own dialog_release button closes it in the same delayed way.
        a.findViewById(R.id.dialog_release).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, a.findViewById(R.id.dialog).getVisibility());
    }

    @Test
    public void releaseOfVipOpensReleaseScreen() {
        Map<String, String> user = newUser();
        // payVip runs before login, so the session already belongs to a VIP user when the activity
        // reads it.
        payVip(user, "10");
        login(user);
        MainActivity a = launch();
        a.findViewById(R.id.release).performClick();
        assertEquals(ReleaseActivity.class.getName(), next(a));
        assertEquals(View.GONE, a.findViewById(R.id.dialog).getVisibility());
    }

    @Test
    public void backOnceWarnsTwiceLeaves() {
        MainActivity a = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed (true) and only shows the toast; a second press right
        // after finishes the activity.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }
}
