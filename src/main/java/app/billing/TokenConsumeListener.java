/*
 * Logs the consume result for one purchase token and marks that token in
 * BillingManager2.consumedTokens.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

public class TokenConsumeListener implements ConsumeResponseListener {
    public final String token;

    public TokenConsumeListener(BillingManager2 manager, String token) {
        this.token = token;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        Log.i(BillingManager2.getTag(), "消耗型商品 确认购买交易, code = " + billingResult.getResponseCode());
        // The constructor's token is marked with 1 before the code is checked, so a failed consume
        // is marked the same way as a successful one.
        BillingManager2.consumedTokens.put(token, 1);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.i(BillingManager2.getTag(), "后台返回的 purchaseToken  消耗 成功!, code = BillingResponseCode.OK");
        } else {
            Log.d(BillingManager2.getTag(), "后台返回的 purchaseToken 消耗不成功，-code:" + billingResult.getResponseCode());
        }
    }
}
