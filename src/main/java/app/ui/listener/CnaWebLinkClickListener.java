/*
 * Click handler that opens the VMoneyActivity's topUpUrl in CnaDatWebActivity.
 */
package app.ui.listener;

import android.view.View;

import com.quarerel.westwu.ui.activity.CnaDatWebActivity;
import com.quarerel.westwu.ui.activity.VMoneyActivity;

public class CnaWebLinkClickListener implements View.OnClickListener{
    public final VMoneyActivity activity;

    public CnaWebLinkClickListener(VMoneyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String cnaUrl = activity.topUpUrl ;

        // topUpUrl is read at click time, so while it is null the click does nothing.
        if(cnaUrl!=null){
            CnaDatWebActivity.start(activity, "", cnaUrl);
        }
    }
}
