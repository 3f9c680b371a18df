/*
 * Dialog button handler for declining the privacy agreement. It dismisses the dialog and finishes
 * GameSplashActivity without entering the game.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.quarerel.westwu.ui.activity.GameSplashActivity;

public class PrivacyAgreementCancelListener implements DialogInterface.OnClickListener{

    public final GameSplashActivity activity;

    public PrivacyAgreementCancelListener(GameSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
