/*
 * Handles the server's reply to a password change started by ChangePasswordFragment, which builds
 * this callback with the new password the user typed. On success it stores the new password on the
 * current local account, shows a confirmation and returns to account management. On failure it
 * shows the error as a toast.
 */
package app.fragment;

import android.widget.Toast;

import app.billing.callback.ResultCallback;
import app.model.BaseResult;
import app.model.LocalAccountInfo;

import com.blackcat.championsdk.R;
import com.quarerel.westwu.network.TipsCode;
import com.quarerel.westwu.utils.Rsa;

public class ChangePasswordCallback implements ResultCallback {

	public final ChangePasswordFragment fragment;

	public final String newPassword;

	public ChangePasswordCallback(ChangePasswordFragment fragment, String newPassword) {
		this.fragment = fragment;
		this.newPassword = newPassword;
	}

	@Override
	public void onFailure(int code, String msg) {
		Toast.makeText(fragment.activity, "fail :" + msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(Object result) {
		//修改结果
		BaseResult res = (BaseResult) result;
		if (res.code == 0) {
			LocalAccountInfo info = fragment.sdk.currentAccount;
			// The stored value is always a 32-character MD5 form: a 6-character entry is hashed,
			// while a 32-character entry is kept as it is. The fragment uses this same rule when
			// it sends the request.
			info.password = newPassword.length() == 32 ? newPassword : Rsa.getMD5(newPassword);
			fragment.sdk.initLocalAccounts(info);
			Toast.makeText(fragment.activity, fragment.activity.getString(R.string.change_succ), Toast.LENGTH_SHORT)
					.show();
			fragment.goback();
		} else {
			// The tips value is looked up among the TipsCode constants, and the first match's
			// message is shown. If no constant matches, the user sees nothing.
			for (TipsCode code : TipsCode.values()) {
				if (code.code == res.tips) {
					Toast.makeText(fragment.activity, code.message, Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
	}

}
