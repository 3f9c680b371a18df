/*
 * Handles the result of the Google third-party login started in LoginFragment.onActivityResult. A
 * non-zero code shows the matching TipsCode message and reports THIRD_LOGIN_RESP with 0. Code 0
 * marks AgHySDK logged in and stores the account with its existing index from account_info. It
 * then notifies the SDK, reports success with the user id and finishes the activity.
 */
package app.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import app.account.AccountDbHelper;
import app.billing.callback.ResultCallback;
import app.model.LocalAccountInfo;
import app.model.UserInfoResult;
import app.util.Logger;

import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.network.TipsCode;
import com.quarerel.westwu.utils.NormalUtil;

public class ThirdLoginCallback implements ResultCallback {

    public final LoginFragment fragment;

    public ThirdLoginCallback(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(int code, String msg) {
        // The raw message is toasted and THIRD_LOGIN_RESP is reported with 0.
        Toast.makeText(this.fragment.activity, "fail :" + msg, Toast.LENGTH_SHORT).show();
        NormalUtil.reportChampEvent(this.fragment.activity, MountainAppEvent.EventType.THIRD_LOGIN_RESP.eventName, 0);

    }

    @Override
    public void onSuccess(Object result) {
        UserInfoResult userInfoResult = (UserInfoResult) result;
        Logger.writeLog("KnightSDK", "thirdLogin+--onSuccess--" + userInfoResult.toString());
        if (userInfoResult.code != 0) {
            TipsCode[] tipsCodes = TipsCode.values();
            int count = tipsCodes.length;

            // Shows the message of the first TipsCode whose code equals tips; if none match, only
            // the failure event is sent.
            for (int index = 0; index < count; ++index) {
                TipsCode tipsCode = tipsCodes[index];
                if (tipsCode.code == userInfoResult.tips) {
                    Toast.makeText(fragment.activity, tipsCode.message, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            NormalUtil.reportChampEvent(this.fragment.activity, MountainAppEvent.EventType.THIRD_LOGIN_RESP.eventName, 0);
        } else {
            // Unlike RegisterCallback, loggedIn is set before the account is stored, and an empty
            // password is kept as it is.
            AgHySDK.loggedIn = true;
            LocalAccountInfo localAccountInfo = LocalAccountInfo.fromUserInfo(userInfoResult);
            SQLiteOpenHelper helper = AccountDbHelper.getInstance(this.fragment.activity);
            String account = localAccountInfo.account;
            // Reuse the stored index of this account, -1 if it is not stored yet
            Cursor cursor = helper.getReadableDatabase().rawQuery("select * from account_info where account=? ", new String[]{account});
            int indexNum = -1;
            // Only the first matching row is read; with no row indexNum stays -1.
            if (cursor.moveToNext()) {
                indexNum = cursor.getInt(cursor.getColumnIndex("index_num"));
            }

            cursor.close();
            localAccountInfo.indexNum = indexNum;
            this.fragment.sdk.initLocalAccounts(localAccountInfo);
            this.fragment.sdk.notifyLoginSuccess(localAccountInfo.openId, localAccountInfo.sign);
            // The reported userId is read after initLocalAccounts and notifyLoginSuccess; it is an
            // empty string when currentAccount is null.
            NormalUtil.reportChampEvent(fragment.activity, MountainAppEvent.EventType.THIRD_LOGIN_RESP.eventName,
                    1, this.fragment.sdk.currentAccount != null ? this.fragment.sdk.currentAccount.userId : "");
            // Closes the login screen after a successful login.
            fragment.activity.finish();
        }
    }
}
