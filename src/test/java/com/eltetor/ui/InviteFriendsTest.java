/*
 * Tests the friend picker, which lists the logged-in user's follows in a pull-to-refresh list
 * whose header row shifts adapter positions by one. follows creates users and follows them through
 * the API helpers borrowed from MessageFragmentTest. Taps toggle picks, and the confirm button
 * writes the picked users to the static Url.link_member and Url.invitefriends before finishing.
 * Pages hold 20 friends, and picks survive loading later pages.
 */
package com.eltetor.ui;

import static android.os.Looper.getMainLooper;
import static com.eltetor.ui.MessageFragmentTest.call;
import static com.eltetor.ui.MessageFragmentTest.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.bean.DarenaUserItem;
import com.eltetor.config.Url;
import com.eltetor.tool.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class InviteFriendsTest extends IapiTest {

    /** n new users that the logged-in user follows, in the order followed. */
    private static List<Map<String, String>> follows(Map<String, String> me, int n) throws Exception {
        // One session is reused for every follow call, so all follows belong to me.
        String sid = session(me);
        List<Map<String, String>> users = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Map<String, String> u = newUser();
            call(sid, "mod", "user", "code", "follow", "act", "add", "uid", u.get("uid"));
            users.add(u);
        }
        return users;
    }

    private static InviteFriendsActivity open() {
        InviteFriendsActivity a = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        // Idling lets the first load request go out; tests still await the rows because the reply
        // arrives later.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return a;
    }

    private static PullToRefreshListView refresh(InviteFriendsActivity a) {
        return a.findViewById(R.id.pull_refresh_list);
    }

    /** The friends the list shows (rows after the refresh header). */
    private static int rows(InviteFriendsActivity a) {
        ListView l = refresh(a).getRefreshableView();
        // The refresh header is an adapter item, so it is subtracted to count friends only.
        return l.getAdapter().getCount() - l.getHeaderViewsCount();
    }

    private static void tap(InviteFriendsActivity a, int row) {
        ListView l = refresh(a).getRefreshableView();
        // Adapter position 0 is the header, so friend row n is at position n + 1.
        l.performItemClick(null, row + 1, 0);
    }

    @Test
    public void pickedFollowsBecomeTheInviteList() throws Exception {
        List<Map<String, String>> friends = follows(loggedIn(), 3);
        InviteFriendsActivity a = open();
        await(() -> rows(a) == 3);
        tap(a, 1);
        tap(a, 2);
        // Tapping row 2 twice picks it and then drops it, so only row 1, at adapter position 2,
        // stays picked.
        tap(a, 2);
        DarenaUserItem picked = (DarenaUserItem) refresh(a).getRefreshableView().getAdapter().getItem(2);
        assertTrue(friends.stream().anyMatch(f -> f.get("uid").equals(picked.getUid())));
        a.findViewById(R.id.invite_determine).performClick();
        // Each picked uid ends with a comma, and each name is written as @name followed by a
        // space.
        assertEquals(picked.getUid() + ",", Url.link_member);
        assertEquals("@" + picked.getUsername() + " ", Url.invitefriends);
        assertTrue(a.isFinishing());
    }

    @Test
    public void pullDownReloadsAndEndOfListLoadsNextPage() throws Exception {
        Map<String, String> me = loggedIn();
        follows(me, 20);
        InviteFriendsActivity a = open();
        await(() -> rows(a) == 20);
        follows(me, 1);
        refresh(a).setRefreshing(true);
        await(() -> !refresh(a).isRefreshing());
        // A refresh reloads only the first page, replacing rows instead of appending, so the 21st
        // follow is not shown yet.
        assertEquals(20, rows(a));
        ListView l = refresh(a).getRefreshableView();
        // Selecting adapter position 20, the last friend, reaches the end of the list and triggers
        // loading the next page.
        l.setSelection(20);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        await(() -> rows(a) == 21);
    }

    @Test
    public void picksOfEarlierPagesAndTheFollowCountStay() throws Exception {
        Map<String, String> me = newUser();
        follows(me, 21);
        // Logging in after the 21 follows makes the follow count in Constants.userinfo 21 from the
        // start.
        login(me);
        InviteFriendsActivity a = open();
        await(() -> rows(a) == 20);
        assertEquals("21", Constants.userinfo.getFollow_count());
        tap(a, 0);
        ListView l = refresh(a).getRefreshableView();
        l.setSelection(20);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        await(() -> rows(a) == 21);
        tap(a, 20);
        String first = ((DarenaUserItem) l.getAdapter().getItem(1)).getUid();
        String last = ((DarenaUserItem) l.getAdapter().getItem(21)).getUid();
        a.findViewById(R.id.invite_determine).performClick();
        // The pick from page 1 (adapter position 1) and the pick from page 2 (position 21) both
        // remain, in list order.
        assertEquals(first + "," + last + ",", Url.link_member);
    }

    @Test
    public void searchKeepsMatchingFriends() throws Exception {
        List<Map<String, String>> friends = follows(loggedIn(), 3);
        InviteFriendsActivity a = open();
        await(() -> rows(a) == 3);
        ((EditText) a.findViewById(R.id.invite_search)).setText(friends.get(1).get("phone"));
        await(() -> rows(a) == 1);
        DarenaUserItem row = (DarenaUserItem) refresh(a).getRefreshableView().getAdapter().getItem(1);
        assertEquals(friends.get(1).get("uid"), row.getUid());
    }

    @Test
    public void notLoggedInOffersLoginAndBackCloses() {
        InviteFriendsActivity a = open();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您暂时还没登录", shadowOf(d).getMessage().toString());
        // The positive button opens login; idling runs the click's queued work before the started
        // intent is read.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(LoginActicity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.invite_back).performClick();
        assertTrue(a.isFinishing());
    }
}
