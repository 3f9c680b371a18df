/*
 * Sends a signed, AES-encrypted POST through a Volley queue shared by all instances, and routes
 * the reply to a ResultCallback. sendRequest optionally shows the loading dialog, appends the id
 * and sign to the URL, and queues a StringRequest whose body and headers are built when Volley
 * sends it. VolleySuccessListener and VolleyErrorListener then read this client's key, parser,
 * callback and context to decrypt, parse and report the result and to dismiss the dialog.
 */
package app.billing.callback;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.network.ResponseParser;
import com.quarerel.westwu.utils.Rsa;

import app.sdk.util.SdkUtils;
import app.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class VolleyClient<T> {

    public Context context;
    public ResultCallback<T> callback;
    public ResponseParser<T> parser;
    /**
     * When false, the URL is sent as given, with no id or sign.
     */
    public boolean needSign = true; // 签名参数
    public String key;
    public String salt;
    /**
     * Created once with the first constructor's context and reused by every later client.
     */
    public static RequestQueue requestQueue;

    /**
     * 请求管理器
     *
     * @param context
     *            上下文
     */
    public VolleyClient(Context context, ResponseParser<T> parser, ResultCallback<T> callback, String key, String salt) {
        this.context = context;
        this.parser = parser;
        this.callback = callback;
        this.key = key;
        this.salt = salt;

        if (requestQueue == null) {
            // The lock is taken only while the queue is missing, and the second null check inside
            // it keeps two racing constructors from making two queues.
            synchronized (VolleyClient.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }
            }
        }
    }

    public void sendRequest(String url, final String postData, boolean showLoading) {
        Logger.writeLog("KnightSDK", "Volley-url:" + url);
        Logger.writeLog("KnightSDK", "Volley-postData:" + postData);

        if (showLoading) {
            // Uses whatever noticeMessage holds at this moment, which is null unless set earlier.
            SdkUtils.showNoticeDialog(context, noticeMessage, null);
        }

        if (needSign) {
            // The sign is the MD5 of the plain body followed by salt; string concatenation turns a
            // null postData into the text null before hashing.
            String md5 = Rsa.getMD5(postData + salt);
            // Example: with gameId 7, a URL ending in /pay becomes /pay?id=7&sign= followed by the
            // hash.
            url = url + "?id=" + AgHySDK.gameId + "&sign=" + md5;
        }
        Logger.writeLog("KnightSDK", "Volley-url1:" + url);
        
        // Same body and header logic as PostStringRequest, but it reads the key and postData
        // captured from this call.
        StringRequest request = new StringRequest(Request.Method.POST,
                url,
                new VolleySuccessListener(this),
                new VolleyErrorListener(this)) {
            @Override
            public byte[] getBody() {
                try {
                    if (!TextUtils.isEmpty(postData)) {
                        //加密请求内容
                        String realPostData = SdkUtils.encryptAes(postData, key);
                        Logger.writeLog("KnightSDK", "realPostData：" + realPostData);
                        return realPostData.getBytes("UTF-8");
                    }
                } catch (Exception uee) {
                    Logger.writeLog("KnightSDK", "参数异常 :" + uee.getMessage());
                    throw new RuntimeException("Encoding not supported: " + "utf-8", uee);
                }
                return null;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "*/*");
                params.put("Content-Type", "application/json; charset=UTF-8");
                return params;
            }
        };
        // Volley sends the request on its own threads and delivers the listeners' callbacks on the
        // main thread.
        requestQueue.add(request);
    }

    public String noticeMessage;

}
