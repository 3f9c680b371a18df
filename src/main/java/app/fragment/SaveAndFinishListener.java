package app.fragment;

import android.view.View;

public class SaveAndFinishListener implements View.OnClickListener {

	public final LoginFragment host;
	
	public SaveAndFinishListener(LoginFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		if (host.sdk != null && host.sdk.currentAccount != null) {
			host.sdk.notifyLoginSuccess(host.sdk.currentAccount.openId, host.sdk.currentAccount.sign);
		}
		host.activity.finish();
	}
}
