/*
 * Whatever broadcast it receives, logs a network-change message and clears the shared
 * AgHySDK.spareInitActive flag; the intent itself is never read.
 */
package com.quarerel.westwu.broadcast;

import app.util.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quarerel.westwu.AgHySDK;

public class NetStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.writeLog("KnightSDK","网络状态发生变化");
		AgHySDK.spareInitActive = false;
	}

}
