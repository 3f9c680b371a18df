/*
 * Turns a failed Volley request into onFailure. It dismisses the loading dialog and reports
 * ERROR_CODE_NET if the device is offline when the error arrives, otherwise ERROR_CODE_SYS, with
 * the Volley error's message.
 */
package app.billing.callback;

import app.sdk.util.SdkUtils;
import app.util.DeviceUtil;
import app.util.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quarerel.westwu.utils.Cons;

public class VolleyErrorListener implements Response.ErrorListener {

    public final VolleyClient client;

    public VolleyErrorListener(VolleyClient client) {
        this.client = client;
    }

    @Override
    public void onErrorResponse(VolleyError err) {
        Logger.writeLog("KnightSDK", "Volley-error:" + err.getMessage());
        SdkUtils.dismissLoadingDialog();
        int errorCode = Cons.ERROR_CODE_SYS;
        // Connectivity is checked when the error arrives, so a timeout while online still counts
        // as a system error.
        if (!DeviceUtil.isNetworkConnected(client.context)) {
            errorCode = Cons.ERROR_CODE_NET;
        }
        client.callback.onFailure(errorCode, err.getMessage());
    }
}
