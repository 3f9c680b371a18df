/*
 * Logs the outcome of a role submission. A failure logs the error message. A success reply logs
 * success only when its BaseResult code is 0, and otherwise logs the tips value. The cast requires
 * data to be a BaseResult.
 */
package app.internal;

import app.billing.callback.ResultCallback;
import app.model.BaseResult;
import app.util.Logger;

import com.quarerel.westwu.AgHySDK;

public class RoleSubmitCallback implements ResultCallback {
    public RoleSubmitCallback(AgHySDK sdk) {
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        Logger.writeLog("KnightSDK", "submit Role fail : " + errorMsg);
    }

    @Override
    public void onSuccess(Object data) {
        BaseResult result = (BaseResult) data;
        if (result.code == 0) {
            Logger.writeLog("KnightSDK", "submit Role success");
        } else Logger.writeLog("KnightSDK", "submit Role fail :tips: " + result.tips);
    }
}
