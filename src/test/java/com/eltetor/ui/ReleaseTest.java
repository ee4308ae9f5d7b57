/*
 * Drives the event release screen. It covers loading event types from the server and nearby places
 * from the location and POI test hooks, picking dates, adding photos that upload right away, and
 * handing a complete form to the preview screen as extras. open fixes a location and two place
 * names before login, and the After hook clears them so other tests start with no fix. addPhoto
 * and previewExtras are shared with PreviewTest, which feeds previewExtras' intent straight into
 * the preview screen.
 */
package com.eltetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.view.InstantAutoComplete;

import server.Store;

/** ReleaseActivity: started directly, as MainActivity opens it for a VIP user. */
public class ReleaseTest extends IapiTest {

    /**
     * The logged-in user, whose uid selects this test's uploads in the store.
     */
    private Map<String, String> user;

    private ReleaseActivity open() {
        // The fix and the place names must be set before the activity is built, since the screen
        // asks for them while it starts.
        LocationClient.setTestLocation(39.9, 116.4, "北京");
        PoiSearch.setTestPois("华联超市", "物美超市");
        user = loggedIn();
        ReleaseActivity a = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        Spinner types = a.findViewById(R.id.release_stype);
        // The types spinner is filled from the server in the background; its adapter being set
        // marks the screen as loaded.
        await(() -> types.getAdapter() != null);
        return a;
    }

    @After
    public void noPlace() {
        LocationClient.clearTestLocation();
        // setTestPois with no names leaves the place list empty for the next test.
        PoiSearch.setTestPois();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Every text field of the form, filled. */
    private static void fillForm(Activity a) {
        type(a, R.id.release_theme, "周末爬山");
        ((InstantAutoComplete) a.findViewById(R.id.release_address)).setText("华联超市");
        type(a, R.id.release_money, "0");
        type(a, R.id.release_people, "20");
        type(a, R.id.release_introduction, "一起去香山");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Adds a photo from the album into the next slot: the picker crops it into the screen's file, then it is uploaded. */
    static void addPhoto(Activity a, int slot, int shown) throws Exception {
        // Clicking a slot opens a choice dialog; its first item is the album.
        a.findViewById(slot).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick intent names the output file the crop goes to; a real JPEG written there gives
        // the screen a picture to upload when the result arrives.
        writeJpeg(pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // The next slot becomes visible only after the upload, so its visibility signals
        // completion.
        await(() -> a.findViewById(shown).getVisibility() == View.VISIBLE);
    }

    private static void writeJpeg(Uri uri) throws Exception {
        File f = new File(uri.getPath());
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 40 by 30 bitmap compressed at quality 90 is enough to make a decodable JPEG.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void loadsTypesAndPlaces_choosingTypeSetsTitle() {
        ReleaseActivity a = open();
        Spinner types = a.findViewById(R.id.release_stype);
        // Six types are seeded on the server, and the title follows the selected type, starting
        // from the one at index 0.
        assertEquals(6, types.getAdapter().getCount());
        assertEquals("发布聚会", text(a, R.id.release_title));
        types.setSelection(1);
        // The selection listener runs on a later pass, so the test settles before reading the
        // title.
        settle(50);
        assertEquals("发布运动", text(a, R.id.release_title));
        InstantAutoComplete address = a.findViewById(R.id.release_address);
        await(() -> address.getAdapter() != null);
        // Both test place names become address suggestions, in the order they were given.
        assertEquals(2, address.getAdapter().getCount());
        assertEquals("华联超市", address.getAdapter().getItem(0));
        a.findViewById(R.id.release_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void picksBeginEndAndTime() {
        ReleaseActivity a = open();
        int[] fields = {R.id.release_begin_time, R.id.release_end_time, R.id.release_time};
        // Each pass sets day 15, 16 and 17 for begin, end and activity time, so the fields read
        // 2030-6-15 9:30, 2030-6-16 9:30 and 2030-6-17 9:30, with no zero-padding.
        for (int i = 0; i < 3; i++) {
            a.findViewById(fields[i]).performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((NumberPicker) d.findViewById(R.id.year)).setValue(2030);
            ((NumberPicker) d.findViewById(R.id.month)).setValue(6);
            ((NumberPicker) d.findViewById(R.id.day)).setValue(15 + i);
            ((NumberPicker) d.findViewById(R.id.hour)).setValue(9);
            ((NumberPicker) d.findViewById(R.id.min)).setValue(30);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The positive button's handler posts to the main looper, which is idled before the
            // field is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("2030-6-" + (15 + i) + " 9:30", text(a, fields[i]));
        }
    }

    @Test
    public void addsPhotosFromAlbumAndCamera() throws Exception {
        ReleaseActivity a = open();
        addPhoto(a, R.id.add_1, R.id.add_2);
        a.findViewById(R.id.add_2).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writeJpeg(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result completes the second photo, which leaves two event uploads for the user.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        await(() -> a.findViewById(R.id.add_3).getVisibility() == View.VISIBLE);
        assertEquals(2, Store.where("uploads", "uid", user.get("uid"), "kind", "event").size());
    }

    @Test
    public void everyFieldGoesToPreview_aMissingOneIsRefused() throws Exception {
        ReleaseActivity a = open();
        fillForm(a);
        // Every text field is filled but no photo has been added yet, so the click is refused with
        // a toast and nothing starts.
        a.findViewById(R.id.release).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        addPhoto(a, R.id.add_1, R.id.add_2);
        a.findViewById(R.id.release).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("周末爬山", preview.getStringExtra("name"));
        // The first spinner entry is sent as type 1.
        assertEquals("1", preview.getStringExtra("type"));
        assertEquals("华联超市", preview.getStringExtra("address"));
        // Longitude and latitude come from the test fix set in open: 116.4 and 39.9.
        assertEquals("116.4", preview.getStringExtra("longitude"));
        assertEquals("39.9", preview.getStringExtra("latitude"));
        List<String> urls = preview.getStringArrayListExtra("imageurls");
        assertEquals(1, urls.size());
        Map<String, String> up = Store.find("uploads", "path", urls.get(0));
        // imageids writes each upload id followed by a comma, so one photo gives its id and a
        // trailing comma.
        assertEquals(up.get("id") + ",", preview.getStringExtra("imageids"));
    }

    @Test
    public void noEventTypes_screenStillOpens() {
        // Empties the live type table and puts the rows back in finally, so later tests see the
        // six seeded types even if the assertion fails.
        List<Map<String, String>> types = Store.table(server.ReleaseApi.TYPES);
        List<Map<String, String>> seed = new ArrayList<Map<String, String>>(types);
        types.clear();
        try {
            ReleaseActivity a = open();
            assertEquals(0, ((Spinner) a.findViewById(R.id.release_stype)).getAdapter().getCount());
        } finally {
            types.addAll(seed);
        }
    }

    @Test
    public void failedLocationFix_closesTheLoadingDialog() {
        // With no fix the location request fails, yet the loading dialog must still close, so
        // every dialog ever shown is checked to be closed.
        LocationClient.clearTestLocation();
        loggedIn();
        ReleaseActivity a = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        Spinner types = a.findViewById(R.id.release_stype);
        await(() -> types.getAdapter() != null);
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    @Test
    public void photoPickedAgainForASlot_replacesIt() throws Exception {
        ReleaseActivity a = open();
        fillForm(a);
        addPhoto(a, R.id.add_1, R.id.add_2);
        ImageView slot = a.findViewById(R.id.add_1);
        Object first = slot.getDrawable();
        addPhoto(a, R.id.add_1, R.id.add_2);
        // The slot's drawable changes only once the second upload lands.
        await(() -> slot.getDrawable() != first);
        a.findViewById(R.id.release).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        List<Map<String, String>> ups = Store.where("uploads", "uid", user.get("uid"), "kind", "event");
        // Both uploads remain on the server, but only the newer one is sent: a slot picked again
        // is replaced, not appended to.
        assertEquals(2, ups.size());
        assertEquals(List.of(ups.get(1).get("path")), preview.getStringArrayListExtra("imageurls"));
        assertEquals(ups.get(1).get("id") + ",", preview.getStringExtra("imageids"));
    }

    /** The extras ReleaseActivity gives PreviewActivity, for an event with the given money and uploaded pictures. */
    static Intent previewExtras(String money, String... uploadIds) {
        ArrayList<String> urls = new ArrayList<String>();
        StringBuilder ids = new StringBuilder();
        for (String id : uploadIds) {
            urls.add(Store.find("uploads", "id", id).get("path"));
            ids.append(id).append(",");
        }
        return new Intent().putExtra("name", "周末爬山").putExtra("type", "2").putExtra("start_time", "2030-6-1 9:0")
                .putExtra("end_time", "2030-6-1 17:0").putExtra("address", "香山公园").putExtra("longitude", "116.4")
                .putExtra("latitude", "39.9").putExtra("content", "一起去香山").putExtra("imageids", ids.toString())
                .putExtra("money", money).putExtra("call_num", "20").putExtra("imageurls", urls);
    }
}
