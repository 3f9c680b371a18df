/*
 * Keeps a BillingManager's billing client connected and, once connected, polls purchase history.
 * connect and reconnect each start a connection with a fresh listener, and the client then calls
 * back into this class. A disconnect or a failed setup posts another connection attempt 30 seconds
 * later on the manager's Handler. A successful setup marks the manager connected and schedules a
 * repeating Timer task that queries in-app purchase history and hands each reply to a new
 * PurchaseHistoryListener.
 */
package app.billing;

import app.util.Logger;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import java.util.TimerTask;

public class BillingConnectionListener implements BillingClientStateListener {

    public final BillingManager manager;

    public BillingConnectionListener(BillingManager billingManager) {
        manager = billingManager;
    }

    public static void connect(BillingManager billingManager) {
        billingManager.billingClient.startConnection(new BillingConnectionListener(billingManager));
    }

    public static void reconnect(BillingManager billingManager) {
        billingManager.billingClient.startConnection(new BillingConnectionListener(billingManager));
    }

    @Override
    public void onBillingServiceDisconnected() {
        // retry the connection after 30 seconds
        manager.handler.postDelayed(() -> connect(manager), 30000);
        Logger.info("a", "BillingClientStateListener.onBillingServiceDisconnected");
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
            Logger.info("a", "BillingClientStateListener.onBillingSetupFinished-billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK");
            BillingManager.setConnected(manager, true);
            // query the purchase history right away and then every minute
            manager.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.info(BillingManager.getLogTag(), "start timer task...");
                    Logger.info("a", "start query google history purchase...");
                    // This runs on the Timer's background thread, first at once and then every
                    // 60000 ms, until the Timer is cancelled.
                    manager.billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryListener(manager));
                }
            }, 0L, 60000L);
        } else {
            // A setup reply other than OK retries through reconnect, which does the same as
            // connect.
            manager.handler.postDelayed(() -> reconnect(manager), 30000);
            Logger.info("a", "BillingClientStateListener.onBillingSetupFinished-billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK");
        }
    }
}
