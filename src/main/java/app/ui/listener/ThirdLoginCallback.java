/*
 * Completes a third-party login for GaFaceActivity. A nonzero server code shows the matching
 * TipsCode message and reports a failed THIRD_LOGIN_RESP event. Code 0 marks the SDK logged in and
 * converts the result to a LocalAccountInfo. It then looks up that account's saved index_num in
 * the local account_info table and hands the account to the SDK. Finally it notifies login success
 * with openId and sign, reports success and closes the activity.
 */
package app.ui.listener;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import app.model.LocalAccountInfo;
import app.model.UserInfoResult;
import app.billing.callback.ResultCallback;
import app.account.AccountDbHelper;
import app.util.Logger;

import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.network.TipsCode;
import com.quarerel.westwu.ui.activity.GaFaceActivity;
import com.quarerel.westwu.utils.NormalUtil;

public class ThirdLoginCallback implements ResultCallback{
    public final GaFaceActivity activity;

    public ThirdLoginCallback(GaFaceActivity activity) {
        this.activity = activity ;
    }

    @Override
    public void onSuccess(Object result) {
        UserInfoResult res = (UserInfoResult) result;

        Logger.writeLog("KnightSDK", "thirdLogin+--onSuccess--"+res.toString());

        if (res.code != 0) {
            for(TipsCode codes : TipsCode.values()){
                if(codes.code == res.tips){
                    Toast.makeText(activity, codes.message, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            NormalUtil.reportChampEvent(activity, MountainAppEvent.EventType.THIRD_LOGIN_RESP.eventName, 0);
            return;
        }
        AgHySDK.loggedIn = true;
        LocalAccountInfo info = LocalAccountInfo.fromUserInfo(res);

        SQLiteOpenHelper helper = AccountDbHelper.getInstance(activity);
        String account = info.account;
        Cursor cursor = helper.getReadableDatabase()
                .rawQuery("select * from account_info where account=? ", new String[]{account});
        // An account with no saved row gets index -1; otherwise the first matching row's index_num
        // is used.
        int index = cursor.moveToNext() ? cursor.getInt(cursor.getColumnIndex("index_num")) : -1;
        cursor.close();

        info.indexNum = index;

        // The account goes to the SDK before notifyLoginSuccess and before the event report, which
        // reads currentAccount and falls back to an empty string when it is null.
        activity.sdk.initLocalAccounts(info);

        activity.sdk.notifyLoginSuccess(info.openId, info.sign);

        NormalUtil.reportChampEvent(activity, MountainAppEvent.EventType.THIRD_LOGIN_RESP.eventName, 1, activity.sdk.currentAccount!=null?activity.sdk.currentAccount.userId:"");

        activity.finish();
    }

    @Override
    public void onFailure(int errorCode, String message) {
        Toast.makeText(activity,"fail :"+message, Toast.LENGTH_SHORT).show();
        NormalUtil.reportChampEvent(activity, MountainAppEvent.EventType.THIRD_LOGIN_RESP.eventName, 0);
    }
}
