/*
 * Drives the SDK's login screen, GaFaceActivity, through its fragments under Robolectric:
 * auto-login, guest, account login, register, password change, binding, Google and Facebook
 * sign-in, and the back and link buttons. Helpers open the screen from the game, stop auto-login
 * by tapping the intervene link, type into fields and tap views, then wait on the Phone. Results
 * are checked in four places: the StandInServer's accounts and requests, the local account_info
 * table, the calls the SDK makes back into the game, and the latest toast. Server accounts start
 * empty in every test, and later helpers build on accounts created by earlier steps in the same
 * test.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.account.AccountDbHelper;

import com.blackcat.championsdk.R;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginResult;
import com.game.sdk.GameSdkActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.ui.activity.GaFaceActivity;
import com.quarerel.westwu.ui.fragment.RegFrag;
import com.quarerel.westwu.utils.Rsa;

import app.ui.listener.FacebookLoginCallback;
import app.ui.listener.FacebookProfileCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private Phone phone;
    private GameSdkActivity game;
    /**
     * The login activity now showing; every openLoginScreen call replaces it with the newly
     * started one.
     */
    private GaFaceActivity screen;

    @Before
    public void startGame() throws Exception {
        phone = new Phone();
        // The game is opened but login is not called, so each test decides how the login screen
        // appears.
        game = phone.openGame();
    }

    private void openLoginScreen() {
        game.login();
        screen = phone.next(GaFaceActivity.class);
    }

    /** Opens the login screen and stops its auto-login, as a user tapping the link would. */
    private void openLoginScreenStopped() {
        openLoginScreen();
        // Auto-login first shows SuspendFragment, and tapping the intervene link replaces it with
        // LoginFragment. The tap happens only when that fragment is showing, because other states
        // have no such link.
        if (screen.currentFragment instanceof SuspendFragment) {
            tap(R.id.intervene_tv);
        }
    }

    private void tap(int id) {
        View view = screen.findViewById(id);
        // The message names the resource entry, so a failure says which view was missing.
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
        view.performClick();
        phone.await(() -> true);
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void awaitToast(String text) {
        phone.await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private String loginCall(StandInServer.User user) {
        // The text the game expects from a successful login: flag 1 and a JSON body holding the
        // user's openId as uid and sign as token.
        return "sdkBackLogin 1 {\"uid\": \"" + user.openId + "\", \"token\": \"" + user.sign + "\"}";
    }

    private List<String> storedAccounts() {
        List<String> rows = new ArrayList<>();
        Cursor cursor = AccountDbHelper.getInstance(phone.app).getReadableDatabase()
                .rawQuery("select account, index_num, psd from account_info order by index_num", null);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + "@" + cursor.getInt(1));
        }
        cursor.close();
        return rows;
    }

    /**
     * Enters the same password in both fields, then waits for the screen to close, since a
     * successful registration also signs in.
     */
    private StandInServer.User register(String account, String password) {
        tap(R.id.btn_register);
        type(R.id.regist_name_edx, account);
        type(R.id.regist_psd_edx, password);
        type(R.id.regist_psd_edx_copy, password);
        tap(R.id.regist_bt);
        phone.await(screen::isFinishing);
        return phone.server.user(account);
    }

    /** Registers player01, then opens the login screen again as that account. */
    private StandInServer.User registerThenReopen() {
        // Registering closes the screen, so it is reopened; with a saved account it is not
        // stopped, and tests tap into the fragment they need.
        openLoginScreenStopped();
        StandInServer.User user = register("player01", "secret1");
        openLoginScreen();
        return user;
    }

    /** Signs a guest in, then opens the login screen again with auto-login stopped. */
    private StandInServer.User guestThenReopen() {
        openLoginScreenStopped();
        tap(R.id.ib_tourist_login);
        phone.await(screen::isFinishing);
        StandInServer.User guest = phone.server.accounts.values().iterator().next();
        // Reopens without tapping intervene; the tests using this expect LoginFragment with the
        // guest already shown.
        openLoginScreen();
        return guest;
    }

    @Test
    public void loginOpensTheLoginScreenWithLocalAccounts() {
        StandInServer.User guest = guestThenReopen();
        assertTrue(screen.currentFragment instanceof LoginFragment);
        // The saved guest is first in the account list and is the name shown in the status label.
        assertEquals(guest.account, AgHySDK.instance.accountList.get(0).account);
        assertEquals(guest.account, text(R.id.tv_login_status));
    }

    @Test
    public void loginWithoutNetworkShowsItsToast() {
        ConnectivityManager connectivity = phone.app.getSystemService(ConnectivityManager.class);
        // Without an active network, login shows the open_network toast at once and starts no
        // activity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        game.login();
        assertEquals(phone.app.getString(R.string.open_network), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(phone.app).getNextStartedActivity());
    }

    @Test
    public void loginBeforeInitInitializesAgain() throws Exception {
        AgHySDK.initialized = false;
        // Marks where new requests begin, so get(inits) is the first request that login sends.
        int inits = phone.server.requests.size();
        game.login();
        phone.await(() -> AgHySDK.initialized);
        assertEquals(100001, phone.server.requests.get(inits).optInt("protocol"));
        assertEquals(null, shadowOf(phone.app).getNextStartedActivity());
    }

    @Test
    public void autoLoginWithoutAccountSignsInAGuest() {
        openLoginScreen();
        assertTrue(screen.currentFragment instanceof SuspendFragment);
        // With no saved account, auto-login creates a guest within ten seconds of clock time and
        // reports exactly one login to the game.
        phone.runClockUntil(screen::isFinishing, Duration.ofSeconds(10));
        StandInServer.User guest = phone.server.accounts.values().iterator().next();
        assertEquals(Collections.singletonList(loginCall(guest)), phone.gameCalls());
    }

    @Test
    public void autoLoginWithSavedAccountLogsItIn() throws Exception {
        openLoginScreenStopped();
        StandInServer.User user = register("player01", "secret1");
        // Restarts the app and keeps the saved account, so the new login screen logs player01 in
        // by itself.
        phone.restart();
        game = phone.openGame();
        openLoginScreen();
        phone.runClockUntil(screen::isFinishing, Duration.ofSeconds(10));
        // the first run's unconsumed-token query may reach the server late, so look for the login
        assertTrue(phone.server.requests.stream().anyMatch(request -> request.optInt("protocol") == 100002));
        // Checks only the last game call, so calls listed from the registering run do not matter.
        assertEquals(loginCall(user), phone.gameCalls().get(phone.gameCalls().size() - 1));
    }

    @Test
    public void interveneStopsAutoLogin() {
        openLoginScreenStopped();
        assertTrue(screen.currentFragment instanceof LoginFragment);
        // Six seconds go by after stopping, and nothing happens: the screen stays open, the game
        // gets no call and the server has no account.
        phone.runClock(Duration.ofSeconds(6));
        assertFalse(screen.isFinishing());
        assertTrue(phone.gameCalls().isEmpty());
        assertTrue(phone.server.accounts.isEmpty());
    }

    @Test
    public void touristButtonSignsInANewGuest() {
        openLoginScreenStopped();
        tap(R.id.ib_tourist_login);
        phone.await(screen::isFinishing);

        StandInServer.User guest = phone.server.accounts.values().iterator().next();
        // A guest has touristFlag 1 and is stored locally at index 0, with the same password the
        // server holds.
        assertEquals(1, guest.touristFlag);
        assertEquals(Collections.singletonList(guest.account + "@0"), storedAccounts());
        Cursor stored = AccountDbHelper.getInstance(phone.app).getReadableDatabase().rawQuery("select psd from account_info", null);
        assertTrue(stored.moveToNext());
        assertEquals(guest.password, stored.getString(0));
        stored.close();
        assertEquals(Collections.singletonList(loginCall(guest)), phone.gameCalls());
    }

    @Test
    public void accountLoginSignsIn() {
        StandInServer.User user = registerThenReopen();
        tap(R.id.linear_login);
        assertTrue(screen.currentFragment instanceof AccountLoginFragment);
        type(R.id.login_name_et, "player01");
        type(R.id.login_psd_et, "secret1");
        tap(R.id.login_btn);
        phone.await(screen::isFinishing);
        // Index 1, because the registration's login is call 0.
        assertEquals(loginCall(user), phone.gameCalls().get(1));
        // Logging in again as a saved account keeps one row instead of adding a second.
        assertEquals(Collections.singletonList("player01@0"), storedAccounts());
    }

    @Test
    public void accountLoginChecksItsInput() {
        registerThenReopen();
        tap(R.id.linear_login);
        // An empty name is refused locally, which is why the toast is checked without waiting.
        type(R.id.login_name_et, "");
        tap(R.id.login_btn);
        assertEquals(screen.getString(R.string.login_commit_notice), ShadowToast.getTextOfLatestToast());

        type(R.id.login_name_et, "player01");
        type(R.id.login_psd_et, "wrong-one");
        tap(R.id.login_btn);
        awaitToast("password error");

        type(R.id.login_name_et, "nobody01");
        tap(R.id.login_btn);
        awaitToast("account error");

        // With one garbled server reply queued, the reply cannot be read, the ":response error"
        // toast shows and the screen stays open.
        phone.server.garbledReplies = 1;
        tap(R.id.login_btn);
        awaitToast(":response error");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void savedAccountListFillsAndDeletes() {
        // Each pass reopens a stopped screen, because register closes it.
        for (String account : new String[] {"player01", "player02", "player03"}) {
            openLoginScreenStopped();
            register(account, "secret-" + account);
        }
        openLoginScreen();
        tap(R.id.linear_login);
        tap(R.id.iv_more_account);
        // Half a second of clock time lets the popup show before it is inspected.
        phone.runClock(Duration.ofMillis(500));
        PopupWindow popup = ((AccountLoginFragment) screen.currentFragment).popupWindow;
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        assertEquals(3, list.getAdapter().getCount());

        View second = list.getAdapter().getView(1, null, list);
        second.findViewById(R.id.tv_content).performClick();
        assertEquals("player02", text(R.id.login_name_et));
        // Picking a saved account fills the password field with the stored MD5 hash, not the typed
        // password.
        assertEquals(Rsa.getMD5("secret-player02"), text(R.id.login_psd_et));

        second.findViewById(R.id.iv_delete).performClick();
        // Rows stay ordered by index_num after player02 is deleted, with player03 at 0 and
        // player01 at 1, so the indexes close up; the adapter drops to two rows as well.
        assertEquals(Arrays.asList("player03@0", "player01@1"), storedAccounts());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void registerSignsInANewAccount() {
        openLoginScreenStopped();
        StandInServer.User user = register("player01", "secret1");
        assertEquals(0, user.touristFlag);
        assertEquals(Rsa.getMD5("secret1"), user.password);
        assertEquals(Collections.singletonList("player01@0"), storedAccounts());
        assertEquals(Collections.singletonList(loginCall(user)), phone.gameCalls());
    }

    @Test
    public void registerChecksItsInput() {
        openLoginScreenStopped();
        tap(R.id.btn_register);
        // Each row breaks one rule and sets all three fields, so leftovers from the previous row
        // cannot change the outcome. The toasts are read without waiting, and the server gets no
        // account.
        String[][] cases = {
                {"", "secret1", "secret1", screen.getString(R.string.account_null)},
                {"abc", "secret1", "secret1", screen.getString(R.string.account_num)},
                {"player01", "", "secret1", screen.getString(R.string.pass_null)},
                {"player01", "secret1", "", screen.getString(R.string.pass_copy_null)},
                {"player01", "abc", "secret1", screen.getString(R.string.pass_num)},
                {"player01", "secret1", "abc", screen.getString(R.string.pass_copy_num)},
                {"player01", "secret1", "secret2", screen.getString(R.string.pass_no)},
        };
        for (String[] input : cases) {
            type(R.id.regist_name_edx, input[0]);
            type(R.id.regist_psd_edx, input[1]);
            type(R.id.regist_psd_edx_copy, input[2]);
            tap(R.id.regist_bt);
            assertEquals(input[3], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(phone.server.accounts.isEmpty());
    }

    @Test
    public void registerRefusesATakenAccount() {
        openLoginScreenStopped();
        register("player01", "secret1");
        openLoginScreenStopped();
        tap(R.id.btn_register);
        type(R.id.regist_name_edx, "player01");
        type(R.id.regist_psd_edx, "secret2");
        type(R.id.regist_psd_edx_copy, "secret2");
        tap(R.id.regist_bt);
        // The server refuses an existing name, and the screen stays open for another try.
        awaitToast("The account already exists");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void termsPageAndBackKeepTheTypedFields() {
        openLoginScreenStopped();
        tap(R.id.btn_register);
        type(R.id.regist_name_edx, "player01");
        type(R.id.regist_psd_edx, "secret1");
        TextView terms = screen.findViewById(R.id.txt_services);
        // The terms text has two clickable spans: the first opens the services page and the second
        // the policies page, both in ProtocolFragment.
        android.text.style.ClickableSpan[] links = ((android.text.Spanned) terms.getText())
                .getSpans(0, terms.getText().length(), android.text.style.ClickableSpan.class);
        links[0].onClick(terms);
        phone.await(() -> true);
        assertTrue(screen.currentFragment instanceof ProtocolFragment);
        assertEquals(screen.getString(R.string.a_services), text(R.id.frg_title));
        assertEquals(phone.server.base + "/html/agreement/en.html",
                shadowOf((android.webkit.WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl());

        // Going back returns to the same RegFrag with the name and password fields still filled
        // in.
        tap(R.id.back);
        assertTrue(screen.currentFragment instanceof RegFrag);
        assertEquals("player01", text(R.id.regist_name_edx));
        assertEquals("secret1", text(R.id.regist_psd_edx));

        // The spans are read again from the current txt_services view after going back.
        links = ((android.text.Spanned) ((TextView) screen.findViewById(R.id.txt_services)).getText())
                .getSpans(0, terms.getText().length(), android.text.style.ClickableSpan.class);
        links[1].onClick(terms);
        phone.await(() -> true);
        assertEquals(screen.getString(R.string.a_policies), text(R.id.frg_title));
    }

    @Test
    public void accountManagementBindsAGuest() {
        StandInServer.User guest = guestThenReopen();
        tap(R.id.btn_setting);
        assertTrue(screen.currentFragment instanceof AccountManagementFragment);
        tap(R.id.band_btn);
        assertTrue(screen.currentFragment instanceof RegFrag);
        // Binding reuses RegFrag with the bind_t title; only a name is entered.
        assertEquals(screen.getString(R.string.bind_t), text(R.id.frg_title));
        type(R.id.regist_name_edx, "bound001");
        tap(R.id.regist_bt);
        phone.await(() -> screen.currentFragment instanceof LoginFragment);
        // Binding clears the guest's tourist flag on the server and sets upgradedAccount and
        // needUpgrade on the signed-in account.
        assertEquals("bound001", guest.boundAccount);
        assertEquals(0, guest.touristFlag);
        assertEquals("bound001", AgHySDK.instance.currentAccount.upgradedAccount);
        assertEquals("2", AgHySDK.instance.currentAccount.needUpgrade);
    }

    @Test
    public void accountManagementRoutesByAccountKind() {
        guestThenReopen();
        tap(R.id.btn_setting);
        // After signing in as a guest, change_account leads to account login and update_psd to the
        // password form.
        tap(R.id.change_account_btn);
        assertTrue(screen.currentFragment instanceof AccountLoginFragment);
        tap(R.id.back);
        tap(R.id.btn_setting);
        tap(R.id.update_psd_btn);
        assertTrue(screen.currentFragment instanceof ChangePasswordFragment);
    }

    @Test
    public void accountManagementRefusesWhatTheAccountCannotDo() {
        openLoginScreenStopped();
        // With nobody signed in, both buttons refuse with toasts; after registering, binding
        // refuses with no_need_bind and management stays open.
        tap(R.id.btn_setting);
        tap(R.id.update_psd_btn);
        assertEquals(screen.getString(R.string.tourist_can_not), ShadowToast.getTextOfLatestToast());
        tap(R.id.band_btn);
        assertEquals(screen.getString(R.string.only_tourist), ShadowToast.getTextOfLatestToast());
        tap(R.id.back);
        register("player01", "secret1");
        openLoginScreen();
        tap(R.id.btn_setting);
        tap(R.id.band_btn);
        assertEquals(screen.getString(R.string.no_need_bind), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.currentFragment instanceof AccountManagementFragment);
    }

    @Test
    public void changePasswordChangesWhatLoginNeeds() {
        StandInServer.User user = registerThenReopen();
        tap(R.id.btn_setting);
        tap(R.id.update_psd_btn);
        assertTrue(screen.currentFragment instanceof ChangePasswordFragment);
        // The server and the local account list both end up holding the MD5 of the new password.
        type(R.id.et_change_psd_old, "secret1");
        type(R.id.et_change_psd_new_psd, "secret9");
        type(R.id.et_change_psd_confirm, "secret9");
        tap(R.id.changpsd_submit_bt);
        awaitToast(screen.getString(R.string.change_succ));
        assertEquals(Rsa.getMD5("secret9"), user.password);
        assertEquals(Rsa.getMD5("secret9"), AgHySDK.instance.accountList.get(0).password);
        assertTrue(screen.currentFragment instanceof AccountManagementFragment);
    }

    @Test
    public void changePasswordChecksItsInput() {
        registerThenReopen();
        tap(R.id.btn_setting);
        tap(R.id.update_psd_btn);
        // The local checks run in order (empty old password, short confirmation, mismatch) and are
        // read without waiting; only a wrong old password gets as far as the server.
        type(R.id.et_change_psd_old, "");
        tap(R.id.changpsd_submit_bt);
        assertEquals(screen.getString(R.string.changepsd_psd_et_str0), ShadowToast.getTextOfLatestToast());
        type(R.id.et_change_psd_old, "secret1");
        type(R.id.et_change_psd_confirm, "abc");
        tap(R.id.changpsd_submit_bt);
        assertEquals(screen.getString(R.string.regist_commit_notice2), ShadowToast.getTextOfLatestToast());
        type(R.id.et_change_psd_confirm, "secret9");
        type(R.id.et_change_psd_new_psd, "secret8");
        tap(R.id.changpsd_submit_bt);
        assertEquals(screen.getString(R.string.changepsd_psd_et_str3), ShadowToast.getTextOfLatestToast());
        type(R.id.et_change_psd_old, "wrong-one");
        type(R.id.et_change_psd_new_psd, "secret9");
        tap(R.id.changpsd_submit_bt);
        awaitToast("password error");
    }

    @Test
    public void googleLoginSignsInWithTheGoogleAccount() throws Exception {
        openLoginScreenStopped();
        tap(R.id.linear_gg);
        // Tapping Google starts the sign-in activity for a result, and receiveResult returns the
        // signed-in account to the screen.
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(signIn);
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, googleResult("g-4711"));
        phone.await(screen::isFinishing);
        // Third-party users are keyed as a number, a colon and the provider id: "1:g-4711" for
        // this Google account and "2:fb-42" for Facebook below.
        StandInServer.User user = phone.server.thirdParty.get("1:g-4711");
        assertEquals(Collections.singletonList(loginCall(user)), phone.gameCalls());
        assertEquals(Collections.singletonList(user.account + "@0"), storedAccounts());
    }

    @Test
    public void facebookLoginSignsInWithTheGraphId() throws Exception {
        openLoginScreenStopped();
        tap(R.id.linear_fb);
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Facebook is driven through its callbacks directly: onSuccess first, then the profile
        // callback with a graph JSON whose id becomes the login id.
        FacebookLoginCallback facebook = new FacebookLoginCallback(screen);
        facebook.onSuccess(new LoginResult(facebookToken(), null, Collections.emptySet(), Collections.emptySet()));
        new FacebookProfileCallback(facebook).onCompleted(new JSONObject().put("id", "fb-42").put("name", "Kim"), null);
        phone.await(screen::isFinishing);
        StandInServer.User user = phone.server.thirdParty.get("2:fb-42");
        assertEquals(Collections.singletonList(loginCall(user)), phone.gameCalls());
    }

    @Test
    public void facebookCancelAndErrorShowTheirToasts() {
        openLoginScreenStopped();
        FacebookLoginCallback facebook = new FacebookLoginCallback(screen);
        facebook.onCancel();
        // Cancel and error each show their own toast without any server call.
        assertEquals(screen.getString(R.string.login_cancal), ShadowToast.getTextOfLatestToast());
        facebook.onError(new com.facebook.FacebookException("offline"));
        assertEquals(screen.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountManagementBindsGoogleAndFacebook() throws Exception {
        StandInServer.User user = registerThenReopen();
        tap(R.id.btn_setting);
        tap(R.id.bind_google);
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, googleResult("g-99"));
        awaitToast(screen.getString(R.string.bind));
        // Binding links the Google id to the signed-in user instead of making a new one.
        assertEquals(user, phone.server.thirdParty.get("1:g-99"));

        tap(R.id.bind_facebook);
        // Tapping bind_facebook clears facebookForLogin, so the profile callback below binds the
        // graph id to the signed-in user instead of logging in.
        assertFalse(GaFaceActivity.facebookForLogin);
        FacebookLoginCallback facebook = new FacebookLoginCallback(screen);
        new FacebookProfileCallback(facebook).onCompleted(new JSONObject().put("id", "fb-7"), null);
        phone.await(() -> phone.server.thirdParty.containsKey("2:fb-7"));
        assertEquals(user, phone.server.thirdParty.get("2:fb-7"));
    }

    @Test
    public void backButtonWithAccountReportsIt() {
        StandInServer.User guest = guestThenReopen();
        tap(R.id.ib_back);
        assertTrue(screen.isFinishing());
        // Going back with a signed-in account reports that account's login as the second game
        // call.
        assertEquals(loginCall(guest), phone.gameCalls().get(1));
    }

    @Test
    public void backButtonWithoutAccountCancelsTheLogin() {
        openLoginScreenStopped();
        tap(R.id.ib_back);
        assertTrue(screen.isFinishing());
        // Going back with nobody signed in reports flag 0 and an empty JSON body.
        assertEquals(Collections.singletonList("sdkBackLogin 0 {}"), phone.gameCalls());
    }

    @Test
    public void contactAndPrivacyLinksOpenTheirPages() {
        openLoginScreenStopped();
        tap(R.id.tv_contact);
        Intent site = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The contact link opens the official_website string through ACTION_VIEW.
        assertEquals(phone.app.getString(R.string.official_website), site.getDataString());

        tap(R.id.f_newer_privacy);
        assertTrue(screen.currentFragment instanceof ProtocolFragment);
        // The privacy link opens ProtocolFragment on the server's privacy page.
        assertEquals(phone.server.base + "/html/privacy/en.html",
                shadowOf((android.webkit.WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void afterLoginUnconsumedPurchasesAreQueried() {
        openLoginScreenStopped();
        StandInServer.User user = register("player01", "secret1");
        // Right after registering, the last request must be protocol 100014, sent for the new
        // user's id.
        phone.await(() -> phone.server.requests.get(phone.server.requests.size() - 1).optInt("protocol") == 100014);
        assertEquals(user.userId, phone.server.requests.get(phone.server.requests.size() - 1).optInt("userId"));
    }

    private static Intent googleResult(String id) {
        // the sign-in result as Google's sign-in activity hands it back
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, "id-token-" + id, id + "@example.com", "Player",
                null, null, null, 4102444800L, id, Collections.emptySet());
        // The account goes into the result intent under the googleSignInAccount extra.
        return new Intent().putExtra("googleSignInAccount", account);
    }

    private static AccessToken facebookToken() {
        // The token's user id matches the fb-42 graph id used in the Facebook login test.
        return new AccessToken("fb-token", "000000000000000", "fb-42", null, null, null, null, null, null, null);
    }
}
