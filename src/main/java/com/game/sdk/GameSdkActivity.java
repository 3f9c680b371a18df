/*
 * Connects the Lua game layer to AgHySDK. Lifecycle events are forwarded to the SDK. Login results
 * come back through the listener registered in onCreate and are passed to the Lua function
 * sdkBackLogin. '#'-separated strings from the game are parsed into role-report and payment calls.
 * callFunc sends the "pay" request here by name and lets the base class handle everything else.
 * initSDK must run in onCreate before login() is called, or no listener is there to deliver the
 * result.
 */
package com.game.sdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.game.core.GameHelper;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.listener.MountainSdkLoginListener;
import com.quarerel.westwu.utils.NormalUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lua.GameSdkActivityBase;

public class GameSdkActivity extends GameSdkActivityBase {
	public static String TAG = "GameSdkActivity";
	/**
	 * Every trackingIOEvent call reuses this one map as its event parameters, so anything put into
	 * it would go out with all later events.
	 */
	private static Map<String, Object> EmptyMap = new HashMap<String,Object>();

	@Override
	protected void onResume() {
		super.onResume();
		AgHySDK.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		AgHySDK.onPause();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgHySDK.initSDK(this, new MountainSdkLoginListener() {
			@Override
			public void onLoginSucess(final String openId, final String sign) {
				// The SDK may call back on another thread, and runOnGLThread queues the Lua call
				// onto the cocos2d-x GL thread that runs Lua.
				runOnGLThread(new Runnable(){
					@Override
					public void run() {
						// For example, openId "42" and sign "abc" send status 1 with {"uid": "42",
						// "token": "abc"}.
						GameHelper.callLuaFunction("sdkBackLogin" ,1,String.format("{\"uid\": \"%s\", \"token\": \"%s\"}",openId,sign));
					}

				});
			}
			@Override
			public void onLoginCancelled() {
				Log.d(TAG, "onLoginCancelled");
				runOnGLThread(new Runnable () {
					@Override
                    public void run(){
						// A cancelled login reports status 0 with an empty JSON object, so the Lua
						// side must accept both shapes.
						GameHelper.callLuaFunction("sdkBackLogin" ,0 , "{}" );
                    }

				});
			}
		});
	}
	@Override
	public void login()  {
		super.login();
		Log.d(TAG,"start login");
		// This returns before login finishes; the outcome arrives later through the listener
		// passed to initSDK.
		AgHySDK.login();
	}

	@Override
	public void checkPlatform() {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Always answers status 1 with the literal text "false", whatever the device or
				// account.
				GameHelper.callLuaFunction("sdkBackCheckPlatform",1 , "false");
			}
		});
	}

	@Override
	public void submitExtraData(String data) {
		// Fields are '#'-separated: 1 server id, 2 server name, 3 create time, 4 role id, 6 level,
		// 8 and 9 party values; data with fewer than ten fields is ignored. Level and both party
		// values go through Integer.valueOf and throw NumberFormatException if they are not numeric.
		String[] dataArray = data.split("#");
		if(dataArray == null || dataArray.length < 10 || data.isEmpty()){
			return;
		}
		String infoServerId = dataArray[1];
		String infoServerName = dataArray[2];
		String infoCreateTime = dataArray[3];
		String infoRoleId = dataArray[4];
		String infoLevel = dataArray[6];
		String infoPartyId = dataArray[8];
		String infoPartyName = dataArray[9];
		AgHySDK.submitRole(infoServerId,infoCreateTime,infoRoleId,Integer.valueOf(infoLevel), Integer.valueOf(infoPartyId), Integer.valueOf(infoPartyName));
	}

	@Override
	public void pay(String info) {
		// info needs at least 14 '#' fields, and field 12 needs at least five "$$"-separated
		// parts, or ArrayIndexOutOfBoundsException is thrown; fields 2, 4 and 5 are not read.
		String[] infoArray = info.split("#");
		String price = infoArray[0];
		String freeCurrencyId = infoArray[1];
		String currencyExchRate = infoArray[3];
		String roleId = infoArray[6];
		String roleName = infoArray[7];
		String serverId = infoArray[8];
		String roleLevel = infoArray[9];
		String virCurrenName = infoArray[10];
		String phone = infoArray[11];
		String callbackInfo = infoArray[12];
		String currenName = infoArray[13];
		String amount = callbackInfo.split("\\$\\$")[4];

		// For example, with the 14-digit local timestamp T, role "r_1", server "s2", price "6.99"
		// and amount "60", the result is T+"r_1s2699" and then T+"r1s2699-60", because underscores
		// are stripped after concatenation.
		String infoCpOderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + roleId + serverId
				+ price.replace(".", "");
		String cpOderId = infoCpOderId.replace("_", "") + "-" + amount;
		// The callback info sent to the SDK is rebuilt from the server and role ids rather than
		// taken from field 12.
		String callBackInfo = serverId + "$$" + roleId;
		Log.d(TAG, "cpOderId:" + cpOderId + "info:"
				+ info);
		// virCurrenName must parse as an int and currencyExchRate as a double, or
		// NumberFormatException is thrown before the SDK is reached.
		AgHySDK.pay(this, roleId, callBackInfo, cpOderId,
				price, currenName, Integer.valueOf(virCurrenName), roleName, roleLevel,
				Double.valueOf(currencyExchRate), null,
				100, freeCurrencyId); // 支付
	}

	@Override
	public void trackingIOEvent(String eventName, int revenue) {
		NormalUtil.reportAfEvent(this, eventName, EmptyMap);
	}
	@Override
	public void showCS(String role_id, String server) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// role_id is used as the URI to view; startActivity throws ActivityNotFoundException if no
		// installed app handles it.
		Uri content_url = Uri.parse(role_id);
		intent.setData(content_url);
		startActivity(intent);
	}

	@Override
	public String callFunc(String fun , String str , int a , float b ,String s  ) {
		// Only "pay" returns here, with an empty string; every other name, including the empty
		// branches, falls through to the base class. fun must not be null.
		if(fun.equals("pay")) {
			pay(str);
			return "";
		}else if(fun.equals("levelUp")) {
			
		}else if(fun.equals("changeName")) {
			
		}else if(fun.equals("paySuccess")) {
			
		}
		return super.callFunc(fun,str,a,b,s);
	}

	@Override
	public String getChannel() {
		// A fixed channel code, returned the same way on every call.
		return "lzkb";
	}
}
