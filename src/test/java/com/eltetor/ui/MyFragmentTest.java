/*
 * Robolectric tests of MyFragment on the My tab: the profile header, the rows that start other
 * screens, the photo gallery and the list of the user's own event shows. open merges field pairs
 * into one user map kept in a field, logs that user in and launches MainActivity with flag "0".
 * Server data is staged by inserting records straight into server.Store. Gallery and show lists
 * load asynchronously, so tests wait for adapters or for the server to go idle. The static
 * MyFragment.imageUrls is checked against the grid.
 */
package com.eltetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.ui.my.AgencyApprovaActivity;
import com.eltetor.ui.my.AttentionActivity;
import com.eltetor.ui.my.AuthenticationActivity;
import com.eltetor.ui.my.BalanceWithdrawlsActivity;
import com.eltetor.ui.my.CollectActivity;
import com.eltetor.ui.my.MyJoinActivity;
import com.eltetor.ui.my.MyReleaseActivity;
import com.eltetor.ui.my.UpgradeVIPActivity;
import com.eltetor.ui.photoshow.ImagePagerActivity;
import com.eltetor.view.shear.ClipImageActivity;

public class MyFragmentTest extends IapiTest {

    /**
     * The same map is used by open, addShow and the assertions, so they all refer to one account.
     */
    private Map<String, String> user;

    /** The main screen opened on the My tab (extra flag "0") for a logged-in user with the given fields. */
    private MainActivity open(String... fields) {
        // A test can build and pay for the user first; open then keeps that map rather than making
        // a new one.
        if (user == null) user = newUser();
        // The pairs are written into the map before login, so the header shows them; the key goes
        // first, so ("gender", "2") sets gender to "2".
        for (int i = 0; i < fields.length; i += 2) user.put(fields[i], fields[i + 1]);
        login(user);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("flag", "0")).setup().get();
        // Gives the fragment's first load 100 ms before the test reads views.
        settle(100);
        return a;
    }

    /** The user's own event show, with one picture. */
    private void addShow() {
        // The upload goes in first because the show refers to it by id in imageids.
        Map<String, String> up = server.Store.insert("uploads", server.Store.rec("uid", user.get("uid"),
                "path", "http://api.example/upload/s.jpg", "kind", "eventshow"));
        server.Store.insert("shows", server.Store.rec("eid", "1", "uid", user.get("uid"), "content", "玩得很开心",
                "imageids", up.get("id"), "check_status", "0", "reason", "", "datetime", "2024-01-01 10:00",
                "datetimetamp", "1704074400"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the click started nothing, which the VIP test relies on.
     */
    private static String opened(Activity a, int row) {
        a.findViewById(row).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void showsProfileHeader() {
        MainActivity a = open("nickname", "小红", "province", "北京", "city", "北京市", "area", "东城区", "gender", "2",
                "user_money", "88", "join_event_count", "3", "post_event_count", "2", "follow_count", "5",
                "collect_event_count", "4");
        assertEquals("小红", text(a, R.id.my_name));
        // Of province, city and area, only the area reaches my_area.
        assertEquals("东城区", text(a, R.id.my_area));
        // The gender value "2" is shown as this text label rather than the digit.
        assertEquals("女", text(a, R.id.my_gender));
        assertEquals("88", text(a, R.id.user_money));
        assertEquals("3", text(a, R.id.join_event_count));
        assertEquals("2", text(a, R.id.post_event_count));
        assertEquals("5", text(a, R.id.follow_count));
        assertEquals("4", text(a, R.id.collect_event_count));
    }

    @Test
    public void rowsOpenTheirPages() {
        MainActivity a = open();
        assertEquals(SetActivity.class.getName(), opened(a, R.id.my_set));
        assertEquals(AuthenticationActivity.class.getName(), opened(a, R.id.list_identity));
        assertEquals(UpgradeVIPActivity.class.getName(), opened(a, R.id.list_vip));
        assertEquals(AgencyApprovaActivity.class.getName(), opened(a, R.id.list_institution));
        assertEquals(BalanceWithdrawlsActivity.class.getName(), opened(a, R.id.list_account));
        assertEquals(MyJoinActivity.class.getName(), opened(a, R.id.list_join));
        assertEquals(MyReleaseActivity.class.getName(), opened(a, R.id.list_release));
        assertEquals(AttentionActivity.class.getName(), opened(a, R.id.list_attention));
        assertEquals(CollectActivity.class.getName(), opened(a, R.id.list_collect));
    }

    @Test
    public void checkedUserAndVipRowsOpenNothing() {
        // The user is made and paid for here so open reuses this paid account.
        user = newUser();
        payVip(user, "10");
        MainActivity a = open("validate_idcard", "1");
        // Once the ID is checked and VIP is paid, both rows start no screen.
        assertNull(opened(a, R.id.list_identity));
        assertNull(opened(a, R.id.list_vip));
    }

    @Test
    public void addsPhotoViewsAndDeletesIt() throws Exception {
        MainActivity a = open();
        a.findViewById(R.id.radio_gallery).performClick();
        a.findViewById(R.id.my_add_phote).performClick();
        // The dialog's first item starts the system picker with ACTION_PICK.
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        items.getChildAt(0).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File jpg = SetActivityTest.picture();
        // Handing the picked file back starts ClipImageActivity. Its result, carrying the path as
        // crop_image, sends the upload.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(ClipImageActivity.class.getName(), crop.getComponent().getClassName());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop_image", jpg.getPath()));
        GridView grid = a.findViewById(R.id.my_personalshow_gridview);
        // The grid has one cell only after the upload reply has come back.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // The URL the server stored is what the pager must receive as its first image.
        String url = server.Store.where("photos", "uid", user.get("uid")).get(0).get("image");

        // A null view is passed, so the click handler must work from the position alone.
        grid.performItemClick(null, 0, 0);
        Intent pager = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(url, pager.getStringArrayListExtra("image_urls").get(0));

        // The long-press handler is called directly. A fresh cell from getView shows the delete
        // button, so the delete mode lives in the adapter, not in a recycled view.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.delete_bt).getVisibility());
        cell.findViewById(R.id.delete_bt).performClick();
        await(() -> grid.getAdapter().getCount() == 0);
        assertTrue(server.Store.where("photos", "uid", user.get("uid")).isEmpty());
        // The static imageUrls is cleared along with the grid and the server's record.
        assertTrue(MyFragment.imageUrls.isEmpty());
    }

    @Test
    public void galleryTappedTwice_urlsMatchTheGrid() {
        MainActivity a = open();
        // The photo is inserted after open, so only loads triggered by the taps below can see it.
        server.Store.insert("photos", server.Store.rec("uid", user.get("uid"), "image", "http://api.example/upload/p.jpg",
                "thumb", "http://api.example/upload/p.jpg"));
        a.findViewById(R.id.radio_gallery).performClick();
        // Tapping the gallery twice loads it twice. Exactly one URL in imageUrls shows the second
        // load replaced the first's list instead of adding to it.
        a.findViewById(R.id.radio_my).performClick();
        a.findViewById(R.id.radio_gallery).performClick();
        GridView grid = a.findViewById(R.id.my_personalshow_gridview);
        // Waits until the server has no request in progress, then gives the last reply 300 ms to
        // be applied.
        await(() -> grid.getAdapter() != null && server.IapiServer.busy() == 0);
        settle(300);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(List.of("http://api.example/upload/p.jpg"), MyFragment.imageUrls);
    }

    @Test
    public void showsPanelComesBackOnceThereAreShows() {
        MainActivity a = open();
        a.findViewById(R.id.radio_gallery).performClick();
        View panel = a.findViewById(R.id.myfuntionshow_linear);
        // With no shows for the user, the panel goes GONE once the reply arrives.
        await(() -> panel.getVisibility() == View.GONE);
        addShow();
        // Switching away and back reloads the gallery, which now finds the new show.
        a.findViewById(R.id.radio_my).performClick();
        a.findViewById(R.id.radio_gallery).performClick();
        ListView shows = a.findViewById(R.id.myfunction_show);
        await(() -> shows.getAdapter() != null);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void galleryListsOwnEventShows() {
        MainActivity a = open();
        addShow();
        a.findViewById(R.id.radio_gallery).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.gallery_linear).getVisibility());
        ListView shows = a.findViewById(R.id.myfunction_show);
        await(() -> shows.getAdapter() != null);
        assertEquals(1, shows.getAdapter().getCount());
        a.findViewById(R.id.radio_my).performClick();
        // radio_my brings the profile part back after the gallery part was shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.my_linear).getVisibility());
    }
}
