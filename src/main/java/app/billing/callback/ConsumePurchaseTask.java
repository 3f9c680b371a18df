/*
 * Runs on a worker thread to consume the purchase token left over from an earlier order. It polls
 * the callback's BillingManager2 every half second until the manager reports ready, then calls
 * consumeAsync once with that token and a TokenConsumeListener. If the manager is not ready within
 * 60 seconds, the task ends without consuming anything.
 */
package app.billing.callback;

import com.android.billingclient.api.ConsumeParams;

import app.billing.BillingManager2;
import app.billing.TokenConsumeListener;

public class ConsumePurchaseTask implements Runnable {

    public final GooglePayCallback callback;

    public ConsumePurchaseTask(GooglePayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        while (System.currentTimeMillis() - now < 60 * 1000) {
            if (!callback.billingManager.ready) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt is only printed, and the wait carries on until the deadline.
                    e.printStackTrace();
                }
                continue;
            } else {

                BillingManager2 manager = callback.billingManager;
                String token = callback.order.createData.lastPurchaseToken;
                ConsumeParams.Builder builder = ConsumeParams.newBuilder();
                builder.setPurchaseToken(token);
                manager.billingClient.consumeAsync(builder.build(), new TokenConsumeListener(manager, token));
                break;
            }
        }
    }
}
