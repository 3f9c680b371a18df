package app.billing.callback;

import app.sdk.util.SdkUtils;
import app.util.Logger;

import com.android.volley.Response;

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
            SdkUtils.dismissLoadingDialog();
            String decryptContent = SdkUtils.decryptAes(strResult, client.key);
            Logger.writeLog("KnightSDK", "网络访问结果：" + decryptContent);
            client.callback.onSuccess(client.parser.getResponse(decryptContent));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.writeLog("KnightSDK", "结果解析异常：" + e.getMessage());
        }
    }
}
