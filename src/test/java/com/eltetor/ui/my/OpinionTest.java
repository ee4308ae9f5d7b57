/*
 * Drives the feedback screen through Robolectric for a logged-in user: submitting text stores it
 * in the server's my_idea table, a blank submit is refused, and back closes the screen.
 */
package com.eltetor.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.eltetor.IapiTest;
import com.eltetor.R;

public class OpinionTest extends IapiTest {

    private OpinionActivity open() {
        loggedIn();
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById.
        return Robolectric.buildActivity(OpinionActivity.class).setup().get();
    }

    @Test
    public void sendsFeedback() {
        OpinionActivity a = open();
        ((EditText) a.findViewById(R.id.opinion)).setText("希望多一些周末活动");
        a.findViewById(R.id.opinion_savebutton).performClick();
        // Submission answers asynchronously, so the toast is read only once the screen has
        // finished.
        await(a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertFalse(server.Store.where("my_idea", "message", "希望多一些周末活动").isEmpty());
    }

    @Test
    public void emptyMessageIsSentAndRefused() {
        OpinionActivity a = open();
        a.findViewById(R.id.opinion_savebutton).performClick();
        // A blank message still reaches the server, and the refusal shows only as this failure
        // toast; the screen stays open.
        await(() -> "提交失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void backCloses() {
        OpinionActivity a = open();
        a.findViewById(R.id.opinion_back).performClick();
        assertTrue(a.isFinishing());
    }
}
