/*
 * Receives a parsed list of purchase tokens. When the server reports code 0 with at least one
 * token, it makes sure the shared BillingManager2 instance exists and is bound to this activity.
 * It then queues one ConsumePurchaseTask2 per token on the shared executor. Failure replies are
 * ignored.
 */
package app.billing.callback;

import android.app.Activity;

import app.model.StringListHolder;
import app.billing.BillingManager2;
import app.util.ExecutorHolder;

import com.quarerel.westwu.AgHySDK;

public class ProductQueryCallback implements ResultCallback{
    public Activity activity;

    public ProductQueryCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        StringListHolder holder = (StringListHolder) result;

        if(holder.code == 0 && holder.items.size()>0){
            AgHySDK sdk = AgHySDK.instance;
            // Reusing the singleton means every consume task shares one billing client; init
            // rebinds the existing instance to the current activity.
            if (BillingManager2.instance == null) {
                BillingManager2.instance = new BillingManager2(activity, sdk, null);
            } else {
                BillingManager2.instance.init(activity, sdk, null);
            }
            BillingManager2 manager = BillingManager2.instance;
            for(String str :holder.items){
                ExecutorHolder.getExecutor().execute(new ConsumePurchaseTask2(this, manager, str));
            }
        }
    }


    @Override
    public void onFailure(int errorCode, String message) {

    }
}
