/*
 * Handles the purchase-history response requested after each successful billing connection. Each
 * record is rebuilt as a Purchase, and any token not found in OrderRecordStore is sent to
 * verifyOrder as a patch order. Records in the PURCHASED state are consumed through
 * QueryConsumeListener. After the loop, a single EXIST_PATCH_ORDER event carries how many patch
 * orders were sent.
 */
package app.billing;

import app.model.OrderInfo;
import app.util.Logger;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.utils.NormalUtil;

import java.util.List;

import org.json.JSONException;

public class PurchaseHistoryListener2 implements PurchaseHistoryResponseListener {
    public final BillingManager2 manager;

    public PurchaseHistoryListener2(BillingManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
        Log.i(manager.getTag(), "---purchaseHistoryRecordList = " + list);
        // A non-OK code or a null list does nothing beyond the log line above.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (list != null) {
                // Counts only the records sent for verification in this response: three records
                // with one unrecorded token give a count of 1.
                int patchOrderCount=0;
                for (PurchaseHistoryRecord record : list) {
                    try {
                        // Rebuilding a Purchase from the record's JSON and signature gives access
                        // to the account identifiers and the state. Malformed JSON throws
                        // JSONException, which skips only this record.
                        Purchase purchase = new Purchase(record.getOriginalJson(), record.getSignature());

                        String obfuscatedProfileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                        String obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();

                        if (null != obfuscatedProfileId) {
                            Logger.info("f", "---Nomal query---purchase.getAccountIdentifiers().getObfuscatedProfileId() = " + obfuscatedProfileId);
                        } else {
                            Logger.info("f", "---Nomal query---purchase.getAccountIdentifiers().getObfuscatedProfileId() = null ");
                        }

                        if (null != obfuscatedAccountId) {
                            Logger.info("f", "---Nomal query---purchase.getAccountIdentifiers().getObfuscatedAccountId() = " + obfuscatedAccountId);
                        } else {
                            Logger.info("f", "---Nomal query---purchase.getAccountIdentifiers().getObfuscatedAccountId() = null ");
                        }

                        // purchases not yet recorded as verified are reported again as patch orders
                        if (!OrderRecordStore.instance.isRecorded(purchase.getPurchaseToken())) {
                            Logger.writeLog("PayManager", "掉单上报");
                            // orderId is not set on this OrderInfo, unlike the one filled in the
                            // purchase listener.
                            OrderInfo info = new OrderInfo();
                            info.signature = purchase.getSignature();
                            info.packageName = purchase.getPackageName();
                            // Only the first SKU is kept, so a record with several SKUs is
                            // verified as its first one.
                            info.productId = purchase.getSkus().get(0);
                            Logger.info("f", "---purchase.getSkus()---: " + purchase.getSkus().toString());
                            info.purchaseState = purchase.getPurchaseState() + "";
                            info.purchaseTime = purchase.getPurchaseTime() + "";
                            info.purchaseToken = purchase.getPurchaseToken();
                            BillingManager2.verifyOrder(manager, info, true);
                            patchOrderCount++;
                        }

                        // Consumption does not depend on the record check, so a PURCHASED record
                        // is sent to consumeAsync on every query, whether or not it was recorded.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            ConsumeParams.Builder consumeParamsBulider = ConsumeParams.newBuilder();
                            consumeParamsBulider.setPurchaseToken(purchase.getPurchaseToken());
                            manager.billingClient.consumeAsync(consumeParamsBulider.build(), new QueryConsumeListener(manager));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Sent once per response, and only when at least one patch order went out.
                if(patchOrderCount>0){
                    NormalUtil.reportPatchOrder(manager.context,patchOrderCount, MountainAppEvent.EventType.EXIST_PATCH_ORDER);
                }
            }
        }
    }
}
