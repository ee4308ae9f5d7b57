/*
 * Robolectric tests of AuthenticationActivity, the identity-check screen, run against the server
 * package's Store, whose tables each test seeds and then reads back. Each test logs a user in and
 * opens the screen through open(). Photo slots are driven through pick(), and the result is fed
 * back with receiveResult. Outcomes are checked through the user's rows in "uploads" and the
 * IDCARDS record. Submitting needs both slots uploaded. An IDCARDS record with status "0" puts the
 * screen into a pending state: demo hidden, and a fixed button text that cannot be clicked.
 */
package com.eltetor.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.eltetor.IapiTest;
import com.eltetor.R;

import server.DarenaApi;
import server.Store;

public class AuthenticationTest extends IapiTest {

    /**
     * Builds and fully starts the activity. It then waits until the latest dialog is a
     * ProgressDialog that is no longer showing, so every test asserts on the state after the
     * screen's initial load.
     */
    private AuthenticationActivity open() {
        AuthenticationActivity a = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private static Button submit(Activity a) {
        return a.findViewById(R.id.authentication_submit);
    }

    /** Taps a photo slot and the given item of the action sheet; gives the picker or camera intent. */
    private static Intent pick(Activity a, int slot, int item) {
        a.findViewById(slot).performClick();
        // The slot click opens an action sheet; item is a child index inside its lLayout_content
        // container, with 0 used for the album and 1 for the camera in these tests.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.lLayout_content)).getChildAt(item).performClick();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /**
     * The user's rows in the "uploads" table; the count grows by one for each photo the activity
     * sends, so tests wait on its size.
     */
    private static List<Map<String, String>> uploads(Map<String, String> u) {
        return Store.where("uploads", "uid", u.get("uid"));
    }

    @Test
    public void noCheckYetAndBack() {
        // With no IDCARDS record the demonstration view shows, and the button carries
        // authentication_text9 and stays clickable.
        loggedIn();
        AuthenticationActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.demonstration).getVisibility());
        assertEquals(a.getString(R.string.authentication_text9), submit(a).getText().toString());
        assertTrue(submit(a).isClickable());
        a.findViewById(R.id.authentication_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void uploadsBothPhotosFromAlbumAndCameraAndSubmits() {
        Map<String, String> u = loggedIn();
        AuthenticationActivity a = open();
        Intent album = pick(a, R.id.authentication1, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        assertEquals("image/*", album.getType());
        Uri photo = Uri.parse("content://media/external/images/media/1");
        // Registering a stream under the uri makes the content resolver hand these three bytes to
        // the activity when it reads the picked image.
        shadowOf(a.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(photo));
        await(() -> uploads(u).size() == 1);

        // The storage state is set to mounted before the camera item is picked; the camera result
        // then carries a 640x480 bitmap in the "data" extra.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent camera = pick(a, R.id.authentication2, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        await(() -> uploads(u).size() == 2);
        // Waiting for the progress dialog to close makes sure both photos are fully handled before
        // the shared-storage checks run.
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        // the photos were saved in the app's own storage, not on shared storage
        assertFalse(new File(Environment.getExternalStorageDirectory(), "img_interim").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "myImage").exists());

        submit(a).performClick();
        await(a::isFinishing);
        Map<String, String> check = Store.find(DarenaApi.IDCARDS, "uid", u.get("uid"));
        // The image field joins the upload ids with a comma in upload order, first slot then
        // second. For example, ids 7 and 8 give "7,8". A new check starts with status "0".
        assertEquals(uploads(u).get(0).get("id") + "," + uploads(u).get(1).get("id"), check.get("image"));
        assertEquals("0", check.get("status"));
    }

    @Test
    public void photoThatCannotBeSavedIsNotUploaded() throws Exception {
        Map<String, String> u = loggedIn();
        AuthenticationActivity a = open();
        File folder = new File(a.getCacheDir(), "img_interim");
        assertTrue(folder.createNewFile()); // a file holds the folder's name: the photo cannot be saved
        Intent album = pick(a, R.id.authentication1, 0);
        Uri photo = Uri.parse("content://media/external/images/media/1");
        shadowOf(a.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(photo));
        // No upload is expected, so there is no condition to wait on; a fixed settle gives the
        // activity time to act before the empty check.
        settle(300);
        assertTrue(uploads(u).isEmpty());
        assertTrue(folder.delete());
    }

    @Test
    public void pendingCheckIsShownGrey() {
        Map<String, String> u = loggedIn();
        // A record with status "0" is enough for open() to show the pending state without any
        // photos being picked.
        Store.insert(DarenaApi.IDCARDS, Store.rec("uid", u.get("uid"), "image", "1,2", "img1", "", "img2", "",
                "status", "0"));
        AuthenticationActivity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.demonstration).getVisibility());
        assertEquals("正在审核中", submit(a).getText().toString());
        assertFalse(submit(a).isClickable());
    }

    @Test
    public void submitRefusedWithoutPhotosThenPending() {
        Map<String, String> u = loggedIn();
        AuthenticationActivity a = open();
        submit(a).performClick();
        // A click with no photos is refused with a toast, and the screen stays open.
        await(() -> "请上传身份证正反两面的照片".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // meanwhile a check was sent from elsewhere and waits for review
        Store.insert(DarenaApi.IDCARDS, Store.rec("uid", u.get("uid"), "image", "1,2", "img1", "", "img2", "",
                "status", "0"));
        // The second click sees the record inserted meanwhile. It answers with the waiting toast
        // and switches to the pending text instead of finishing.
        submit(a).performClick();
        await(() -> "身份认证等待审核".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("正在审核中", submit(a).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.demonstration).getVisibility());
    }
}
