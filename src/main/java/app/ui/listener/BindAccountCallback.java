/*
 * Reports the result of binding a third-party account. A nonzero server code shows the message of
 * the TipsCode whose code equals the result's tips value. Code 0 shows the bind-success string,
 * and a transport failure shows the error message.
 */
package app.ui.listener;

import android.widget.Toast;

import app.model.BaseResult;
import app.billing.callback.ResultCallback;
import app.util.Logger;

import com.blackcat.championsdk.R;
import com.quarerel.westwu.network.TipsCode;
import com.quarerel.westwu.ui.activity.GaFaceActivity;

public class BindAccountCallback implements ResultCallback{
    public final GaFaceActivity activity;

    public BindAccountCallback(GaFaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        BaseResult res = (BaseResult) result;
        Logger.writeLog("KnightSDK", "bingAccount--onSuccess--"+res.toString());

        if (res.code != 0) {
            // Linear scan over the enum; if no TipsCode matches, no toast appears, but the method
            // still returns without the success toast.
            for(TipsCode codes : TipsCode.values()){
                if(codes.code == res.tips){
                    Toast.makeText(activity, codes.message, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            return;
        }
        Toast.makeText(activity, activity.getString(R.string.bind), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onFailure(int errorCode, String message) {
        Toast.makeText(activity,"fail :"+message, Toast.LENGTH_SHORT).show();
    }
}
