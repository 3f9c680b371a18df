/*
 * Consumes one purchase token on a background thread. run polls the billing manager's ready flag
 * for up to 60 seconds. Once the flag is set, it sends a single consume request, and a
 * TokenConsumeListener receives the outcome. If the flag never becomes true in that window, run
 * returns without consuming anything.
 */
package app.billing.callback;

import app.billing.BillingManager2;
import app.billing.TokenConsumeListener;

import com.android.billingclient.api.ConsumeParams;

import java.util.Objects;

public class ConsumePurchaseTask2 implements Runnable {
    public final BillingManager2 billing;
    public final String purchaseToken;

    public ConsumePurchaseTask2(ProductQueryCallback outer, BillingManager2 billing, String purchaseToken) {
        this.billing = billing;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();

        // Spin for up to 60 seconds until the billing client is ready, then consume the purchase
        while (System.currentTimeMillis() - start < 60000L) {
            if (billing.ready){
                Objects.requireNonNull(billing);
                ConsumeParams.Builder builder = ConsumeParams.newBuilder();
                builder.setPurchaseToken(purchaseToken);
                billing.billingClient.consumeAsync(builder.build(), new TokenConsumeListener(billing, purchaseToken));
                // break ends the poll after exactly one consume request; without it the loop would
                // keep resending until the minute ran out.
                break;
            }
        }
    }
}
