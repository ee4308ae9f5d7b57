/*
 * Robolectric tests of BillActivity, which lists the logged-in user's "my_account" rows through
 * BillAdapter, newest first. The tests check each row's type label, amount and formatted time, and
 * the server's message toast when there are no rows.
 */
package com.eltetor.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.adapter.BillAdapter;

public class BillTest extends IapiTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsAccountRecords() {
        Map<String, String> user = loggedIn();
        // an income (only the server's own data raises a balance), then a withdrawal
        server.Store.insert("my_account", server.Store.rec("uid", user.get("uid"), "amount", "50",
                "add_time", "1500000000", "account_type", "2", "account_name", "", "account", "", "is_paid", "1"));
        server.Store.insert("my_account", server.Store.rec("uid", user.get("uid"), "amount", "20",
                "add_time", "1500003600", "account_type", "1", "account_name", "张三", "account", "a@b.c",
                "is_paid", "0"));
        // The second record's add_time is 3600 seconds later, so the withdrawal must come first in
        // the list.
        BillActivity a = Robolectric.buildActivity(BillActivity.class).setup().get();
        ListView list = a.findViewById(R.id.bill_list);
        await(() -> list.getAdapter() != null);
        BillAdapter adapter = (BillAdapter) list.getAdapter();
        assertEquals(2, adapter.getCount());
        View newest = adapter.getView(0, null, list);
        assertEquals("余额提现", text(newest, R.id.bill_type));
        assertEquals("20", text(newest, R.id.bill_amount));
        // The shown time is add_time in seconds times 1000, formatted by
        // BillAdapter.getDateToString; 1500003600 becomes 1500003600000L.
        assertEquals(BillAdapter.getDateToString(1500003600000L), text(newest, R.id.bill_time));
        // account_type "2" gives the income label, "1" the withdrawal label.
        assertEquals("余额收入", text(adapter.getView(1, null, list), R.id.bill_type));
    }

    @Test
    public void noRecordsShowsServerMessage_backCloses() {
        loggedIn();
        BillActivity a = Robolectric.buildActivity(BillActivity.class).setup().get();
        // With no rows, the list stays empty and the server's message arrives as a toast.
        await(() -> "暂无账户明细".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.bill_back).performClick();
        assertTrue(a.isFinishing());
    }
}
