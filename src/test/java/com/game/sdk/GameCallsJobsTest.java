/*
 * Robolectric tests that drive a GameSdkActivity opened through Phone and check what reaches
 * phone.server, what the game is told and which screens open. Each test starts from a fresh Phone
 * and game made in openGame. Background work is waited for with phone.await or phone.runClockUntil
 * rather than read at once. Several checks read the static AgHySDK fields and instance, which
 * outlive any one activity.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.blackcat.championsdk.R;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.ui.activity.CnaDatWebActivity;
import com.quarerel.westwu.ui.activity.GaFaceActivity;
import com.quarerel.westwu.utils.NormalUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameCallsJobsTest {

    /**
     * Fields split on '#'. From the asserts below, 7 goes out as serveId, 1700000000 as roleId,
     * role-9 as roleName, 30 as roleLevel, 4 as roleVipLevel and 5 as roleFighting; x, Seven, r
     * and p are not checked.
     */
    private static final String ROLE = "x#7#Seven#1700000000#role-9#r#30#p#4#5";

    private Phone phone;
    private GameSdkActivity game;

    @Before
    public void openGame() throws Exception {
        phone = new Phone();
        game = phone.openGame();
    }

    /**
     * Callers use this only after awaiting a request, since an empty list has no last entry to
     * read.
     */
    private JSONObject lastRequest() {
        return phone.server.requests.get(phone.server.requests.size() - 1);
    }

    @Test
    public void submitRoleNeedsALoginThenSendsTheFields() {
        game.submitExtraData(ROLE);
        assertEquals(game.getString(R.string.no_login_msg), ShadowToast.getTextOfLatestToast());

        game.login();
        // Waiting, on up to ten seconds of clock, until GaFaceActivity finishes lets the guest
        // login complete before role data is sent.
        GaFaceActivity login = phone.next(GaFaceActivity.class);
        phone.runClockUntil(login::isFinishing, Duration.ofSeconds(10));
        StandInServer.User guest = phone.server.accounts.values().iterator().next();
        // An empty string and one whose last two fields are empty are sent first, so the count of
        // one below shows that neither produced a request.
        game.submitExtraData("");
        game.submitExtraData("x#7#Seven#1700000000#role-9#r#30#p##");
        game.submitExtraData(ROLE);
        phone.await(() -> lastRequest().optInt("protocol") == 100008);
        assertEquals(1, phone.server.requests.stream().filter(r -> r.optInt("protocol") == 100008).count());
        JSONObject role = lastRequest();
        // userId comes from the logged-in guest, not from the submitted string.
        assertEquals(String.valueOf(guest.userId), role.optString("userId"));
        assertEquals("7", role.optString("serveId"));
        assertEquals("1700000000", role.optString("roleId"));
        assertEquals("role-9", role.optString("roleName"));
        assertEquals(30, role.optInt("roleLevel"));
        assertEquals(4, role.optInt("roleVipLevel"));
        assertEquals(5, role.optInt("roleFighting"));
    }

    @Test
    public void otherGameCallsDoWhatTheGameExpects() {
        game.checkPlatform();
        // The entry reads as name, status and text, the form GameHelper writes to the log.
        assertEquals(Collections.singletonList("sdkBackCheckPlatform 1 false"), phone.gameCalls());

        game.trackingIOEvent("level_up", 3);
        phone.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("sendTrackingWithEvent: level_up")));

        game.showCS("http://127.0.0.1/support", "s1");
        // showCS opens the address through an ACTION_VIEW intent.
        Intent support = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals("http://127.0.0.1/support", support.getDataString());

        assertEquals("lzkb", game.getChannel());
        assertEquals("", game.callFunc("levelUp", "", 0, 0f, ""));
    }

    @Test
    public void webPageShowsTitleAndWalksBackThroughItsHistory() {
        CnaDatWebActivity.start(game, "Help", "http://127.0.0.1/help");
        CnaDatWebActivity page = phone.next(CnaDatWebActivity.class);
        assertEquals("Help", page.getSupportActionBar().getTitle().toString());
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/help", shadowOf(web).getLastLoadedUrl());
        // The page never loads plain-http content inside a secure page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // the pages the user went through, as the WebView's renderer would record them
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/help");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/help/more");
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // One history entry is left, so the second press has no earlier page and closes the
        // activity.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webPageWithoutAddressClosesAtOnce() {
        CnaDatWebActivity.start(game, "Help", "");
        CnaDatWebActivity page = phone.next(CnaDatWebActivity.class);
        // An empty address finishes the activity before any WebView is set, leaving webView null.
        assertTrue(page.isFinishing());
        assertNull(page.webView);
    }

    @Test
    public void lifecycleAndNetworkChangesSetTheirFlags() {
        ActivityController<GameSdkActivity> controller = Robolectric.buildActivity(GameSdkActivity.class).setup();
        assertTrue(AgHySDK.instance.resumed);
        controller.pause();
        assertFalse(AgHySDK.instance.resumed);

        // The flag is set first so that its clearing by the connectivity broadcast can be seen.
        AgHySDK.spareInitActive = true;
        phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.await(() -> !AgHySDK.spareInitActive);
    }

    private List<JSONObject> cancelEvents() {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : phone.server.events()) {
            if ("fz_cancel".equals(event.optString("event"))) {
                found.add(event);
            }
        }
        return found;
    }

    @Test
    public void eachEventReachesTheServerOnceOffTheMainThread() throws Exception {
        NormalUtil.reportEvent(game, 1, MountainAppEvent.EventType.FZ_CANCEL, AgHySDK.instance, "SO9", "GPA.9", "x");
        // Polls against a real ten-second limit while the main looper is never idled, so an
        // arrival shows the report was sent off the main thread.
        long end = System.currentTimeMillis() + 10000;
        while (cancelEvents().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20); // the main thread does nothing meanwhile
        }
        // Waits a little longer so that a second copy of the event, if one were sent, would be
        // counted.
        Thread.sleep(200);
        assertEquals(1, cancelEvents().size());
        JSONObject event = cancelEvents().get(0);
        assertEquals(1, event.optInt("status"));
        assertEquals("SO9", event.optString("cpOrderId"));
        assertEquals("GPA.9", event.optString("orderId"));
        assertEquals("x", event.optString("extra"));
        // gameId is not passed in; 101 is the value the app reads at start, as StartupJobsTest
        // also checks.
        assertEquals("101", event.optString("gameId"));
    }
}
