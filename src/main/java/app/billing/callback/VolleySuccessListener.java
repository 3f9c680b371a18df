/*
 * Handles a Volley reply: it dismisses the loading dialog, decrypts the text with the client's
 * key, parses it with the client's parser and passes the result to the callback. A null parse
 * result or any exception becomes onFailure with ERROR_CODE_SYS.
 */
package app.billing.callback;

import app.sdk.util.SdkUtils;
import app.util.Logger;

import com.android.volley.Response;
import com.quarerel.westwu.utils.Cons;

public class VolleySuccessListener implements Response.Listener {

    public final VolleyClient client;

    public VolleySuccessListener(VolleyClient client) {
        this.client = client;
    }

    @Override
    public void onResponse(Object o) {
        String strResult = (String) o;
        try {
            Logger.writeLog("KnightSDK", "Volley-response:" + strResult);
            // Dismissed first so the dialog closes whatever happens next.
            SdkUtils.dismissLoadingDialog();
            String decryptContent = SdkUtils.decryptAes(strResult, client.key);
            Logger.writeLog("KnightSDK", "网络访问结果：" + decryptContent);
            Object response = client.parser.getResponse(decryptContent);
            // the parsers answer null for a reply they cannot read
            if (response == null) {
                client.callback.onFailure(Cons.ERROR_CODE_SYS, "response error");
            } else {
                client.callback.onSuccess(response);
            }
        } catch (Exception e) {
            // The try also covers callback.onSuccess, so an exception thrown by the callback
            // itself is reported back as a failure after onSuccess was called.
            e.printStackTrace();
            Logger.writeLog("KnightSDK", "结果解析异常：" + e.getMessage());
            client.callback.onFailure(Cons.ERROR_CODE_SYS, e.getMessage());
        }
    }
}
