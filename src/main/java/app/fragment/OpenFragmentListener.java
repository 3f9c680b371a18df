/*
 * Click listener for a LoginFragment that replaces the current screen with a new
 * AccountManagementFragment.
 */
package app.fragment;

import android.view.View;

public class OpenFragmentListener implements View.OnClickListener {

	public final LoginFragment host;
	
	public OpenFragmentListener(LoginFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		host.startFragment(new AccountManagementFragment());
	}
}
