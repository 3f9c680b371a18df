/*
 * Handles the outcome of a Facebook login for GaFaceActivity. On success it hands the access token
 * to GaFaceActivity.handleFacebookAccessToken. It then starts an asynchronous Graph me request
 * whose reply goes to FacebookProfileCallback, and logs out of the Facebook LoginManager. Cancel
 * shows a toast and clears WebView cookies; an error only shows a toast.
 */
package app.ui.listener;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import app.util.Logger;

import com.blackcat.championsdk.R;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quarerel.westwu.ui.activity.GaFaceActivity;

public class FacebookLoginCallback implements FacebookCallback {
    public final GaFaceActivity activity;

    public FacebookLoginCallback(GaFaceActivity activity) {
        this.activity = activity;
    }

    @Override // com.facebook.FacebookCallback
    public void onSuccess(Object result) {
        LoginResult loginResult = (LoginResult) result;
        Logger.writeLog("KnightSDK", "FB\u767b\u5f55\u6210\u529f");
        AccessToken accessToken = loginResult.getAccessToken();
        accessToken.getUserId();
        System.out.println(accessToken.getUserId());
        GaFaceActivity.handleFacebookAccessToken(activity, accessToken);
        Bundle bundle = new Bundle();
        // Limits the Graph response to id and name, the two fields FacebookProfileCallback reads.
        bundle.putString("fields", "id,name");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new FacebookProfileCallback(this));
        request.setParameters(bundle);
        request.executeAsync();
        // Logout is issued as soon as the profile request is queued; that request was already
        // given the access token.
        LoginManager.getInstance().logOut();
    }

    @Override // com.facebook.FacebookCallback
    public void onCancel() {
        System.out.println("FB\u767b\u5f55\u53d6\u6d88");
        Toast.makeText(activity, activity.getString(R.string.login_cancal), Toast.LENGTH_SHORT).show();
        // CookieSyncManager must be created before its getInstance is called; together with
        // removeAllCookie, this clears stored web cookies after a cancelled login.
        CookieSyncManager.createInstance(activity);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    @Override // com.facebook.FacebookCallback
    public void onError(FacebookException facebookException) {
        System.out.println("FB\u767b\u5f55\u5931\u8d25");
        Toast.makeText(activity, activity.getString(R.string.login_error), Toast.LENGTH_SHORT).show();
    }

}
