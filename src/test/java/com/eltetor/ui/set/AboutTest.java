/*
 * Checks that the about screen fills its version line and about text from the logged-in user's
 * Android info, and that back closes it.
 */
package com.eltetor.ui.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.widget.TextView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.bean.Android;
import com.eltetor.tool.Constants;

public class AboutTest extends IapiTest {

    @Test
    public void showsVersionAndAboutTextFromUserInfo() {
        loggedIn();
        // loggedIn must leave Constants.userinfo set; the screen reads the same object.
        Android android = Constants.userinfo.getAndroid();
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("版本号：V" + android.getVersion(), ((TextView) a.findViewById(R.id.about_versionName)).getText().toString());
        String text = ((TextView) a.findViewById(R.id.download_apk)).getText().toString();
        // download_apk begins with the about text and ends with the download text. Only the two
        // ends are checked, so whatever joins them is free.
        assertTrue(text.startsWith(android.getAbout()));
        assertTrue(text.endsWith(android.getDownload()));
        a.findViewById(R.id.about_back).performClick();
        assertTrue(a.isFinishing());
    }
}
