/*
 * Click handler that finishes the VMoneyActivity it was built with, whichever view was clicked.
 */
package app.ui.listener;

import android.view.View;

import com.quarerel.westwu.ui.activity.VMoneyActivity;

public class CloseActivityClickListener implements View.OnClickListener {
    public final VMoneyActivity activity;

    public CloseActivityClickListener(VMoneyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
