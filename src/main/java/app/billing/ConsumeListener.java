/*
 * Callback passed to consumeAsync. It reads the consume response code and does nothing further
 * with it. It keeps the index it is given, and the manager argument is not stored.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

public class ConsumeListener implements ConsumeResponseListener {
    public final int index;

    public ConsumeListener(BillingManager billingManager, int index) {
        this.index = index;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        int responseCode = billingResult.getResponseCode();
    }

}
