/*
 * Robolectric tests of MyReleaseActivity, the list of events the logged-in user published. event()
 * creates an event through EventApi with the given title and start and end strings. open() starts
 * the screen with an intent and waits until the list has an adapter. The tests check row titles,
 * sign-up counts, the status dot for upcoming and past events, opening an event, and where back
 * goes depending on the "flag" extra.
 */
package com.eltetor.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.ui.MainActivity;
import com.eltetor.ui.function.FunctionDetailActivity;

import server.EventApi;
import server.Store;

public class MyReleaseTest extends IapiTest {

    private static Map<String, String> event(Map<String, String> user, String title, String start, String end) {
        return EventApi.addEvent(user.get("uid"), Store.rec("name", title, "type", "1", "start_time", start,
                "end_time", end, "address", "香山", "content", "爬山", "money", "0", "call_num", "10"));
    }

    private static MyReleaseActivity open(Intent intent) {
        MyReleaseActivity a = Robolectric.buildActivity(MyReleaseActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.myrelease_list);
        await(() -> list.getAdapter() != null);
        return a;
    }

    @Test
    public void listsMyEvents_rowOpensEvent() {
        Map<String, String> user = loggedIn();
        event(user, "去年的活动", "2000-1-1 9:0", "2000-1-1 18:0");
        Map<String, String> ev = event(user, "周末爬山", "2030-6-1 9:0", "2030-6-1 18:0");
        // One join by another user with check "0" makes the count text read one participant.
        Store.insert("joins", Store.rec("eid", ev.get("eid"), "uid", newUser().get("uid"), "check", "0", "add_time", ""));
        // An event by another user must not be listed, which leaves two rows.
        event(newUser(), "别人的活动", "2030-6-1 9:0", "2030-6-1 18:0");
        MyReleaseActivity a = open(new Intent());
        ListView list = a.findViewById(R.id.myrelease_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("周末爬山", ((TextView) row.findViewById(R.id.myrelease_title)).getText().toString());
        assertEquals("已有1人参加", ((TextView) row.findViewById(R.id.myrelease_number)).getText().toString());
        // The upcoming event shows first with a black_point dot; the past one is row 1 with a
        // red_point dot.
        assertEquals(R.drawable.black_point,
                shadowOf(row.findViewById(R.id.myrelease_status).getBackground()).getCreatedFromResId());
        View old = list.getAdapter().getView(1, null, list);
        assertEquals(R.drawable.red_point,
                shadowOf(old.findViewById(R.id.myrelease_status).getBackground()).getCreatedFromResId());
        row.findViewById(R.id.myreleaseitem).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(FunctionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ev.get("eid"), detail.getStringExtra("eid"));
        // Without a flag extra, back only finishes, and no other activity is started.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void noEventsShowsMessage_backFromPublishGoesToMain() {
        loggedIn();
        // With flag "0" and no events, the screen shows the server's message, and back starts
        // MainActivity with flag "0" before finishing.
        MyReleaseActivity a = open(new Intent().putExtra("flag", "0"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_information).getVisibility());
        assertEquals("您还没有发布过活动", ((TextView) a.findViewById(R.id.msg)).getText().toString());
        a.findViewById(R.id.myrelease_back).performClick();
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("0", main.getStringExtra("flag"));
        assertTrue(a.isFinishing());
    }
}
