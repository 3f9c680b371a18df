/*
 * Handles acceptance of the privacy agreement on GameSplashActivity. While permissionAttempts is
 * at most 1, and only if the activity is resumed, it collects the declared permissions not yet
 * granted. If none remain, it records acceptance in shared preferences and enters the game.
 * Otherwise it requests them with code 110 and reports one PERMISSION_REQ event per permission.
 * Once the counter exceeds 1, a tap opens the app settings instead.
 */
package app.ui.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.ui.activity.GameSplashActivity;
import com.quarerel.westwu.utils.NormalUtil;

public class PrivacyAgreementConfirmListener implements DialogInterface.OnClickListener {

    public final GameSplashActivity activity;

    public PrivacyAgreementConfirmListener(GameSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();

        int attempts = activity.permissionAttempts;

        if (attempts <= 1) {
            if (activity.resumed) {
                // Cleared first so that permissions granted since the previous attempt are not
                // requested again.
                activity.deniedPermissions.clear();

                for(String per : activity.declaredPermissions) {
                    boolean checkPermission;
                    // Before Android M permissions are granted at install time, so none count as
                    // denied and the game is entered directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkPermission = activity.checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED;
                    } else {
                        checkPermission = false;
                    }

                    if (checkPermission) {
                        activity.deniedPermissions.add(per);
                    }
                }

                if (activity.deniedPermissions.isEmpty()) {
                    activity.getSharedPreferences("agreement", Context.MODE_PRIVATE).edit().putInt("app_use_privacy_agreement", 1).apply();
                    activity.enterGameMain();
                } else {
                    String[] permissions = activity.deniedPermissions.toArray(new String[activity.deniedPermissions.size()]);
                    StringBuilder message = new StringBuilder("请求权限个数   :  ");
                    message.append(permissions.length);
                    Log.d("KnightSDK", message.toString());
                    activity.requestPermissions(permissions, 110);
                    int count = permissions.length;

                    for(int index = 0; index < count; ++index) {
                        String per = permissions[index];
                        NormalUtil.reportChampEvent(activity, MountainAppEvent.EventType.PERMISSION_REQ.eventName, 1, "","","", per);
                    }
                }

                // Counted only when the activity was resumed. For example, starting from 0, two
                // resumed taps raise it to 2, and the next tap opens the settings.
                ++activity.permissionAttempts;
            }
        } else {
            activity.openAppSettings();
        }
    }
}
