/*
 * Handles the result of an account-binding request by showing a toast: a success string when the
 * result code is 0, otherwise the message of the TipsCode whose code matches tips, and the raw
 * message on transport failure.
 */
package app.fragment;

import android.widget.Toast;

import com.blackcat.championsdk.R;
import com.quarerel.westwu.network.TipsCode;
import app.model.BaseResult;
import app.util.Logger;
import app.billing.callback.ResultCallback;

public class BindAccountCallback implements ResultCallback {
    public final AccountManagementFragment fragment;

    public BindAccountCallback(AccountManagementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(int errcode, String message) {
        Toast.makeText(fragment.activity, "fail :" + message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object data) {
        // data must be a BaseResult; any other type fails the cast.
        BaseResult result = (BaseResult) data;
        Logger.writeLog("KnightSDK", "bingAccount--onSuccess--" + result.toString());
        if (result.code == 0) {
            Toast.makeText(fragment.activity, fragment.activity.getString(R.string.bind), Toast.LENGTH_SHORT).show();
        } else {
            // Only the first matching TipsCode is shown; when none matches, no toast appears.
            for (TipsCode tipsCode : TipsCode.values()) {
                if (tipsCode.code == result.tips) {
                    Toast.makeText(fragment.activity, tipsCode.message, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }
}
