/*
 * Holds the shared Play Billing state that the listener classes read and write directly: the
 * BillingClient, its Context, a Handler for delayed retries, a Timer for polling and a connected
 * flag. The constructor builds the client with pending purchases enabled and a purchases-updated
 * listener that only logs which of three outcomes arrived. verifyOrder reports a request event for
 * an order and then submits it for verification, with OrderVerifyCallback handling the reply.
 */
package app.billing;

import app.model.OrderInfo;
import app.sdk.util.SdkUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.utils.NormalUtil;

import app.util.Logger;

import java.util.List;
import java.util.Timer;

public class BillingManager {
    public boolean connected = false;
    public BillingClient billingClient = null;
    public Context context;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the constructor must
     * run on a thread that has one, such as the main thread. The 30-second retries in
     * BillingConnectionListener are posted here.
     */
    public Handler handler = new Handler();
    /**
     * A single Timer background thread runs the repeating purchase-history task.
     */
    public Timer timer = new Timer();

    public BillingManager(Context context) {
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        // An OK code that arrives with a null list falls through to the third,
                        // other-error branch.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && list != null) {
                            Logger.info(LOG_TAG, "PurchasesUpdatedListener.onPurchasesUpdated-1");
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Handle an error caused by a user cancelling the purchase flow.
                            Logger.info(LOG_TAG, "PurchasesUpdatedListener.onPurchasesUpdated-2");
                        } else {
                            // Handle any other error codes.
                            Logger.info(LOG_TAG, "PurchasesUpdatedListener.onPurchasesUpdated-3");
                        }
                    }
                })
                .build();
        // The context is used for event reports and is cast to Activity in verifyOrder, so it has
        // to be an Activity by then.
        this.context = context;
    }

    /**
     * Declared volatile, so a value written on one thread is seen by reads on other threads.
     */
    public static volatile BillingManager defaultInstance;

    /**
     * Exposes the private tag so that the polling task in BillingConnectionListener logs under it.
     */
    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Reports the request event (patch or normal) and then submits verification. ownOrderId is
     * handed on to the callback.
     */
    public static void verifyOrder(final BillingManager billingManager, final OrderInfo orderInfo, final String ownOrderId, boolean patch) {
        // The empty text is the user id sent when AgHySDK has no current account.
        String userId = "";
        try {
            if (patch) {
                NormalUtil.reportChampEvent(billingManager.context ,
                        MountainAppEvent.EventType.PATCH_ORDER_REQ.eventName , 1 ,
                        AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : userId,
                        ownOrderId,
                        orderInfo.orderId,"google");
            } else {
                NormalUtil.reportChampEvent(billingManager.context ,
                        MountainAppEvent.EventType.REPORT_FZ_RESULT_REQ.eventName , 1 ,
                        AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : userId,
                        ownOrderId,
                        orderInfo.orderId,"google");
            }
        }catch (Exception e){}
        // Any exception thrown while reporting is swallowed by the catch above, so this submit
        // still runs. The cast throws ClassCastException if the manager's context is not an
        // Activity.
        SdkUtils.submitPurchaseVerify((Activity) billingManager.context, orderInfo,
                new OrderVerifyCallback(billingManager,orderInfo,ownOrderId,patch), patch);
    }

    private static final String LOG_TAG = "a";

    /**
     * Returns the value it was given, so a caller can use the assignment inline.
     */
    public static boolean setConnected(BillingManager billingManager, boolean targetValue) {
        billingManager.connected = targetValue;
        return targetValue;
    }
}
