/*
 * Click listener that opens registration from a LoginFragment by starting a new RegFrag.
 */
package app.fragment;

import android.view.View;

import com.quarerel.westwu.ui.fragment.RegFrag;

public class OpenRegisterListener implements View.OnClickListener {

	public final LoginFragment host;

	public OpenRegisterListener(LoginFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		BaseFragment fragment = new RegFrag();
		// Message 1 is queued on the new fragment's handler, and the static goToPrivacy flag is
		// cleared, both before the fragment is started.
		fragment.handler.sendEmptyMessage(1);
		RegFrag.goToPrivacy = false;
		host.startFragment(fragment);
	}
}
