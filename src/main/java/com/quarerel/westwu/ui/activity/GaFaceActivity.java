/*
 * Hosts the login screen. onCreate initializes local accounts through the AgHySDK singleton if it
 * exists, registers a Facebook login callback, shows LoginFragment and gets FirebaseAuth. A
 * Facebook token passed to handleFacebookAccessToken becomes a Firebase credential, and
 * FirebaseSignInListener receives the sign-in result. Key presses go to the current fragment when
 * it implements KeyEventHandler. firebaseAuth and callbackManager are set only in onCreate, so the
 * static helper and onActivityResult need it to have run first.
 */
package com.quarerel.westwu.ui.activity;

import app.fragment.BaseFragment;
import app.fragment.LoginFragment;
import app.ui.listener.FacebookLoginCallback;
import app.ui.listener.FirebaseSignInListener;
import app.util.Logger;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blackcat.championsdk.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.utils.NormalUtil;

public class GaFaceActivity extends FragmentActivity {

    public static boolean facebookForLogin = true;

    public interface KeyEventHandler {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    public FragmentManager fragmentManager;

    /**
     * Set only in onCreate here; onKeyDown checks it to decide where key events go.
     */
    public BaseFragment currentFragment = null;

    public CallbackManager callbackManager;

    public FirebaseAuth firebaseAuth;

    public AgHySDK sdk;

    public static void handleFacebookAccessToken(GaFaceActivity activity, AccessToken token) {
        Log.d("log", "handleFacebookAccessToken:" + token);
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        activity.firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new FirebaseSignInListener(activity));
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide animation on every finish, whatever closed the activity.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook SDK only fires the registered login callback when activity results are
        // forwarded to its CallbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_appea);
        fragmentManager = getSupportFragmentManager();
        //初始化SDK
        sdk = AgHySDK.instance;
        // Without the singleton, the activity only logs and skips account setup; the login
        // fragment is still shown.
        if(sdk == null){
            Log.i("KnightSDK","AgHySDK.INSTANCE = "+sdk);
        }else{
            Logger.writeLog("KnightSDK","初始化账号：");
            sdk.initLocalAccounts(null);
        }

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));
        LoginFragment fragment = new LoginFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss does not throw if state was already saved, but the change may be
        // lost when the activity is restored.
        transaction.replace(R.id.container, fragment).commitAllowingStateLoss();
        currentFragment = fragment;

        firebaseAuth = FirebaseAuth.getInstance();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment's answer is final: super.onKeyDown is not called even when the handler
        // returns false.
        if (currentFragment instanceof KeyEventHandler) {
            return ((KeyEventHandler) currentFragment).onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports on every resume, not just the first, so each return to this screen counts one
        // more show_login_page event.
        NormalUtil.reportChampEvent(this, MountainAppEvent.EventType.SHOW_LOGIN_PAGE.eventName,1);
    }

    @Override
    public void onStart() {
        super.onStart();
        firebaseAuth.getCurrentUser();
    }

}
