package com.game.sdk;

import android.app.Activity;

import com.quarerel.westwu.ui.activity.GameResPonActivity;

public class StartActivity extends GameResPonActivity {
	
	@Override
	public Class<? extends Activity> getGameMainActivity(){     //主界面类
		return GameSdkActivity.class;
	}
}
