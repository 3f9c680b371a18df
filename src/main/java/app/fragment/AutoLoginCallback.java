/*
 * Result handler for LoginFragment's automatic login. Any failure, whether from onFailure or a
 * nonzero result code, sets LoginFragment.userIntervened and starts a fresh LoginFragment. A zero
 * code marks the sdk as logged in, shows the account, passes its openId and sign to the sdk and
 * closes the activity.
 */
package app.fragment;

import android.widget.Toast;

import app.billing.callback.ResultCallback;
import app.model.LocalAccountInfo;
import app.model.UserInfoResult;
import app.util.Logger;

import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.network.TipsCode;
import com.quarerel.westwu.utils.NormalUtil;

public class AutoLoginCallback implements ResultCallback {

    public final LoginFragment fragment;

    public AutoLoginCallback(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(int code, String msg) {
        NormalUtil.reportChampEvent(this.fragment.activity, MountainAppEvent.EventType.LOGIN_RESP.eventName, 0);
        Toast.makeText(this.fragment.activity, ":" + msg, Toast.LENGTH_SHORT).show();
        // A static flag shared by all LoginFragment instances, set before the restart.
        LoginFragment.userIntervened = true;
        this.fragment.startFragment(new LoginFragment());
    }

    @Override
    public void onSuccess(Object result) {
        // The result must be a UserInfoResult, or this cast throws.
        UserInfoResult userInfoResult = (UserInfoResult) result;
        Logger.writeLog("KnightSDK", "login+--onSuccess--" + userInfoResult.toString());
        if (userInfoResult.code != 0) {
            TipsCode[] tipsCodes = TipsCode.values();
            int count = tipsCodes.length;

            // Shows the message of the first TipsCode whose code equals tips. With no match no
            // toast appears, but the restart still happens.
            for (int index = 0; index < count; ++index) {
                TipsCode tipsCode = tipsCodes[index];
                if (tipsCode.code == userInfoResult.tips) {
                    Toast.makeText(this.fragment.activity, tipsCode.message, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            LoginFragment.userIntervened = true;
            this.fragment.startFragment(new LoginFragment());
        } else {
            AgHySDK.loggedIn = true;
            LocalAccountInfo localAccountInfo = LocalAccountInfo.fromUserInfo(userInfoResult);
            this.fragment.loginStatusView.setText(localAccountInfo.account);
            this.fragment.sdk.notifyLoginSuccess(localAccountInfo.openId, localAccountInfo.sign);
            this.fragment.activity.finish();
        }
        // Reported for both outcomes, 1 for code 0 and 0 otherwise, with an empty user id when the
        // sdk has no current account.
        NormalUtil.reportChampEvent(this.fragment.activity,
                MountainAppEvent.EventType.LOGIN_RESP.eventName,
                userInfoResult.code == 0 ? 1 : 0,
                this.fragment.sdk.currentAccount == null ? "" : this.fragment.sdk.currentAccount.userId);
    }
}
