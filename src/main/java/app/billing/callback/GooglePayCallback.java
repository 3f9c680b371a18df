/*
 * Receives the result of creating a payment order and drives the Google Play purchase from it. A
 * successful order (code 0) is stored and handed to the main-thread handler. The handler prepares
 * the shared BillingManager2, starts a task to consume any leftover purchase token, and starts
 * OrderQueryTask. That task posts message 101 once pending tokens are consumed, and the handler
 * then asks Play for the product's SKU details; order and billingManager are shared with those
 * worker tasks.
 */
package app.billing.callback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetailsParams;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.utils.NormalUtil;

import app.billing.BillingManager2;
import app.billing.SkuDetailsListener;
import app.model.CreateOrderResult;
import app.util.ExecutorHolder;
import app.util.Logger;

import java.util.ArrayList;

public class GooglePayCallback implements ResultCallback {

    public Activity activity;
    /**
     * Set by the handler on message 100 before either task is started; the tasks and message 101
     * read it afterwards.
     */
    public BillingManager2 billingManager;
    public AgHySDK sdk;

    /**
     * Volatile because the worker tasks read it from other threads after onSuccess sets it.
     */
    public volatile CreateOrderResult order;


    public GooglePayCallback(Activity activity) {
        this.activity = activity;
        this.sdk = AgHySDK.instance;
    }

    @Override
    public void onFailure(int code, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        NormalUtil.reportEvent(activity, 0, MountainAppEvent.EventType.FZ_RESP, sdk, "", null, null);

    }

    @Override
    public void onSuccess(Object response) {
        CreateOrderResult order = (CreateOrderResult) response;
        System.out.println("-------------"+order);
        // A null response is ignored: neither the handler nor onFailure runs.
        if (order != null) {
            this.order = order;
            if (this.order != null && this.order.code == 0) {
                NormalUtil.reportEvent(activity, 1, MountainAppEvent.EventType.FZ_RESP, sdk, order.createData.ownOrderId, null, null);
                Logger.writeLog("KnightSDK", "google== ");
                // Handing over to the main looper makes the billing setup and later UI work run on
                // the UI thread, whichever thread called onSuccess.
                handler.obtainMessage(100).sendToTarget();
            } else {
                // A created order with a non-zero code is reported as a failure with code 0.
                onFailure(0, "Failed to create order!");
            }
        }
    }

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("-------------------支付Google");
            switch (msg.what) {
                case 100:
                    if (BillingManager2.instance == null) {
                        // The manager is a single shared instance: it is built for the first order
                        // and re-initialized with each later order's data.
                        BillingManager2.instance = new BillingManager2(activity, sdk, order.createData);
                    } else {
                        BillingManager2.instance.init(activity, sdk, order.createData);
                    }
                    billingManager = BillingManager2.instance;
                    if (order.createData != null && order.createData.lastPurchaseToken != null && !order.createData.lastPurchaseToken.equals("")
                    ) {
                        try {
                            // Value 0 marks the token as not yet consumed; OrderQueryTask keeps
                            // waiting while any token still maps to 0.
                            BillingManager2.consumedTokens.put(order.createData.lastPurchaseToken, 0);
                            // The contains check keeps a token from being queued twice for retry.
                            if (!BillingManager2.retryTokens.contains(order.createData.lastPurchaseToken)) {
                                BillingManager2.retryTokens.put(order.createData.lastPurchaseToken);
                            }
                            ExecutorHolder.getExecutor().execute(new ConsumePurchaseTask(GooglePayCallback.this));
                        } catch (InterruptedException e) {
                            // If put is interrupted, the consume task is skipped, but
                            // OrderQueryTask below still starts.
                            e.printStackTrace();
                        }
                    }
                    // Started for every order, with or without a leftover token.
                    ExecutorHolder.getExecutor().execute(new OrderQueryTask(GooglePayCallback.this));
                    break;

                case 101:
                    // Only posted after OrderQueryTask saw the manager ready, so billingManager is
                    // set here; the query covers the single product of this order.
                    ArrayList<String> skuList = new ArrayList<>();
                    skuList.add(order.createData.payProductId);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingManager.billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsListener(billingManager, order.createData.ownOrderId));
                    break;
            }
        }
    };

}
