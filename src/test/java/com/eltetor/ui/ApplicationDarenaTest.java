/*
 * Tests the ApplicationDarenaActivity screen against the test server. It covers the three
 * condition checks the screen shows, the screens its rows open, and the answer to the apply button
 * for qualified, unqualified, pending, reviewed and logged-out users. Each test prepares users and
 * rows in Store, opens the activity with open(), then drives clicks and waits for toasts or alert
 * dialogs. applyAndConfirm checks the dialog text and that confirming closes the screen.
 */
package com.eltetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.ui.my.AuthenticationActivity;

import server.DarenaApi;
import server.Store;

public class ApplicationDarenaTest extends IapiTest {

    private ApplicationDarenaActivity open() {
        ApplicationDarenaActivity a = Robolectric.buildActivity(ApplicationDarenaActivity.class).setup().get();
        // The screen shows a progress dialog while it loads; loading is done once the latest
        // dialog is that progress dialog and it is hidden.
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private static int check(Activity a, int id) {
        // A condition counts as met when its view's background was created from R.drawable.finish.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.finish ? 1 : 0;
    }

    /** A logged-in user who meets the three conditions. */
    private static Map<String, String> qualified() {
        Map<String, String> u = loggedIn();
        // Fills in identity, profile and photo data for the user so the three checks show as met,
        // as qualifiedUserAppliesOnce asserts.
        u.putAll(Store.rec("validate_idcard", "1", "my_name", "张三", "age", "30", "speciality", "摄影"));
        Store.insert("photos", Store.rec("uid", u.get("uid"), "image", "", "thumb", ""));
        return u;
    }

    /** Taps apply and confirms the dialog that comes with the given message; the screen closes. */
    private static void applyAndConfirm(ApplicationDarenaActivity a, int message) {
        a.findViewById(R.id.apply_bt).performClick();
        await(() -> tips() != null);
        AlertDialog dialog = tips();
        assertEquals(a.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(a::isFinishing);
    }

    /** The latest dialog with a message (not a progress dialog), or null. */
    public static AlertDialog tips() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is an AlertDialog too, so it is filtered out here.
        return d instanceof ProgressDialog ? null : d;
    }

    @Test
    public void qualifiedUserAppliesOnce() {
        qualified();
        ApplicationDarenaActivity a = open();
        assertEquals(3, check(a, R.id.apply_check_1) + check(a, R.id.apply_check_2) + check(a, R.id.apply_check_3));
        // A met identity check leaves its row not clickable.
        assertFalse(a.findViewById(R.id.renfen).isClickable());
        a.findViewById(R.id.apply_bt).performClick();
        await(() -> a.getString(R.string.apply_sucsses).equals(ShadowToast.getTextOfLatestToast()));
        // tapped again: the application is pending
        applyAndConfirm(a, R.string.underreview);
    }

    @Test
    public void unmetConditionsOpenTheirScreensAndApplyIsRefused() {
        loggedIn();
        ApplicationDarenaActivity a = open();
        assertEquals(0, check(a, R.id.apply_check_1) + check(a, R.id.apply_check_2) + check(a, R.id.apply_check_3));
        a.findViewById(R.id.renfen).performClick();
        assertEquals(AuthenticationActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.xinxi).performClick();
        // Each row click starts its screen, and getNextStartedActivity returns those screens in
        // order.
        assertEquals(SetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        applyAndConfirm(a, R.string.dissatisfy);
    }

    @Test
    public void pendingApplicationGreysTheButton() {
        Map<String, String> u = qualified();
        // A stored application with status "0" makes the screen treat the user as pending.
        Store.insert(DarenaApi.APPLICATIONS, Store.rec("uid", u.get("uid"), "status", "0", "commend", "0"));
        ApplicationDarenaActivity a = open();
        assertEquals(a.getColor(android.R.color.darker_gray),
                ((ColorDrawable) a.findViewById(R.id.apply_bt).getBackground()).getColor());
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.apply_bt).performClick();
        // No reply changes anything the test can wait on, so the looper runs for 300 ms and the
        // latest dialog must be unchanged.
        settle(300);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void passedWhileOpen() {
        Map<String, String> u = qualified();
        ApplicationDarenaActivity a = open();
        // The review is stored after the screen has loaded, so the expected dialog shows that the
        // apply tap uses the reviewed state, not the state loaded on open.
        DarenaApi.review(u.get("uid"), true, false);
        applyAndConfirm(a, R.string.alreadypeople);
    }

    @Test
    public void notPassedWhileOpen() {
        Map<String, String> u = qualified();
        ApplicationDarenaActivity a = open();
        // Same as passedWhileOpen, with a failed review.
        DarenaApi.review(u.get("uid"), false, false);
        applyAndConfirm(a, R.string.nopass);
    }

    @Test
    public void notLoggedInAndBack() {
        ApplicationDarenaActivity a = open();
        // Without a login, opening the screen alone shows the please_login toast.
        assertEquals(a.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.apply_darena_back).performClick();
        assertTrue(a.isFinishing());
    }
}
