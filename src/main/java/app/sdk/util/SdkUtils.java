/*
 * Collects static helpers an SDK uses for AES hex encryption and decryption, small file input and
 * output, argument checks, URI normalising and rewriting for Apache HttpClient 5, and calls to a
 * game payment backend. The payment calls read the static order fields and the AgHySDK.instance
 * session data, build a JSON body and hand it to PostRequest or VolleyClient; results come back
 * through the ResultCallback. A single static LoadingDialog is shared by the show and dismiss
 * methods. The filter helpers run a value through the lists held by a SerializeFilters, each step
 * taking the previous step's output.
 */
package app.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import app.sdk.util.AfterFilter;
import app.sdk.util.BeforeFilter;
import app.sdk.util.ValueFilter;
import app.sdk.util.SerializeFilters;
import app.sdk.util.NameFilter;
import app.sdk.util.PropertyFilter;
import app.sdk.util.PropertyPreFilter;

import app.billing.callback.PostRequest;
import app.billing.callback.ResultCallback;
import app.billing.callback.VolleyClient;
import app.dialog.DialogMarker;
import app.dialog.LoadingDialog;
import app.model.CreateOrderResult;
import app.model.OrderInfo;
import app.model.QueryCoinResult;
import app.model.VerifyResult;
import app.util.AccountInfoParser;
import app.util.Logger;
import app.util.VcbParser;
import app.util.VerifyParser;

import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.utils.NormalUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;

import org.apache.hc.client5.http.ConnectTimeoutException;
import org.apache.hc.client5.http.HttpRoute;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.CredentialsStore;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.psl.PublicSuffixMatcherLoader;
import org.apache.hc.client5.http.ssl.DefaultHostnameVerifier;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.net.NamedEndpoint;
import org.apache.hc.core5.net.URIAuthority;
import org.apache.hc.core5.net.URIBuilder;
import org.apache.hc.core5.pool.ConnPoolStats;
import org.apache.hc.core5.pool.PoolStats;
import org.apache.hc.core5.util.Identifiable;
import org.apache.hc.core5.util.TimeValue;
import org.json.JSONObject;

public class SdkUtils {
    //弹出加载框
    public static LoadingDialog loadingDialog;

    //AES 加密
    public static String encryptAes(String data, String aesKey) {
        // Takes a key of exactly 16 characters and returns the ciphertext as lowercase hex. A null
        // key or a key of any other length prints a message and returns null. Any exception from
        // the cipher is rethrown as it stands.
        byte[] encrypted = null;
        StringBuilder builder = new StringBuilder();
        try {
            if (aesKey != null) {
                if (aesKey.length() == 16) {
                    // ASCII encoding gives one byte per character, so a 16-character key always
                    // yields a 16-byte AES key.
                    byte[] raw = aesKey.getBytes("ASCII");
                    SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                    Cipher cipher = Cipher.getInstance("AES");
                    // Mode 1 is Cipher.ENCRYPT_MODE. The bare "AES" transformation leaves the
                    // block mode and padding to the provider's default, so decryptAes must use the
                    // same transformation string.
                    cipher.init(1, skeySpec);
                    encrypted = cipher.doFinal(data.getBytes());

                    for (int i = 0; i < encrypted.length; ++i) {
                        // Masking with 255 turns a signed byte into 0..255; for example, byte -1
                        // becomes "ff" and byte 10 becomes "a", which is then padded to "0a" so
                        // that every byte takes exactly two hex digits.
                        String hexStr = Integer.toHexString(encrypted[i] & 255);
                        if (hexStr.length() == 1) {
                            builder.append("0").append(hexStr);
                        } else {
                            builder.append(hexStr);
                        }
                    }
                    // Integer.toHexString already yields lowercase digits, so the returned string
                    // is lowercase hex, twice as long as the ciphertext.
                    return builder.toString().toUpperCase().toLowerCase();
                } else {
                    System.out.print("Key长度不是16位");
                    return null;
                }
            } else {
                System.out.print("Key为空null");
                return null;
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; writing "throw" here only tells the compiler that the
            // method ends on this line.
            throw sneakyThrow(thrown);
        }
    }

    // 抛出受检异常而无需声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure, the cast to T is not checked at run time, so the original checked
        // exception leaves the method unwrapped. The RuntimeException return type lets callers
        // write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

    //AES 解密
    public static String decryptAes(String code, String aesKey) {
        // Reverses encryptAes: it parses hex text and decrypts it with the same 16-character key.
        // Unlike encryptAes, every failure here, whether a bad key, bad hex or a cipher error,
        // ends in an empty string and never null.
        try {
            String result;
            if (aesKey != null) {
                if (aesKey.length() == 16) {
                    byte[] raw = aesKey.getBytes("ASCII");
                    SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                    Cipher cipher = Cipher.getInstance("AES");
                    cipher.init(2, skeySpec);
                    // 把16进制字符串转换成字节数组
                    byte[] encrypted1 = null;
                    // A null or odd-length input leaves encrypted1 null. The cipher call below
                    // then fails, and the inner catch returns an empty string.
                    if (code != null && code.length() % 2 != 1) {
                        encrypted1 = new byte[code.length() / 2];
                        for (int i = 0; i != encrypted1.length; ++i) {
                            // Each pair of hex digits becomes one byte; for example, "0aff" gives
                            // {10, -1}. parseInt accepts both upper and lower case. A non-hex pair
                            // throws NumberFormatException, which the outer catch turns into an
                            // empty string.
                            encrypted1[i] = (byte) (Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16));
                        }
                    }

                    try {
                        byte[] decrypted = cipher.doFinal(encrypted1);
                        // The plaintext is decoded with the platform default charset, the same one
                        // encryptAes used to encode it.
                        String originalString = new String(decrypted);
                        return originalString;
                    } catch (Exception e) {
                        System.out.println(e.toString());
                        result = "";
                        return result;
                    }
                }

                System.out.print("Key长度不是16位");
                result = "";
            } else {
                System.out.print("Key为空null");
                result = "";
            }

            return result;
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return "";
        }
    }
    //读文件
    public static String readFile(String filePath) {
        // Returns an empty string when the file is missing or cannot be read. Errors are only
        // printed, so callers cannot tell an empty file from a failure.
        String ret = "";
        try {
            File file = new File(filePath);
            if (file.exists()) {
                StringBuffer strBuf = new StringBuffer();
                String str = "";
                try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                    while ((str = in.readLine()) != null) {
                        // readLine strips line terminators, so the lines are joined with no
                        // separator; a file holding "a", a newline, then "b" comes back as "ab".
                        strBuf.append(str);
                    }
                    ret = strBuf.toString();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }
    //写文件
    public static void writeFile(String content, String filePath) {
        // Replaces any existing content, because FileWriter opens in non-append mode. Failures are
        // printed and never reach the caller.
        File file = new File(filePath);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            // Closing the BufferedWriter at the end of the try block also closes this FileWriter
            // beneath it.
            FileWriter wrirter = new FileWriter(file);
            try (BufferedWriter writer = new BufferedWriter(wrirter)) {
                writer.write(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //获取style资源id
    public static int getStyleId(Context context, String styleName) {
        // getIdentifier looks the name up in the app's own package and returns 0 when no resource
        // has that name.
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }
    //获取string资源id
    public static int getStringId(Context context, String stringName) {
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }
    //post上报事件
    public static void postEvent(String url, String params) {
        // Sends params synchronously as a JSON POST body and logs the response text. The calling
        // thread is blocked until the reply is read.
        Log.d("KnightSDK", "上报事件参数：" + "body-----------" + params);
        // A new client is built for every call and closed in the finally block, so no connections
        // are pooled between calls.
        CloseableHttpClient client = HttpClientBuilder.create().build();
        HttpPost httpPost = new HttpPost(URI.create(url));
        httpPost.addHeader("Accept", "*/*");
        httpPost.addHeader("Accept-Charset", "UTF-8,*;q=0.5");
        httpPost.addHeader("Accept-Encoding", "gzip,deflate");
        httpPost.addHeader("Accept-Language", "zh-CN");
        httpPost.addHeader("User-Agent", "ZTYSDK");
        String content = null;
        // A null or whitespace-only params string sends the POST with no body at all.
        if (!isBlank(params)) {
            httpPost.setEntity(new StringEntity(params, ContentType.APPLICATION_JSON, null, false));
        }
        try {
            // 让编译器接受下面对受检异常的捕获
            if (false) {
                throw (IOException) null;
            }
            HttpEntity entity = client.execute(httpPost).getEntity();
            try {
                if (false) {
                    throw (ParseException) null;
                }
                // If reading the body fails with a ParseException, content stays null and the log
                // shows null.
                content = EntityUtils.toString(entity, "UTF-8");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            EntityUtils.consume(entity);
            Log.d("KnightSDK", "上报事件结果：" + "ret-----------" + content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(client);
        }

    }
    /*
     * @return 符合返回true
     */
    public static boolean isEmpty(CharSequence cs) {
        // Only null and zero length count as empty here; "  " is not empty, but isBlank treats it
        // as blank.
        return cs == null || cs.length() == 0;
    }
    public static boolean isBlank(final CharSequence cs) {
        // null counts as blank, and so do an empty string and strings made only of whitespace.
        if (cs == null) {
            return true;
        }
        final int strLen = cs.length();
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Changes the ASCII upper case letters 'A' to 'Z' of a {@link String} to lower case.
     * <p>No other characters are changed.</p>
     *
     * @param str  the String to convert, may be null
     * @return the converted String, {@code null} if null String input
     */
    public static String toLowerAscii(final String str) {
        // Copies the prefix up to the first 'A'..'Z' and lowercases from there on; for example,
        // "abC1" copies "ab" and then yields "abc1". Non-ASCII letters are never changed.
        if (str == null) {
            return null;
        }
        int remaining = str.length();
        int index = 0;
        // skip to the first upper case letter
        for (; remaining > 0; remaining--) {
            char ch = str.charAt(index);
            if (ch >= 'A' && ch <= 'Z') {
                break;
            }
            index++;
        }
        // When no uppercase ASCII letter was found, the same String instance is returned and no
        // copy is made.
        if (remaining > 0) {
            StringBuilder builder = new StringBuilder(str.length());
            builder.append(str, 0, index);
            // convert the remaining ones
            for (; remaining > 0; remaining--) {
                char ch = str.charAt(index);
                if (ch >= 'A' && ch <= 'Z') {
                    // In ASCII, each lowercase letter sits 32 above its uppercase form, so 'C'
                    // (67) becomes 'c' (99).
                    ch += 32;
                }
                builder.append(ch);
                index++;
            }
            return builder.toString();
        }
        return str;
    }
    public static int checkNotNegative(final int value, final String name) {
        if (value < 0) {
            // The message is built with String.format; for example, name "count" and value -2 give
            // "count must not be negative: -2".
            throw newIllegalArgumentException("%s must not be negative: %d", name, value);
        }
        return value;
    }

    public static long checkNotNegativeLong(final long value, final String name) {
        if (value < 0) {
            throw newIllegalArgumentException("%s must not be negative: %d", name, value);
        }
        return value;
    }

    public static int checkPositive(final int value, final String name) {
        if (value <= 0) {
            throw newIllegalArgumentException("%s must not be negative or zero: %d", name, value);
        }
        return value;
    }

    /**
     * Only the duration is checked, never the unit. A null value throws NullPointerException at
     * getDuration, not IllegalArgumentException.
     */
    public static <T extends TimeValue> T checkPositive(final T value, final String name) {
        final long duration = value.getDuration();
        if (duration <= 0) {
            throw newIllegalArgumentException("%s must not be negative or zero: %d", name, duration);
        }
        return value;
    }

    public static NullPointerException newNullPointerException(final String name) {
        return new NullPointerException(name + " must not be null");
    }

    public static IllegalArgumentException newEmptyArgumentException(final String name) {
        return new IllegalArgumentException(name + " must not be empty");
    }

    /**
     * null throws NullPointerException; an empty or all-whitespace argument throws
     * IllegalArgumentException.
     */
    public static <T extends CharSequence> T requireNotBlank(final T argument, final String name) {
        if (argument == null) {
            throw newNullPointerException(name);
        }
        if (isBlank(argument)) {
            throw new IllegalArgumentException(name + " must not be blank");
        }
        return argument;
    }

    public static IllegalArgumentException newIllegalArgumentException(final String format,
                                                                     final Object... args) {
        return new IllegalArgumentException(String.format(format, args));
    }

    public static int checkInRange(
            final int value, final int min, final int max, final String name) {
        // Both bounds are inclusive; for example, with the range [-1, 65535], -1 and 65535 pass
        // while 65536 throws.
        if (value < min || value > max) {
            throw newIllegalArgumentException("%s: %d is out of range [%d, %d]",
                    name, value, min, max);
        }
        return value;
    }
    public static int checkPort(final int port) {
        // -1 is the one allowed negative value, and it stands for the scheme's default port.
        return checkInRange(port, -1, 65535, "Port number(Use -1 to specify the scheme default port)");
    }

    public static int dpToPx(float dp) {
        // Uses the system display metrics, not those of any Context. The cast truncates, so 3 dp
        // at density 1.5 gives 4.5, which becomes 4 px.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
    public static boolean containsWhitespace(final CharSequence s) {
        // Unlike isBlank, a null input is treated here as having no whitespace.
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static <T extends CharSequence> T requireNoWhitespace(final T argument,
                                                                 final String name) {
        // The checks run in this order: null throws NullPointerException, then empty throws with
        // "must not be empty", then any whitespace character throws.
        if (argument == null) {
            throw newNullPointerException(name);
        }
        if (argument.length() == 0) {
            throw newEmptyArgumentException(name);
        }
        if (containsWhitespace(argument)) {
            throw new IllegalArgumentException(name + " must not contain blanks");
        }
        return argument;
    }

    public static String describeObject(final Object obj) {
        // An Identifiable object is described by its own id. Any other object gets its simple
        // class name and its identity hash in hex; for example, hash 255 gives "Foo-ff".
        if (obj == null) {
            return null;
        } else if (obj instanceof Identifiable) {
            return ((Identifiable) obj).getId();
        } else {
            return obj.getClass().getSimpleName() + "-" + Integer.toHexString(System.identityHashCode(obj));
        }
    }

    /**
     * Closes the given closeable ignoring any I/O exception that may occur during
     * the operation. This method has no effect if the closeable is {@code null}.
     */
    public static void closeQuietly(final Closeable closeable) {
        // Only IOException is swallowed; a runtime exception from close still reaches the caller.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException ignore) {
        }
    }

    public static int hashCombine(final int hash1, final int hash2) {
        // Multiplies the running hash by 37 and adds the next one; for example, 17 and 5 give 634.
        // Overflow wraps silently, as it does for any int arithmetic.
        return hash1 * 37 + hash2;
    }

    public static int combineHash(final int hash, final Object obj) {
        // A null object adds 0 to the hash, so hash-combining null is allowed.
        int objHash = (obj != null) ? obj.hashCode() : 0;
        return hashCombine(hash,  objHash);
    }
    public static void checkState(final boolean expression, final String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkNotNull(final Object argument, final String message) {
        // This throws IllegalStateException with " is null" appended, whereas requireNonNull
        // throws NullPointerException.
        if (argument == null) {
            throw new IllegalStateException(message + " is null");
        }
    }

    public static HostnameVerifier createHostnameVerifier() {
        // The verifier checks a server certificate's names against the host, and uses the default
        // public suffix list to decide which wildcard names may match.
        return new DefaultHostnameVerifier(PublicSuffixMatcherLoader.getDefault());
    }
    //请求支付下单
    public static int userId;
    /**
     * These static fields, together with userId, are shared order state. Callers must set them
     * before calling submitPayOrder, which reads them, and nothing here resets them afterwards.
     */
    public static String cpOrderId;
    public static String productId;
    public static String cpCallbackUrl;
    public static String serveId;
    public static String roleId;

    public static void submitPayOrder(Activity activity, int pType,
                                      final ResultCallback<CreateOrderResult> callback) {
        // A request event is reported before the order is built. It carries the current account's
        // userId, or an empty string when no account is signed in.
        NormalUtil.reportChampEvent(activity, MountainAppEvent.EventType.FZ_REQ.eventName,1, AgHySDK.instance.currentAccount!=null?AgHySDK.instance.currentAccount.userId:"");
        JSONObject payRequet = new JSONObject();
        try {
            payRequet.put("protocol",100005);
            payRequet.put("localSessionId",
                    AgHySDK.instance.getLocalSessionId());
            payRequet.put("gameId", AgHySDK.gameId);//后台给
            payRequet.put("deviceId", AgHySDK.instance.deviceId);
            payRequet.put("packetId", AgHySDK.packetId);
            payRequet.put("gameVersion", AgHySDK.gameVersion);//后台给
            payRequet.put("sdkVersion", "2.0.0");
            payRequet.put("androidId", AgHySDK.instance.androidId);
            payRequet.put("language", NormalUtil.getLanguage());
            payRequet.put("cpOrderId", cpOrderId);//订单号
            payRequet.put("productId", productId);//商品ID
            // org.json drops a key whose value is put as null. Turning a null or empty callback
            // URL into "" makes sure the cpCallbackUrl key is always present.
            if(TextUtils.isEmpty(cpCallbackUrl)){
                cpCallbackUrl = "";
            }
            payRequet.put("cpCallbackUrl", cpCallbackUrl);//cp提供回调地址，可传空
            // The userId sent here comes from the static field, not from the current account as in
            // queryUserInfo.
            payRequet.put("userId", userId);
            payRequet.put("pType", pType);//支付方式
            payRequet.put("serveId", serveId);//当前角色所在的区服id
            payRequet.put("roleId", roleId);//当前角色id
        } catch (Exception e) {
            // A failure while building the JSON is only logged; the request still goes out with
            // whatever keys were added before the failure.
            app.util.Logger.writeLog("KnightSDK","异常:" + e.getMessage());
        }
        app.util.Logger.writeLog("KnightSDK","PayRequest is : " + payRequet.toString());
        // The reply is parsed by AccountInfoParser and handed to callback as a CreateOrderResult.
        // The API key and secret go to PostRequest along with the request.
        PostRequest<CreateOrderResult> request = new PostRequest<>(activity, callback, new AccountInfoParser(), true,
                AgHySDK.instance.apiKey, AgHySDK.instance.apiSecret);
        request.post(AgHySDK.instance.payUrl, payRequet.toString());
    }
    //获取虚拟币信息
    /**
     * 查询虚拟币信息
     */
    public static void queryUserInfo(Activity activity,
                                     final ResultCallback<QueryCoinResult> callback) {
        // Builds the same common session fields as submitPayOrder under a different protocol
        // value, and sends the request to the same payUrl.
        JSONObject payRequet = new JSONObject();
        try {
            payRequet.put("protocol",100012);
            payRequet.put("localSessionId",
                    AgHySDK.instance.getLocalSessionId());
            payRequet.put("gameId", AgHySDK.gameId);//后台给
            payRequet.put("deviceId", AgHySDK.instance.deviceId);
            payRequet.put("packetId", AgHySDK.packetId);
            payRequet.put("gameVersion", AgHySDK.gameVersion);//后台给
            payRequet.put("sdkVersion", "2.0.0");
            payRequet.put("androidId", AgHySDK.instance.androidId);
            payRequet.put("language", NormalUtil.getLanguage());
            // When no account is signed in, the resulting NullPointerException is caught by the
            // catch below. The request is then sent without a userId.
            payRequet.put("userId", AgHySDK.instance.currentAccount.userId);
        } catch (Exception e) {
            Logger.writeLog("PayManager","异常:" + e.getMessage());
        }
        Logger.writeLog("PayManager","PayRequest is : " + payRequet.toString());
        PostRequest<QueryCoinResult> request = new PostRequest<>(activity, callback, new VcbParser(), true,
                AgHySDK.instance.apiKey, AgHySDK.instance.apiSecret);
        request.post(AgHySDK.instance.payUrl, payRequet.toString());
    }
    //支付上报服务器验证
    /**
     * 通知后台对用户购买成功进行验证
     */
    public static void submitPurchaseVerify(Activity activity,OrderInfo orderInfo,
                                            final ResultCallback<VerifyResult> callback, boolean isShow) {
        // Sends the signed purchase data to the backend for checking. Its reply is parsed by
        // VerifyParser and delivered to callback.
        JSONObject verifyRequest = new JSONObject();
        try {
            verifyRequest.put("protocol",100006);
            verifyRequest.put("localSessionId",
                    AgHySDK.instance.getLocalSessionId());
            verifyRequest.put("gameId", AgHySDK.gameId);
            verifyRequest.put("deviceId", AgHySDK.instance.deviceId);
            verifyRequest.put("packetId", AgHySDK.packetId);
            verifyRequest.put("gameVersion", AgHySDK.gameVersion);
            verifyRequest.put("sdkVersion", "2.0.0");
            verifyRequest.put("androidId", AgHySDK.instance.androidId);
            verifyRequest.put("language", NormalUtil.getLanguage());
            // The signature sits at the top level, while the purchase fields go into the nested
            // purchaseData object built next.
            verifyRequest.put("dataSignature", orderInfo.signature);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("packageName",orderInfo.packageName);
            jsonObject.put("productId",orderInfo.productId);
            jsonObject.put("purchaseState",orderInfo.purchaseState);
            jsonObject.put("purchaseTime",orderInfo.purchaseTime);
            jsonObject.put("purchaseToken",orderInfo.purchaseToken);
            verifyRequest.put("purchaseData", jsonObject);
        } catch (Exception e) {
            Logger.writeLog("KnightSDK","异常:" + e.getMessage());
        }
        Logger.writeLog("KnightSDK","PayRequest is : " + verifyRequest.toString());
        VolleyClient<VerifyResult> client = new VolleyClient<>(activity, new VerifyParser(), callback, AgHySDK.instance.apiKey, AgHySDK.instance.apiSecret);
        // isShow is negated before it is passed on, so callers give the flag in its positive
        // sense.
        client.sendRequest(AgHySDK.instance.payUrl, verifyRequest.toString(), !isShow);
    }
    //显示加载框
    public static void showNoticeDialog(final Context context, String desc, DialogMarker callback) {
        // Any dialog already showing is dismissed first, so only one loading dialog is tracked in
        // the static field at a time.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // The style is looked up by name. If "notice_dialog" does not exist, getStyleId returns 0.
        loadingDialog = new LoadingDialog(context, getStyleId(context, "notice_dialog"), desc);
        // The dialog can be cancelled only when a description is given. With a null or empty desc,
        // the user cannot back out of it.
        boolean cancelDialog = !TextUtils.isEmpty(desc);
        loadingDialog.setCancelable(cancelDialog);
        loadingDialog.show();
    }
    //关闭加载框
    public static void dismissLoadingDialog() {
        // The reference is cleared only when the dialog is showing; a dialog that has been created
        // but is not showing stays referenced.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    public static void checkArgument(final boolean expression, final String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static <T> T requireNonNull(final T argument, final String name) {
        if (argument == null) {
            throw newNullPointerException(name);
        }
        return argument;
    }

    public static boolean objectsEqual(final Object obj1, final Object obj2)
    {
        // Two nulls count as equal. Otherwise obj1's own equals decides.
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }

    public static URI normalizeUri(final URI uri) throws URISyntaxException {
        // Opaque URIs and URIs with no authority, such as file: URIs, are returned unchanged. Any
        // other URI must be absolute, or checkArgument throws IllegalArgumentException.
        if (uri.isOpaque() || uri.getAuthority() == null) {
            // opaque and file: URIs
            return uri;
        }
        SdkUtils.checkArgument(uri.isAbsolute(), "Base URI must be absolute");
        final URIBuilder builder = new URIBuilder(uri, null);
        final String path = builder.getPath();
        // Removes dot segments and empty segments using a stack; for example, "/a/b/../c/./d/"
        // becomes "/a/c/d/". A ".." at the root is dropped, so "/../x" becomes "/x", and "//a"
        // becomes "/a".
        if (path != null && !path.equals("/"))  {
            final String[] inputSegments = path.split("/");
            final Stack<String> outputSegments = new Stack<>();
            for (String inputSegment : inputSegments) {
                if ((inputSegment.isEmpty()) || (".".equals(inputSegment))) {
                    // Do nothing
                } else if ("..".equals(inputSegment)) {
                    if (!outputSegments.isEmpty()) {
                        outputSegments.pop();
                    }
                } else {
                    outputSegments.push(inputSegment);
                }
            }
            final StringBuilder outputBuffer = new StringBuilder();
            for (final String outputSegment : outputSegments) {
                outputBuffer.append('/').append(outputSegment);
            }
            // The split drops a trailing empty segment, so a path that ended in '/' gets the slash
            // added back here.
            if (path.lastIndexOf('/') == path.length() - 1) {
                // keep the trailing slash
                outputBuffer.append('/');
            }
            builder.setPath(outputBuffer.toString());
        }
        // Locale.ROOT makes the lowercasing independent of the device locale, so a Turkish locale
        // cannot turn 'I' into a dotless i.
        final String scheme = builder.getScheme();
        if (scheme != null) {
            builder.setScheme(scheme.toLowerCase(Locale.ROOT));
        }
        final String host = builder.getHost();
        if (host != null) {
            builder.setHost(host.toLowerCase(Locale.ROOT));
        }
        return builder.build();
    }
    public static URI resolveUri(final URI baseURI, final URI reference) {
        requireNonNull(baseURI, "Base URI");
        requireNonNull(reference, "Reference URI");
        final String s = reference.toASCIIString();
        if (s.startsWith("?")) {
            // Query only
            String baseUri = baseURI.toASCIIString();
            final int i = baseUri.indexOf('?');
            // If the base has a query string, strip it off
            if (i > -1) {
                baseUri = baseUri.substring(0,i);
            }
            return URI.create(baseUri + s);
        }
        // Normal resolution
        URI resolved;
        // An empty reference yields the base without its fragment. The base is resolved against
        // "#" and then cut at the '#'.
        if (s.isEmpty()) {
            // URI.create("") does not look right, so we will strip the fragment instead
            final String urlWithoutFragment = baseURI.resolve(URI.create("#")).toASCIIString();
            resolved = URI.create(urlWithoutFragment.substring(0, urlWithoutFragment.indexOf('#')));
        } else {
            resolved = baseURI.resolve(reference);
        }
        try {
            // 让编译器接受下面对受检异常的捕获
            if (false) {
                throw (URISyntaxException) null;
            }
            // Every resolved result is normalised, so dot segments, scheme case and host case are
            // cleaned up. A syntax error surfaces as IllegalArgumentException.
            return normalizeUri(resolved);
        } catch (final URISyntaxException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    public static URI rewriteUri(final URI uri, final HttpHost target, final boolean dropFragment) throws URISyntaxException {
        requireNonNull(uri, "URI");
        if (uri.isOpaque()) {
            return uri;
        }

        // With a target, the URI takes the target's scheme, host and port; a negative port becomes
        // -1, meaning none. A null target strips all three and leaves a relative URI.
        final URIBuilder uribuilder = new URIBuilder(uri, null);
        if (target != null) {
            uribuilder.setScheme(target.getSchemeName());
            uribuilder.setHost(target.getHostName());
            final int port = target.getPort();
            uribuilder.setPort(port >= 0 ? port : -1);
        } else {
            uribuilder.setScheme(null);
            uribuilder.setHost((String) null);
            uribuilder.setPort(-1);
        }
        if (dropFragment) {
            uribuilder.setFragment(null);
        }
        final List<String> effectivePathSegments = uribuilder.getPathSegments();
        final List<String> segments = new ArrayList<>(effectivePathSegments);
        // Drop empty segments except the last one
        for (final Iterator<String> it = segments.iterator(); it.hasNext();) {
            final String segment = it.next();
            if (segment.isEmpty() && it.hasNext()) {
                it.remove();
            }
        }
        // The builder's path is replaced only when a segment was removed; otherwise it keeps its
        // original path.
        if (segments.size() != effectivePathSegments.size()) {
            uribuilder.setPathSegments(segments);
        }
        // A path that is left with no segments becomes "/" and never an empty string.
        if (segments.isEmpty()) {
            // Use one empty segment to ensure the path will at
            // least start with '/'
            uribuilder.setPathSegments("");
        }
        return uribuilder.build();
    }

    public static URI cleanUri(final URI uri) throws URISyntaxException {
        requireNonNull(uri, "URI");
        if (uri.isOpaque()) {
            return uri;
        }
        final URIBuilder uribuilder = new URIBuilder(uri, null);
        if (uribuilder.getUserInfo() != null) {
            uribuilder.setUserInfo(null);
        }
        if (SdkUtils.isEmpty(uribuilder.getPath())) {
            uribuilder.setPath("/");
        }
        final String host = uribuilder.getHost();
        if (host != null) {
            uribuilder.setHost(host.toLowerCase(Locale.ROOT));
        }
        uribuilder.setFragment(null);
        return uribuilder.build();
    }

    /**
     * Returns null for a null or relative URI, and also when no non-blank host can be found.
     */
    public static HttpHost toHttpHost(final URI uri) {
        if (uri == null) {
            return null;
        }
        if (!uri.isAbsolute()) {
            return null;
        }
        int port = uri.getPort(); // may be overridden later

        String host = uri.getHost();
        // java.net.URI leaves the host null when the authority is not server-based, as with
        // "my_host:8080". The host and port are then taken from the raw authority, giving host
        // "my_host" and port 8080.
        if (host == null) { // normal parsing failed
            host = uri.getAuthority();
            if (host != null) {
                // Strip off any leading user credentials
                final int at = host.indexOf('@');
                // Text up to and including the last-found '@' is dropped as user info; an
                // authority that ends in '@' leaves no host at all.
                if (at >= 0) {
                    if (host.length() > at + 1 ) {
                        host = host.substring(at + 1);
                    } else {
                        host = null; // @ on its own
                    }
                }
                if (host != null) {
                    // Fix up potential port
                    final int colon = host.indexOf(':');
                    if (colon >= 0) {
                        final int pos = colon + 1;
                        int len = 0;
                        // Only the run of digits right after the colon is read, so "h:80x" gives
                        // port 80. An empty run keeps the port from the URI.
                        for (int i = pos; i < host.length(); i++) {
                            if (Character.isDigit(host.charAt(i))) {
                                len++;
                            } else {
                                break;
                            }
                        }
                        if (len > 0) {
                            try {
                                // A digit run too long for an int fails to parse, and the port
                                // from the URI (-1 when absent) is kept.
                                port = Integer.parseInt(host.substring(pos, pos + len));
                            } catch (final NumberFormatException ex) {
                            }
                        }
                        host = host.substring(0, colon);
                    }
                }
            }
        }

        final String scheme = uri.getScheme();
        if (SdkUtils.isBlank(host)) {
            return null;
        } else {
            try {
                // If HttpHost rejects the parts, the exception is swallowed and null is returned
                // in place of an error.
                return new HttpHost(scheme, null, host, port);
            } catch (final IllegalArgumentException ignore) {
                return null;
            }
        }
    }

    public static ConnectTimeoutException newConnectTimeoutException(final IOException cause,
                                                                     final NamedEndpoint host,
                                                                     final InetAddress... remoteAddresses) {
        // The message reads "Connect to <host> [<addresses>] failed: <cause message>", or ends in
        // " timed out" when there is no cause message. A null host prints as "remote endpoint".
        final StringBuilder buffer = new StringBuilder();
        buffer.append("Connect to ").append(host != null ? host : "remote endpoint");
        if (remoteAddresses != null && remoteAddresses.length > 0) {
            buffer.append(" ").append(Arrays.asList(remoteAddresses));
        }
        if (cause != null && cause.getMessage() != null) {
            buffer.append(" failed: ").append(cause.getMessage());
        } else {
            buffer.append(" timed out");
        }
        final ConnectTimeoutException ex = new ConnectTimeoutException(buffer.toString(), host);
        return ex;
    }
    public static String describePoolStats(final HttpRoute route, final Object state,
                                           final ConnPoolStats<HttpRoute> pool)
    {
        // Gives text such as "[route: r][state: s][total available: 3; route allocated: 2 of 5;
        // total allocated: 7 of 20]". The state part is left out when state is null.
        final StringBuilder buffer = new StringBuilder();
        buffer.append("[route: ").append(route).append("]");
        if (state != null) {
            buffer.append("[state: ").append(state).append("]");
        }
        final PoolStats totals = pool.getTotalStats();
        final PoolStats stats = pool.getStats(route);
        buffer.append("[total available: ").append(totals.getAvailable()).append("; ");
        // "Allocated" counts both leased and available connections, checked against the route's
        // maximum and, below, the pool's maximum.
        buffer.append("route allocated: ").append(stats.getLeased() + stats.getAvailable());
        buffer.append(" of ").append(stats.getMax()).append("; ");
        buffer.append("total allocated: ").append(totals.getLeased() + totals.getAvailable());
        buffer.append(" of ").append(totals.getMax()).append("]");
        return buffer.toString();
    }
    /**
     * Passes the name through all string filters of the {@link SerializeFilters}, each one
     * receiving the result of the previous one.
     */
    public static String applyStringFilters(SerializeFilters handler, Object target, String name, Object dataSource) {
        // A null list means there are no name filters, so the name comes back unchanged.
        List<NameFilter> filters = handler.nameFilters;
        if (filters != null) {
            for (NameFilter filter : filters) {
                name = filter.process(target, name, dataSource);
            }
        }

        return name;
    }
    //   Passes the separator through all char filters of the handler.
    public static char applyCharFilters(SerializeFilters handler, Object target, char separator) {
        // The separator is passed through thread-local slots on BeforeFilter. Each filter must
        // find handlerLocal and separatorLocal set before writeBefore runs, and the separator is
        // read back afterwards, so each filter sees the previous filter's result.
        List<BeforeFilter> filters = handler.beforeFilters;
        if (filters != null) {
            for (BeforeFilter filter : filters) {
                // hand the handler and the current separator over to the filter
                BeforeFilter.handlerLocal.set(handler);
                BeforeFilter.separatorLocal.set(separator);

                filter.writeBefore(target);

                // handlerLocal is cleared after each filter, so the handler is visible to a filter
                // only while its writeBefore is running.
                BeforeFilter.handlerLocal.set(null);
                // the filter may have changed the separator
                separator = BeforeFilter.separatorLocal.get().charValue();
            }
        }

        return separator;
    }

    //   Passes the separator through all char handlers of the handler.
    public static char applyCharHandlers(SerializeFilters handler, Object target, char separator) {
        // Works the same way as applyCharFilters, but uses AfterFilter's thread-local slots and
        // writeAfter, so after-filters can also change the separator in turn.
        List<AfterFilter> handlers = handler.afterFilters;
        if (handlers != null) {
            for (AfterFilter h : handlers) {
                // hand the handler and the current separator over to the filter
                AfterFilter.handlerLocal.set(handler);
                AfterFilter.separatorLocal.set(separator);

                h.writeAfter(target);

                AfterFilter.handlerLocal.set(null);
                // the filter may have changed the separator
                separator = AfterFilter.separatorLocal.get().charValue();
            }
        }

        return separator;
    }

    //   Passes the value through all value filters of the handler.
    public static Object applyFilters(SerializeFilters handler, Object target, String name, Object dataSource) {
        // Each value filter receives the value returned by the one before, and the last result is
        // returned, even if it is null. A null list returns the value unchanged.
        List<ValueFilter> filters = handler.valueFilters;
        if (filters != null) {
            for (ValueFilter filter : filters) {
                dataSource = filter.process(target, name, dataSource);
            }
        }

        return dataSource;
    }

    /**
     * Check whether the provided handler/attribute passes all of the checks of the handler.
     */
    public static boolean passesAllChecks(SerializeFilters handler, Object target, String name) {
        // A null or empty list passes everything. The loop stops at the first pre-filter that
        // rejects the name, so later pre-filters are not called.
        List<PropertyPreFilter> checks = handler.propertyPreFilters;
        if (checks == null) {
            return true;
        }

        for (PropertyPreFilter check : checks) {
            if (!check.apply(handler, target, name)) {
                return false;
            }
        }

        return true;
    }
    /**
     * Check whether the provided handler/attribute passes all of the filters of the handler.
     */
    public static boolean passesAllFilters(SerializeFilters handler, Object target, String name, Object dataSource) {
        // Works like passesAllChecks, but these filters also see the property value. The first
        // false result ends the loop.
        List<PropertyFilter> filters = handler.propertyFilters;
        if (filters == null) {
            return true;
        }

        for (PropertyFilter filter : filters) {
            if (!filter.apply(target, name, dataSource)) {
                return false;
            }
        }

        return true;
    }
    /**
     * Does nothing when the authority carries no user info; otherwise it stores Basic credentials
     * in the given store, which must not be null.
     */
    public static void addBasicCredentials(
            final String targetHost, final URIAuthority authority, final CredentialsStore credentialsProvider) {
        SdkUtils.requireNonNull(credentialsProvider, "Credentials store");
        final String userInfo = authority.getUserInfo();
        if (userInfo == null) {
            return;
        }
        // The user info is split at its first colon, so "u:a:b" gives username "u" and password
        // "a:b". With no colon, the password is null.
        final int colon = userInfo.indexOf(':');
        final String username;
        final char[] password;
        if (colon >= 0) {
            username = userInfo.substring(0, colon);
            password = userInfo.substring(colon + 1).toCharArray();
        } else {
            username = userInfo;
            password = null;
        }
        // The scope combines targetHost with the authority's host name and port, with no realm
        // restriction, and applies only to the Basic scheme.
        final AuthScope authScope = new AuthScope(targetHost, authority.getHostName(), authority.getPort(), null, "Basic");
        final UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
        credentialsProvider.setCredentials(authScope, credentials);
    }

}
