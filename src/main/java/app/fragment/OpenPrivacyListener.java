/*
 * Click handler that opens a new ProtocolFragment from the host LoginFragment, posting message 1
 * on its handler first.
 */
package app.fragment;

import android.view.View;

public class OpenPrivacyListener implements View.OnClickListener {

	public final LoginFragment host;

	public OpenPrivacyListener(LoginFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		BaseFragment fragment = new ProtocolFragment();
		fragment.handler.sendEmptyMessage(1);
		host.startFragment(fragment);
	}

}
