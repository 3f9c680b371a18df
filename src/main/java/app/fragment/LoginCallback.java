/*
 * Handles the server response to a manual account login started from AccountLoginFragment. On
 * success it builds a local account record and keeps the index_num already stored in the
 * account_info table. It fills in a hashed password if the server returned none, registers the
 * account with the SDK, notifies the game and closes the Activity. On failure it shows a toast.
 * Every outcome reports a login-response event, 1 for success and 0 otherwise.
 */
package app.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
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
import com.quarerel.westwu.utils.Rsa;

public class LoginCallback implements ResultCallback {
    public final AccountLoginFragment fragment;

    public LoginCallback(AccountLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(int errcode, String message) {
        // Transport-level failure: the raw message is shown and a failure event is reported.
        Toast.makeText(fragment.activity, ":" + message, Toast.LENGTH_SHORT).show();
        NormalUtil.reportChampEvent(fragment.activity, MountainAppEvent.EventType.LOGIN_RESP.eventName, 0);
    }

    @Override
    public void onSuccess(Object data) {
        // data must be a UserInfoResult.
        UserInfoResult result = (UserInfoResult) data;
        Logger.writeLog("KnightSDK", "login+--onSuccess--" + result.toString());
        if (result.code == 0) {
            AgHySDK.loggedIn = true;
            LocalAccountInfo accountInfo = LocalAccountInfo.fromUserInfo(result);
            // 查询本地已保存账号的 index_num
            SQLiteOpenHelper instance = AccountDbHelper.getInstance(fragment.activity);
            SQLiteDatabase db = instance.getReadableDatabase();
            // The first row matching the account supplies index_num; when no row exists, indexNum
            // stays -1.
            Cursor query = db.rawQuery("select * from account_info where account=? ", new String[]{accountInfo.account});
            int indexNum = -1;
            if (query.moveToNext()) {
                indexNum = query.getInt(query.getColumnIndex("index_num"));
            }
            query.close();
            accountInfo.indexNum = indexNum;
            // A typed password of exactly 32 characters is taken as already hashed; any other
            // length, e.g. 6, is MD5-hashed before storing.
            if (TextUtils.isEmpty(accountInfo.password)) {
                accountInfo.password = fragment.strPassword.length() == 32 ?
                        fragment.strPassword : Rsa.getMD5(fragment.strPassword);
            }
            // initLocalAccounts runs before the event report below, which reads the user id from
            // sdk.currentAccount at that point; keep this order.
            fragment.sdk.initLocalAccounts(accountInfo);
            fragment.sdk.notifyLoginSuccess(accountInfo.openId, accountInfo.sign);
            NormalUtil.reportChampEvent(fragment.activity, MountainAppEvent.EventType.LOGIN_RESP.eventName,
                    1, fragment.sdk.currentAccount.userId);
            fragment.activity.finish();
        } else {
            // Only the first TipsCode whose code equals tips is shown. With no match the user sees
            // no message, but the failure event is still reported.
            for (TipsCode tipsCode : TipsCode.values()) {
                if (tipsCode.code == result.tips) {
                    Toast.makeText(fragment.activity, tipsCode.message, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            NormalUtil.reportChampEvent(fragment.activity, MountainAppEvent.EventType.LOGIN_RESP.eventName, 0);
        }
    }
}
