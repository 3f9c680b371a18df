/*
 * Sends one signed, AES-encrypted POST and delivers the decrypted, parsed reply to a
 * ResultCallback on the main thread. post checks the URL and the network on the caller's thread,
 * optionally queues the loading dialog and computes the sign. It then runs the HTTP exchange on
 * the shared executor, and the worker always ends by sending one message to the main-looper
 * handler, which turns it into onSuccess or onFailure. key encrypts the body and decrypts the
 * reply, while salt only feeds the sign.
 */
package app.billing.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.network.ResponseParser;
import com.quarerel.westwu.utils.Cons;
import com.quarerel.westwu.utils.Rsa;

import app.sdk.util.SdkUtils;
import app.util.DeviceUtil;
import app.util.ExecutorHolder;
import app.util.Logger;

import java.net.URI;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;

/**
 * 发送POST 请求
 */
public class PostRequest<T> {

    /**
     * Holds the text of the last early rejection, which is shown as a toast; those rejections
     * never reach the callback.
     */
    public String errorMessage;
    /**
     * Text for the loading dialog; it stays null unless set before post.
     */
    public String noticeMessage;
    public Context context;
    public ResultCallback<T> callback;
    public ResponseParser<T> parser;
    public boolean showLoading = false;
    /**
     * Used both to encrypt the outgoing body and to decrypt the reply.
     */
    public String key;
    /**
     * Only appended to the plain body before hashing; it is never sent itself.
     */
    public String salt;

    public PostRequest(Context context, ResultCallback<T> callback, ResponseParser<T> parser, boolean showLoading,
            String key, String salt) {
        this.context = context;
        this.parser = parser;
        this.callback = callback;
        this.showLoading = showLoading;
        this.key = key;
        this.salt = salt;
    }

    /**
     * 发送post请求
     *
     * @param url 请求url
     * @param postData postdata
     */
    public void post(final String url, final String postData) {
        // A null or empty URL and an offline device both stop here with a toast and no callback,
        // so a caller waiting on the callback hears nothing.
        if (TextUtils.isEmpty(url)) {
            errorMessage = "Parameter error！";
            Toast.makeText(context.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!DeviceUtil.isNetworkConnected(context)) {
            // The message text is looked up by resource name through SdkUtils.
            errorMessage = context.getResources().getString(SdkUtils.getStringId(context, "open_network"));
            Toast.makeText(context.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        if (showLoading) {
            // Posted before the worker starts, so the main looper shows the dialog before it can
            // handle the reply message that dismisses it.
            handler.sendEmptyMessage(MSG_SHOW_LOADING);
        }

        // The sign is the MD5 of the unencrypted body followed by salt, not of the bytes actually
        // sent.
        String md5 = Rsa.getMD5(postData + salt);
        // For a gameId of 7, this gives the URL followed by "?id=7&sign=" and the 32-character
        // hash.
        final String signedUrl = url + "?id=" + AgHySDK.gameId + "&sign=" + md5;

        Logger.writeLog("KnightSDK", url);
        Logger.writeLog("KnightSDK", signedUrl);
        Logger.writeLog("KnightSDK", "postData-----:" + postData);

        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();

                try {
                    CloseableHttpClient httpClient = HttpClientBuilder.create().build();
                    HttpPost httpPost;
                    if (useSignedUrl) {
                        httpPost = new HttpPost(URI.create(signedUrl));
                    } else {
                        httpPost = new HttpPost(URI.create(url));
                    }

                    // 设置请求头
                    httpPost.addHeader("Accept", "*/*");
                    httpPost.addHeader("Accept-Charset", "UTF-8,*;q=0.5");
                    httpPost.addHeader("Accept-Encoding", "gzip,deflate");
                    httpPost.addHeader("Accept-Language", "zh-CN");
                    httpPost.addHeader("User-Agent", "ChampSDK");

                    String realPostData;
                    // With an empty body, no entity is set and nothing is encrypted.
                    if (!TextUtils.isEmpty(postData)) {
                        realPostData = SdkUtils.encryptAes(postData, key);
                        ByteArrayEntity se = new ByteArrayEntity(realPostData.getBytes("UTF-8"), ContentType.APPLICATION_JSON,
                                null, false);
                        httpPost.setEntity(se);
                    } else {
                        realPostData = "";
                    }
                    Logger.writeLog("KnightSDK", "realPostData-----:" + realPostData);

                    // 获取响应并转换为String类型
                    CloseableHttpResponse response = httpClient.execute(httpPost);

                    int httpCode = response.getCode();
                    Logger.writeLog("KnightSDK", "--http-code------:" + httpCode);
                    // Only status 200 counts as success; any other status reaches onFailure with
                    // that status code and "net error".
                    if (httpCode == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        String strResult = null;
                        try {
                            strResult = EntityUtils.toString(entity, "UTF-8");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        EntityUtils.consume(entity);
                        Logger.writeLog("KnightSDK", "网络访问结果：" + strResult);

                        // The reply body is decrypted with the same key that encrypted the
                        // request.
                        String decryptContent = SdkUtils.decryptAes(strResult, key);

                        Logger.writeLog("KnightSDK", "网络访问结果1：" + decryptContent);
                        msg.what = MSG_SUCCESS;
                        msg.obj = decryptContent;
                    } else {
                        msg.what = MSG_FAILURE;
                        msg.arg1 = httpCode;
                        msg.obj = "net error";
                    }
                } catch (Exception e) {
                    // Any exception, whether from transport, encoding or decryption, becomes
                    // MSG_EXCEPTION with ERROR_CODE_SYS and the exception's message.
                    msg.what = MSG_EXCEPTION;
                    msg.arg1 = Cons.ERROR_CODE_SYS;
                    msg.obj = e.getMessage();
                } finally {
                    // Sent in finally so every request posts exactly one result message to the
                    // main thread.
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Message codes shared by the worker and the handler; they must stay distinct from each other.
     */
    public int MSG_SHOW_LOADING = 0;
    public int MSG_FAILURE = 1;
    public int MSG_SUCCESS = 3;
    public int MSG_EXCEPTION = 2;
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_SHOW_LOADING) {
                SdkUtils.showNoticeDialog(context, noticeMessage, null);
            } else if ((msg.what == MSG_EXCEPTION || msg.what == MSG_FAILURE) && callback != null) {
                // Failures are dropped when no callback is set; both failure and success dismiss
                // the loading dialog first.
                SdkUtils.dismissLoadingDialog();
                callback.onFailure(msg.arg1, (String) msg.obj);
            } else if (msg.what == MSG_SUCCESS) {
                SdkUtils.dismissLoadingDialog();
                // The parser runs on the main thread over the decrypted text.
                T response = parser.getResponse((String) msg.obj);
                // the parsers answer null for a reply they cannot read
                if (response == null) {
                    callback.onFailure(Cons.ERROR_CODE_SYS, "response error");
                } else {
                    callback.onSuccess(response);
                }
            }
        };
    };
    
    /**
     * Read on the worker thread at send time, hence volatile; false sends to the bare URL without
     * id or sign.
     */
    public volatile boolean useSignedUrl = true;

}
