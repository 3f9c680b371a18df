package app.ui.listener;

import android.content.DialogInterface;

import com.quarerel.westwu.ui.activity.GameResPonActivity;

public class PrivacyAgreementCancelListener implements DialogInterface.OnClickListener{

    public final GameResPonActivity activity;

    public PrivacyAgreementCancelListener(GameResPonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
