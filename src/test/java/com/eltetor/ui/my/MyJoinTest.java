/*
 * Robolectric tests of MyJoinActivity, the list of events the logged-in user signed up for. open()
 * creates one event by "creator" and one "joins" row for each check value given. The tests read
 * each row's title and pass-state icon, the extras an item click sends, and the empty message.
 */
package com.eltetor.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.ui.function.FunctionDetailActivity;

public class MyJoinTest extends IapiTest {

    private Map<String, String> me, creator;

    private MyJoinActivity open(String... checks) {
        // Event i is titled "活动" plus i and gets checks[i]; all joins share one add_time, so order
        // in the list follows insertion, last first.
        me = loggedIn();
        creator = newUser();
        for (int i = 0; i < checks.length; i++) {
            Map<String, String> ev = CollectTest.event(creator, "活动" + i);
            server.Store.insert("joins", server.Store.rec("eid", ev.get("eid"), "uid", me.get("uid"),
                    "check", checks[i], "add_time", "2024-01-01 10:00"));
        }
        return Robolectric.buildActivity(MyJoinActivity.class).setup().get();
    }

    /**
     * The resource id that the row's pass-state background was created from; it tells which check
     * state the row shows.
     */
    private static int passIcon(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return shadowOf(row.findViewById(R.id.myjoin_ispass).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listsJoinedEventsWithPassState() {
        MyJoinActivity a = open("0", "1", "-1");
        ListView list = a.findViewById(R.id.myjoin_list);
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // newest sign-up first
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("活动2", ((TextView) row.findViewById(R.id.myjoin_title)).getText().toString());
        // The rows come in reverse order, so position 0 holds check "-1" (refuse), position 1
        // holds "1" (agreed) and position 2 holds "0" (wait).
        assertEquals(R.drawable.refuse, passIcon(list, 0));
        assertEquals(R.drawable.agreed, passIcon(list, 1));
        assertEquals(R.drawable.wait, passIcon(list, 2));
    }

    @Test
    public void rowOpensEvent() {
        MyJoinActivity a = open("1");
        ListView list = a.findViewById(R.id.myjoin_list);
        await(() -> list.getAdapter() != null);
        // An item click opens FunctionDetailActivity with both the event's eid and its creator's
        // uid as create_uid.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(FunctionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(server.Store.where("joins", "uid", me.get("uid")).get(0).get("eid"), detail.getStringExtra("eid"));
        assertEquals(creator.get("uid"), detail.getStringExtra("create_uid"));
    }

    @Test
    public void noneShowsServerMessage_backCloses() {
        MyJoinActivity a = open();
        TextView msg = a.findViewById(R.id.msg);
        // With no joins, no_information becomes visible and msg holds the server's message.
        await(() -> a.findViewById(R.id.no_information).getVisibility() == View.VISIBLE);
        assertEquals("您还没有参加过活动", msg.getText().toString());
        a.findViewById(R.id.myjoin_back).performClick();
        assertTrue(a.isFinishing());
    }
}
