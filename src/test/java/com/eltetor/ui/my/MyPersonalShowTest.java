/*
 * Robolectric tests of MyPersonalShowActivity, a grid of the user's photos passed in as the
 * "imageurls" extra. Tapping a cell's mypersion_show toggles its selection, and delete_button
 * deletes the selected photos on the server and from the grid. The tests check the "photos" table,
 * the grid count, the selected mark on a redrawn cell, full-screen viewing through
 * ImagePagerActivity, and the RESULT_OK set on leaving.
 */
package com.eltetor.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.bean.PersonalShow;
import com.eltetor.ui.photoshow.ImagePagerActivity;

public class MyPersonalShowTest extends IapiTest {

    private Map<String, String> user;
    /**
     * The same list sent as the extra; tests keep it to look up a photo's id or image by its grid
     * index after the activity has changed the grid.
     */
    private final ArrayList<PersonalShow> shows = new ArrayList<PersonalShow>();

    /** The screen started with the user's photos (server data) as the extra imageurls. */
    private MyPersonalShowActivity open() {
        user = loggedIn();
        // Three photos p1 to p3 are inserted, and each PersonalShow takes the id the Store
        // assigned.
        for (int i = 1; i <= 3; i++) {
            Map<String, String> p = server.Store.insert("photos", server.Store.rec("uid", user.get("uid"),
                    "image", "http://api.example/upload/p" + i + ".jpg", "thumb", ""));
            shows.add(new PersonalShow(p.get("id"), p.get("image"), ""));
        }
        Intent intent = new Intent().putExtra("imageurls", shows);
        return Robolectric.buildActivity(MyPersonalShowActivity.class, intent).setup().get();
    }

    @Test
    public void deletesSelectedPhotos() {
        MyPersonalShowActivity a = open();
        GridView grid = a.findViewById(R.id.myperson_gridview);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.mypersion_show).performClick();
        a.findViewById(R.id.delete_button).performClick();
        // The wait ends once the server holds two photos; settle then lets the grid catch up
        // before its count is checked. The first photo must be the one left untouched.
        await(() -> server.Store.where("photos", "uid", user.get("uid")).size() == 2);
        settle(200);
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(server.Store.where("photos", "id", shows.get(0).getId()).size() == 1);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back with the key sets RESULT_OK and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    private static void tap(GridView grid, int i) {
        grid.getAdapter().getView(i, null, grid).findViewById(R.id.mypersion_show).performClick();
    }

    @Test
    public void refusedDeleteKeepsGridAndIsNotSentAgain() {
        MyPersonalShowActivity a = open();
        GridView grid = a.findViewById(R.id.myperson_gridview);
        String first = shows.get(0).getId(), third = shows.get(2).getImage();
        tap(grid, 0);
        // With the session gone, the delete is refused. After its dialog closes, the grid still
        // has three photos, and a cell still opens the pager with the third url at index 2.
        server.Store.sessions.values().remove(user.get("uid"));
        a.findViewById(R.id.delete_button).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        assertEquals(third, shadowOf(a).getNextStartedActivity().getStringArrayListExtra("image_urls").get(2));
        // logged in again, the user keeps the first photo and deletes the second
        login(user);
        // Cell 0 is tapped again and then cell 1; in the end only the second photo is deleted and
        // the first survives, so the earlier refused delete is not repeated.
        tap(grid, 0);
        tap(grid, 1);
        a.findViewById(R.id.delete_button).performClick();
        // The wait uses "< 3" rather than "== 2", so it also ends if more photos went, and the
        // asserts below then catch that.
        await(() -> server.Store.where("photos", "uid", user.get("uid")).size() < 3);
        settle(200);
        assertEquals(1, server.Store.where("photos", "id", first).size());
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void aSelectedPhotoStillLooksSelectedWhenRedrawn() {
        MyPersonalShowActivity a = open();
        GridView grid = a.findViewById(R.id.myperson_gridview);
        View cell = grid.getAdapter().getView(1, null, grid);
        cell.findViewById(R.id.mypersion_show).performClick();
        // Rebinding the same cell as convertView must keep the m_picture_selected mark on the
        // selected photo.
        grid.getAdapter().getView(1, cell, grid);
        ImageButton mark = cell.findViewById(R.id.id_item_select);
        assertEquals(R.drawable.m_picture_selected, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void opensPhotoFullScreen() {
        MyPersonalShowActivity a = open();
        GridView grid = a.findViewById(R.id.myperson_gridview);
        // An item click at position 2 starts ImagePagerActivity with all three urls and
        // image_index 2.
        grid.performItemClick(null, 2, 2);
        Intent pager = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(3, pager.getStringArrayListExtra("image_urls").size());
        assertEquals("http://api.example/upload/p3.jpg", pager.getStringArrayListExtra("image_urls").get(2));
        assertEquals(2, pager.getIntExtra("image_index", -1));
    }

    @Test
    public void backReturnsOk() {
        MyPersonalShowActivity a = open();
        // The back button also sets RESULT_OK before finishing.
        a.findViewById(R.id.mypsreonshow_back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
