/*
 * Handles the verification result for one OrderInfo. The purchase token is recorded in
 * OrderRecordStore on failure and on every success response, so PurchaseHistoryListener2 will not
 * resend it. The patch flag selects PATCH_ORDER_RESP events with no toast; live purchases get a
 * toast and REPORT_FZ_RESULT_RESP events. A result code of 0 with a non-empty, non-zero
 * nationalAmount also logs an AppsFlyer purchase event.
 */
package app.billing;

import app.billing.callback.ResultCallback;
import app.model.OrderInfo;
import app.model.VerifyResult;
import app.sdk.util.SdkUtils;

import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.utils.NormalUtil;

import java.util.HashMap;
import java.util.Map;

public class OrderVerifyCallback2 implements ResultCallback {
    /**
     * Supplies context, sdk and the current order's ownOrderId for events. Its orderInfo is a
     * different object from the OrderInfo held here, which carries the purchase token and store
     * order id.
     */
    public final BillingManager2 manager;
    public final OrderInfo orderInfo;
    public final boolean patch;

    public OrderVerifyCallback2(BillingManager2 manager, OrderInfo orderInfo,boolean patch) {
        this.manager = manager;
        this.orderInfo=orderInfo;
        this.patch=patch;
    }

    @Override
    public void onFailure(int code, String result) {
        // Recording on failure as well means a failed verification is not sent again by a later
        // history query.
        OrderRecordStore.instance.recordOrder(orderInfo.purchaseToken);
        if(patch){
            NormalUtil.reportEvent(manager.context, 0,
                    MountainAppEvent.EventType.PATCH_ORDER_RESP,manager.sdk,
                    manager.orderInfo!=null?manager.orderInfo.ownOrderId:"",orderInfo.orderId,null);
        }else {
            NormalUtil.reportEvent(manager.context, 0,
                    MountainAppEvent.EventType.REPORT_FZ_RESULT_RESP,manager.sdk,
                    manager.orderInfo!=null?manager.orderInfo.ownOrderId:"",orderInfo.orderId,null);
            // Only live purchases show a failure toast. Its text comes from the string resource
            // looked up by the name verify_fail.
            manager.sdk.showToast(manager.context.getResources().getString(SdkUtils.getStringId(manager.context,"verify_fail")));
        }
    }

    @Override
    public void onSuccess(Object result) {
        // The cast expects the verify call to pass a VerifyResult; any other type throws
        // ClassCastException.
        VerifyResult verifyResult=(VerifyResult)result;
        OrderRecordStore.instance.recordOrder(orderInfo.purchaseToken);
        // Code 0 is the success path; any other code goes to the status-0 reports in the else
        // branch.
        if (verifyResult.code == 0) {
            // An empty or "0" amount skips the revenue event and also every success report and
            // toast, so such a result only records the token.
            if (!TextUtils.isEmpty(verifyResult.verifyData.nationalAmount)&&!"0".equals(verifyResult.verifyData.nationalAmount)) {
                Map<String,Object> eventValue=new HashMap<>();
                eventValue.put(AFInAppEventParameterName.REVENUE, verifyResult.verifyData.nationalAmount);
                eventValue.put(AFInAppEventParameterName.CURRENCY,verifyResult.verifyData.currencyFlag);
                // The user and order ids fall back to empty strings when there is no account or no
                // current order.
                eventValue.put("ag_user_id",manager.sdk.currentAccount!=null?manager.sdk.currentAccount.userId:"");
                eventValue.put("ag_order_id",manager.orderInfo!=null?manager.orderInfo.ownOrderId:"");
                AppsFlyerLib.getInstance().logEvent(manager.context.getApplicationContext(), AFInAppEventType.PURCHASE,eventValue);

                if(patch) {
                    NormalUtil.reportEvent(manager.context, 1,
                            MountainAppEvent.EventType.PATCH_ORDER_RESP,manager.sdk,
                            manager.orderInfo!=null?manager.orderInfo.ownOrderId:"",orderInfo.orderId,null);
                }else {
                    manager.sdk.showToast(manager.context.getResources().getString(SdkUtils.getStringId(manager.context,"verify_succ")));
                    NormalUtil.reportEvent(manager.context, 1,
                            MountainAppEvent.EventType.REPORT_FZ_RESULT_RESP,manager.sdk,
                            manager.orderInfo!=null?manager.orderInfo.ownOrderId:"",orderInfo.orderId,null);
                }
            }
        }else {
            if(patch) {
                NormalUtil.reportEvent(manager.context, 0,
                        MountainAppEvent.EventType.PATCH_ORDER_RESP,manager.sdk,
                        manager.orderInfo!=null?manager.orderInfo.ownOrderId:"",orderInfo.orderId,null);
            }else {
                manager.sdk.showToast(manager.context.getResources().getString(SdkUtils.getStringId(manager.context,"verify_fail")));
                NormalUtil.reportEvent(manager.context, 0,
                        MountainAppEvent.EventType.REPORT_FZ_RESULT_RESP,manager.sdk,
                        manager.orderInfo!=null?manager.orderInfo.ownOrderId:"",orderInfo.orderId,null);
            }
        }
    }
}
