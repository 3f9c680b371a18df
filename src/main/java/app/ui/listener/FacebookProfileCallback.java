/*
 * Receives the Facebook profile lookup and turns the profile id into an SDK call. When
 * GaFaceActivity.facebookForLogin is set, it performs a third-party login with ThirdLoginCallback
 * handling the reply. Otherwise it calls bindThirdParty with BindAccountCallback. A null profile
 * shows the login-error toast.
 */
package app.ui.listener;

import android.widget.Toast;

import app.util.Logger;

import com.blackcat.championsdk.R;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.quarerel.westwu.ui.activity.GaFaceActivity;

import org.json.JSONObject;

public class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback{
    public final FacebookLoginCallback callback;
    public FacebookProfileCallback(FacebookLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
        if (jsonObject != null){
            String name = jsonObject.optString("name");
            // optString yields an empty string for a missing id, and that empty id is still passed
            // on.
            String id = jsonObject.optString("id");
            Logger.writeLog("KnightSDK", "facebook - name----"+name);
            Logger.writeLog("KnightSDK", "facebook - id----"+id);

            // The activity comes from the login callback that created this object, so both
            // callbacks act on the same screen.
            GaFaceActivity activity = callback.activity;

            if(GaFaceActivity.facebookForLogin){
                activity.sdk.thirdPartyLogin(activity, id, 2, new ThirdLoginCallback(activity));
            }else{
                activity.sdk.bindThirdParty(activity, id, 2, new BindAccountCallback(activity));
            }
        } else {
            // the profile request failed
            Toast.makeText(callback.activity, callback.activity.getString(R.string.login_error), Toast.LENGTH_SHORT).show();
        }
    }
}
