/*
 * Tests the settings screen, which shows the profile, changes the avatar, edits fields on
 * sub-screens, clears the image cache, toggles push and logs out. As in the personal-information
 * tests, open seeds a new user from key, value pairs and logs in, and the user map then reflects
 * what the screen saves. picture and changeAvatar are shared with PersonalInformationTest: they
 * make a real JPEG and walk the album pick and crop steps, handing each result back by hand.
 */
package com.eltetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.tool.Constants;
import com.eltetor.ui.my.OpinionActivity;
import com.eltetor.ui.set.AboutActivity;
import com.eltetor.ui.set.NicknameActivity;
import com.eltetor.view.shear.ClipImageActivity;

public class SetActivityTest extends IapiTest {

    /**
     * Record of the current test's user, read after awaiting to see what the screen saved.
     */
    private Map<String, String> user;

    /**
     * Fields come as key, value pairs laid over the new user before login; the array must hold
     * whole pairs.
     */
    private SetActivity open(String... fields) {
        user = newUser();
        for (int i = 0; i < fields.length; i += 2) user.put(fields[i], fields[i + 1]);
        login(user);
        return Robolectric.buildActivity(SetActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A small real JPEG, as the cropper leaves one. */
    static File picture() throws Exception {
        // The file is made in the app's cache directory so the screens can read it by path; it is
        // 20 by 20 at quality 90.
        File f = File.createTempFile("face", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Picks the avatar from the album and crops it, as the screens do: the uploaded picture becomes the face. */
    static void changeAvatar(Activity a, int headId) throws Exception {
        a.findViewById(headId).performClick();
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        items.getChildAt(0).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File jpg = picture();
        // The album result carries the file's URI, and the screen must pass its path on to the
        // crop screen.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(ClipImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(jpg.getPath(), crop.getStringExtra("path"));
        // The crop screen's result carries the path under crop_image, which the screen then
        // uploads as the new face.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop_image", jpg.getPath()));
    }

    @Test
    public void showsProfileAndPushSwitch() {
        SetActivity a = open("nickname", "小明", "age", "20", "stature", "175", "gender", "2", "msg_on_off", "off",
                "my_address", "长安街1号");
        assertEquals("小明", text(a, R.id.set_nickname));
        // Age 20 and stature 175 gain their unit suffixes, gender code 2 is shown as text, and
        // msg_on_off off leaves the push box unchecked.
        assertEquals("20岁", text(a, R.id.set_age));
        assertEquals("175CM", text(a, R.id.set_stature));
        assertEquals("女", text(a, R.id.set_gender));
        assertEquals("长安街1号", text(a, R.id.set_address));
        assertFalse(((CheckBox) a.findViewById(R.id.mes_on_off)).isChecked());
    }

    @Test
    public void changesAvatar() throws Exception {
        SetActivity a = open();
        changeAvatar(a, R.id.relative_head);
        // The upload sets the server face first and the cached user info afterwards, so the two
        // are awaited one after the other.
        await(() -> !user.get("face").isEmpty());
        assertTrue(user.get("face").startsWith("http://api.example/upload/"));
        await(() -> user.get("face").equals(Constants.userinfo.getUserface()));
    }

    @Test
    public void editsFieldAndShowsItOnReturn() {
        SetActivity a = open();
        a.findViewById(R.id.relative_nickname).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        NicknameActivity nick = Robolectric.buildActivity(NicknameActivity.class, edit).setup().get();
        ((EditText) nick.findViewById(R.id.nickname)).setText("新昵称");
        nick.findViewById(R.id.savebutton).performClick();
        await(nick::isFinishing);
        // Results are not passed between activities automatically, so the nickname screen's result
        // is handed back by hand.
        shadowOf(a).receiveResult(edit, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("新昵称", text(a, R.id.set_nickname));
        assertEquals("新昵称", user.get("nickname"));
    }

    @Test
    public void clearsImageCache() {
        open().findViewById(R.id.clearDiskCache).performClick();
        assertEquals("成功清理本地缓存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensFeedbackAndAbout_rateDoesNothing() {
        SetActivity a = open();
        a.findViewById(R.id.relative_opinion).performClick();
        assertEquals(OpinionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.relative_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.relative_assess).performClick();
        // The rate item starts no activity at all.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void turnsPushOnAndOff() {
        SetActivity a = open("msg_on_off", "off");
        CheckBox push = a.findViewById(R.id.mes_on_off);
        // Each click saves the switch on the server and starts or stops push; the server value is
        // awaited before the push state is checked.
        push.performClick();
        await(() -> "on".equals(user.get("msg_on_off")));
        assertFalse(JPushInterface.isPushStopped(a));
        push.performClick();
        await(() -> "off".equals(user.get("msg_on_off")));
        assertTrue(JPushInterface.isPushStopped(a));
    }

    @Test
    public void pushStaysOffOnReopen() {
        SetActivity a = open();
        ((CheckBox) a.findViewById(R.id.mes_on_off)).performClick();
        await(() -> "off".equals(user.get("msg_on_off")));
        a.findViewById(R.id.set_back).performClick();
        // A new screen must read the saved off value and keep push stopped; settle lets its
        // startup work finish before checking that nothing switched it back on.
        SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
        settle(300);
        assertFalse(((CheckBox) again.findViewById(R.id.mes_on_off)).isChecked());
        assertEquals("off", user.get("msg_on_off"));
        assertTrue(JPushInterface.isPushStopped(again));
    }

    @Test
    public void openingLeavesServerPushSettingAlone() {
        user = newUser();
        user.put("msg_on_off", "on");
        login(user);
        user.put("msg_on_off", "off"); // turned off elsewhere since the app read it
        // The screen shows on, the value the app read at login, and even after waiting it must not
        // write that value back over the server's off.
        SetActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertTrue(((CheckBox) a.findViewById(R.id.mes_on_off)).isChecked());
        settle(500);
        assertEquals("off", user.get("msg_on_off"));
    }

    @Test
    public void logsOut() {
        SetActivity a = open();
        // An alias is set first so the logout can be seen clearing it.
        JPushInterface.setAlias(a, "party_" + user.get("uid"), null);
        a.findViewById(R.id.out_button).performClick();
        await(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Logout clears the cached user info, the stored uid, the server session and the push
        // alias, which then reads as the text null.
        assertNull(Constants.userinfo);
        assertEquals("", a.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("uid", "x"));
        assertFalse(server.Store.sessions.containsValue(user.get("uid")));
        assertEquals("null", JPushInterface.getAlias());
    }

    @Test
    public void backCloses() {
        SetActivity a = open();
        a.findViewById(R.id.set_back).performClick();
        assertTrue(a.isFinishing());
    }
}
