/*
 * Tests the organisation verification screen. applied opens it, taps apply and waits until either
 * a new activity or a toast appears, because the outcome is one or the other. A logged-in user
 * gets the page the server generated for them, which the web activity loads and closes with its
 * back button. Without a login, or once the user is verified, a refusal toast shows instead and
 * nothing starts.
 */
package com.eltetor.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.webkit.WebView;

import com.eltetor.IapiTest;
import com.eltetor.R;

import server.Store;

public class AgencyApprovaTest extends IapiTest {

    private AgencyApprovaActivity applied() {
        AgencyApprovaActivity a = Robolectric.buildActivity(AgencyApprovaActivity.class).setup().get();
        a.findViewById(R.id.apply_now).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return a;
    }

    @Test
    public void applyOpensTheServersPage() {
        Map<String, String> u = loggedIn();
        Intent web = shadowOf(applied()).getNextStartedActivity();
        assertEquals(WebAgencyApprovaActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("validate_organization_url");
        // The page is read back from the server's file store by the url's last path segment and
        // must name the user's id.
        String page = new String(Store.files.get(url.substring(url.lastIndexOf('/') + 1)), StandardCharsets.UTF_8);
        assertTrue(page.contains("ID " + u.get("uid")));
        WebAgencyApprovaActivity w = Robolectric.buildActivity(WebAgencyApprovaActivity.class, web).setup().get();
        assertEquals(url, shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
        w.findViewById(R.id.webagencyapprova_back).performClick();
        assertTrue(w.isFinishing());
    }

    @Test
    public void refusedWhenVerifiedOrNotLoggedIn() {
        AgencyApprovaActivity a = applied();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.agencyapprova_back).performClick();
        assertTrue(a.isFinishing());
        // Setting the logged-in user's validate_organization to "1" makes the next apply refuse as
        // already verified; the toast is reset first so the check sees the new one.
        loggedIn().put("validate_organization", "1");
        ShadowToast.reset();
        applied();
        assertEquals("您已通过机构认证", ShadowToast.getTextOfLatestToast());
    }
}
