/*
 * Starts a Facebook login from LoginFragment's Facebook row. Any unexpired token is logged out
 * first so a fresh login runs with only public_profile. facebookForLogin is set true, which
 * separates it from the bind button, and a CLICK_LOGIN_BTN event tagged fb_login is reported.
 */
package app.fragment;

import android.view.View;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.ui.activity.GaFaceActivity;
import com.quarerel.westwu.utils.NormalUtil;

import java.util.Collections;
import java.util.Objects;

public class FacebookLoginClickListener implements View.OnClickListener {

    public final LoginFragment fragment;

    public FacebookLoginClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Fails at once with NullPointerException if the listener was built without a fragment.
        Objects.requireNonNull(fragment);
        AccessToken exAccessToken = AccessToken.getCurrentAccessToken();
        if (exAccessToken != null && !exAccessToken.isExpired()) {
            LoginManager.getInstance().logOut();
        }

        LoginManager.getInstance().logInWithReadPermissions(fragment.activity, Collections.singletonList("public_profile"));
        GaFaceActivity.facebookForLogin = true;
        NormalUtil.reportEvent(this.fragment.activity, 1, MountainAppEvent.EventType.CLICK_LOGIN_BTN, null, null, null, "fb_login");
    }
}
