/*
 * Robolectric tests for the darena profile screen, DarenaDetailedActivity, backed by the Store
 * tables of the server package. Each test seeds users, follows, photos or shows through Store and
 * the IapiTest helpers, then opens the screen through open(), which waits until the nickname is
 * rendered. The tests then check the rendered views, the follow state, the login round trip and
 * the intents that clicks start. Follow state is read two ways: from the drawable resource the
 * follow button's background was created from, and from rows in the follows table.
 */
package com.eltetor.ui.darena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.tool.Constants;
import com.eltetor.ui.ApplicationDarenaTest;
import com.eltetor.ui.LoginActicity;
import com.eltetor.ui.function.FunctionDetailActivity;
import com.eltetor.ui.photoshow.ImagePagerActivity;

import server.Store;

public class DarenaDetailedTest extends IapiTest {

    /**
     * Builds the activity with the uid and face extras of the seeded user. It then blocks until
     * the name view shows that user's nickname, so callers can assume the profile reply has
     * already been applied to the views.
     */
    private DarenaDetailedActivity open(Map<String, String> person) {
        Intent intent = new Intent().putExtra("uid", person.get("uid")).putExtra("face", person.get("face"));
        DarenaDetailedActivity a = Robolectric.buildActivity(DarenaDetailedActivity.class, intent).setup().get();
        await(() -> text(a, R.id.darenadetail_name).equals(person.get("nickname")));
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int followIcon(Activity a) {
        // Returns the resource id that Robolectric's shadow recorded for the follow button's
        // background, so tests can compare it with R.drawable.follow_normal or
        // R.drawable.cancel_follow.
        return shadowOf(a.findViewById(R.id.darenadetail_follow).getBackground()).getCreatedFromResId();
    }

    private static boolean follows(Map<String, String> who, Map<String, String> whom) {
        // True when the follows table holds a row with who's uid as uid and whom's uid as fuid.
        return !Store.where("follows", "uid", who.get("uid"), "fuid", whom.get("uid")).isEmpty();
    }

    @Test
    public void showsTheProfileWithABlurredHeader() {
        Map<String, String> p = newUser();
        // These profile fields are merged into the user map before the screen opens, and each one
        // is checked against a view below. validate_idcard set to "1" goes with the identity view
        // being expected visible.
        p.putAll(Store.rec("nickname", "小明", "province", "浙江", "city", "杭州", "area", "西湖", "gender", "1",
                "age", "25", "stature", "170", "weight", "60", "email", "a@b.c", "love", "爬山", "speciality", "摄影",
                "validate_idcard", "1"));
        payVip(p, "30");
        DarenaDetailedActivity a = open(p);
        // Province, city and area come from three separate views and are concatenated, so one
        // assertion covers all three; the area view must also be visible.
        assertEquals("浙江杭州西湖", text(a, R.id.darenadetail_province) + text(a, R.id.darenadetail_city)
                + text(a, R.id.darenadetail_area));
        assertEquals(View.VISIBLE, a.findViewById(R.id.darenadetail_area).getVisibility());
        // The gender value "1" is expected to render as 男, and age, stature and weight get the
        // suffixes 岁, cm and kg.
        assertEquals("男", text(a, R.id.darenadetail_gender));
        assertEquals("25岁", text(a, R.id.darenadtail_age));
        assertEquals("170cm", text(a, R.id.darenadtail_stature));
        assertEquals("60kg", text(a, R.id.darenadtail_weight));
        assertEquals("a@b.c爬山摄影", text(a, R.id.darenadtail_email) + text(a, R.id.darenadtail_love)
                + text(a, R.id.darenadtail_speciality));
        assertEquals(View.VISIBLE, a.findViewById(R.id.darenadetail_vip).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.darenadetail_identity).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.darenadetail_institution).getVisibility());
        // No follows row exists for p, so the button must start with the follow_normal icon.
        assertEquals(R.drawable.follow_normal, followIcon(a));
        // no photos and no shows: both blocks hidden
        await(() -> a.findViewById(R.id.functionshow_linear).getVisibility() == View.GONE
                && a.findViewById(R.id.personshow_linear).getVisibility() == View.GONE);
        // The blurred header arrives after the screen is shown, so the test waits for the blur
        // view to get a background instead of asserting at once.
        await(() -> a.findViewById(R.id.blur).getBackground() != null);
        a.findViewById(R.id.darenadetail_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void followAndUnfollowMoveTheCount() {
        Map<String, String> me = loggedIn();
        Map<String, String> p = newUser();
        DarenaDetailedActivity a = open(p);
        a.findViewById(R.id.darenadetail_follow).performClick();
        // The test waits for the icon swap first, because the store row and the cached count are
        // checked right after it and must already reflect the reply.
        await(() -> followIcon(a) == R.drawable.cancel_follow);
        assertTrue(follows(me, p));
        // Constants.userinfo holds the cached profile of the logged-in user. Its follow count must
        // go from "1" back to "0" in step with the follows row.
        assertEquals("1", Constants.userinfo.getFollow_count());
        a.findViewById(R.id.darenadetail_follow).performClick();
        await(() -> followIcon(a) == R.drawable.follow_normal);
        assertTrue(!follows(me, p));
        assertEquals("0", Constants.userinfo.getFollow_count());
    }

    @Test
    public void followAsksToLogInAndReloadsAfter() {
        // me exists and already follows p through a direct insert, but me is not logged in. After
        // login, the screen must reload and show cancel_follow without a second click.
        Map<String, String> me = newUser();
        Map<String, String> p = newUser();
        Store.insert("follows", Store.rec("uid", me.get("uid"), "fuid", p.get("uid")));
        DarenaDetailedActivity a = open(p);
        a.findViewById(R.id.darenadetail_follow).performClick();
        // The prompt appears only after the click is handled, so the test polls
        // ApplicationDarenaTest.tips() until it yields a dialog. The dialog's message must be
        // 请先登录.
        await(() -> ApplicationDarenaTest.tips() != null);
        AlertDialog dialog = ApplicationDarenaTest.tips();
        assertEquals("请先登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        // The login screen is started for a result and tagged with from=function. login(me)
        // followed by receiveResult then plays the user coming back signed in.
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActicity.class.getName(), login.getComponent().getClassName());
        assertEquals("function", login.getStringExtra("from"));
        login(me);
        shadowOf(a).receiveResult(login, 1000, null);
        await(() -> followIcon(a) == R.drawable.cancel_follow);
    }

    @Test
    public void photosAndEventShowsOpenTheirPages() {
        Map<String, String> p = newUser();
        // Two different one-byte files give two photo rows, and each row's image and thumb both
        // refer to its own saved file.
        String pic1 = Store.saveFile(new byte[] {1});
        String pic2 = Store.saveFile(new byte[] {2});
        Store.insert("photos", Store.rec("uid", p.get("uid"), "image", pic1, "thumb", pic1));
        Store.insert("photos", Store.rec("uid", p.get("uid"), "image", pic2, "thumb", pic2));
        // The event is created by another user; p only posts a show for it.
        Map<String, String> ev = server.EventApi.addEvent(newUser().get("uid"), Store.rec("name", "爬山"));
        Map<String, String> up = Store.insert("uploads", Store.rec("uid", p.get("uid"), "path", pic1, "kind", "show"));
        // imageids holds the id of the upload row, so the show's own picture grid resolves to
        // pic1.
        Store.insert("shows", Store.rec("eid", ev.get("eid"), "uid", p.get("uid"), "content", "山顶合影",
                "imageids", up.get("id"), "check_status", "1", "reason", "", "datetime", "", "datetimetamp", ""));
        DarenaDetailedActivity a = open(p);
        GridView photos = a.findViewById(R.id.darenadtail_personalshow_gridview);
        ListView shows = a.findViewById(R.id.function_list);
        await(() -> photos.getAdapter() != null && shows.getAdapter() != null);
        assertEquals(2, photos.getAdapter().getCount());
        photos.performItemClick(null, 1, 1);
        Intent pager = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // The pager gets every photo newest first, [pic2, pic1], along with the clicked position 1
        // as the start index. That index therefore points at pic1.
        assertEquals(List.of(pic2, pic1), pager.getStringArrayListExtra("image_urls"));
        assertEquals(1, pager.getIntExtra("image_index", -1));

        // The first show row is built straight from the adapter with no recycled view, and its
        // title view carries the show's content.
        View row = shows.getAdapter().getView(0, null, shows);
        assertEquals("山顶合影", ((TextView) row.findViewById(R.id.darenfunctionshow_title)).getText().toString());
        GridView pictures = row.findViewById(R.id.darenadtail_functionshow_gridview);
        // Clicking a show's own picture grid opens the pager with only that show's images.
        pictures.performItemClick(null, 0, 0);
        assertEquals(List.of(pic1), shadowOf(a).getNextStartedActivity().getStringArrayListExtra("image_urls"));
        // Clicking the row title opens the event detail screen, keyed by the show's eid.
        row.findViewById(R.id.title_item).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(FunctionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ev.get("eid"), detail.getStringExtra("eid"));
    }
}
