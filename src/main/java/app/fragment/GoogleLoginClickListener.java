/*
 * Starts a Google sign-in from LoginFragment's Google row using that fragment's
 * googleSignInClient, so LoginFragment.onResume must have run first. Any unexpired Google account
 * and any Firebase user are signed out. The sign-in intent is then launched through the fragment
 * with googleRequestCode, which sends the result to LoginFragment.onActivityResult. Last, a
 * CLICK_LOGIN_BTN event tagged gg_login is reported.
 */
package app.fragment;

import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.utils.NormalUtil;

public class GoogleLoginClickListener implements View.OnClickListener {

    public final LoginFragment fragment;

    public GoogleLoginClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(fragment.activity);
        if (googleSignInAccount != null && !googleSignInAccount.isExpired()) {
            fragment.googleSignInClient.signOut();
        }

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            FirebaseAuth.getInstance().signOut();
        }

        fragment.startActivityForResult(fragment.googleSignInClient.getSignInIntent(), fragment.googleRequestCode);
        NormalUtil.reportEvent(this.fragment.activity, 1, MountainAppEvent.EventType.CLICK_LOGIN_BTN, null, null, null, "gg_login");
    }
}
