/*
 * Shows the main login screen and hands each entry point to its own listener class: Facebook,
 * Google, tourist, register, settings, back, account login, privacy and contact. onResume wires
 * these once and builds the Google sign-in client, which GoogleLoginClickListener uses with
 * googleRequestCode. The Google result returns to onActivityResult, which calls
 * sdk.thirdPartyLogin with ThirdLoginCallback and also signs into Firebase. Tourist login goes
 * through touristLogin and RegisterCallback. When nobody is logged in and userIntervened is false,
 * SuspendFragment is shown and AutoLoginTask runs four seconds later.
 */
package app.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.sdk.util.SdkUtils;

import com.blackcat.championsdk.R;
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
import com.google.firebase.auth.GoogleAuthProvider;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.ui.activity.GaFaceActivity;
import com.quarerel.westwu.utils.NormalUtil;

public class LoginFragment extends BaseFragment implements View.OnClickListener, GaFaceActivity.KeyEventHandler {

    public TextView loginStatusView;
    public TextView contactView;
    public TextView privacyView;
    public Button registerButton;
    public Button settingButton;
    public ImageButton backButton;
    public View loginLayout;
    public View facebookLayout;
    public View googleLayout;
    public View touristLoginButton;
    /**
     * Starts null; RegisterCallback hashes it into a fallback password when the server returns
     * none.
     */
    public String savedAccount;
    /**
     * Static, so it outlives fragment instances; while false, a logged-out first resume starts the
     * automatic login.
     */
    public static boolean userIntervened;
    public GoogleSignInClient googleSignInClient;
    /**
     * Shared with GoogleLoginClickListener, which launches sign-in with it; onActivityResult
     * handles only results that carry it.
     */
    public int googleRequestCode;
    /**
     * Makes the onResume setup run once per fragment instance; it is set true at the end of that
     * block.
     */
    public boolean initialized;
    public FirebaseAuth firebaseAuth;

    public LoginFragment() {
        this.savedAccount = null;
        this.googleRequestCode = 1;
        this.initialized = false;
    }

    /**
     * Static so TouristLoginClickListener can call it with its fragment; it registers through
     * sdk.accountRegister with empty credentials and autoFlag 1, and RegisterCallback finishes the
     * login.
     */
    public static void touristLogin(LoginFragment fragment) {
        // Already signed in with a tourist account
        if (AgHySDK.loggedIn) {
            // A logged-in account whose needUpgrade is "1" stops here with have_logged_in; any
            // other logged-in account still goes on to accountRegister.
            if ("1".equals(fragment.sdk.currentAccount.needUpgrade)) {
                Toast.makeText(fragment.activity, fragment.activity.getString(R.string.have_logged_in), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        int autoFlag = 1;

        // VIS_REQ is reported before the request, and RegisterCallback reports the matching
        // VIS_RESP with 1 or 0.
        NormalUtil.reportChampEvent(fragment.activity, MountainAppEvent.EventType.VIS_REQ.eventName, 1);
        fragment.sdk.accountRegister("", "", new RegisterCallback(fragment), fragment.activity, autoFlag);
    }

    /**
     * Same Firebase exchange as AccountManagementFragment, using firebaseAuth, which onResume
     * sets; only the outcome is printed.
     */
    public final void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        System.out.println("firebaseAuthWithGoogle:" + account.getId());
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // Sign in with credential
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            System.out.println("signInWithCredential:success");
                            firebaseAuth.getCurrentUser();
                        } else {
                            System.out.println("signInWithCredential:failure");
                        }
                    }
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other request code only reach the superclass call.
        if (requestCode == this.googleRequestCode) {
            // Google登录
            Task<GoogleSignInAccount> signInResult = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException on a failed or cancelled sign-in, which the catch
                // reports with its status code.
                GoogleSignInAccount account = signInResult.getResult(ApiException.class);
                System.out.println("Google登录成功");
                if (account != null) {
                    System.out.println("account id:" + account.getId());
                    String openId = account.getId();
                    // THIRD_LOGIN_REQ is reported before the SDK call, and ThirdLoginCallback
                    // reports THIRD_LOGIN_RESP as 1 or 0.
                    NormalUtil.reportChampEvent(this.activity, MountainAppEvent.EventType.THIRD_LOGIN_REQ.eventName, 1);
                    this.sdk.thirdPartyLogin(this.activity, openId, 1,
                            new ThirdLoginCallback(this));
                }
            } catch (ApiException e) {
                Toast.makeText(activity, "Google Login，signInResult:failed code=" + e.getStatusCode(),
                        Toast.LENGTH_SHORT).show();

                System.out.println("Google登录失败，signInResult:failed code=" + e.getStatusCode());
            }

            try {
                // The task is read again so Firebase sign-in runs apart from the SDK login above;
                // a failure is only printed.
                GoogleSignInAccount account = signInResult.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                System.out.println("Google登录失败");
            }
        }
    }

    @Override
    public void onClick(View v) {
        Button button = (Button) v;
        Object obj = v.getTag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deb_main, container, false);
    }

    /**
     * Returns true for every key code and does nothing else, so nothing on this screen reacts to
     * back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!initialized) {
            this.loginStatusView = this.findViewById(R.id.tv_login_status);
            this.registerButton = this.findViewById(R.id.btn_register);
            this.settingButton = this.findViewById(R.id.btn_setting);
            this.backButton = this.findViewById(R.id.ib_back);
            this.touristLoginButton = this.findViewById(R.id.ib_tourist_login);
            this.loginLayout = this.findViewById(R.id.linear_login);
            this.facebookLayout = this.findViewById(R.id.linear_fb);
            this.googleLayout = this.findViewById(R.id.linear_gg);
            this.privacyView = this.findViewById(R.id.f_newer_privacy);
            this.contactView = this.findViewById(R.id.tv_contact);
            // Underlining marks the privacy and contact texts as links.
            this.privacyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            this.contactView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            this.facebookLayout.setOnClickListener(new FacebookLoginClickListener(this));
            this.googleLayout.setOnClickListener(new GoogleLoginClickListener(this));
            this.touristLoginButton.setOnClickListener(new TouristLoginClickListener(this));
            this.registerButton.setOnClickListener(new OpenRegisterListener(this));
            this.settingButton.setOnClickListener(new OpenFragmentListener(this));
            this.backButton.setOnClickListener(new SaveAndFinishListener(this));
            this.loginLayout.setOnClickListener(new OpenAccountLoginListener(this));
            this.privacyView.setOnClickListener(new OpenPrivacyListener(this));
            // The contact link appears only when officialWebsite is non-empty; otherwise the view
            // is hidden.
            if (!TextUtils.isEmpty(AgHySDK.instance.officialWebsite)) {
                this.contactView.setOnClickListener(new OpenUrlListener(this));
            } else {
                this.contactView.setVisibility(View.GONE);
            }

            // The Google client asks for an ID token for the web client id found by resource name,
            // which firebaseAuthWithGoogle needs, plus the email.
            this.firebaseAuth = FirebaseAuth.getInstance();
            // Configure Google Sign In
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getResources().getString(SdkUtils.getStringId(activity, "default_web_client_id")))
                    .requestEmail()
                    .build();

            this.googleSignInClient = GoogleSignIn.getClient(activity, gso);
            // The status text prefers thrUserName, then upgradedAccount, then account; if
            // currentAccount is null or all three are empty, the layout's own text stays.
            if (AgHySDK.loggedIn) {
                if (this.sdk.currentAccount != null && !TextUtils.isEmpty(this.sdk.currentAccount.thrUserName)) {
                    loginStatusView.setText(this.sdk.currentAccount.thrUserName);
                } else if (this.sdk.currentAccount != null && !TextUtils.isEmpty(this.sdk.currentAccount.upgradedAccount)) {
                    loginStatusView.setText(this.sdk.currentAccount.upgradedAccount);
                } else if (this.sdk.currentAccount != null && !TextUtils.isEmpty(this.sdk.currentAccount.account)) {
                    loginStatusView.setText(this.sdk.currentAccount.account);
                }
            } else {
                this.loginStatusView.setText(R.string.no_login);
                Log.d("KnightSDK", "userIntervene :" + userIntervened);
                // Shows SuspendFragment now and posts AutoLoginTask on the main looper 4000 ms
                // later; since initialized turns true below, this happens once per instance.
                if (!userIntervened) {
                    this.startFragment(new SuspendFragment());
                    (new Handler(Looper.getMainLooper())).postDelayed(new AutoLoginTask(this), 4000L);
                }
            }

            initialized = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

}
