/*
 * A splash screen whose only change is naming GameSdkActivity as the activity it opens next.
 */
package com.game.sdk;

import android.app.Activity;

import com.quarerel.westwu.ui.activity.GameSplashActivity;

public class StartActivity extends GameSplashActivity {
	
	@Override
	public Class<? extends Activity> getGameMainActivity(){     //主界面类
		return GameSdkActivity.class;
	}
}
