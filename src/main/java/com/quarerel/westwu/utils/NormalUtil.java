/*
 * Sends analytics events in two ways. reportChampEvent builds a JSON event from the SDK's static
 * game and packet ids, the device id, the language, the time in seconds and up to four positional
 * ids. It then posts the event on the shared executor to an /api/event path on the init server's
 * host. reportEvent fills in the user id from the signed-in account, and reportPatchOrder reports
 * a count as the extra field; AppsFlyer events go through reportAfEvent instead.
 */
package com.quarerel.westwu.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import app.sdk.util.SdkUtils;
import app.util.ExecutorHolder;
import app.util.Logger;

import com.appsflyer.AppsFlyerLib;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.bean.MountainAppEvent;

import java.net.URL;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class NormalUtil {

    /**
     * 上报打点事件, 在线程池中发送到初始化服务器所在主机的事件地址
     *
     * @param event  事件名
     * @param status 1 成功, 0 失败
     * @param ids    依次为: 用户ID, CP订单号, 商店订单号, 类型或附加信息
     */
    public static void reportChampEvent(Context context, String event, int status, String... ids) {
        // Declared final and assigned inside the try so the Runnable can capture it; every path
        // that reaches the executor has set it.
        final String url;
        final JSONObject json = new JSONObject();
        try {
            URL initUrl = new URL(Cons.SERVER_INIT_URL);
            url = initUrl.getProtocol() + "://" + initUrl.getAuthority() + "/api/event";
            AgHySDK sdk = AgHySDK.instance;
            json.put("event", event);
            json.put("status", status);
            json.put("gameId", AgHySDK.gameId);
            json.put("packetId", AgHySDK.packetId);
            // If the SDK instance does not exist yet, the device id is sent as an empty string
            // instead of failing.
            json.put("deviceId", sdk != null ? sdk.deviceId : "");
            json.put("language", getLanguage());
            // The time is in whole seconds, not milliseconds.
            json.put("time", System.currentTimeMillis() / 1000);
            String[] names = {"userId", "cpOrderId", "orderId", "extra"};
            // The ids are matched to names by position. Passing two ids fills userId and cpOrderId
            // and leaves orderId and extra out of the JSON. Any ids after the fourth are ignored,
            // and a null id is sent as an empty string.
            for (int i = 0; i < names.length && i < ids.length; i++) {
                json.put(names[i], ids[i] == null ? "" : ids[i]);
            }
        } catch (Exception e) {
            Logger.writeLog("KnightSDK", "事件参数异常:" + e.getMessage());
            return;
        }
        // Only the network post runs off the caller's thread; the JSON is fully built before it is
        // handed over and is not changed afterwards.
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SdkUtils.postEvent(url, json.toString());
            }
        });
    }

    public static void reportEvent(Context context, int status, MountainAppEvent.EventType type, AgHySDK sdk,
                                   String ownOrderId, String orderId, String extra) {
        // The user id is empty when there is no SDK instance or no signed-in account, so an event
        // can still be reported before login.
        String userId = sdk != null && sdk.currentAccount != null ? sdk.currentAccount.userId : "";
        reportChampEvent(context, type.eventName, status, userId, ownOrderId, orderId, extra);
    }

    public static void reportPatchOrder(Context context, int count, MountainAppEvent.EventType type) {
        AgHySDK sdk = AgHySDK.instance;
        // A patch-order report always has status 1 and empty order ids, and the count goes in
        // extra: a count of 3 is sent as extra "3".
        reportEvent(context, 1, type, sdk, "", "", String.valueOf(count));
    }

    public static void reportAfEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Logger.writeLog("KnightSDK", "af event:" + eventName + " " + eventValues);
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is the only thing that makes this return false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
