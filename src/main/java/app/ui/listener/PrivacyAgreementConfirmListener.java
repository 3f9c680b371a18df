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

        GameSplashActivity activit = this.activity;

        int attempts = activit.permissionAttempts;

        if (attempts <= 1) {
            if (activit.resumed) {
                activit.deniedPermissions.clear();

                for(String per : activit.declaredPermissions) {
                    boolean checkPermission;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkPermission = activit.checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED;
                    } else {
                        checkPermission = false;
                    }

                    if (checkPermission) {
                        activit.deniedPermissions.add(per);
                    }
                }

                if (activit.deniedPermissions.isEmpty()) {
                    activit.getSharedPreferences("agreement", Context.MODE_PRIVATE).edit().putInt("app_use_privacy_agreement", 1).apply();
                    activit.enterGameMain();
                } else {
                    String[] permissions = activit.deniedPermissions.toArray(new String[activit.deniedPermissions.size()]);
                    StringBuilder message = new StringBuilder("请求权限个数   :  ");
                    message.append(permissions.length);
                    Log.d("KnightSDK", message.toString());
                    activit.requestPermissions(permissions, 110);
                    String[] requested = permissions;
                    int count = permissions.length;

                    for(int index = 0; index < count; ++index) {
                        String per = requested[index];
                        NormalUtil.reportChampEvent(activit, MountainAppEvent.EventType.PERMISSION_REQ.eventName, 1, "","","", per);
                    }
                }

                ++activit.permissionAttempts;
            }
        } else {
            activit.openAppSettings();
        }
    }
}
