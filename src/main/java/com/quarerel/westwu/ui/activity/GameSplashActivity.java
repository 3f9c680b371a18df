/*
 * Launch screen for a game. Subclasses name the main activity, and this class shows splash images
 * before opening it. onCreate records which required permissions the manifest declares and loads
 * images champ_0, champ_1 and so on from assets. onResume plays them through showNextSplash, where
 * each animation's end starts the next, and enterGameMain runs after the last. Permission results
 * for request code 110 do one of three things: store the agreement flag and enter the game, list
 * the denied permissions in a dialog, or open the system settings once permissionAttempts passes
 * 1.
 */
package com.quarerel.westwu.ui.activity;

import app.model.AccountKey;
import app.dialog.ConfirmDialog;
import app.util.DeviceUtil;
import app.util.Logger;
import app.ui.listener.PrivacyAgreementCancelListener;
import app.ui.listener.PrivacyAgreementConfirmListener;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.blackcat.championsdk.R;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.utils.NormalUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 游戏启动页, 展示启动图并处理权限申请
 */
public abstract class GameSplashActivity extends FragmentActivity {

    /**
     * A full-screen view created at the end of onCreate; showNextSplash relies on it being set
     * before onResume.
     */
    public ImageView splashImage;
    /**
     * Filled in onCreate in file order, so index i holds the i-th image found.
     */
    public List<Bitmap> splashBitmaps = new ArrayList<>();
    /**
     * Next image to show; it is never reset here, so a later onResume continues from the current
     * position.
     */
    public int currentIndex = 0;

    /**
     * 已在清单中声明的必要权限
     */
    public List<String> declaredPermissions;

    /**
     * 必要权限及其展示名称
     */
    public static final List<AccountKey> permissionList = new ArrayList<>();

    /**
     * 获取主游戏activity
     */
    public abstract Class<? extends Activity> getGameMainActivity();

    /**
     * 展示下一张启动图
     */
    public final void showNextSplash() {
        // With no images at all this test fails at once, and the main activity opens immediately.
        if (currentIndex < splashBitmaps.size()) {
            splashImage.setImageBitmap(splashBitmaps.get(currentIndex));
            // A single image only fades in, over 2000 ms, and is not faded out before
            // enterGameMain.
            if (splashBitmaps.size() == 1) {//有一张
                AlphaAnimation alpha = new AlphaAnimation(0, 1);
                alpha.setInterpolator(new DecelerateInterpolator());
                alpha.setDuration(2000);

                alpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        currentIndex++;
                        showNextSplash();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                splashImage.startAnimation(alpha);
            } else {
                // Two images get 750 ms fades and three or more get 500 ms. The fade-out always
                // starts 1500 ms in, so each image lasts 2250 ms or 2000 ms; three images take
                // 6000 ms in all.
                int duration = 100;
                if (splashBitmaps.size() == 2) {
                    duration = 750;
                } else {
                    duration = 500;
                }
                AlphaAnimation alpha1 = new AlphaAnimation(0, 1);
                alpha1.setInterpolator(new DecelerateInterpolator());
                alpha1.setDuration(duration);

                AlphaAnimation alpha2 = new AlphaAnimation(1, 0);
                alpha2.setInterpolator(new AccelerateInterpolator());
                alpha2.setStartOffset(1500);
                alpha2.setDuration(duration);

                // Passing false lets each fade keep its own interpolator.
                AnimationSet animSet = new AnimationSet(false);
                animSet.addAnimation(alpha1);
                animSet.addAnimation(alpha2);
                animSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Chaining through onAnimationEnd keeps the images strictly one after
                        // another.
                        currentIndex++;
                        showNextSplash();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                splashImage.startAnimation(animSet);
            }
        } else {
            enterGameMain();
        }
    }

    /**
     * 页面是否处于前台
     */
    public boolean resumed;

    /**
     * 进入游戏主页
     */
    public final void enterGameMain() {
        // A null class only logs; the activity still finishes, so no other screen opens.
        Class<? extends Activity> gameActivity = getGameMainActivity();
        if (gameActivity == null) {
            Logger.info("KnightSDK", "请继承 SuperChannelSplashActivity 并重写 getGameActivityClass() 方法");
        } else {
            Intent intent = new Intent(GameSplashActivity.this, gameActivity);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features cannot be
        // requested once content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        String packageName = "";
        // Holds DeviceUtil's class lock during the lookup; if it throws, the trace is printed and
        // packageName keeps its initial value.
        synchronized (DeviceUtil.class) {
            try {
                packageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AgHySDK.logTag = packageName;

        //6.0权限动态申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AccountKey[] permiArray = new AccountKey[]{
                    //必要权限
                    new AccountKey(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.storage_permission)),//存储权限
                    new AccountKey(Manifest.permission.READ_PHONE_STATE, getString(R.string.phone_state)),//手机信息
            };
            for (AccountKey permi : permiArray) {
                // permissionList is static and outlives this instance. Through AccountKey.equals,
                // contains skips entries an earlier onCreate already added.
                if (!permissionList.contains(permi)) {
                    permissionList.add(permi);
                }
            }

            ArrayList<String> readableMustPermission = new ArrayList<>();

            ArrayList<String> declaredPermissionList = new ArrayList<>();
            PackageManager packageManager = getPackageManager();
            //检查所有必需权限的声明
            try {
                PackageInfo info = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
                String[] requestedPermission = info.requestedPermissions;
                if (requestedPermission != null) {
                    declaredPermissionList.addAll(Arrays.asList(requestedPermission));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Keeps, in permissionList order, only the permissions the manifest also requests. For
            // example, a manifest lacking READ_PHONE_STATE leaves only the storage permission.
            for (AccountKey ak : permissionList) {
                if (declaredPermissionList.contains(ak.permission)) {
                    readableMustPermission.add(ak.permission);
                }
            }

            declaredPermissions = readableMustPermission;
        } else {
            // Below API level M, runtime requests do not apply, so no permission is listed.
            declaredPermissions = new ArrayList<>();
        }

        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //读取assets启动图片, 遇到缺失序号即停止
        int imgIndex = 0;
        // Stops at the first index that yields no decoded bitmap as a jpg or a png. With
        // champ_0.jpg and champ_1.png present and champ_2 missing, imgIndex reaches 3 against 2
        // bitmaps and the loop ends; a champ_3 would never be read.
        while (true) {
            String imgIndexStr = "champ_" + imgIndex;
            String imgName = imgIndexStr + ".jpg";
            InputStream is = null;
            // A missing asset throws and leaves is null, which triggers the png attempt below.
            try {
                is = getResources().getAssets().open(imgName);
            } catch (IOException e) {
            }
            if (is == null) {
                imgName = imgIndexStr + ".png";
                try {
                    is = getResources().getAssets().open(imgName);
                } catch (IOException e) {
                }
            }

            if (is != null) {
                Bitmap bm = BitmapFactory.decodeStream(is);
                // A stream that opens but does not decode adds nothing, which also ends the loop
                // below.
                if (bm != null) {
                    splashBitmaps.add(bm);
                }
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            imgIndex++;
            if (imgIndex != splashBitmaps.size()) {
                break;
            }
        }
        ImageView splashImage = new ImageView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        splashImage.setLayoutParams(layoutParams);
        // CENTER_CROP fills the whole screen, cropping edges rather than leaving bars.
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(splashImage);
        this.splashImage = splashImage;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * An empty override, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        NormalUtil.reportChampEvent(this, MountainAppEvent.EventType.SHOW_SPLASH_PAGE.eventName, 1);
        // Runs on every resume, starting or continuing the sequence at currentIndex.
        showNextSplash();

    }


    /**
     * 被拒绝的权限
     */
    public List<String> deniedPermissions = new ArrayList<>();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Only request code 110 is handled. An empty result array, as on an interrupted request,
        // is ignored.
        if (110 == requestCode && grantResults.length > 0) {//权限申请结果
            // Rebuilt for each result, so denials from an earlier round do not linger.
            deniedPermissions.clear();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
                // One event per permission, 1 if granted and 0 if not, tagged with the permission
                // name.
                NormalUtil.reportChampEvent(this, MountainAppEvent.EventType.PERMISSION_RESP.eventName, grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0, "", "", "", permissions[i]);
            }
            if (deniedPermissions.isEmpty()) {//授权后进入
                SharedPreferences activeMark = getSharedPreferences("agreement", Context.MODE_PRIVATE);
                // Stored with apply(), which writes in the background, before the game opens.
                activeMark.edit().putInt("app_use_privacy_agreement", 1).apply();
                enterGameMain();
            } else {//权限不足, 展示弹窗或者跳系统设置
                ApplicationInfo applicationInfo = getApplicationInfo();
                CharSequence applicationLabel = applicationInfo.loadLabel(getPackageManager());
                StringBuilder readablePermissions = new StringBuilder(getString(R.string.permission_header_format, applicationLabel));

                List<String> deniedPermissionVisionLabel = new ArrayList<>();
                // Labels are deduplicated, so two denied permissions sharing a label give one
                // bullet line. A denied permission missing from permissionList gives none.
                for (String deniedPermission : deniedPermissions) {
                    for (AccountKey keyName : permissionList) {
                        if (TextUtils.equals(keyName.permission, deniedPermission)) {
                            if (!deniedPermissionVisionLabel.contains(keyName.label)) {
                                deniedPermissionVisionLabel.add(keyName.label);
                            }
                        }
                    }
                }

                for (String perLable : deniedPermissionVisionLabel) {
                    readablePermissions.append(" • ").append(perLable).append("\n");
                }

                String pathTips = getString(R.string.permission_configure_paths_format, applicationLabel);
                readablePermissions.append(pathTips);

                // Early attempts get the dialog; once permissionAttempts is above 1, the system
                // settings open instead and this activity finishes.
                if (permissionAttempts > 1) {//多次被拒后跳转系统设置
                    openAppSettings();
                } else {
                    ConfirmDialog.Params params = new ConfirmDialog.Params(this);
                    params.title = getString(R.string.permission_required);
                    params.message = readablePermissions.toString();
                    // Neither back nor an outside tap closes the dialog, so the user must choose
                    // exit or complete.
                    params.cancelable = false;
                    params.canceledOnTouchOutside = false;
                    params.leftText = getString(R.string.exit);
                    params.leftListener = new PrivacyAgreementCancelListener(this);

                    params.rightText = getString(R.string.complete);
                    params.rightListener = new PrivacyAgreementConfirmListener(this);
                    ConfirmDialog dialog = new ConfirmDialog(params.context, params);
                    dialog.show();
                }
            }
        }
    }

    /**
     * 权限请求次数
     */
    public int permissionAttempts = 0;

    //跳到应用设置
    public final void openAppSettings() {
        // Opens this package's detail page in system settings through a package: URI, then
        // finishes, so the splash does not stay behind it.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
        finish();
    }
}
