/*
 * Shows the account management screen, where the user switches account, changes password, upgrades
 * the current account through RegFrag, or binds a Google or Facebook identity. onResume looks up
 * the views once, wires every button to onClick and builds the Google sign-in client, so no click
 * can be handled before the first onResume. A Google bind click signs out any cached Google and
 * Firebase session and launches the sign-in activity. onActivityResult then passes the Google
 * account id to AgHySDK.bindThirdParty and separately signs the same account into Firebase. The
 * Facebook bind starts a login with facebookForLogin cleared, and its result is not handled in
 * this class.
 */
package app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import app.sdk.util.SdkUtils;
import app.util.Logger;

import com.blackcat.championsdk.R;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.ui.activity.GaFaceActivity;
import com.quarerel.westwu.ui.fragment.RegFrag;

import java.util.Collections;

/**
 * Serves as the click listener for every button and tells them apart by view id in onClick.
 */
public class AccountManagementFragment extends BaseFragment implements View.OnClickListener, GaFaceActivity.KeyEventHandler {

    public TextView frgTitle;
    public ImageView back;
    public ImageView close;
    public Button changeAccountBtn;
    public Button updatePsdBtn;
    public Button bindBtn;
    /**
     * Guards onResume so views are found and listeners attached only on the first resume; it is
     * set true at the end of that block and never reset here.
     */
    public boolean viewInited;
    public FirebaseAuth mAuth;
    public GoogleSignInClient googleSignInClient;
    /**
     * Request code given to startActivityForResult for Google sign-in; onActivityResult ignores
     * results that do not carry this same value (1 by default).
     */
    public int google_request_code;
    public AppCompatButton googleBtn;
    public AppCompatButton fbBtn;

    public AccountManagementFragment() {
        google_request_code = 1;
        viewInited = false;
    }

    /**
     * Exchanges the Google account's ID token for a Firebase credential and signs in
     * asynchronously; the token exists because onResume asked for it. The listener is tied to
     * activity, so it is dropped once the activity stops, and only the outcome is logged.
     */
    public final void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        System.out.println("firebaseAuthWithGoogle:" + account.getId());
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // Sign in with credential
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Logger.debug("signInWithCredential:success");
                            mAuth.getCurrentUser();
                        } else {
                            Logger.debug("signInWithCredential:failure");
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google request is handled; other request codes reach the superclass call and
        // nothing else.
        if (requestCode == google_request_code) {
            // Google登录
            Task<GoogleSignInAccount> signInResult = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException when sign-in failed or was cancelled, so the catch
                // toasts and logs the status code.
                GoogleSignInAccount account = signInResult.getResult(ApiException.class);
                Logger.debug("Google登录成功");
                if (account != null) {
                    Logger.debug("account id:" + account.getId());
                    String openId = account.getId();
                    // Binds the Google account id to the current SDK account; BindAccountCallback
                    // handles the outcome.
                    AgHySDK.instance.bindThirdParty(activity, openId, 1,
                            new BindAccountCallback(this));
                }

            } catch (ApiException e) {
                Toast.makeText(activity, "Google Login，signInResult:failed code=" + e.getStatusCode(),
                        Toast.LENGTH_SHORT).show();

                Logger.debug("Google登录失败，signInResult:failed code=" + e.getStatusCode());
            }

            // The task is read a second time so the Firebase sign-in happens whether or not the
            // bind call above ran; a failure here is only logged.
            try {
                GoogleSignInAccount account = signInResult.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Logger.debug("Google登录失败");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.change_account_btn) {
            this.startFragment(new AccountLoginFragment());
        } else if (id == R.id.update_psd_btn) {
            // Password change needs a logged-in account; ChangePasswordFragment receives checkBind
            // true unless needUpgrade is "1".
            if (AgHySDK.loggedIn) {
                ChangePasswordFragment changePsdFragment = new ChangePasswordFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("checkBind", !"1".equals(sdk.currentAccount.needUpgrade));
                changePsdFragment.setArguments(bundle);
                this.startFragment(changePsdFragment);
            } else {
                Toast.makeText(activity, activity.getString(R.string.tourist_can_not),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.band_btn) {
            // Only a current account whose needUpgrade is "1" opens RegFrag; any other current
            // account gets the no_need_bind toast, and no account gets only_tourist.
            if (sdk.currentAccount != null) {
                if ("1".equals(sdk.currentAccount.needUpgrade)) {
                    BaseFragment regFrag = new RegFrag();
                    // RegFrag's handler gets message 2 and goToPrivacy is cleared before the
                    // fragment is shown.
                    regFrag.handler.sendEmptyMessage(2);
                    RegFrag.goToPrivacy = false;
                    this.startFragment(regFrag);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_need_bind),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, activity.getString(R.string.only_tourist),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.back) {
            this.startFragment(new LoginFragment());
        } else if (id == R.id.bind_google) {
            // Any unexpired Google account and any Firebase user are signed out first, so each
            // bind starts from a signed-out state.
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            if (googleSignInAccount != null && !googleSignInAccount.isExpired()) {
                googleSignInClient.signOut();
            }

            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

            if (currentUser != null) {
                FirebaseAuth.getInstance().signOut();
            }

            // The result comes back to onActivityResult under google_request_code.
            startActivityForResult(googleSignInClient.getSignInIntent(), google_request_code);
        } else if (id == R.id.bind_facebook) {
            AccessToken exAccessToken = AccessToken.getCurrentAccessToken();
            // An unexpired Facebook token is logged out first so the login starts fresh with only
            // public_profile.
            if (exAccessToken != null && !exAccessToken.isExpired()) {
                LoginManager.getInstance().logOut();
            }

            LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
            // Set false here, while FacebookLoginClickListener sets it true, which separates this
            // bind button from the plain login button.
            GaFaceActivity.facebookForLogin = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deb_uerst_mgt, container, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns to LoginFragment; false is returned for every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.startFragment(new LoginFragment());
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!this.viewInited) {
            this.back = this.findViewById(R.id.back);
            this.close = this.findViewById(R.id.close);
            this.frgTitle = this.findViewById(R.id.frg_title);
            this.changeAccountBtn = this.findViewById(R.id.change_account_btn);
            this.updatePsdBtn = this.findViewById(R.id.update_psd_btn);
            this.bindBtn = this.findViewById(R.id.band_btn);
            this.googleBtn = this.findViewById(R.id.bind_google);
            this.fbBtn = this.findViewById(R.id.bind_facebook);
            this.frgTitle.setText(activity.getString(R.string.account_management));
            // The close icon is hidden, leaving the back icon and the back key as the ways out.
            this.close.setVisibility(View.GONE);
            this.back.setOnClickListener(this);
            this.close.setOnClickListener(this);
            this.changeAccountBtn.setOnClickListener(this);
            this.updatePsdBtn.setOnClickListener(this);
            this.bindBtn.setOnClickListener(this);
            // after setOnClickListener, which makes the button clickable again
            if (sdk.currentAccount != null && !"1".equals(sdk.currentAccount.needUpgrade)) {
                // A current account whose needUpgrade is not "1" gets a grey, unclickable bind
                // button labelled no_need_bind; with no current account the button stays active.
                this.bindBtn.setBackgroundColor(Color.GRAY);
                this.bindBtn.setText(this.getResources().getString(R.string.no_need_bind));
                this.bindBtn.setClickable(false);
            }
            this.googleBtn.setOnClickListener(this);
            this.fbBtn.setOnClickListener(this);
            // The Google client asks for an ID token for the web client id found by resource name,
            // which firebaseAuthWithGoogle needs, plus the email.
            mAuth = FirebaseAuth.getInstance();
            // Configure Google Sign In
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getResources().getString(SdkUtils.getStringId(activity, "default_web_client_id")))
                    .requestEmail()
                    .build();

            googleSignInClient = GoogleSignIn.getClient(activity, gso);
            this.viewInited = true;
        }
    }
}
