/*
 * Click listener that closes the SDK activity after a login flow. If there is a current account,
 * it reports a login success with that account's openId and sign. Otherwise it reports a
 * cancellation to the global login listener, if one is set.
 */
package app.fragment;

import android.view.View;

import com.quarerel.westwu.AgHySDK;

public class SaveAndFinishListener implements View.OnClickListener {

	public final LoginFragment host;
	
	public SaveAndFinishListener(LoginFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		if (host.sdk != null && host.sdk.currentAccount != null) {
			host.sdk.notifyLoginSuccess(host.sdk.currentAccount.openId, host.sdk.currentAccount.sign);
		} else if (AgHySDK.loginListener != null) {
			AgHySDK.loginListener.onLoginCancelled();
		}
		// The activity finishes in every case, including when there is no account and no listener
		// to notify.
		host.activity.finish();
	}
}
