/*
 * Waits on a worker thread, polling every half second for up to 60 seconds, until no token in
 * BillingManager2.consumedTokens still maps to 0 and the billing manager is ready. It then posts
 * message 101 so GooglePayCallback queries the SKU details. With no tracked tokens the check
 * passes at once; if the deadline passes first, nothing is posted.
 */
package app.billing.callback;

import app.billing.BillingManager2;
import app.util.Logger;

public class OrderQueryTask implements Runnable {

    public final GooglePayCallback callback;

    public OrderQueryTask(GooglePayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        boolean ok = false;
        while (System.currentTimeMillis() - now < 60 * 1000) {
            // ok is recomputed from scratch on each pass, so a token marked consumed after an
            // earlier pass is picked up.
            ok = true;
            for (Integer t : BillingManager2.consumedTokens.values()) {
                if (t == 0) ok = false;
            }
            Logger.writeLog("GoogleOrderInfoHttpCb", "未消耗订单数量 :"
                    + BillingManager2.retryTokens.size() + "--isok:" + ok);
            if (!ok || !callback.billingManager.ready) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            callback.handler.obtainMessage(101).sendToTarget();
            break;
        }
    }
}
