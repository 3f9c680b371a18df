/*
 * Connects a Play Billing client and handles purchases. Each completed purchase from the purchase
 * listener becomes an OrderInfo, goes to server verification through verifyOrder, and is then
 * consumed so the product can be bought again. The client is built once per manager. Every
 * successful connection also queries the purchase history through PurchaseHistoryListener2, which
 * resends tokens not yet in OrderRecordStore as patch orders. A failed setup or a disconnect
 * schedules a new connection on the main-thread handler after four seconds. Tokens whose consume
 * fails after a purchase are queued in the shared retryTokens deque.
 */
package app.billing;

import app.model.CreateOrderResult;
import app.model.OrderInfo;
import app.sdk.util.SdkUtils;
import app.util.Logger;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.utils.NormalUtil;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets up the BillingClient, handles purchase updates and sends purchases
 * for verification.
 */
public class BillingManager2 {
    /**
     * Log calls across these billing classes use this tag, and the Logger.info calls pass the same
     * literal, so one filter gathers them.
     */
    public static String getTag() {
        return "f";
    }
    /**
     * Static, so shared by every manager: it holds purchase tokens whose consume failed in the
     * purchase listener. Each token is added once, because contains is checked before put. An
     * unbounded deque's put does not block, so the InterruptedException catch only satisfies the
     * checked signature.
     */
    public static LinkedBlockingDeque<String> retryTokens=new LinkedBlockingDeque<>();
    /**
     * Static map that TokenConsumeListener fills with the value 1 for each token it gets a consume
     * response for, whatever the response code.
     */
    public static ConcurrentHashMap<String,Integer> consumedTokens=new ConcurrentHashMap<>();
    public Context context;
    public BillingClient billingClient;
    /**
     * Set true only after a setup that returns OK; volatile so the write made in the setup
     * callback is visible to other threads.
     */
    public  volatile boolean ready = false;
    public static volatile BillingManager2 instance;
    /**
     * A single OrderInfo reused for every PURCHASED item. The listener overwrites its fields and
     * passes this same object to verifyOrder, and its orderId is what the cancel and error events
     * report.
     */
    public  OrderInfo purchaseInfo;
    public Handler handler;
    public AgHySDK sdk;
    /**
     * Every report reads ownOrderId from this field, and each read checks for null and sends an
     * empty string instead.
     */
    public CreateOrderResult.CreateData orderInfo;


    /**
     * The handler and purchaseInfo are created before init, because the listener and the retry
     * Runnables set up from init use them.
     */
    public BillingManager2(Context ctx, AgHySDK sdk,CreateOrderResult.CreateData orderInfo) {
        this.handler = new Handler(Looper.getMainLooper());
        this.purchaseInfo = new OrderInfo();
        init(ctx, sdk,orderInfo);
    }

    /**
     * orderInfo is null when no order is being paid (consuming unconsumed tokens after a login).
     * The client is built only once. Calling init again swaps context, sdk and orderInfo but keeps
     * the first listener, and starts another connection.
     */
    public final void init(Context ctx, AgHySDK sdk,CreateOrderResult.CreateData orderInfo) {
        this.context = ctx;
        this.sdk = sdk;
        this.orderInfo = orderInfo;

        Logger.writeLog("KnightSDK", "验证 mGoogleInfo.getOwnOrderId()：" + (this.orderInfo != null ? this.orderInfo.ownOrderId : ""));

        // Only the first init builds the client. The listener therefore captures that first call's
        // ctx and sdk for its reportEvent calls, while orderInfo is read through
        // BillingManager2.this and follows later init calls.
        if (billingClient == null) {
            PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    Log.i(getTag(), "onPurchasesUpdated..........121212!");
                    // An OK result with a null list matches neither this branch nor USER_CANCELED,
                    // so it reaches the final else and is reported with status 0.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            // Only PURCHASED items are verified and consumed. PENDING ones are
                            // reported with status 0 and left alone, and any other state is
                            // ignored.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                Log.i(getTag(), "购买成功!");
                                {
                                    try {
                                        // A missing key throws JSONException, which skips
                                        // verification, but the report and consume steps below sit
                                        // outside the try and still run.
                                        JSONObject purchaseData = new JSONObject(purchase.getOriginalJson());
                                        purchaseInfo.packageName = purchaseData.getString("packageName");
                                        purchaseInfo.productId = purchaseData.getString("productId");
                                        purchaseInfo.purchaseTime = purchaseData.getString("purchaseTime");
                                        purchaseInfo.purchaseState = purchaseData.getString("purchaseState");
                                        purchaseInfo.purchaseToken = purchaseData.getString("purchaseToken");
                                        purchaseInfo.orderId = purchaseData.getString("orderId");
                                        purchase.getDeveloperPayload();
                                        purchaseInfo.signature = purchase.getSignature();
                                        purchase.getOriginalJson();


                                        // The two account identifiers are only logged; neither
                                        // affects verification.
                                        String obfuscatedProfileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                                        String obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();

                                        if (null != obfuscatedProfileId) {
                                            Logger.info("f", "---Nomal---purchase.getAccountIdentifiers().getObfuscatedProfileId() = " + obfuscatedProfileId);
                                        } else {
                                            Logger.info("f", "---Nomal---purchase.getAccountIdentifiers().getObfuscatedProfileId() = null ");
                                        }

                                        if (null != obfuscatedAccountId) {
                                            Logger.info("f", "---Nomal---purchase.getAccountIdentifiers().getObfuscatedAccountId() = " + obfuscatedAccountId);
                                        } else {
                                            Logger.info("f", "---Nomal---purchase.getAccountIdentifiers().getObfuscatedAccountId() = null ");
                                        }

                                        // isPatch false marks a live purchase, so the callback
                                        // shows toasts and reports REPORT_FZ_RESULT_RESP instead
                                        // of PATCH_ORDER_RESP.
                                        verifyOrder(BillingManager2.this, purchaseInfo, false);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Reported with status 1 as soon as the purchase is seen, before
                                // any verification result arrives.
                                NormalUtil.reportEvent(ctx, 1, MountainAppEvent.EventType.DISANFANG_FZ_RESP, sdk,
                                        BillingManager2.this.orderInfo!=null?BillingManager2.this.orderInfo.ownOrderId:"", purchaseInfo.orderId, null);

                                // The consume is started right away, without waiting for
                                // verification, so consumption and verification run independently.
                                ConsumeParams.Builder consumeParamsBulider = ConsumeParams.newBuilder();
                                consumeParamsBulider.setPurchaseToken(purchase.getPurchaseToken());
                                Log.i(getTag(), "消耗型商品 PurchaseToken = " + purchase.getPurchaseToken());
                                billingClient.consumeAsync(consumeParamsBulider.build(), new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                        Log.i(BillingManager2.getTag(), "消耗型商品 确认购买交易, code = " + billingResult.getResponseCode());
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            Log.i(getTag(), "消耗型商品 确认购买交易成功!, code = BillingResponseCode.OK");
                                        } else {
                                            // A failed consume is logged and its token queued in
                                            // retryTokens; a successful one is only logged.
                                            Log.d(getTag(), "pay之后消耗不成功，那就再消耗一次-code:" + billingResult.getResponseCode());
                                            try {
                                                if (!retryTokens.contains(purchaseToken)) {
                                                    retryTokens.put(purchaseToken);
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                });
                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                Log.i(getTag(), "购买待定，需要用户确认");
                                NormalUtil.reportEvent(ctx, 0, MountainAppEvent.EventType.DISANFANG_FZ_RESP, sdk,
                                        BillingManager2.this.orderInfo!=null?BillingManager2.this.orderInfo.ownOrderId:"", purchaseInfo.orderId, null);
                            }
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        // Handle an error caused by a user cancelling the purchase flow.
                        Log.i(getTag(), "购买取消");
                        // A cancelled flow is reported with status 1 under FZ_CANCEL, unlike the
                        // error branch below, which uses status 0 and DISANFANG_FZ_RESP.
                        NormalUtil.reportEvent(ctx, 1, MountainAppEvent.EventType.FZ_CANCEL, sdk,
                                BillingManager2.this.orderInfo!=null?BillingManager2.this.orderInfo.ownOrderId:"", purchaseInfo.orderId, null);
                    } else {
                        Log.i(getTag(), "Pay result error,code=" + billingResult.getResponseCode() + "\n" +
                                "errorMsg=" + billingResult.getDebugMessage());
                        NormalUtil.reportEvent(ctx, 0, MountainAppEvent.EventType.DISANFANG_FZ_RESP, sdk,
                                BillingManager2.this.orderInfo!=null?BillingManager2.this.orderInfo.ownOrderId:"", purchaseInfo.orderId, null);
                    }
                }
            };

            billingClient = BillingClient.newBuilder(ctx)
                    .enablePendingPurchases()
                    .setListener(purchasesUpdatedListener)
                    .build();
        }
        // startConnection runs on every init, including repeated ones, each time with a fresh
        // BillingStateListener.
        billingClient.startConnection(new BillingStateListener());
    }

    /**
     * mgr.context must be an Activity because of the cast below. AgHySDK.instance must not be
     * null; mgr.orderInfo is null for a patch order found after a login. isPatch picks the
     * patch-order event over the normal result event, and it is passed on to the callback.
     */
    public static void verifyOrder(BillingManager2 mgr, OrderInfo info, boolean isPatch) {
        // Both branches log a request event with status 1 and the user id, or an empty string when
        // there is no current account, before submitting.
        if (isPatch) {
            NormalUtil.reportChampEvent(mgr.context, MountainAppEvent.EventType.PATCH_ORDER_REQ.eventName, 1,
                    AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : "",
                    mgr.orderInfo!=null?mgr.orderInfo.ownOrderId:"", info.orderId, "google");
        } else {
            NormalUtil.reportChampEvent(mgr.context, MountainAppEvent.EventType.REPORT_FZ_RESULT_REQ.eventName, 1,
                    AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : "",
                    mgr.orderInfo!=null?mgr.orderInfo.ownOrderId:"", info.orderId, "google");
        }
        // The OrderVerifyCallback2 built here records the token in OrderRecordStore on every
        // failure and every success response, which is what keeps PurchaseHistoryListener2 from
        // resending it on later connections.
        SdkUtils.submitPurchaseVerify(((Activity) mgr.context), info,
                new OrderVerifyCallback2(mgr, info, isPatch), isPatch);
    }

    /**
     * A new instance is passed to each startConnection, including the delayed retries, and all of
     * them read the same outer billingClient and handler.
     */
    public class BillingStateListener implements BillingClientStateListener {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            Log.i(getTag(), "billingResult Code=" + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.i(getTag(), "初始化成功,The BillingClient is ready");
                Log.i(getTag(), "查询最近的购买交易，并消耗商品");
                // Runs after every successful connection, reconnects included. The history
                // listener resends unrecorded tokens and consumes purchased ones. ready is set
                // only after the query has been started.
                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                        new PurchaseHistoryListener2(BillingManager2.this));
                ready = true;
            } else {
                Log.i(getTag(), "初始化失败,The BillingClient is not ready,code=" + billingResult.getResponseCode() +
                        "\n" + "Msg=" + billingResult.getDebugMessage());
                // A failed setup retries after 4000 ms on the main looper. Because the retry uses
                // a new listener, this repeats for as long as setup keeps failing, with no limit
                // on attempts.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        billingClient.startConnection(new BillingStateListener());
                    }
                }, 4000);

            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            Log.i(getTag(), "初始化失败,Billing Service Disconnected,The BillingClient is not ready");
            // A disconnect schedules the same 4000 ms reconnect, so a successful reconnect queries
            // the purchase history again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    billingClient.startConnection(new BillingStateListener());
                }
            }, 4000);

        }
    }
}
