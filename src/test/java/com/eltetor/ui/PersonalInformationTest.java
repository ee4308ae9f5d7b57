/*
 * Drives the personal-information screen under Robolectric against the in-process server. Each
 * test seeds a new user, logs it in and builds the activity, then clicks views and checks both the
 * text shown and the user record. The screen's saves appear in that record, so assertions on it
 * follow an await. open must run first in every test because it sets user, which the later checks
 * read.
 */
package com.eltetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.tool.Constants;
import com.eltetor.ui.set.MyNameActivity;

public class PersonalInformationTest extends IapiTest {

    /**
     * Record of the user the current test logged in; edits and uploads made through the screen
     * show up here.
     */
    private Map<String, String> user;

    /**
     * Fields come as key, value pairs laid over the new user before login, so open("weight", "60")
     * makes the screen read a weight of 60; the array must hold whole pairs.
     */
    private PersonalInformationActivity open(String... fields) {
        user = newUser();
        for (int i = 0; i < fields.length; i += 2) user.put(fields[i], fields[i + 1]);
        login(user);
        return Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
    }

    private static String text(PersonalInformationActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProfileWithBlurredAvatarHeader() throws Exception {
        // The face has to be a real JPEG stored on the server so the screen can fetch it and blur
        // it into the header.
        String face = server.Store.saveFile(Files.readAllBytes(SetActivityTest.picture().toPath()));
        PersonalInformationActivity a = open("face", face, "my_name", "张三", "weight", "60", "gender", "1");
        assertEquals("张三", text(a, R.id.set_name));
        // The stored weight 60 is shown with a KG suffix, and gender code 1 is shown as the text
        // below rather than as the number.
        assertEquals("60KG", text(a, R.id.set_weight));
        assertEquals("男", text(a, R.id.set_gender));
        View blur = a.findViewById(R.id.personailnformation__head_blur);
        // The blurred background is set only after the picture loads in the background, so it is
        // polled for instead of asserted at once.
        await(() -> blur.getBackground() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, a.findViewById(R.id.personailnformation_head_bg).getVisibility());
    }

    @Test
    public void changesAvatar() throws Exception {
        PersonalInformationActivity a = open();
        SetActivityTest.changeAvatar(a, R.id.personailnformation_myhead);
        // Waits until the server record has a face and the app's cached user info carries the same
        // value, so both sides were updated by the upload.
        await(() -> !user.get("face").isEmpty() && user.get("face").equals(Constants.userinfo.getUserface()));
        assertTrue(user.get("face").startsWith("http://api.example/upload/"));
    }

    @Test
    public void editsFieldAndShowsItOnReturn() {
        PersonalInformationActivity a = open();
        a.findViewById(R.id.relative_name).performClick();
        // The edit screen is built from the very intent the click started, so it receives whatever
        // extras the profile screen put in.
        Intent edit = shadowOf(a).getNextStartedActivity();
        MyNameActivity name = Robolectric.buildActivity(MyNameActivity.class, edit).setup().get();
        ((EditText) name.findViewById(R.id.myname)).setText("李四");
        name.findViewById(R.id.myname_savebutton).performClick();
        // Saving finishes the edit screen only after its request returns, so its result code and
        // intent are read only after this.
        await(name::isFinishing);
        // Robolectric does not pass results between activities by itself, so the edit screen's
        // result is handed back to the profile screen here.
        shadowOf(a).receiveResult(edit, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("李四", text(a, R.id.set_name));
        assertEquals("李四", user.get("my_name"));
    }

    @Test
    public void backCloses() {
        PersonalInformationActivity a = open();
        a.findViewById(R.id.personlinformation_back).performClick();
        assertTrue(a.isFinishing());
    }
}
