/*
 * Handles the result of the tourist registration started by LoginFragment.touristLogin. A non-zero
 * code shows the matching TipsCode message and reports REGISTER_RESP and VIS_RESP with 0. Code 0
 * builds a LocalAccountInfo and reuses its stored index from account_info. It then stores the
 * account through the SDK, marks AgHySDK logged in, reports both events with 1, notifies the SDK
 * and finishes the activity.
 */
package app.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.widget.Toast;

import app.account.AccountDbHelper;
import app.billing.callback.ResultCallback;
import app.model.LocalAccountInfo;
import app.model.UserInfoResult;

import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.network.TipsCode;
import com.quarerel.westwu.utils.NormalUtil;
import com.quarerel.westwu.utils.Rsa;

import app.util.Logger;

public class RegisterCallback implements ResultCallback {

    public final LoginFragment fragment;

    public RegisterCallback(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(int code, String msg) {
        NormalUtil.reportChampEvent(this.fragment.activity, MountainAppEvent.EventType.REGISTER_RESP.eventName, 0);
        NormalUtil.reportChampEvent(this.fragment.activity, MountainAppEvent.EventType.VIS_RESP.eventName, 0);
        Toast.makeText(this.fragment.activity, "failure:" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object result) {
        UserInfoResult userInfoResult = (UserInfoResult) result;
        Logger.writeLog("KnightSDK", "register-onSuccess--" + userInfoResult.toString());
        int index;
        TipsCode[] tipsCodes;
        // A delivered response is still a failure unless code is 0.
        if (userInfoResult.code != 0) {
            tipsCodes = TipsCode.values();
            int count = tipsCodes.length;

            // Shows the message of the first TipsCode whose code equals tips; if none match, no
            // message is shown but both failures are still reported.
            for (index = 0; index < count; ++index) {
                TipsCode tipsCode = tipsCodes[index];
                if (tipsCode.code == userInfoResult.tips) {
                    Toast.makeText(this.fragment.activity, tipsCode.message, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            NormalUtil.reportChampEvent(this.fragment.activity, MountainAppEvent.EventType.REGISTER_RESP.eventName, 0);
            NormalUtil.reportChampEvent(this.fragment.activity, MountainAppEvent.EventType.VIS_RESP.eventName, 0);
        } else {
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
            // When the server returns no password, the MD5 of the fragment's savedAccount is
            // stored instead.
            if (TextUtils.isEmpty(localAccountInfo.password)) {
                localAccountInfo.password = Rsa.getMD5(this.fragment.savedAccount);
            }

            this.fragment.sdk.initLocalAccounts(localAccountInfo);
            AgHySDK.loggedIn = true;
            // The events carry sdk.currentAccount.userId as read after initLocalAccounts, or an
            // empty string when currentAccount is null.
            NormalUtil.reportChampEvent(this.fragment.activity, MountainAppEvent.EventType.REGISTER_RESP.eventName,
                    1, this.fragment.sdk.currentAccount != null ? this.fragment.sdk.currentAccount.userId : "");
            NormalUtil.reportChampEvent(this.fragment.activity, MountainAppEvent.EventType.VIS_RESP.eventName,
                    1, this.fragment.sdk.currentAccount != null ? this.fragment.sdk.currentAccount.userId : "");
            this.fragment.sdk.notifyLoginSuccess(localAccountInfo.openId, localAccountInfo.sign);
            // Finishing the activity closes the login screen once notifyLoginSuccess has received
            // openId and sign.
            this.fragment.activity.finish();
        }
    }
}
