/*
 * Tests the one-field profile editors. edit() seeds a new user's field with "旧" plus the field
 * name, checks the screen shows it, and types "新" plus the name. It then saves, waits for
 * RESULT_OK and the 保存成功 toast, and reloads the user so the caller can compare the field. Gender
 * uses a radio group instead. Two further tests cover a session lost on the server and every back
 * button.
 */
package com.eltetor.ui.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.eltetor.IapiTest;
import com.eltetor.R;
import com.eltetor.bean.UserInfo;
import com.eltetor.http.GetUserInfoHttp;
import com.eltetor.tool.Constants;

/** Each editor shows the current value, saves the new one with user/save and user/info gives it back. */
public class EditorsTest extends IapiTest {

    /** Reads the user again from user/info. */
    private static UserInfo reload() {
        // Clearing userinfo first makes the wait below end only when the fresh answer arrives, not
        // on the value left by login.
        Constants.userinfo = null;
        // The request itself fills Constants.userinfo, which is all the wait watches.
        new GetUserInfoHttp(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper())).getUserInfo();
        await(() -> Constants.userinfo != null);
        return Constants.userinfo;
    }

    /**
     * field is both the user column and the text marker. For "age", the screen must first show
     * "旧age", and the reload must give back "新age".
     */
    private static String edit(Class<? extends Activity> screen, String field, int editId, int saveId,
            Function<UserInfo, String> get) {
        Map<String, String> user = newUser();
        // Set on the user map before login, so the session starts with the old value.
        user.put(field, "旧" + field);
        login(user);
        Activity a = Robolectric.buildActivity(screen).setup().get();
        EditText text = a.findViewById(editId);
        assertEquals("旧" + field, text.getText().toString());
        text.setText("新" + field);
        a.findViewById(saveId).performClick();
        await(a::isFinishing);
        // RESULT_OK here, against RESULT_CANCELED in backButtonsClose, is what separates saving
        // from leaving.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        return get.apply(reload());
    }

    @Test
    public void address() {
        assertEquals("新my_address", edit(AddressActivity.class, "my_address", R.id.address, R.id.address_savebutton,
                UserInfo::getMy_address));
    }

    @Test
    public void age() {
        assertEquals("新age", edit(AgeActivity.class, "age", R.id.age, R.id.age_savebutton, UserInfo::getAge));
    }

    @Test
    public void email() {
        assertEquals("新email", edit(EmailActivity.class, "email", R.id.email, R.id.email_savebutton, UserInfo::getEmail));
    }

    @Test
    public void love() {
        assertEquals("新love", edit(LoveActivity.class, "love", R.id.love, R.id.love_savebutton, UserInfo::getLove));
    }

    @Test
    public void myName() {
        assertEquals("新my_name", edit(MyNameActivity.class, "my_name", R.id.myname, R.id.myname_savebutton,
                UserInfo::getMy_name));
    }

    @Test
    public void nickname() {
        // The nickname screen's save button id is R.id.savebutton, without the screen prefix the
        // other editors use.
        assertEquals("新nickname", edit(NicknameActivity.class, "nickname", R.id.nickname, R.id.savebutton,
                UserInfo::getNickname));
    }

    @Test
    public void phone() {
        assertEquals("新my_phone", edit(phoneActivity.class, "my_phone", R.id.phone, R.id.phone_savebutton,
                UserInfo::getMy_phone));
    }

    @Test
    public void stature() {
        assertEquals("新stature", edit(StatureActivity.class, "stature", R.id.stature, R.id.stature_savebutton,
                UserInfo::getStature));
    }

    @Test
    public void weight() {
        assertEquals("新weight", edit(WeightActivity.class, "weight", R.id.weight, R.id.weight_savebutton,
                UserInfo::getWeight));
    }

    @Test
    public void gender() {
        Map<String, String> user = newUser();
        // Gender is stored as "1" or "2". The user starts at "1", so radio1 must be checked.
        // Picking radio2 must read back as "2".
        user.put("gender", "1");
        login(user);
        GenderActivity a = Robolectric.buildActivity(GenderActivity.class).setup().get();
        RadioGroup group = a.findViewById(R.id.radio_gender);
        assertEquals(R.id.radio1, group.getCheckedRadioButtonId());
        a.findViewById(R.id.radio2).performClick();
        a.findViewById(R.id.gender_savebutton).performClick();
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("2", reload().getGender());
    }

    @Test
    public void saveFailsWhenLoggedOutElsewhere() {
        Map<String, String> user = loggedIn();
        // Removes the server's session entry for this uid while the app still thinks it is logged
        // in.
        server.Store.sessions.values().remove(user.get("uid"));
        AgeActivity a = Robolectric.buildActivity(AgeActivity.class).setup().get();
        // Nothing is typed: the refusal comes from the missing session, shown as 请先登录, and the
        // screen stays open.
        a.findViewById(R.id.age_savebutton).performClick();
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void backButtonsClose() {
        loggedIn();
        Class<?>[] screens = {AddressActivity.class, AgeActivity.class, GenderActivity.class, LoveActivity.class,
                MyNameActivity.class, NicknameActivity.class, phoneActivity.class, StatureActivity.class,
                WeightActivity.class, EmailActivity.class};
        int[] backs = {R.id.address_back, R.id.age_back, R.id.gender_back, R.id.love_back, R.id.myname_back,
                R.id.nickname_back, R.id.phone_back, R.id.stature_back, R.id.weight_back, R.id.email_back};
        // screens and backs are parallel arrays paired by index, so both must keep the same order
        // and length.
        for (int i = 0; i < backs.length; i++) {
            Activity a = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            a.findViewById(backs[i]).performClick();
            assertTrue(a.isFinishing());
            // Back sets no result, so the activity's default RESULT_CANCELED remains.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        }
        // 邮箱页的返回也只关闭本页, 不另开一个设置页
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
