/*
 * Runs the SDK's payment flows end to end under Robolectric. A Phone opens the game, signs in a
 * guest, calls pay with an engine order string and drives the channel page toward Google Play
 * billing, the e-coin wallet page or an external wallet app. The assertions read the
 * StandInServer's orders, requests and event reports, along with the latest toast and the started
 * intents. A purchase is injected by broadcasting the store's purchase-update intent, and billing
 * setup is finished by calling the setup listener directly, so each test decides when the store
 * answers. Static SDK state such as BillingManager2.instance, consumedTokens and
 * OrderRecordStore.instance is read between steps.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.sdk.util.SdkUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.blackcat.championsdk.R;
import com.game.sdk.GameSdkActivity;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.ui.activity.CnaDatWebActivity;
import com.quarerel.westwu.ui.activity.GaFaceActivity;
import com.quarerel.westwu.ui.activity.ToCostActivity;
import com.quarerel.westwu.ui.activity.VMoneyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /** The engine's order string: price 4.99, exchange rate 1.0, role r_7 on server 3, amount 500. */
    private static final String ORDER = "4.99#gold#x#1.0#a#b#r_7#Hero#3#12#500#555#s$$r$$x$$y$$500#USD";

    /**
     * Each test gets a new Phone, and with it a new server, so helpers can take the first server
     * order or account as the only one.
     */
    private Phone phone;
    private GameSdkActivity game;
    /**
     * Only signIn sets this, so it stays null in tests that never sign in.
     */
    private StandInServer.User user;

    @Before
    public void startGame() throws Exception {
        // The game is not opened here: each test chooses openGame, launch or signIn, and the init
        // tests need the server stopped first.
        phone = new Phone();
    }

    /**
     * Taps intervene_tv to stop auto-login, then waits for the tourist button, which exists only
     * once the login fragment has replaced the waiting one.
     */
    private void signIn() {
        game = phone.openGame();
        game.login();
        GaFaceActivity login = phone.next(GaFaceActivity.class);
        login.findViewById(R.id.intervene_tv).performClick();
        phone.await(() -> login.findViewById(R.id.ib_tourist_login) != null);
        login.findViewById(R.id.ib_tourist_login).performClick();
        phone.await(login::isFinishing);
        // The guest this creates is the server's only account, so the first value is the signed-in
        // user.
        user = phone.server.accounts.values().iterator().next();
    }

    private ToCostActivity channelPage(String order) {
        game.pay(order);
        // Expects the channel page to be the next activity started; anything else fails here.
        return phone.next(ToCostActivity.class);
    }

    private StandInServer.Order googleOrder(String order) {
        ToCostActivity page = channelPage(order);
        page.findViewById(R.id.img_google).performClick();
        // BillingManager2.instance appears only after the Google order was created, so once it is
        // set the server order can be read.
        phone.await(() -> BillingManager2.instance != null);
        return phone.server.orders.values().iterator().next();
    }

    /**
     * Each matching event is flattened to "status cpOrderId extra" with single spaces, so empty
     * fields leave double spaces: status 1, no cpOrderId and extra "1" become "1  1".
     */
    private List<String> events(String name) {
        List<String> found = new ArrayList<>();
        for (JSONObject event : phone.server.events()) {
            if (name.equals(event.optString("event"))) {
                found.add(event.optInt("status") + " " + event.optString("cpOrderId") + " " + event.optString("extra"));
            }
        }
        return found;
    }

    /**
     * Builds purchase JSON in the shape Google Play sends; the orderId comes from the token, so
     * "token-paid" gives "GPA.token-paid".
     */
    private static String purchase(String productId, String token) throws Exception {
        return new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.blackcat.championsdk")
                .put("productId", productId).put("purchaseTime", 1700000000000L).put("purchaseState", 0)
                .put("purchaseToken", token).toString();
    }

    /** The store tells the billing library of a purchase, as Google Play does. */
    private void storeSendsPurchase(String productId, String token) throws Exception {
        // The signature list has to line up with the data list, one entry per purchase.
        phone.app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .putExtra("RESPONSE_CODE", BillingClient.BillingResponseCode.OK)
                .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(purchase(productId, token))))
                .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList("signature"))));
    }

    /** The store answers the billing client's connection: billing is set up. */
    private static void storeSetsUpBilling() {
        // BillingStateListener is an inner class, so it is created on the live
        // BillingManager2.instance; that instance must already exist.
        BillingManager2.instance.new BillingStateListener().onBillingSetupFinished(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
    }

    @Test
    public void payOpensTheChannelPage() {
        signIn();
        // callFunc is the engine-facing entry that game.pay also leads to, called here with its
        // extra arguments spelled out.
        game.callFunc("pay", ORDER, 0, 0f, "");
        ToCostActivity page = phone.next(ToCostActivity.class);
        // Uses a pattern because the 14-digit start differs on every run; the message shows the
        // real id when the check fails.
        assertTrue(SdkUtils.cpOrderId, SdkUtils.cpOrderId.matches("\\d{14}r73499-500"));
        assertEquals("4.99", SdkUtils.productId);
        // All three channels are shown when the server does not limit them.
        for (int id : new int[] {R.id.img_google, R.id.btn_ebi, R.id.btn_money_bag}) {
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
        }
    }

    @Test
    public void payNeedsInitAndLogin() throws Exception {
        // With the server down, init cannot finish. The clock runs up to ten seconds until the
        // spare init starts, and pay must then refuse with the not-initialized toast.
        phone.server.stop();
        game = phone.launch();
        phone.runClockUntil(() -> AgHySDK.spareInitActive, java.time.Duration.ofSeconds(10));
        game.pay(ORDER);
        assertEquals("It hasn't been initialized yet", ShadowToast.getTextOfLatestToast());

        // A second Phone has a running server but nobody signed in, so pay stops at the login
        // check and starts no activity.
        phone = new Phone();
        game = phone.openGame();
        game.pay(ORDER);
        assertEquals(game.getString(R.string.no_login_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }

    @Test
    public void oneChannelIsChosenAtOnce() throws Exception {
        // With the server offering a single channel, the channel page is expected to forward
        // straight to VMoneyActivity without a tap.
        phone.server.payChannels = new int[] {3};
        signIn();
        channelPage(ORDER);
        phone.next(VMoneyActivity.class);
    }

    @Test
    public void googlePlayPurchaseIsVerifiedAndRecorded() throws Exception {
        signIn();
        StandInServer.Order order = googleOrder(ORDER);
        // The Google order is created with pType 1, and the billing manager keeps the same
        // ownOrderId, which ties the later store purchase to this order.
        assertEquals(1, order.pType);
        assertEquals(order.ownOrderId, BillingManager2.instance.orderInfo.ownOrderId);

        storeSendsPurchase("4.99", "token-paid");
        // Waits for both conditions because the toast is shown only after the server has marked
        // the order paid.
        phone.await(() -> order.paid && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(game.getString(R.string.verify_succ), ShadowToast.getTextOfLatestToast());
        // A verified token is recorded, so later history scans will not send it again.
        assertTrue(OrderRecordStore.instance.isRecorded("token-paid"));
        phone.await(() -> !events("report_fz_result_resp").isEmpty());
        // Exactly one result report, with status 1, this order's id and an empty extra.
        assertEquals(Collections.singletonList("1 " + order.ownOrderId + " "), events("report_fz_result_resp"));
    }

    @Test
    public void googlePlayConsumesTheLastTokenBeforeTheNextPurchase() throws Exception {
        signIn();
        StandInServer.Order first = googleOrder(ORDER);
        storeSendsPurchase("4.99", "token-first");
        phone.await(() -> first.paid);
        Thread.sleep(3100); // the channel page takes one Google Play tap in three seconds
        // A second order string that differs only in its role field, paid for after the first
        // token.
        game.pay(ORDER.replace("#r_7#", "#r_8#"));
        phone.next(ToCostActivity.class).findViewById(R.id.img_google).performClick();
        phone.await(() -> BillingManager2.consumedTokens.containsKey("token-first"));
        // The token is listed with 0 before billing setup finishes; the next step shows it reaches
        // 1 only after setup, so consuming waits for the billing connection.
        assertEquals(0, (int) BillingManager2.consumedTokens.get("token-first"));
        storeSetsUpBilling();
        phone.await(() -> BillingManager2.consumedTokens.get("token-first") == 1);
    }

    @Test
    public void googlePlayOrderThatCannotBeCreatedShowsItsToast() {
        signIn();
        // With "free" in place of the price the order cannot be created, so no server order and no
        // billing manager may exist afterwards.
        ToCostActivity page = channelPage(ORDER.replace("4.99#", "free#"));
        page.findViewById(R.id.img_google).performClick();
        phone.await(() -> "Failed to create order!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(phone.server.orders.isEmpty());
        assertNull(BillingManager2.instance);
    }

    @Test
    public void googlePlayPurchaseThatFailsVerificationShowsItsToast() throws Exception {
        signIn();
        googleOrder(ORDER);
        // A product id that does not match the order is expected to fail verification, yet its
        // token is still recorded, so it is not sent again.
        storeSendsPurchase("9.99", "token-unknown");
        phone.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(game.getString(R.string.verify_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(OrderRecordStore.instance.isRecorded("token-unknown"));
    }

    @Test
    public void historyScanResendsOnlyUnrecordedPurchases() throws Exception {
        signIn();
        StandInServer.Order order = googleOrder(ORDER);
        // Records token-old first, so of the two history records only token-lost should reach the
        // server.
        OrderRecordStore.instance.recordOrder("token-old");
        int requests = phone.server.requests.size();
        // Feeds the history listener directly, as if the store had answered a history query.
        new PurchaseHistoryListener2(BillingManager2.instance).onPurchaseHistoryResponse(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Arrays.asList(new PurchaseHistoryRecord(purchase("4.99", "token-old"), "signature"),
                        new PurchaseHistoryRecord(purchase("4.99", "token-lost"), "signature")));
        phone.await(() -> OrderRecordStore.instance.isRecorded("token-lost"));
        phone.await(() -> !events("exist_patch_order").isEmpty());
        assertTrue(order.paid);
        // Exactly one new request, and it carries token-lost; the lost purchase pays the order
        // that is still open.
        assertEquals(requests + 1, phone.server.requests.size());
        assertEquals("token-lost", phone.server.requests.get(requests).getJSONObject("purchaseData").getString("purchaseToken"));
        // Status 1, no cpOrderId and a patch count of 1 in extra.
        assertEquals(Collections.singletonList("1  1"), events("exist_patch_order"));
    }

    @Test
    public void eCoinPurchaseLowersTheBalance() {
        signIn();
        channelPage(ORDER).findViewById(R.id.btn_ebi).performClick();
        phone.await(() -> shadowOf(phone.app).peekNextStartedActivity() != null);
        VMoneyActivity wallet = phone.next(VMoneyActivity.class);
        assertEquals("499點", ((TextView) wallet.findViewById(R.id.cost_tv)).getText().toString());
        assertEquals("1000點", ((TextView) wallet.findViewById(R.id.balance_tv)).getText().toString());
        assertTrue(wallet.findViewById(R.id.ebi_fz_btn).isEnabled());

        wallet.findViewById(R.id.ebi_fz_btn).performClick();
        phone.await(wallet::isFinishing);
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        assertEquals(501, user.balance);
    }

    @Test
    public void eCoinPageRefreshesAndTopsUp() {
        signIn();
        // At 12.34 the cost is 1234 points, more than the 1000 balance, so the pay button starts
        // disabled with its disabled background.
        channelPage(ORDER.replace("4.99#", "12.34#")).findViewById(R.id.btn_ebi).performClick();
        phone.await(() -> shadowOf(phone.app).peekNextStartedActivity() != null);
        VMoneyActivity wallet = phone.next(VMoneyActivity.class);
        Button pay = wallet.findViewById(R.id.ebi_fz_btn);
        assertFalse(pay.isEnabled());
        assertEquals(R.drawable.m_kiip_fgyyj, shadowOf(pay.getBackground()).getCreatedFromResId());

        // The balance is raised on the server, and only the refresh button makes the page read it
        // again and enable paying.
        user.balance = 5000;
        wallet.findViewById(R.id.balance_flush).performClick();
        phone.await(pay::isEnabled);
        assertEquals("5000點", ((TextView) wallet.findViewById(R.id.balance_tv)).getText().toString());

        wallet.findViewById(R.id.ebi_to_top_up).performClick();
        Intent topUp = shadowOf(phone.app).peekNextStartedActivity();
        // The top-up page URL is built from the server base and the signed-in user id.
        assertEquals(phone.server.base + "/recharge?userId=" + user.userId, topUp.getStringExtra("url"));
        CnaDatWebActivity page = phone.next(CnaDatWebActivity.class);
        assertNotNull(page.getSupportActionBar());
    }

    @Test
    public void walletPurchaseLaunchesTheInstalledWallet() {
        signIn();
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = phone.server.walletPackage;
        // Installing the wallet package makes the installed-app check succeed, so the SDK launches
        // the wallet with the order id, product id and API key.
        shadowOf(phone.app.getPackageManager()).installPackage(wallet);
        channelPage(ORDER).findViewById(R.id.btn_money_bag).performClick();
        phone.await(() -> shadowOf(phone.app).peekNextStartedActivity() != null);
        Intent launched = shadowOf(phone.app).getNextStartedActivity();
        StandInServer.Order order = phone.server.orders.values().iterator().next();
        assertEquals(phone.server.walletActivity, launched.getComponent().getClassName());
        assertEquals(order.ownOrderId, launched.getStringExtra("ownOrderId"));
        assertEquals("4.99", launched.getStringExtra("productId"));
        assertEquals(AgHySDK.instance.apiKey, launched.getStringExtra("ak"));
    }

    @Test
    public void walletPurchaseWithoutWalletOpensItsStorePage() {
        signIn();
        // No wallet is installed here, so the SDK opens the wallet's store page in the Play Store
        // app instead.
        channelPage(ORDER).findViewById(R.id.btn_money_bag).performClick();
        phone.await(() -> shadowOf(phone.app).peekNextStartedActivity() != null);
        Intent market = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + phone.server.walletPackage, market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }

    @Test
    public void unconsumedPurchasesAreConsumedAfterLogin() throws Exception {
        signIn();
        StandInServer.Order order = googleOrder(ORDER);
        storeSendsPurchase("4.99", "token-unconsumed");
        phone.await(() -> order.paid);

        // After a restart no new purchase happens; the token from the first run is consumed only
        // once the new session's billing setup has finished.
        phone.restart();
        signInAgain();
        phone.await(() -> BillingManager2.instance != null);
        storeSetsUpBilling();
        phone.await(() -> BillingManager2.consumedTokens.containsKey("token-unconsumed"));
    }

    @Test
    public void lostPurchaseFoundAfterLoginIsSentAsAPatchOrder() throws Exception {
        signIn();
        StandInServer.Order lost = googleOrder(ORDER); // the app dies before the store answers
        // Registers the token as the user's on the server, so the next session finds it
        // unconsumed.
        user.tokens.add("token-unconsumed");

        phone.restart();
        signInAgain();
        phone.await(() -> BillingManager2.instance != null);
        // No pay call happens in the new session, so the billing manager has no order; whatever is
        // found must go out as a patch order.
        assertNull(BillingManager2.instance.orderInfo);
        storeSetsUpBilling();
        new PurchaseHistoryListener2(BillingManager2.instance).onPurchaseHistoryResponse(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Arrays.asList(new PurchaseHistoryRecord(purchase("4.99", "token-dropped"), "signature")));
        phone.await(() -> !events("patch_order_resp").isEmpty());
        assertTrue(lost.paid);
        // The request report carries "google" in extra and the response report an empty one, both
        // with status 1 and no cpOrderId.
        assertEquals(Collections.singletonList("1  google"), events("patch_order_req"));
        assertEquals(Collections.singletonList("1  "), events("patch_order_resp"));
        assertEquals(Collections.singletonList("1  1"), events("exist_patch_order"));
    }

    /**
     * Unlike signIn, this leaves auto-login running and lets the clock run until the saved account
     * has closed the login screen.
     */
    private void signInAgain() {
        game = phone.openGame();
        game.login();
        GaFaceActivity login = phone.next(GaFaceActivity.class);
        phone.runClockUntil(login::isFinishing, java.time.Duration.ofSeconds(10));
    }
}
