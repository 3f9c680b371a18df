/*
 * Logs the result of consuming a purchase found by the history query; nothing else is done with
 * the token on either outcome.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

public class QueryConsumeListener implements ConsumeResponseListener {
    public QueryConsumeListener(BillingManager2 manager) {
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String consumeToken) {
        Log.i(BillingManager2.getTag(), "消耗型商品 确认购买交易, code = " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.i(BillingManager2.getTag(), "消耗型商品 确认购买交易成功!, code = BillingResponseCode.OK");
        } else {
            // Unlike the consume callback in BillingManager2's purchase listener, a failure here
            // does not add the token to retryTokens.
            Log.d(BillingManager2.getTag(), "query之后消耗不成功，那就再消耗一次-code:" + billingResult.getResponseCode());
        }
    }
}
