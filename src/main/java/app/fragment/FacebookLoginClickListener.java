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
        BaseFragment baseFragment = this.fragment;
        Objects.requireNonNull(baseFragment);
        AccessToken exAccessToken = AccessToken.getCurrentAccessToken();
        if (exAccessToken != null && !exAccessToken.isExpired()) {
            LoginManager.getInstance().logOut();
        }

        LoginManager.getInstance().logInWithReadPermissions(baseFragment.activity, Collections.singletonList("public_profile"));
        GaFaceActivity.facebookForLogin = true;
        NormalUtil.reportEvent(this.fragment.activity, 1, MountainAppEvent.EventType.CLICK_LOGIN_BTN, null, null, null, "fb_login");
    }
}
