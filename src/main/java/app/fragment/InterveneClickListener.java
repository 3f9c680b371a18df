/*
 * Click handler on the suspend screen that cancels automatic login and opens the manual login
 * screen.
 */
package app.fragment;

import android.view.View;

public class InterveneClickListener implements View.OnClickListener {
    public final SuspendFragment fragment;

    public InterveneClickListener(SuspendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The static flag is set before switching screens, so any AutoLoginTask that runs
        // afterwards returns without logging in.
        LoginFragment.userIntervened = true;
        LoginFragment loginFragment = new LoginFragment();
        fragment.startFragment(loginFragment);
    }
}
