/*
 * Confirms payment of the current order with coins. onClick builds a JSON request with protocol
 * 100011 that carries session, game, device and account fields, plus the activity's orderId as
 * payNo. It posts the request to the SDK's pay URL through a PostRequest, which parses the reply
 * with VerifyParserAlt. The reply callback shows a toast and reports a DISANFANG_FZ_RESP event
 * with status 1 for success and 0 otherwise. Any server reply closes the activity, while a
 * transport failure reports 0 and leaves it open.
 */
package app.ui.listener;

import android.view.View;
import android.widget.Toast;

import app.model.VerifyResult;
import app.billing.callback.PostRequest;
import app.billing.callback.ResultCallback;
import app.util.Logger;
import app.util.VerifyParserAlt;

import com.blackcat.championsdk.R;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.network.TipsCode;
import com.quarerel.westwu.ui.activity.VMoneyActivity;
import com.quarerel.westwu.utils.NormalUtil;

import org.json.JSONObject;

public class ECoinPayClickListener implements View.OnClickListener{
    public final VMoneyActivity activity;

    public ECoinPayClickListener(VMoneyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // orderNo is read once for the payload, while the callbacks read activity.orderId again
        // when they report.
        String orderNo = activity.orderId;

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                VerifyResult res = (VerifyResult) result;
                Logger.writeLog("KnightSDK", "eCoinConfirmPay--success ---"+res.toString());

                if (res.code != 0) {
                    for(TipsCode codes : TipsCode.values()){
                        if(codes.code == res.tips){
                            Toast.makeText(activity, codes.message, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }

                    // Failure is reported with status 0; the user id falls back to an empty string
                    // when currentAccount is null.
                    NormalUtil.reportChampEvent(activity, MountainAppEvent.EventType.DISANFANG_FZ_RESP.eventName, 0,
                            AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : "",
                            activity.orderId, "", "eCoin");
                }
                else{
                    Toast.makeText(activity, "success", Toast.LENGTH_SHORT).show();
                    NormalUtil.reportChampEvent(activity, MountainAppEvent.EventType.DISANFANG_FZ_RESP.eventName, 1,
                            AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : "",
                            activity.orderId, "", "eCoin");
                }

                // Runs for both server outcomes, so the screen closes after any reply that has a
                // code; onFailure does not finish the activity.
                activity.finish();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                Toast.makeText(activity,"fail:"+message, Toast.LENGTH_SHORT).show();
                NormalUtil.reportChampEvent(activity, MountainAppEvent.EventType.DISANFANG_FZ_RESP.eventName, 0,
                        AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : "",
                        activity.orderId, "", "eCoin");
            }
        };

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("protocol", 100011);
            // Any exception while building the payload goes to the catch below, including a null
            // currentAccount when userId is read. The catch turns it into onFailure with the
            // not-logged-in message.
            jsonObject.put("localSessionId", AgHySDK.instance.getLocalSessionId());
            jsonObject.put("gameId", AgHySDK.gameId);
            jsonObject.put("deviceId", AgHySDK.instance.deviceId);
            jsonObject.put("packetId", AgHySDK.packetId);
            jsonObject.put("gameVersion", AgHySDK.gameVersion);
            jsonObject.put("sdkVersion", "2.0.0");
            jsonObject.put("androidId", AgHySDK.instance.androidId);
            jsonObject.put("language", NormalUtil.getLanguage());
            jsonObject.put("payNo", orderNo);
            jsonObject.put("userId", AgHySDK.instance.currentAccount.userId);
        } catch (Exception e) {
            Logger.writeLog("PayManager", "异常:" + e.getMessage());
            // no signed-in account: nothing is sent
            callback.onFailure(-1, activity.getString(R.string.no_login_msg));
            return;
        }

        Logger.writeLog("PayManager", "PayRequest is : " + jsonObject.toString());

        // The callback above receives VerifyParserAlt's parsed reply and casts it to VerifyResult.
        PostRequest<VerifyResult> request = new PostRequest<>(activity, callback, new VerifyParserAlt(),
                true, AgHySDK.instance.apiKey, AgHySDK.instance.apiSecret);

        request.post(AgHySDK.instance.payUrl, jsonObject.toString());
    }
}
