/*
 * Click handler that sends message 1 on a new AccountLoginFragment's handler, then asks the host
 * LoginFragment to start it.
 */
package app.fragment;

import android.view.View;

public class OpenAccountLoginListener implements View.OnClickListener {

	public final LoginFragment host;

	public OpenAccountLoginListener(LoginFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		BaseFragment fragment = new AccountLoginFragment();
		fragment.handler.sendEmptyMessage(1);
		host.startFragment(fragment);
	}

}
