/*
 * On click, queries the user's coin balance through SdkUtils.queryUserInfo and handles the reply
 * in an anonymous callback. A nonzero code shows the matching TipsCode message. Code 0 stores the
 * result's vcb in the activity's balance and refreshes the balance view. A request failure toasts
 * the error message.
 */
package app.ui.listener;

import app.model.QueryCoinResult;
import app.billing.callback.ResultCallback;
import app.sdk.util.SdkUtils;
import app.util.Logger;

import android.view.View;
import android.widget.Toast;

import com.quarerel.westwu.network.TipsCode;
import com.quarerel.westwu.ui.activity.VMoneyActivity;

public class ECoinBalanceClickListener implements View.OnClickListener{
    public final VMoneyActivity activity;

    public ECoinBalanceClickListener(VMoneyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SdkUtils.queryUserInfo(activity, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                QueryCoinResult res = (QueryCoinResult) result;
                Logger.writeLog("KnightSDK", "eCoinCheckBalance--success ---"+res.toString());

                if (res.code != 0) {
                    // If no TipsCode matches tips, nothing is shown and the stored balance stays
                    // unchanged.
                    for(TipsCode codes : TipsCode.values()){
                        if(codes.code == res.tips){
                            Toast.makeText(activity, codes.message, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    return;
                }

                Toast.makeText(activity, "success", Toast.LENGTH_SHORT).show();

                // Assigned before updateBalanceView so that the refresh sees the new value.
                activity.balance = res.vcb;

                activity.updateBalanceView();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                Toast.makeText(activity,"fail:"+message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
