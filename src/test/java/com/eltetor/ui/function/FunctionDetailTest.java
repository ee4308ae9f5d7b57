/*
 * Robolectric tests for FunctionDetailActivity, the event detail screen, backed by EventApi and
 * the Store tables of the server package. Static helpers seed an event with two uploaded pictures,
 * plus joins and shows, then open the screen and wait until the title is shown and either the show
 * list has an adapter or the show block is hidden. What the screen offers depends on who is logged
 * in: visitors, joiners and the creator get different adapters, apply-button texts and review
 * controls. The tests cover each role, plus the login round trip, collecting, paying, sharing,
 * back navigation, and failed or timed-out requests. Dialog flows go through tips() and press();
 * press() idles the main looper after clicking.
 */
package com.eltetor.ui.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.SocketTimeoutException;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.adapter.ApplyEventShowAdapter;
import com.eltetor.adapter.ApplyPeopleAdapter;
import com.eltetor.adapter.LaunchEventShowAdapter;
import com.eltetor.adapter.LoginApplyPeopleAdapter;
import com.eltetor.config.Url;
import com.eltetor.tool.Constants;
import com.eltetor.ui.LoginActicity;
import com.eltetor.ui.MainActivity;
import com.eltetor.ui.PayActivity;
import com.eltetor.ui.SetActivity;
import com.eltetor.ui.darena.DarenaDetailedActivity;
import com.eltetor.ui.my.UpgradeVIPActivity;
import com.eltetor.ui.photoshow.ImagePagerActivity;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import server.EventApi;
import server.Store;

public class FunctionDetailTest extends IapiTest {

    /** An uploaded picture of uid, as upeventpic / eventshowpic leave one. */
    static String upload(String uid) {
        // Inserts an uploads row for a saved one-byte file and returns that row's id. Callers join
        // these ids into imageids lists.
        return Store.insert("uploads", Store.rec("uid", uid, "path", Store.saveFile(new byte[] {1}), "kind", "event"))
                .get("id");
    }

    /** A published event of creator with two pictures, starting in the future. */
    static Map<String, String> event(Map<String, String> creator, String money) {
        // The two picture ids are comma-joined with a trailing comma, so ids 7 and 8 give "7,8,".
        // The detail pager is then expected to hold 2 pages and 2 indicator dots.
        String ids = upload(creator.get("uid")) + "," + upload(creator.get("uid")) + ",";
        // The start and end times use unpadded fields, and the screen shows them as stored, joined
        // by ~.
        return EventApi.addEvent(creator.get("uid"), Store.rec("name", "爬山", "type", "1", "start_time",
                "2099-1-1 9:0", "end_time", "2099-1-2 18:0", "address", "西山", "content", "一起爬山", "money", money,
                "call_num", "10", "imageids", ids));
    }

    static Map<String, String> join(Map<String, String> ev, Map<String, String> user, String check) {
        // check is the review state of the join, and the tests use "0", "1" and "-1". A join with
        // "-1" is shown as 已拒绝 and one with "1" as 已同意.
        return Store.insert("joins", Store.rec("eid", ev.get("eid"), "uid", user.get("uid"), "check", check,
                "add_time", "2099-01-01 08:00"));
    }

    static Map<String, String> show(Map<String, String> ev, Map<String, String> user, String status, String reason) {
        // Each show gets two fresh uploads. The tests use status "0" for a pending post, "1" for
        // an approved one and "2" for a refused one with its reason.
        Map<String, String> s = Store.insert("shows", Store.rec("eid", ev.get("eid"), "uid", user.get("uid"),
                "content", "好玩", "imageids", upload(user.get("uid")) + "," + upload(user.get("uid")),
                "check_status", status, "reason", reason, "datetime", "2099-01-02 10:00", "datetimetamp", "1"));
        // The map carries the show's row id under the tid key as well as under id.
        s.put("tid", s.get("id"));
        return s;
    }

    static FunctionDetailActivity open(Map<String, String> ev, String from) {
        Intent i = new Intent().putExtra("eid", ev.get("eid")).putExtra("from", from);
        FunctionDetailActivity a = Robolectric.buildActivity(FunctionDetailActivity.class, i).setup().get();
        // The wait covers both the title and the show part, because the screen fetches the event
        // and its lists with separate requests, as timingOut's per-code failures show.
        await(() -> text(a, R.id.function_title).length() > 0 && (list(a, R.id.eventshow_list).getAdapter() != null
                || a.findViewById(R.id.show_linear).getVisibility() == View.GONE));
        return a;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(FunctionDetailActivity a, int id) {
        // Looks up through the window's decor view so the View overload can serve activities and
        // rows alike.
        return text(a.getWindow().getDecorView(), id);
    }

    static ListView list(FunctionDetailActivity a, int id) {
        return (ListView) a.findViewById(id);
    }

    static View row(FunctionDetailActivity a, int listId, int i) {
        // getChildAt returns only rows that are laid out, so row i must be on screen.
        return list(a, listId).getChildAt(i);
    }

    static String next(FunctionDetailActivity a) {
        // Takes the next started intent off the shadow's queue, so two calls read two different
        // starts.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The dialog the last reply opened (not the progress dialog). */
    static AlertDialog tips() {
        // The reply's dialog shows up only after the request completes, so this polls for it. A
        // ProgressDialog is also an AlertDialog, so it is skipped, and so is a dialog that is no
        // longer showing.
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that work posted by the button's click handler has run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void apply(FunctionDetailActivity a) {
        a.findViewById(R.id.apply_bt).performClick();
        AlertDialog confirm = tips();
        // The confirmation message names the event, 爬山, which event() sets as its name.
        assertTrue(shadowOf(confirm).getMessage().toString().contains("您报名参加爬山活动"));
        press(confirm);
    }

    @Test
    public void visitorSeesEventApplicantsAndShows() {
        Map<String, String> creator = newUser(), joiner = newUser();
        // Only the creator pays for VIP, so function_vip shows while function_identity stays
        // hidden.
        payVip(creator, "30");
        Map<String, String> ev = event(creator, "0");
        join(ev, joiner, "1");
        show(ev, joiner, "1", "");
        // One approved show and one pending show exist; the visitor must see only the approved
        // one.
        show(ev, joiner, "0", "");
        FunctionDetailActivity a = open(ev, null);
        assertEquals("爬山", text(a, R.id.function_title));
        assertEquals("西山", text(a, R.id.function_address));
        assertEquals("2099-1-1 9:0~2099-1-2 18:0", text(a, R.id.function_start_time));
        assertEquals("10", text(a, R.id.function_call_num));
        // One join, even though it is already passed, gives 已有1人报名.
        assertEquals("已有1人报名", text(a, R.id.function_app_num));
        assertEquals(creator.get("nickname"), text(a, R.id.funtion_name));
        assertEquals("一起爬山", text(a, R.id.function_content));
        assertEquals(View.VISIBLE, a.findViewById(R.id.function_vip).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.function_identity).getVisibility());
        assertEquals(R.drawable.black_point,
                shadowOf(a.findViewById(R.id.function_flag).getBackground()).getCreatedFromResId());
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.viewGroup)).getChildCount());
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals(R.drawable.page_indicator_focused, shadowOf(
                ((ViewGroup) a.findViewById(R.id.viewGroup)).getChildAt(1).getBackground()).getCreatedFromResId());
        // The number view stays hidden for a visitor; the creator sees the joined count over
        // call_num there.
        assertEquals(View.GONE, a.findViewById(R.id.number).getVisibility());
        assertTrue(list(a, R.id.apply_list).getAdapter() instanceof ApplyPeopleAdapter);
        assertTrue(list(a, R.id.eventshow_list).getAdapter() instanceof ApplyEventShowAdapter);
        // a visitor sees the approved show only, and no review state
        assertEquals(1, list(a, R.id.eventshow_list).getAdapter().getCount());
        assertEquals(joiner.get("nickname"), text(row(a, R.id.apply_list, 0), R.id.apple_name));
        // A visitor sees applicants without their review result.
        assertEquals(View.GONE, row(a, R.id.apply_list, 0).findViewById(R.id.agree_result).getVisibility());
        assertEquals("我要报名", ((Button) a.findViewById(R.id.apply_bt)).getText().toString());
    }

    @Test
    public void joinerRowsShowOwnStateAndOpenPicturesAndProfiles() {
        Map<String, String> creator = newUser(), joiner = newUser();
        Map<String, String> ev = event(creator, "0");
        // The joiner's own join is refused ("-1") and their own show is refused ("2") with a
        // reason, which the joiner's rows must reveal.
        join(ev, joiner, "-1");
        show(ev, joiner, "2", "太模糊");
        login(joiner);
        FunctionDetailActivity a = open(ev, null);
        View applicant = row(a, R.id.apply_list, 0);
        assertEquals("已拒绝", text(applicant, R.id.agree_result));
        assertEquals("2099-01-01 08:00", text(applicant, R.id.apple_time));
        View show = row(a, R.id.eventshow_list, 0);
        assertEquals("原因：太模糊", text(show, R.id.refused_result));
        assertEquals(R.drawable.function_refused,
                shadowOf(show.findViewById(R.id.result).getBackground()).getCreatedFromResId());
        GridView grid = (GridView) show.findViewById(R.id.event_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking picture 1 of a show opens the pager at index 1 with both of that show's
        // pictures.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent pager = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("image_index", -1));
        assertEquals(2, pager.getStringArrayListExtra("image_urls").size());
        // The show author's head, the applicant's head and the creator's head each open
        // DarenaDetailedActivity for that user.
        show.findViewById(R.id.event_head).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(joiner.get("uid"), profile.getStringExtra("uid"));
        assertEquals(DarenaDetailedActivity.class.getName(), profile.getComponent().getClassName());
        applicant.findViewById(R.id.apple_head).performClick();
        assertEquals(DarenaDetailedActivity.class.getName(), next(a));
        a.findViewById(R.id.funtion_head).performClick();
        Intent head = shadowOf(a).getNextStartedActivity();
        assertEquals(creator.get("uid"), head.getStringExtra("uid"));
        // A refused join changes the apply button to 报名未通过.
        assertEquals("报名未通过", ((Button) a.findViewById(R.id.apply_bt)).getText().toString());
    }

    @Test
    public void reusedShowRowsDropTheReviewStateOfTheirLastPost() {
        Map<String, String> creator = newUser(), joiner = newUser(), other = newUser();
        Map<String, String> ev = event(creator, "0");
        show(ev, other, "1", "");
        show(ev, joiner, "0", "");
        show(ev, joiner, "2", "太模糊");
        login(joiner);
        ListView shows = list(open(ev, null), R.id.eventshow_list);
        // newest first: the joiner's refused post, the joiner's pending post, the other user's post
        for (int i = 1; i <= 2; i++) {
            // Row 0, the joiner's refused post, is built first and passed as convertView to rows 1
            // and 2. Neither the pending post nor the other user's post may keep the refused
            // background or the reason block.
            View reused = shows.getAdapter().getView(i, shows.getAdapter().getView(0, null, shows), shows);
            assertNull(reused.findViewById(R.id.result).getBackground());
            assertEquals(View.GONE, reused.findViewById(R.id.refused_result_linear).getVisibility());
        }
    }

    @Test
    public void creatorReviewsApplicants() {
        Map<String, String> creator = newUser(), a1 = newUser(), a2 = newUser();
        Map<String, String> ev = event(creator, "0");
        Map<String, String> j1 = join(ev, a1, "0"), j2 = join(ev, a2, "0");
        login(creator);
        FunctionDetailActivity a = open(ev, null);
        assertTrue(list(a, R.id.apply_list).getAdapter() instanceof LoginApplyPeopleAdapter);
        // The creator cannot apply, so the apply button is hidden. The number view reads joined
        // over call_num, here 2/10.
        assertEquals(View.GONE, a.findViewById(R.id.apply_bt).getVisibility());
        assertEquals("2/10", text(a, R.id.number));
        assertEquals("共报名2人", text(a, R.id.allnumber));
        row(a, R.id.apply_list, 0).findViewById(R.id.agree).performClick();
        // The test polls the map that join() returned and expects the agree to show up there as
        // check "1".
        await(() -> "1".equals(j1.get("check")));
        row(a, R.id.apply_list, 1).findViewById(R.id.refuse).performClick();
        await(() -> "-1".equals(j2.get("check")));
        settle(100);
        // Once both reviews are done, each row shows its result, and the refused row drops its
        // agree/refuse controls.
        assertEquals("已同意", text(row(a, R.id.apply_list, 0), R.id.agree_result));
        assertEquals("已拒绝", text(row(a, R.id.apply_list, 1), R.id.agree_result));
        assertEquals(View.GONE, row(a, R.id.apply_list, 1).findViewById(R.id.agree_or_refuse).getVisibility());
        // Agreeing sends one message of msg_type "2" to a1.
        assertEquals(1, Store.where("messages", "to_uid", a1.get("uid"), "msg_type", "2").size());
        row(a, R.id.apply_list, 0).findViewById(R.id.apple_head).performClick();
        assertEquals(a1.get("uid"), shadowOf(a).getNextStartedActivity().getStringExtra("uid"));
    }

    @Test
    public void creatorReviewsShows() {
        Map<String, String> creator = newUser(), joiner = newUser();
        Map<String, String> ev = event(creator, "0");
        join(ev, joiner, "1");
        Map<String, String> s1 = show(ev, joiner, "0", ""), s2 = show(ev, joiner, "0", "");
        login(creator);
        FunctionDetailActivity a = open(ev, null);
        assertTrue(list(a, R.id.eventshow_list).getAdapter() instanceof LaunchEventShowAdapter);
        // newest first: row 0 is s2
        row(a, R.id.eventshow_list, 1).findViewById(R.id.agree).performClick();
        await(() -> "1".equals(s1.get("check_status")));
        row(a, R.id.eventshow_list, 0).findViewById(R.id.refuse).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.confirm).performClick();
        // Confirming with an empty reason is turned down with the 请输入拒绝理由 toast. s2 becomes
        // refused only after a reason is typed.
        assertEquals("请输入拒绝理由", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.refuse_dialog_result)).setText("不相关");
        d.findViewById(R.id.confirm).performClick();
        await(() -> "2".equals(s2.get("check_status")));
        settle(100);
        // The typed reason is stored on the show.
        assertEquals("不相关", s2.get("reason"));
        View refused = row(a, R.id.eventshow_list, 0);
        assertEquals(R.drawable.function_refused,
                shadowOf(refused.findViewById(R.id.result).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, refused.findViewById(R.id.agree_or_refuse).getVisibility());
        // The approved row shows the function_finish background, and the refused row shows
        // function_refused with no controls.
        assertEquals(R.drawable.function_finish, shadowOf(
                row(a, R.id.eventshow_list, 1).findViewById(R.id.result).getBackground()).getCreatedFromResId());
        // Each review, the approval and the refusal, sends the joiner one message of msg_type "4",
        // so there are 2 in total.
        assertEquals(2, Store.where("messages", "to_uid", joiner.get("uid"), "msg_type", "4").size());
        row(a, R.id.eventshow_list, 0).findViewById(R.id.event_head).performClick();
        assertEquals(DarenaDetailedActivity.class.getName(), next(a));
        GridView grid = (GridView) refused.findViewById(R.id.event_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(ImagePagerActivity.class.getName(), next(a));
    }

    @Test
    public void applyToJoin() {
        Map<String, String> creator = newUser(), user = newUser();
        // my_name and my_phone complete the profile; without them, as
        // incompleteProfileGoesToSettings shows, applying leads to settings instead.
        user.put("my_name", "张三");
        user.put("my_phone", "13900000000");
        Map<String, String> ev = event(creator, "0");
        login(user);
        FunctionDetailActivity a = open(ev, null);
        apply(a);
        // Applying turns the button into 已报名，待审核 and writes a join with check "0".
        await(() -> "已报名，待审核".equals(((Button) a.findViewById(R.id.apply_bt)).getText().toString()));
        assertEquals("0", Store.where("joins", "eid", ev.get("eid"), "uid", user.get("uid")).get(0).get("check"));
        // The cached join count rises to "1", and the creator gets one message of msg_type "1".
        assertEquals("1", Constants.userinfo.getJoin_event_count());
        assertEquals(1, Store.where("messages", "to_uid", creator.get("uid"), "msg_type", "1").size());
    }

    @Test
    public void paidEventNeedsVip() {
        Map<String, String> creator = newUser(), user = newUser();
        Map<String, String> ev = event(creator, "50");
        // The creator's order for the event is paid, and the applicant has no VIP, so applying
        // stops at the VIP dialog.
        payEvent(ev.get("order_sn"), "50");
        login(user);
        FunctionDetailActivity a = open(ev, null);
        assertEquals("50", text(a, R.id.funtion_money_rmb));
        apply(a);
        AlertDialog vip = tips();
        assertEquals("你不是VIP用户不能参加收费活动", shadowOf(vip).getMessage().toString());
        press(vip);
        // Pressing the dialog's button opens UpgradeVIPActivity.
        assertEquals(UpgradeVIPActivity.class.getName(), next(a));
    }

    @Test
    public void incompleteProfileGoesToSettings() {
        Map<String, String> ev = event(newUser(), "0");
        login(newUser());
        FunctionDetailActivity a = open(ev, null);
        apply(a);
        AlertDialog set = tips();
        assertEquals("个人信息不完善，请先完善个人信息", shadowOf(set).getMessage().toString());
        press(set);
        assertEquals(SetActivity.class.getName(), next(a));
        // Pressing the dialog's button opens SetActivity, and no join row is written.
        assertTrue(Store.where("joins", "eid", ev.get("eid")).isEmpty());
    }

    static int collectIcon(FunctionDetailActivity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.functin_collect)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void logInFromDetailThenUncollectAndCollect() {
        Map<String, String> ev = event(newUser(), "0");
        FunctionDetailActivity a = open(ev, null);
        // Collecting while logged out starts LoginActicity with from=function instead of
        // collecting.
        a.findViewById(R.id.functin_collect).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActicity.class.getName(), login.getComponent().getClassName());
        assertEquals("function", login.getStringExtra("from"));
        Map<String, String> user = newUser();
        user.put("collect_event_count", "1");
        // Before logging in, the user is given a collect row and a count of "1". The reloaded
        // screen must then show collect_press, and the next click uncollects.
        Store.insert("collects", Store.rec("eid", ev.get("eid"), "uid", user.get("uid")));
        login(user);
        shadowOf(a).receiveResult(login, 1000, null);
        await(() -> collectIcon(a) == R.drawable.collect_press);
        a.findViewById(R.id.functin_collect).performClick();
        await(() -> "0".equals(Constants.userinfo.getCollect_event_count()));
        // Uncollecting removes the row and switches the icon back to collect_normal.
        assertTrue(Store.where("collects", "eid", ev.get("eid")).isEmpty());
        assertEquals(R.drawable.collect_normal, collectIcon(a));
        a.findViewById(R.id.functin_collect).performClick();
        await(() -> "1".equals(Constants.userinfo.getCollect_event_count()));
        // After collecting again, both the cached profile and the user's own map must read "1".
        assertEquals("1", user.get("collect_event_count"));
        assertEquals(R.drawable.collect_press, collectIcon(a));
        // No activity is started by the collect or uncollect clicks once the user is logged in.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The screen of ev, set up, whose requests of the given code time out. */
    static FunctionDetailActivity timingOut(Map<String, String> ev, String code) {
        ActivityController<FunctionDetailActivity> c = Robolectric.buildActivity(FunctionDetailActivity.class,
                new Intent().putExtra("eid", ev.get("eid")));
        ((DefaultHttpClient) c.get().client.getHttpClient()).addRequestInterceptor((req, ctx) -> {
            // The body is wrapped in & on both sides, so "&code=getevent&" matches a whole field.
            // It matches even when code is the first or last field, and never a longer code that
            // starts the same way.
            String form = "&" + EntityUtils.toString(((HttpEntityEnclosingRequest) req).getEntity()) + "&";
            if (form.contains("&code=" + code + "&")) throw new SocketTimeoutException("Read timed out");
        });
        return c.setup().get();
    }

    @Test
    public void signUpListTimingOutStillShowsTheEventAndCollects() {
        Map<String, String> ev = event(newUser(), "0");
        Map<String, String> user = loggedIn();
        // Only the eventadduserlist request fails. The event fields and the collect action must
        // still work.
        FunctionDetailActivity a = timingOut(ev, "eventadduserlist");
        await(() -> text(a, R.id.function_title).length() > 0);
        assertEquals("西山", text(a, R.id.function_address));
        a.findViewById(R.id.functin_collect).performClick();
        await(() -> collectIcon(a) == R.drawable.collect_press);
        assertEquals(1, Store.where("collects", "eid", ev.get("eid"), "uid", user.get("uid")).size());
    }

    @Test
    public void passedJoinerPostsShowAndDetailReloads() {
        Map<String, String> creator = newUser(), user = newUser();
        Map<String, String> ev = event(creator, "0");
        join(ev, user, "1");
        login(user);
        FunctionDetailActivity a = open(ev, null);
        // A passed joiner with no show yet sees the show block hidden. The apply button opens
        // MyShowActivity with the event's eid and the creator's uid.
        assertEquals(View.GONE, a.findViewById(R.id.show_linear).getVisibility());
        a.findViewById(R.id.apply_bt).performClick();
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(MyShowActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(ev.get("eid"), post.getStringExtra("eid"));
        assertEquals(creator.get("uid"), post.getStringExtra("create_uid"));
        show(ev, user, "0", "");
        // After a show is added, returning from MyShowActivity reloads the screen and reveals the
        // show block.
        shadowOf(a).receiveResult(post, 1000, null);
        await(() -> list(a, R.id.eventshow_list).getAdapter() != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_linear).getVisibility());
    }

    @Test
    public void creatorPaysForEvent() {
        Map<String, String> creator = newUser();
        Map<String, String> ev = event(creator, "50");
        login(creator);
        FunctionDetailActivity a = open(ev, null);
        // No payEvent call is made here, so the creator is offered 支付活动费用. The click passes
        // order_sn and money to PayActivity with from "1", and also stores order_sn and eid in
        // Url.order_sn and Url.eid.
        assertEquals("支付活动费用", ((Button) a.findViewById(R.id.apply_bt)).getText().toString());
        a.findViewById(R.id.apply_bt).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1", pay.getStringExtra("from"));
        assertEquals(ev.get("order_sn"), pay.getStringExtra("out_trade_no"));
        assertEquals("50", pay.getStringExtra("total_fee"));
        assertEquals(ev.get("order_sn"), Url.order_sn);
        assertEquals(ev.get("eid"), Url.eid);
    }

    @Test
    public void shareAnswersAsCancelled() {
        FunctionDetailActivity a = open(event(newUser(), "0"), null);
        a.findViewById(R.id.share).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Both share buttons are clicked, and no toast may follow; the dismiss button then closes
        // the dialog.
        d.findViewById(R.id.share_weixin).performClick();
        d.findViewById(R.id.share_weibo).performClick();
        settle(100);
        assertNull(ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.dialog_dismiss).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void backGoesHomeFromPayOrPush() {
        Map<String, String> ev = event(newUser(), "0");
        // With from=pay or from=push, back starts MainActivity before finishing; with no from,
        // back only finishes.
        FunctionDetailActivity a = open(ev, "pay");
        a.findViewById(R.id.functiondeatil_back).performClick();
        assertEquals(MainActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
        FunctionDetailActivity b = open(ev, "push");
        // The hardware back key is sent through onKeyDown, which must behave like the back view.
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), next(b));
        assertTrue(b.isFinishing());
        FunctionDetailActivity c = open(ev, null);
        c.findViewById(R.id.functiondeatil_back).performClick();
        assertNull(shadowOf(c).getNextStartedActivity());
        assertTrue(c.isFinishing());
    }

    @Test
    public void missingEventCloses() {
        // An eid that matches no event closes the screen with the eveninotexist toast.
        FunctionDetailActivity a = Robolectric.buildActivity(FunctionDetailActivity.class,
                new Intent().putExtra("eid", "nope")).setup().get();
        await(a::isFinishing);
        assertEquals(a.getString(R.string.eveninotexist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailTimingOutCloses() {
        // When the getevent request times out, the screen closes with the network_error toast.
        FunctionDetailActivity a = timingOut(event(newUser(), "0"), "getevent");
        await(a::isFinishing);
        assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
