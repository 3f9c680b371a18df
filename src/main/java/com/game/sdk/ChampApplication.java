/*
 * Initializes AgHySDK once per process when the application starts, before any activity is
 * created.
 */
package com.game.sdk;

import android.app.Application;

import com.quarerel.westwu.AgHySDK;

public class ChampApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AgHySDK.initApplication(this);
    }

}
