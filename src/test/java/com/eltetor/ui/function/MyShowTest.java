/*
 * Drives the show-publishing screen end to end under Robolectric. open builds an event with a
 * creator and a separate logged-in user who has joined it, then starts MyShowActivity for that
 * event. addPhoto walks one photo slot through the chooser dialog, a gallery pick or camera
 * capture, the crop screen and the upload. The main test chains three slots, publishes and checks
 * the stored show, while jpeg writes the real image files that the pick and crop steps decode.
 * Other tests cover the crop screen's cancel button and the full-screen image pager's position
 * indicator.
 */
package com.eltetor.ui.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.ui.photoshow.ImagePagerActivity;
import com.eltetor.view.shear.ClipImageActivity;

import server.Store;

public class MyShowTest extends IapiTest {

    /**
     * Writes a blank w by h ARGB bitmap as a JPEG at quality 90, creating parent directories first
     * so a camera output path under a new folder can be written.
     */
    static void jpeg(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * The creator and the logged-in user are distinct accounts, and the user joins the creator's
     * event before the screen opens; the intent carries both the eid and the creator's uid.
     */
    private MyShowActivity open() {
        Map<String, String> creator = newUser(), user = loggedIn();
        Map<String, String> ev = FunctionDetailTest.event(creator, "0");
        FunctionDetailTest.join(ev, user, "1");
        Intent i = new Intent().putExtra("eid", ev.get("eid")).putExtra("create_uid", creator.get("uid"));
        return Robolectric.buildActivity(MyShowActivity.class, i).setup().get();
    }

    /** Fills a slot from the album (item 0) or the camera (item 1), crops it and waits for the upload. */
    private void addPhoto(MyShowActivity a, int slot, int next, int item) throws Exception {
        // Tapping the slot shows a chooser dialog, and child number item of its content layout
        // picks the source, so row 0 must be the album and row 1 the camera.
        a.findViewById(slot).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(item).performClick();
        Intent source = shadowOf(a).getNextStartedActivity();
        File jpg;
        if (item == 0) {
            assertEquals(Intent.ACTION_PICK, source.getAction());
            // Album branch: the test makes its own 60x40 file in the cache dir and returns its
            // file Uri as the pick result.
            jpg = File.createTempFile("pick", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
            jpeg(jpg, 60, 40);
            shadowOf(a).receiveResult(source, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        } else {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.getAction());
            // Camera branch: the activity chose the output file through EXTRA_OUTPUT, so the test
            // writes a 40x60 image exactly there and returns a null data intent.
            jpg = new File(((Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            assertTrue(jpg.getPath().contains("City/images/screenshots"));
            jpeg(jpg, 40, 60);
            shadowOf(a).receiveResult(source, Activity.RESULT_OK, null);
        }
        // Both branches must lead to the crop screen with the same file path that was picked or
        // captured.
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(jpg.getPath(), crop.getStringExtra("path"));
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
        clip.findViewById(R.id.okBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        Intent cropped = shadowOf(clip).getResultIntent();
        Bitmap square = BitmapFactory.decodeFile(cropped.getStringExtra("crop_image"));
        // The cropped output must be square even though the inputs are 60x40 or 40x60.
        assertEquals(square.getWidth(), square.getHeight());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, cropped);
        // The slot counts as filled once its image is no longer the add-photo placeholder, which
        // waits for the upload reply instead of sleeping.
        await(() -> shadowOf(((ImageButton) a.findViewById(slot)).getDrawable()).getCreatedFromResId()
                != R.drawable.my_add_photo);
        // A next of 0 means there is no following slot to check, as for the third slot.
        if (next != 0) assertEquals(View.VISIBLE, a.findViewById(next).getVisibility());
    }

    @Test
    public void addThreePhotosAndPublish() throws Exception {
        MyShowActivity a = open();
        // Before any photo the second slot is INVISIBLE, so each slot appears only after the
        // previous one is filled.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.myshow_2).getVisibility());
        addPhoto(a, R.id.myshow_1, R.id.myshow_2, 0);
        addPhoto(a, R.id.myshow_2, R.id.myshow_3, 1);
        addPhoto(a, R.id.myshow_3, 0, 0);
        ((EditText) a.findViewById(R.id.my_say)).setText("真好玩");
        a.findViewById(R.id.myshow_release).performClick();
        await(a::isFinishing);
        // A successful publish finishes with result code 1000, and the stored show lists three
        // comma-separated image ids and has check_status "0".
        assertEquals(1000, shadowOf(a).getResultCode());
        Map<String, String> show = Store.find("shows", "content", "真好玩");
        assertEquals(3, show.get("imageids").split(",").length);
        assertEquals("0", show.get("check_status"));
    }

    @Test
    public void fewerThanThreePhotosRefused() throws Exception {
        MyShowActivity a = open();
        addPhoto(a, R.id.myshow_1, R.id.myshow_2, 0);
        // With only one photo, publishing is refused with the toast checked below and nothing
        // finishes; the back button still closes the screen.
        a.findViewById(R.id.myshow_release).performClick();
        assertEquals("请上传至少三张图片!!!", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.myshow_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void cropCancelled() throws Exception {
        // The crop screen is started directly with a 10x10 file, and cancel must finish it with
        // RESULT_CANCELED.
        File jpg = File.createTempFile("crop", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        jpeg(jpg, 10, 10);
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class,
                new Intent().putExtra("path", jpg.getPath())).setup().get();
        clip.findViewById(R.id.cancleBtn).performClick();
        assertTrue(clip.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(clip).getResultCode());
    }

    @Test
    public void picturesFullScreenSwipe() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://api.example/upload/a.jpg",
                "http://api.example/upload/b.jpg", "http://api.example/upload/c.jpg"));
        // image_index 1 selects the second of three urls, so the indicator reads index plus one
        // over count, "2/3"; moving to item 2 makes it "3/3".
        Intent i = new Intent().putExtra("image_urls", urls).putExtra("image_index", 1);
        ImagePagerActivity a = Robolectric.buildActivity(ImagePagerActivity.class, i).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", ((TextView) a.findViewById(R.id.indicator)).getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) a.findViewById(R.id.indicator)).getText().toString());
    }
}
