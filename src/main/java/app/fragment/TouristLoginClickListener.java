/*
 * Hands the tourist login button to LoginFragment.touristLogin for the fragment it was built with.
 */
package app.fragment;

import android.view.View;

public class TouristLoginClickListener implements View.OnClickListener {

    public final LoginFragment fragment;

    public TouristLoginClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        LoginFragment.touristLogin(this.fragment);
    }
}
