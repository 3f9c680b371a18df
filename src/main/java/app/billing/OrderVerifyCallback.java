/*
 * Handles the reply to an order verification started by BillingManager.verifyOrder. Both callbacks
 * first pass the purchase token to OrderRecordStore.recordOrder, and PurchaseHistoryListener skips
 * verification for tokens that isRecorded reports. A reply with code 0 and a nonzero amount logs
 * an AppsFlyer purchase event and reports a response event with status 1. A nonzero code or an
 * onFailure call reports status 0 instead. isPatch chooses between the patch-order and the normal
 * response event names.
 */
package app.billing;

import app.model.OrderInfo;
import app.model.VerifyResult;
import app.billing.callback.ResultCallback;
import app.util.Logger;


import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.utils.NormalUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The ownOrderId field holds the SDK's order id passed in by verifyOrder, while order.orderId
 * holds the store's order id.
 */
public class OrderVerifyCallback implements ResultCallback {
    public final BillingManager manager;
    public final OrderInfo order;
    public final String ownOrderId;
    public final boolean isPatch;

    public OrderVerifyCallback(BillingManager manager, OrderInfo order, String ownOrderId, boolean isPatch) {
        this.manager = manager;
        this.order = order;
        this.ownOrderId = ownOrderId;
        this.isPatch = isPatch;
    }

    @Override
    public void onSuccess(Object data) {
        // The cast requires data to be a VerifyResult. When code is 0, verifyData must also be
        // non-null, because its fields are read directly.
        VerifyResult result = (VerifyResult)data;
        // The token is recorded before the code is checked, so a rejected order's token is also
        // handed to the store.
        OrderRecordStore.instance.recordOrder(order.purchaseToken);
        if (result.code == 0) {
            // TextUtils.isEmpty also treats null as empty. For example, amount "4.99" is reported,
            // but null, "" or "0" skips both the AppsFlyer event and the status-1 report, so that
            // code-0 reply reports nothing.
            if (!TextUtils.isEmpty(result.verifyData.nationalAmount)
                    && !"0".equals(result.verifyData.nationalAmount)) {
                Map<String, Object> eventValue = new HashMap<>();
                // The revenue is passed as the reply's text and is not converted to a number.
                eventValue.put(AFInAppEventParameterName.REVENUE, result.verifyData.nationalAmount);
                eventValue.put(AFInAppEventParameterName.CURRENCY, result.verifyData.currencyFlag);
                // When there is no current account, the user id is sent as empty text.
                eventValue.put("ag_user_id", AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : "");
                eventValue.put("ag_order_id", ownOrderId);
                AppsFlyerLib.getInstance().logEvent(manager.context, AFInAppEventType.PURCHASE, eventValue);
                String userId = "";
                if (isPatch) {
                    NormalUtil.reportChampEvent(manager.context, MountainAppEvent.EventType.PATCH_ORDER_RESP.eventName, 1 ,
                            AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : userId,
                            ownOrderId,
                            order.orderId,"google");
                    Logger.info("KnightSDK","google 订单验证成功");
                }else {
                    NormalUtil.reportChampEvent(manager.context, MountainAppEvent.EventType.REPORT_FZ_RESULT_RESP.eventName, 1,
                            AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : userId,
                            ownOrderId,
                            order.orderId,"google");
                }
            }
        } else {
            String userId = "";
            if (isPatch) {
                NormalUtil.reportChampEvent(manager.context, MountainAppEvent.EventType.PATCH_ORDER_RESP.eventName, 0 ,
                        AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : userId,
                        ownOrderId,
                        order.orderId,"google");
                Logger.info("KnightSDK","google 补单订单验证失败" + result.code);
            }else {
                NormalUtil.reportChampEvent(manager.context, MountainAppEvent.EventType.REPORT_FZ_RESULT_RESP.eventName, 0 ,
                        AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : userId,
                        ownOrderId,
                        order.orderId,"google");
            }

        }
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        // A transport failure records the token as well, so the history poll treats it the same as
        // an answered order.
        OrderRecordStore.instance.recordOrder(order.purchaseToken);
        String userId = "";
        if (isPatch) {
            NormalUtil.reportChampEvent(manager.context, MountainAppEvent.EventType.PATCH_ORDER_RESP.eventName, 0 ,
                    AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : userId,
                    ownOrderId,
                    order.orderId,"google");
            Logger.info("KnightSDK","google 补单订单验证失败" + "code:" + errorCode  + " msg :" + errorMsg);
        }else {
            NormalUtil.reportChampEvent(manager.context, MountainAppEvent.EventType.REPORT_FZ_RESULT_RESP.eventName, 0 ,
                    AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : userId,
                    ownOrderId,
                    order.orderId,"google");
        }

    }
}
