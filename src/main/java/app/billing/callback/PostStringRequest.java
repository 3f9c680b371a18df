/*
 * A Volley StringRequest that supplies its own body and headers. getBody AES-encrypts the stored
 * plain body with the VolleyClient's key, and getHeaders replaces Volley's headers with a fixed
 * Accept and a JSON content type. Volley calls both when it sends the request.
 */
package app.billing.callback;

import android.text.TextUtils;

import app.sdk.util.SdkUtils;
import app.util.Logger;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class PostStringRequest extends StringRequest {

    /**
     * Only its key is read here.
     */
    public final VolleyClient client;
    public final String body;

    public PostStringRequest(VolleyClient client,
                             int method,
                             String url,
                             Response.Listener listener,
                             Response.ErrorListener errorListener,
                             String body) {
        super(method, url, listener, errorListener);
        this.client = client;
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        try {
            if (!TextUtils.isEmpty(body)) {
                //加密请求内容
                String realPostData = SdkUtils.encryptAes(body, client.key);
                Logger.writeLog("KnightSDK", "realPostData：" + realPostData);
                return realPostData.getBytes("UTF-8");
            }
        } catch (Exception uee) {
            Logger.writeLog("KnightSDK", "参数异常 :" + uee.getMessage());
            // Any exception during encryption or encoding is rethrown unchecked under the encoding
            // message, whatever its cause.
            throw new RuntimeException("Encoding not supported: " + "utf-8", uee);
        }
        // An empty or null body gives null, so no body bytes are supplied.
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        params.put("Accept", "*/*");
        params.put("Content-Type", "application/json; charset=UTF-8");
        return params;
    }
}
