/*
 * Processes each purchase-history record returned by the periodic query. Each record is rebuilt
 * into a Purchase from its JSON and signature, and its order id and account identifiers are read.
 * If OrderRecordStore does not report the token as recorded, an OrderInfo is built and sent to
 * BillingManager.verifyOrder as a patch order, with the profile id as ownOrderId. Separately from
 * that check, a purchase in PURCHASED state is then consumed through consumeAsync. A record whose
 * JSON fails to parse is skipped with a stack trace, and the loop goes on to the next one.
 */
package app.billing;

import app.model.OrderInfo;
import app.util.Logger;


import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.List;

import org.json.JSONException;

public class PurchaseHistoryListener implements PurchaseHistoryResponseListener {

    public final BillingManager manager;

    public PurchaseHistoryListener(BillingManager billingManager) {
        this.manager = billingManager;
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
        Logger.info("a", "query google history purchase response ...");
        // A non-OK code or a null list only logs. An empty list runs the loop zero times.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            Logger.info("a", "query google history purchase: result not null - " + list.size());
            for (PurchaseHistoryRecord record : list) {
                try {
                    // The Purchase constructor throws JSONException on malformed JSON, and the
                    // catch at the end of the loop body limits that to this record.
                    Purchase purchase = new Purchase(record.getOriginalJson(), record.getSignature());
                    String purchaseToken = purchase.getPurchaseToken();
                    String orderId = "";
                    // An empty order id leaves orderId as empty text and logs the raw JSON
                    // instead.
                    if (purchase.getOrderId().length() > 0) {
                        orderId = purchase.getOrderId();
                    } else {
                        Logger.info("a", "query google history purchase: purchase.getOrderId() = null : " + purchase.getOriginalJson());
                    }
                    Logger.info("a", "query google history purchase: " + orderId);
                    String obfuscatedProfileId = "";
                    String obfuscatedAccountId = "";
                    // Missing account identifiers fall back to empty text. The profile id is
                    // passed on to verifyOrder as ownOrderId.
                    if (purchase.getAccountIdentifiers().getObfuscatedProfileId() != null) {
                        obfuscatedProfileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                        Logger.info("a", "---Patch query---purchase.getAccountIdentifiers().getObfuscatedProfileId() = " + obfuscatedProfileId);
                    } else {
                        Logger.info("a", "---Patch query---purchase.getAccountIdentifiers().getObfuscatedProfileId() = null ");
                    }
                    if (purchase.getAccountIdentifiers().getObfuscatedAccountId() != null) {
                        obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                        Logger.info("a", "---Patch query---purchase.getAccountIdentifiers().getObfuscatedAccountId() = " + obfuscatedAccountId);
                    } else {
                        Logger.info("a", "---Patch query---purchase.getAccountIdentifiers().getObfuscatedAccountId() = null ");
                    }
                    Logger.info("a", "query google history purchase: " + orderId + " : " + obfuscatedProfileId);
                    // Recorded tokens skip verification but still reach the consume step below.
                    if (OrderRecordStore.instance.isRecorded(purchaseToken)) {
                        Logger.info("a", "query google history purchase: " + orderId + " : " + obfuscatedProfileId + " : has reported");
                    } else {
                        Logger.info("a", "query google history purchase: " + orderId + " : " + obfuscatedProfileId + " : report");
                        Logger.info("a", "query google history purchase: " + orderId + " : " + obfuscatedProfileId + " : " + purchase.getOriginalJson());
                        OrderInfo orderInfo = new OrderInfo();
                        orderInfo.packageName = purchase.getPackageName();
                        // Only the first SKU is kept. An empty SKU list throws
                        // IndexOutOfBoundsException, which the JSONException catch does not
                        // handle.
                        orderInfo.productId = purchase.getSkus().get(0);
                        Logger.info("a", "purchase.getSkus().get(0)---------: " + purchase.getSkus().get(0));
                        orderInfo.purchaseTime = String.valueOf(purchase.getPurchaseTime());
                        orderInfo.purchaseState = String.valueOf(purchase.getPurchaseState());
                        orderInfo.purchaseToken = purchase.getPurchaseToken();
                        // This reads the order id from the purchase again, so an empty id stays
                        // empty here.
                        orderInfo.orderId = purchase.getOrderId();
                        purchase.getDeveloperPayload();
                        orderInfo.signature = purchase.getSignature();
                        purchase.getOriginalJson();
                        // The true flag selects the patch-order events. ownOrderId is the profile
                        // id, or empty text when the purchase has none.
                        BillingManager.verifyOrder(manager, orderInfo, obfuscatedProfileId, true);
                    }

                    // The state check is independent of the recorded check. For example, a
                    // recorded token in PURCHASED state is still consumed on this pass, while a
                    // purchase in any other state is left unconsumed.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        Logger.info("a", "query google history purchase: consume ");
                        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
                        builder.setPurchaseToken(purchase.getPurchaseToken());
                        // 消耗商品
                        manager.billingClient.consumeAsync(builder.build(), new ConsumeListener(manager, 0));
                    } else {
                        Logger.info("a", "query google history purchase: not consume ");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.info("a", "query google history purchase: result null!");
        }
    }
}
