/*
 * Starts the purchase flow from a SKU details response. Each returned SkuDetails gets its own
 * launchBillingFlow call on manager.context, cast to Activity, tagged with an account id built
 * from the game id and the current account plus the given profile id. The launch result is only
 * logged, except for USER_CANCELED, which sends an FZ_CANCEL event. The purchase itself arrives
 * later in the listener that BillingManager2 builds.
 */
package app.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.utils.NormalUtil;

import java.util.List;

public class SkuDetailsListener implements SkuDetailsResponseListener {

    public final BillingManager2 manager;
    /**
     * Passed unchanged as the profile identifier. It returns on the purchase's account
     * identifiers, which BillingManager2 and PurchaseHistoryListener2 log.
     */
    public final String profileId;

    public SkuDetailsListener(BillingManager2 manager, String profileId) {
        this.manager = manager;
        this.profileId = profileId;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null) {
            // The size is logged only for a non-null list, so a null list logs nothing here.
            Log.i(manager.getTag(), "querySkuDetailsAsync=getResponseCode==" + billingResult.getResponseCode() + ",skuDetailsList.size=" + skuDetailsList.size());
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    Log.i(manager.getTag(), "Sku=" + skuDetails.getSku() + ",price=" + skuDetails.getPrice());

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                            .setObfuscatedAccountId(AgHySDK.gameId + "-" + manager.sdk.currentAccount.account)
                            .setObfuscatedProfileId(profileId).build();
                    BillingResult result = manager.billingClient.launchBillingFlow((Activity) manager.context, billingFlowParams);
                    int responseCode = result.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.i(manager.getTag(), "成功启动google支付");
                    } else {
                        Log.i(manager.getTag(), "LaunchBillingFlow Fail,code=" + responseCode);
                    }

                    // Launch failures other than USER_CANCELED are only logged and send no event.
                    if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                        //连接取消冲值
                        NormalUtil.reportEvent(manager.context, 1,
                                MountainAppEvent.EventType.FZ_CANCEL, manager.sdk,
                                manager.orderInfo != null ? manager.orderInfo.ownOrderId : "", manager.purchaseInfo.orderId, null);
                    }
                }
            } else {
                Log.i(manager.getTag(), "skuDetailsList is empty.");
            }
        } else {
            Log.i(manager.getTag(), "Get SkuDetails Failed,Msg=" + billingResult.getDebugMessage());
        }
    }
}
