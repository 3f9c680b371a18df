/*
 * Robolectric tests of start-up: what ChampApplication sets, how StartActivity shows its splash
 * and handles permission answers, and what the SDK's init stores or does when the server refuses
 * or garbles its reply. Each test gets a fresh Phone. The splash tests build StartActivity
 * directly, while the init tests go through phone.openGame or phone.launch and read the static
 * AgHySDK fields and phone.server.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import app.billing.BillingManager;
import app.dialog.ConfirmDialog;
import app.util.Logger;
import app.util.PrefsStore;

import com.blackcat.championsdk.R;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.broadcast.NetStatusReceiver;
import com.quarerel.westwu.network.TipsCode;
import com.quarerel.westwu.utils.Cons;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    /**
     * Order matters: index 1 is READ_PHONE_STATE, which the result arrays below deny by position.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private Phone phone;

    @Before
    public void boot() throws Exception {
        phone = new Phone();
    }

    /**
     * Counts the server's events with the given name, across every start made on this phone.
     */
    private long events(String name) {
        return phone.server.events().stream().filter(e -> name.equals(e.optString("event"))).count();
    }

    @Test
    public void appStartReadsItsSettingsAndStartsItsServices() {
        assertTrue(phone.app instanceof ChampApplication);
        // These are set by the time the application exists; accessKey matches the server's init
        // key.
        assertEquals("101", AgHySDK.gameId);
        assertEquals("1", AgHySDK.packetId);
        assertEquals(phone.server.initKey, AgHySDK.accessKey);
        assertEquals(phone.server.base + "/api/init", Cons.SERVER_INIT_URL);
        boolean listening = false;
        for (ShadowApplication.Wrapper receiver : shadowOf(phone.app).getRegisteredReceivers()) {
            // The |= keeps the flag true once any registered receiver is a NetStatusReceiver
            // listening for connectivity changes.
            listening |= receiver.broadcastReceiver instanceof NetStatusReceiver
                    && receiver.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(listening);
        assertTrue(Logger.LOG_DIR.startsWith(phone.app.getFilesDir().getPath()));
    }

    @Test
    public void launcherShowsSplashThenOpensGame() {
        Intent launch = phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName());
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        assertNotNull(((BitmapDrawable) splash.splashImage.getDrawable()).getBitmap());

        // Three seconds of main-looper time lets the splash delay run out. After that the game
        // activity starts and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(GameSdkActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantedPermissionsOpenTheGame() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Request code 110 with both results 0 (PERMISSION_GRANTED) records 1 under
        // app_use_privacy_agreement and opens the game.
        splash.onRequestPermissionsResult(110, PERMISSIONS, new int[] {0, 0});
        assertEquals(1, splash.getSharedPreferences("agreement", 0).getInt("app_use_privacy_agreement", 0));
        assertEquals(GameSdkActivity.class.getName(),
                shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsAskAgainThenOpenSettings() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Only the second permission, READ_PHONE_STATE, is denied.
        int[] denied = {0, PackageManager.PERMISSION_DENIED};
        // Each of the first two refusals shows a dialog that lists the denied permission as a
        // bullet line. The right button asks again with code 110 and raises permissionAttempts to
        // 1 and then 2.
        for (int attempt = 1; attempt <= 2; attempt++) {
            splash.onRequestPermissionsResult(110, PERMISSIONS, denied);
            ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.messageView.getText().toString().contains(" • " + splash.getString(R.string.phone_state)));
            dialog.rightButton.performClick();
            assertEquals(110, shadowOf(splash).getLastRequestedPermission().requestCode);
            assertEquals(attempt, splash.permissionAttempts);
        }
        // The third refusal opens the app's details in Settings and finishes the splash.
        splash.onRequestPermissionsResult(110, PERMISSIONS, denied);
        Intent settings = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionsExitCloses() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        splash.onRequestPermissionsResult(110, PERMISSIONS, new int[] {PackageManager.PERMISSION_DENIED, 0});
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.exit), dialog.leftButton.getText().toString());
        // The left button carries the exit string and closes the splash.
        dialog.leftButton.performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void initStoresWhatTheServerHandsOut() throws Exception {
        phone.openGame();
        AgHySDK sdk = AgHySDK.instance;
        // Keys, URLs and pay channel types from the init reply are kept on AgHySDK.instance.
        assertEquals(phone.server.apiKey, sdk.apiKey);
        assertEquals(phone.server.apiSecret, sdk.apiSecret);
        assertEquals(phone.server.base + "/api/account", sdk.loginUrl);
        assertEquals(phone.server.base + "/api/pay", sdk.payUrl);
        assertEquals(Arrays.asList(1, 3, 5), sdk.payChannelTypes);
        // The device id is saved in PrefsStore, so the next start can send it back.
        assertEquals("standin-device-1", PrefsStore.getInstance(phone.app).getString("device_id"));
        assertNotNull(BillingManager.defaultInstance);
        phone.await(() -> events("activite") == 1);

        // After a restart, the second init carries the saved device id. init_resp is counted once
        // per start, giving 2, while activite stays at 1.
        phone.restart();
        phone.openGame();
        JSONObject init = phone.server.requests.get(phone.server.requests.size() - 1);
        assertEquals("standin-device-1", init.optString("deviceId"));
        phone.await(() -> events("init_resp") == 2);
        assertEquals(1, events("activite"));
    }

    @Test
    public void refusedInitShowsItsToastAndRetriesThenTheSpareAddress() {
        // The server refuses init with DeviceRestricted, whose message ends the toast text.
        phone.server.initRefusal = TipsCode.DeviceRestricted;
        phone.launch();
        phone.runClockUntil(() -> AgHySDK.spareInitActive, Duration.ofSeconds(10));
        assertTrue(ShadowToast.showedToast("init fail:" + TipsCode.DeviceRestricted.message));
        // Two init requests reach this server before the spare flag is set, and init never
        // completes.
        assertEquals(2, phone.server.requests.size());
        assertFalse(AgHySDK.initialized);
    }

    @Test
    public void unreadableInitReplyShowsItsToastAndRetries() {
        // One garbled reply produces the response error toast. Right after openGame, only the
        // first request has been recorded.
        phone.server.garbledReplies = 1;
        phone.openGame();
        assertTrue(ShadowToast.showedToast("init fail:response error"));
        assertEquals(1, phone.server.requests.size());
    }
}
