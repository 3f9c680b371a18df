/*
 * Sets up the SDK, initializes it against a server, logs users in, submits role data and starts
 * payments, all through static calls the game makes. initApplication must run first: it decodes
 * the packed resource parameter into gameId, packetId, accessKey and the init URL, then sets up
 * logging, a connectivity receiver and AppsFlyer. initSDK creates the single AgHySDK instance
 * around the first activity and sends the init request. The instance is its own ResultCallback, so
 * onSuccess stores the server-issued keys and endpoints that every later request reuses, while
 * onFailure retries and, after two failures within a minute, fetches a fallback configuration. The
 * static flags initialized, loggedIn and loginCacheValid, together with the instance fields, are
 * state shared with the UI activities, and each account request refuses or re-inits while
 * initialized is false.
 */
package com.quarerel.westwu;

import app.sdk.util.SdkUtils;
import app.internal.BaseResponseParser;
import app.internal.HeartbeatTask;
import app.internal.ParsedResponseParser;
import app.internal.RoleSubmitCallback;
import app.account.AccountDao;
import app.billing.BillingConnectionListener;
import app.billing.BillingManager;
import app.model.BaseResult;
import app.model.InitResult;
import app.model.LocalAccountInfo;
import app.model.UserInfoResult;
import app.billing.callback.PostRequest;
import app.billing.callback.PostStringRequest;
import app.billing.callback.ProductQueryCallback;
import app.billing.callback.PurchaseListParser;
import app.billing.callback.ResultCallback;
import app.billing.callback.VolleyClient;
import app.billing.callback.VolleyErrorListener;
import app.billing.callback.VolleySuccessListener;
import app.util.DeviceUtil;
import app.util.ExecutorHolder;
import app.util.Logger;
import app.util.PrefsStore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.volley.Request;
import com.appsflyer.AppsFlyerLib;
import com.blackcat.championsdk.R;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.broadcast.NetStatusReceiver;
import com.quarerel.westwu.listener.MountainSdkLoginListener;
import com.quarerel.westwu.network.ResponseParser;
import com.quarerel.westwu.ui.activity.GaFaceActivity;
import com.quarerel.westwu.ui.activity.ToCostActivity;
import com.quarerel.westwu.utils.Cons;
import com.quarerel.westwu.utils.NormalUtil;
import com.quarerel.westwu.utils.Rsa;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultCallback so requestInit can pass itself as the VolleyClient callback; onSuccess
 * and onFailure here handle only init replies, while account calls take their own callbacks.
 */
public class AgHySDK implements ResultCallback {

    /**
     * Shared instance, built once in initSDK by double-checked locking; volatile so a thread that
     * sees it non-null also sees the finished construction. login, onPause and onResume return
     * early while it is null.
     */
    public static volatile AgHySDK instance;
    //包ID
    public static String packetId = "1";
    //游戏ID
    public static String gameId;
    //密钥
    public static String accessKey;

    /**
     * Appended to the log tag of the debug deviceId message in initSDK; empty by default.
     */
    public static String logTag = "";

    //静态变量
    public static String localSessionId = "";
    /**
     * Filled in initSDK from the package's versionName, or "0.0.0" when the package lookup fails,
     * and sent in every request body.
     */
    public static String gameVersion = "";
    /**
     * The activity passed to the first initSDK call; later calls keep it because the instance is
     * not recreated, and notifyLoginSuccess casts it back to Activity.
     */
    public Context context;
    //登录监听
    public static MountainSdkLoginListener loginListener;
    //应用标示
    public String deviceId, androidId, apiKey, apiSecret, loginUrl, payUrl, officialWebsite, imei;
    /**
     * Protocol numbers from the init response's "ptl" array; applyInitResponse connects the
     * billing client when the list contains 1 or 5.
     */
    public List<Integer> payChannelTypes;
    //是否初始化成功
    public static boolean initialized = false;
    //是否可自动登录
    public static boolean loginCacheValid = false;
    //是否登录
    public static boolean loggedIn = false;
    //游戏是否在前台
    public boolean resumed = false;
    //是否需要在回到前台时检测补单
    public boolean resumeCompensate = false;
    //是否在补单中
    public boolean compensating = false;
    //当前的本地账号信息
    public LocalAccountInfo currentAccount = null;
    //本地账号数据列表
    public ArrayList<LocalAccountInfo> accountList = new ArrayList<>();
    // 初始化备用开关
    public static volatile boolean spareInitActive = false;
    /**
     * Time in ms of the previous init failure; it starts at 0, so a first failure falls far
     * outside the 60 s window and gets a plain retry rather than the fallback.
     */
    public long lastInitFailTime;
    /**
     * sessionStartSec and startTimeSec both hold epoch seconds taken in initSDK, where they are
     * set to the same value.
     */
    public int sessionStartSec;
    public int startTimeSec;

    public AgHySDK(Context context) {
        this.context = context;
    }

    /**
     * 初始化application
     *
     * @param application 参数
     */
    public static void initApplication(Application application) {
        // The gzrparam resource is found by name at run time; if it is missing, getIdentifier
        // returns 0 and getString throws.
        String gzrparam = application.getString(application.getResources().getIdentifier("gzrparam", "string", application.getPackageName()));
        // Must run before initSDK, because it fills gameId, packetId, accessKey and
        // Cons.SERVER_INIT_URL, which requestInit sends and posts to.
        parseparam(gzrparam);
        //初始化日志开关
        Logger.LOG_DIR = new File(application.getFilesDir(), "YiLog").getPath();
        Logger.initialize();

        //监听网络变化
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        NetStatusReceiver receiver = new NetStatusReceiver();
        // Registered on the Application rather than an activity, so the receiver is not tied to
        // any one screen.
        application.registerReceiver(receiver, filter);
        String deviceId = PrefsStore.getInstance(application).getString("device_id");
        Log.d("KnightSDK", "in application sdk deviceId = " + deviceId);
        // Device id lookup goes to preferences first, then to the file named by
        // Cons.device_file_name; a read failure is only logged, and whatever preferences returned
        // is passed on to AppsFlyer.
        try {
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = SdkUtils.readFile(Cons.device_file_name);
            }
        } catch (Exception e) {
            Logger.writeLog("KnightSDK", "读取 文件 DeviceId 异常" + e.getMessage());
        }
        // The AppsFlyer dev key also comes from a string resource found by name; the tracker is
        // started here with debug logging on, before any SDK init request.
        AppsFlyerLib.getInstance().init(application.getString(application.getResources().getIdentifier("af_dev_key", "string", application.getPackageName())), null, application.getApplicationContext());
        AppsFlyerLib.getInstance().setImeiData(deviceId);//设备Imei号
        AppsFlyerLib.getInstance().setAndroidIdData(android.provider.Settings.System.getString(application.getContentResolver(), Settings.System.ANDROID_ID));//设备AndroidID
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().start(application.getApplicationContext());
    }

    /**
     * 初始化SDK
     *
     * @param activity 默认参数
     * @param listener 参数
     */
    public static void initSDK(Activity activity, MountainSdkLoginListener listener) {
        // Reset on each init call; only a fallback init reply with loginCache 1 sets it back to
        // true.
        loginCacheValid = false;

        // INIT_REQ is reported before the instance exists, using the activity passed in.
        NormalUtil.reportChampEvent(activity, MountainAppEvent.EventType.INIT_REQ.eventName, 1);
        loginListener = listener;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            gameVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            gameVersion = "0.0.0";
        }

        // Double-checked locking builds the instance once, around this first activity; repeated
        // initSDK calls reuse it but still refresh the listener, timestamps and ids, and resend
        // init.
        if (instance == null) {
            synchronized (AgHySDK.class) {
                if (instance == null) {
                    instance = new AgHySDK(activity);
                }
            }
        }

        instance.startTimeSec = (int) (System.currentTimeMillis() / 1000);
        instance.sessionStartSec = instance.startTimeSec;

        // official_website is another resource looked up by name.
        instance.officialWebsite = activity.getString(activity.getResources().getIdentifier("official_website", "string", activity.getPackageName()));
        instance.androidId = android.provider.Settings.System.getString(activity.getContentResolver(), Settings.System.ANDROID_ID);

        PrefsStore prefsStore = PrefsStore.getInstance(activity);
        instance.deviceId = prefsStore.getString("device_id");
        Logger.writeLog("KnightSDK", "init sdk deviceId = " + instance.deviceId);
        // Same preferences-then-file fallback as initApplication; applyInitResponse later replaces
        // the value with the server's deviceId when one is returned.
        if (TextUtils.isEmpty(instance.deviceId)) {
            instance.deviceId = SdkUtils.readFile(Cons.device_file_name);
        }
        if (Logger.isDebug) {
            Log.i("championsdk" + ":" + logTag + ":", "init sdk deviceId = " + instance.deviceId);
        }

        // imei comes from DeviceUtil and is kept apart from deviceId; requestInit queries
        // DeviceUtil again instead of reading this field.
        instance.imei = DeviceUtil.getDeviceId(activity);
        // Init is asynchronous: initialized stays false until onSuccess reaches applyInitResponse.
        instance.requestInit();

        Logger.writeLog("KnightSDK", "phone:" + Build.BRAND);
    }


    /**
     * 登录
     */
    public static void login() {
        if (instance == null) {
            return;
        }
        // With no network only a toast is shown. With network but an uninitialized SDK, this call
        // sends init instead of opening GaFaceActivity, so the login screen opens only on a later
        // call after init succeeds.
        if (!DeviceUtil.isNetworkConnected(instance.context)) {
            Toast.makeText(instance.context, instance.context.getString(R.string.open_network), Toast.LENGTH_SHORT).show();
            return;
        }
        NormalUtil.reportChampEvent(instance.context, MountainAppEvent.EventType.CP_CALL_FUN_LOGIN.eventName, 1);
        if (!initialized) {
            instance.requestInit();
        } else {
            instance.context.startActivity(new Intent(instance.context, GaFaceActivity.class));
        }
    }

    /**
     * 暂停
     */
    public static void onPause() {
        if (instance == null) {
            return;
        }
        // Clearing compensating here lets the next onResume start a new compensation task.
        instance.resumed = false;
        instance.compensating = false;
    }

    /**
     * 恢复
     */
    public static void onResume() {
        if (instance == null) {
            return;
        }
        instance.resumed = true;
        // Compensation starts only when resumeCompensate is set, init has succeeded and no task is
        // marked running. The flag is set before the HeartbeatTask is submitted, so repeated
        // resumes without a pause do not queue a second one.
        if (instance.resumeCompensate && initialized && !instance.compensating) {
            instance.compensating = true;
            //检测补单
            PrefsStore prefsStore = PrefsStore.getInstance(instance.context);
            ExecutorHolder.getExecutor().execute(new HeartbeatTask(instance, prefsStore));
        }
    }

    /**
     * 获取gzrparam参数
     *
     * @param para appliction下的gzrparam
     */
    public static void parseparam(String para) {
        // The parameter packs a 16-character AES key followed by the ciphertext; for example, a
        // 40-character value splits into characters 0-15 as the key and 16-39 as the data.
        String key = para.substring(0, 16);
        String str = para.substring(16);
        try {
            // A decryption or JSON failure is swallowed, leaving gameId null, packetId "1",
            // accessKey null and the init URL unchanged.
            String json = SdkUtils.decryptAes(str, key);
            Log.d("KnightSDK", "-----gzrparam --true--");
            JSONObject jsonObject = new JSONObject(json);
            Log.d("KnightSDK", "-----gzrparam --");
            // optInt yields 0 for a missing or non-numeric id, so gameId or packetId becomes the
            // string "0" rather than null.
            gameId = String.valueOf(jsonObject.optInt("gid"));
            packetId = String.valueOf(jsonObject.optInt("pid"));
            accessKey = jsonObject.optString("ak");
            Cons.SERVER_INIT_URL = jsonObject.optString("iu");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转充值页面
     *
     * @param activity   默认参数
     * @param serveId    服务器ID
     * @param CPRoleId   CP方角色ID
     * @param CPOrderId  CP方订单ID
     * @param productId  商品ID
     * @param title      标题
     * @param price      价格
     * @param webCPParam 参数
     * @param webWhether 参数
     * @param webAmt     参数
     * @param description 描述
     * @param productModel 参数
     * @param serverModel 参数
     */
    public static void pay(Activity activity, String serveId, String CPRoleId, String CPOrderId, String productId, String title, int price, String description, String webCPParam,
                           double webAmt, String productModel, int webWhether, String serverModel) {

        // The event is tagged with the current userId when an account is loaded, otherwise with an
        // empty string.
        NormalUtil.reportChampEvent(activity, MountainAppEvent.EventType.CP_CALL_FUN_FZ.eventName, 1, instance.currentAccount != null ? instance.currentAccount.userId : "");
        Logger.writeLog("KnightSDK", "startPay---productId:" + productId);
        // Checks run in order: init first, then a loaded account; the order values are stored only
        // when both pass.
        if (!initialized) {
            Toast.makeText(activity, "It hasn't been initialized yet", Toast.LENGTH_SHORT).show();
        } else if (instance.currentAccount == null) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_login_msg), Toast.LENGTH_SHORT).show();
        } else {
            // The order details reach ToCostActivity through static fields on SdkUtils, not Intent
            // extras; the title argument is stored in cpCallbackUrl.
            SdkUtils.cpOrderId = CPOrderId;
            SdkUtils.serveId = serveId;
            SdkUtils.roleId = CPRoleId;
            SdkUtils.productId = productId;
            SdkUtils.cpCallbackUrl = title;
            // Integer.parseInt needs userId to be a decimal string; a non-numeric id throws here,
            // before the activity starts.
            SdkUtils.userId = Integer.parseInt(instance.currentAccount.userId);
            Intent intent = new Intent(activity, ToCostActivity.class);
            activity.startActivity(intent);
        }
    }


    /**
     * 提交用户信息
     *
     * @param serveId
     * @param roleId
     * @param roleName
     * @param roleLevel
     * @param vipLevel
     * @param roleForce
     */
    public static void submitRole(String serveId, String roleId, String roleName, int roleLevel, int vipLevel, int roleForce) {
        // The gate is the static loggedIn flag, not currentAccount; loggedIn is not assigned
        // anywhere in this class.
        if (!loggedIn) {
            Toast.makeText(instance.context, instance.context.getString(R.string.no_login_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("protocol", 100008);
            jsonObject.put("localSessionId", instance.getLocalSessionId());
            jsonObject.put("gameId", gameId);
            jsonObject.put("deviceId", instance.deviceId);
            jsonObject.put("packetId", packetId);
            jsonObject.put("gameVersion", gameVersion);
            jsonObject.put("sdkVersion", "2.0.0");
            jsonObject.put("androidId", instance.androidId);
            jsonObject.put("language", NormalUtil.getLanguage());
            jsonObject.put("userId", instance.currentAccount.userId);
            jsonObject.put("serveId", serveId);
            jsonObject.put("roleId", roleId);
            jsonObject.put("roleName", roleName);
            jsonObject.put("roleLevel", roleLevel);
            jsonObject.put("roleVipLevel", vipLevel);
            jsonObject.put("roleFighting", roleForce);

            // Posted to loginUrl with the flag that accountLogin names isMd5 set to false;
            // RoleSubmitCallback and ParsedResponseParser both receive the instance. Any exception
            // while building or posting becomes a toast with its message.
            PostRequest<BaseResult> request = new PostRequest<>(instance.context, new RoleSubmitCallback(instance), new ParsedResponseParser(instance), false,
                    instance.apiKey, instance.apiSecret);
            request.post(instance.loginUrl, jsonObject.toString());
        } catch (Exception e) {
            Toast.makeText(instance.context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 本地账号初始化
     *
     * @param loginUserInfo 登录用户信息
     */
    public void initLocalAccounts(LocalAccountInfo loginUserInfo) {
        // Rebuilds accountList from AccountDao and picks currentAccount. With no stored accounts,
        // a given login is saved and selected. With stored accounts, null means auto-login and
        // picks the entry whose indexNum is 0, while a given login is saved, marked indexNum 0 and
        // selected.
        AccountDao dao = new AccountDao(context);
        accountList.clear();
        accountList = dao.getAccounts();
        if (accountList.size() == 0) {    //如果本地没有账号信息存储
            // With no stored accounts and a null argument, currentAccount keeps its previous
            // value.
            if (loginUserInfo != null) {
                dao.saveAccount(loginUserInfo);
                currentAccount = loginUserInfo;
            }
        } else {
            if (loginUserInfo == null) {  //自动登录
                // If no stored entry has indexNum 0, currentAccount keeps its previous value.
                for (LocalAccountInfo info : accountList) {
                    if (info.indexNum == 0) {
                        currentAccount = info;
                        break;
                    }
                }
            } else {  //账号注册或登录
                dao.saveAccount(loginUserInfo);
                loginUserInfo.indexNum = 0;
                currentAccount = loginUserInfo;
            }
        }
        // Reloaded after saving so accountList reflects what the DAO now holds, including the
        // account just saved.
        accountList = dao.getAccounts();
        Logger.writeLog("KnightSDK", "初始化本地accountList：----" + accountList.toString());
    }

    /**
     * 请求网络初始化
     */
    public final void requestInit() {
        // Each primary init clears the fallback flag, so the reply is handled as a primary one and
        // a later failure can escalate to the fallback again.
        spareInitActive = false;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("protocol", 100001);
            // The session id is created once and reused; the same value is also handed to
            // VolleyClient below.
            jsonObject.put("localSessionId", instance.getLocalSessionId());
            jsonObject.put("gameId", gameId);
            jsonObject.put("deviceId", instance.deviceId);
            jsonObject.put("packetId", packetId);
            jsonObject.put("gameVersion", gameVersion);
            jsonObject.put("sdkVersion", "2.0.0");
            jsonObject.put("androidId", instance.androidId);
            jsonObject.put("imei", DeviceUtil.getDeviceId(context));
            jsonObject.put("language", NormalUtil.getLanguage());
            jsonObject.put("thirdUid", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
            // netType is "wifi" when the Wi-Fi network is connected or connecting, and otherwise a
            // generation label taken from the cellular network type. It stays "0" with no active
            // network, an unlisted type, or any exception; for example, NETWORK_TYPE_LTE gives
            // "4G" and NETWORK_TYPE_CDMA gives "2G".
            String netWorkType = "0";
            try {
                // 获取网络信息
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    if (info != null && info.isAvailable()) {
                        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        boolean wifiConnected = wifiInfo != null && wifiInfo.getState() != null && (wifiInfo.getState().equals(NetworkInfo.State.CONNECTED) || wifiInfo.getState().equals(NetworkInfo.State.CONNECTING));
                        if (wifiConnected) {
                            netWorkType = "wifi";
                        } else {
                            // 获取当前移动网络信息
                            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            // On newer Android versions this call requires phone-state permission;
                            // an exception from it is caught below and leaves "0".
                            int mTelephonyType = telephonyManager.getNetworkType();
                            switch (mTelephonyType) {
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_GSM:
                                    netWorkType = "2G";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                    netWorkType = "3G";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    netWorkType = "2G";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    netWorkType = "4G";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_NR:
                                    netWorkType = "5G";
                                    break;
                                default:
                                    // unknown: stays "0"
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonObject.put("netType", netWorkType);
            jsonObject.put("netOpera", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName());
            jsonObject.put("phoneModel", Build.MODEL);
            // VolleyClient gets accessKey from the decoded resource parameter, because apiKey and
            // apiSecret only exist after this reply. This instance is the callback, so the reply
            // lands in onSuccess or onFailure.
            VolleyClient<InitResult> client = new VolleyClient<>(context, initResponseParser, this, accessKey, instance.getLocalSessionId());
            client.noticeMessage = context.getString(R.string.begin_init);
            client.sendRequest(Cons.SERVER_INIT_URL, jsonObject.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(Object result) {
        InitResult initResult = (InitResult) result;
        // A fallback reply applies config only when configValid is 1, and enables cached login
        // when loginCache is 1; a primary reply with code 0 applies config unconditionally. A
        // non-zero code in either path goes to onFailure, which does not retry again while
        // spareInitActive is true.
        if (spareInitActive) {
            Logger.writeLog("KnightSDK", "init--success --spareTire-----" + initResult.toString());
            if (initResult.code == 0) {
                if (initResult.initData.configValid == 1) {
                    applyInitResponse(initResult);
                }
                if (initResult.initData.loginCache == 1) {
                    loginCacheValid = true;
                    // Passing null selects the stored account with indexNum 0 as currentAccount
                    // for auto-login.
                    initLocalAccounts(null);
                }
            } else {
                onFailure(initResult.tips, initResult.msg);
            }
        } else {
            Logger.writeLog("KnightSDK", "init--success --normal-----" + initResult.toString());
            if (initResult.code == 0) {
                applyInitResponse(initResult);
            } else {
                onFailure(initResult.tips, initResult.msg);
            }
        }
    }

    public final void applyInitResponse(InitResult result) {
        // initialized becomes true here, before the keys and endpoints below are stored; every
        // account request checks this flag.
        initialized = true;
        PrefsStore prefsStore = PrefsStore.getInstance(context);
        // A server-issued deviceId replaces the local one and is saved to preferences. The
        // background task writes it to the device file only when that file is empty, so the file
        // keeps the first id written.
        if (!TextUtils.isEmpty(result.initData.deviceId)) {
            instance.deviceId = result.initData.deviceId;
            prefsStore.putString("device_id", instance.deviceId);
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    //写文件
                    try {
                        String deviceId = SdkUtils.readFile(Cons.device_file_name);
                        if (TextUtils.isEmpty(deviceId)) {
                            SdkUtils.writeFile(instance.deviceId, Cons.device_file_name);
                        }
                    } catch (Exception e) {
                        Logger.debug(e.getMessage());
                    }
                }
            });
        }
        // These server values configure later requests: appKey and secretKey become apiKey and
        // apiSecret for PostRequest, and appId (key "al") becomes loginUrl for login, register,
        // bind and role calls. productId (key "pl") becomes payUrl for the purchase query after
        // login.
        instance.apiKey = result.initData.appKey;
        instance.apiSecret = result.initData.secretKey;
        instance.loginUrl = result.initData.appId;
        instance.payUrl = result.initData.productId;
        // The billing client is set up when this list contains 1 or 5; the shared BillingManager
        // is created once and reconnected unless it is marked connected with a ready client.
        instance.payChannelTypes = result.initData.protocolList;
        //初始化google计费客户端
        if (instance.payChannelTypes.contains(1) || instance.payChannelTypes.contains(5)) {
            try {
                if (BillingManager.defaultInstance == null) {
                    BillingManager.defaultInstance = new BillingManager(context);
                }
                BillingManager billingManager = BillingManager.defaultInstance;
                Logger.info("a", "CompensateG.start...");
                // 已连接且客户端可用时无需重新连接
                if (!(billingManager.connected && billingManager.billingClient != null && billingManager.billingClient.isReady())) {
                    // connected is cleared before reconnecting; an exception in this block is
                    // logged and does not change initialized.
                    billingManager.connected = false;
                    billingManager.billingClient.startConnection(new BillingConnectionListener(billingManager));
                }
            } catch (Exception e) {
                Logger.writeLog("KnightSDK", "google---timer --:" + e.getMessage());
                e.printStackTrace();
            }
        }
        // is_first_open defaults to 1 when the key has never been written, so ACTIVATE is reported
        // on the first successful init and the flag is then stored as 0.
        if (prefsStore.prefs.getInt("is_first_open", 1) == 1) {
            NormalUtil.reportChampEvent(context, MountainAppEvent.EventType.ACTIVATE.eventName, 1);
            if (!TextUtils.isEmpty("is_first_open")) {
                prefsStore.prefs.edit().putInt("is_first_open", 0).apply();
            }
        }
        // INIT_RESP with 1 marks success; onFailure reports the same event with 0.
        NormalUtil.reportChampEvent(context, MountainAppEvent.EventType.INIT_RESP.eventName, 1);
    }

    @Override
    public void onFailure(int tips, String message) {
        // Every failure clears initialized, even after an earlier success.
        initialized = false;
        NormalUtil.reportChampEvent(context, MountainAppEvent.EventType.INIT_RESP.eventName, 0);
        Toast.makeText(context, "init fail:" + message, Toast.LENGTH_SHORT).show();
        Logger.writeLog("KnightSDK", "init--errorCode --:" + tips + "---errorMessage---:" + message);
        // A failure in fallback mode stops here. Otherwise, a failure within 60 s of the previous
        // one switches to the fallback request, and an older or first failure calls requestInit
        // again. For example, failures at 0 s and 20 s give a retry then the fallback, while
        // failures 90 s apart both retry. The time is recorded after the choice.
        if (!spareInitActive) {
            // 60秒内的重复失败，通过备用地址重新初始化
            if (System.currentTimeMillis() - lastInitFailTime < 60 * 1000) {
                spareInitActive = true;
                String url;
                try {
                    // The fallback URL drops the first label of the init host and puts gameId in
                    // the file name; for example, host a.b.c with game 7 gives
                    // cdn.b.c/sdk/dbip7.config over https. A host without a dot is kept whole, and
                    // an unparsable init URL makes url null.
                    String host = new URL(Cons.SERVER_INIT_URL).getHost();
                    url = String.format("https://cdn.%s/sdk/dbip%s.config", host.substring(host.indexOf(".") + 1), gameId);
                } catch (Exception e) {
                    e.printStackTrace();
                    url = null;
                }
                Logger.writeLog("KnightSDK", "开始请求备用初始化地址" + url);
                // This client gets an empty session id and needSign false. The request is a GET
                // with an empty body, added straight to the shared Volley queue, and its listeners
                // wrap the client whose callback is this instance, with spareInitActive now true.
                VolleyClient<InitResult> client = new VolleyClient<>(context, initResponseParser, this, accessKey, "");
                client.noticeMessage = context.getString(R.string.begin_init);
                client.needSign = false;
                Logger.writeLog("KnightSDK", "Volley-url:" + url);
                Logger.writeLog("KnightSDK", "Volley-postData:" + "");
                SdkUtils.showNoticeDialog(client.context, client.noticeMessage, null);
                if (client.needSign) {
                    String md5 = Rsa.getMD5("" + client.salt);
                    url = url + "?id=" + gameId + "&sign=" + md5;
                }
                Logger.writeLog("KnightSDK", "Volley-url1:" + url);
                PostStringRequest request = new PostStringRequest(client, Request.Method.GET, url, new VolleySuccessListener(client), new VolleyErrorListener(client), "");
                VolleyClient.requestQueue.add(request);
            } else {
                requestInit();
            }
            lastInitFailTime = System.currentTimeMillis();
        }
    }

    /**
     * Turns the init JSON into InitResult: top-level code, msg, protocol and tips, plus the data
     * fields, where "al", "pl", "ak", "sk" and "ptl" fill appId, productId, appKey, secretKey and
     * protocolList. A missing data object leaves InitData at its defaults, and malformed JSON
     * returns null.
     */
    public ResponseParser<InitResult> initResponseParser = new ResponseParser<InitResult>() {
        @Override
        public InitResult getResponse(String result) {
            try {
                JSONObject object = new JSONObject(result);
                JSONObject data = object.optJSONObject("data");
                InitResult model = new InitResult();
                InitResult.InitData initData = new InitResult.InitData();
                if (data != null) {
                    initData.deviceId = data.optString("deviceId");
                    initData.configValid = data.optInt("configValid");
                    initData.loginCache = data.optInt("loginCache");
                    initData.appId = data.optString("al");
                    initData.productId = data.optString("pl");
                    initData.appKey = data.optString("ak");
                    initData.secretKey = data.optString("sk");
                    // Each ptl element must be convertible to an integer; getInt throws
                    // JSONException otherwise, and the whole parse returns null.
                    JSONArray array = data.optJSONArray("ptl");
                    List<Integer> protocolList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        protocolList.add(array.getInt(i));
                    }
                    initData.protocolList = protocolList;
                }
                model.initData = initData;
                model.code = object.optInt("code");
                model.msg = object.optString("msg");
                model.protocol = object.optInt("protocol");
                model.tips = object.optInt("tips");
                return model;
            } catch (JSONException e) {
                return null;
            }
        }
    };

    /**
     * Runs only when a login listener is registered. The game's onLoginSucess receives openId and
     * sign first, then a purchase-list query (protocol 100014, payType 1) goes to payUrl with
     * ProductQueryCallback handling the reply.
     */
    public void notifyLoginSuccess(String openId, String sign) {
        Logger.writeLog("KnightSDK", "tongzhi login：" + loginListener);
        if (loginListener != null) {
            loginListener.onLoginSucess(openId, sign);
            // ProductQueryCallback takes an Activity, so the stored context is cast back to one.
            Activity activity = (Activity) context;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("protocol", 100014);
                // Unlike the other requests, gameId, packetId and userId are sent as integers
                // here; a non-numeric value throws, and the exception is only logged because the
                // listener has already been notified.
                jsonObject.put("gameId", Integer.parseInt(gameId));
                jsonObject.put("packetId", Integer.parseInt(packetId));
                jsonObject.put("localSessionId", instance.getLocalSessionId());
                jsonObject.put("deviceId", instance.deviceId);
                jsonObject.put("gameVersion", gameVersion);
                jsonObject.put("sdkVersion", "2.0.0");
                jsonObject.put("language", NormalUtil.getLanguage());
                jsonObject.put("androidId", instance.androidId);
                jsonObject.put("userId", Integer.parseInt(AgHySDK.instance.currentAccount.userId));
                jsonObject.put("payType", 1);
                VolleyClient request = new VolleyClient<>(context, new PurchaseListParser(), new ProductQueryCallback(activity), apiKey, apiSecret);
                request.sendRequest(payUrl, jsonObject.toString(), false);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.writeLog("KnightSDK", "google支付获取未消耗异常:-----" + e.getMessage());
            }
            Logger.writeLog("KnightSDK", "tongzhi login：" + loginListener.toString() + "openId:---" + openId);

        }
    }


    /**
     * 显示Toast
     *
     * @param msg
     */
    public void showToast(String msg) {
        // A null message is replaced by "error" before the toast is shown.
        if (msg == null) msg = "error";
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * 账号登录
     *
     * @param account  账号
     * @param password 密码
     * @param callback 回调
     * @param context  上下文
     * @param isMd5    是否加密
     */
    public void accountLogin(String account, String password, ResultCallback<UserInfoResult> callback, Context context, boolean isMd5) {
        // LOGIN_REQ is reported even when no request is sent. An uninitialized SDK starts init and
        // drops this login, so the caller's callback is not invoked.
        NormalUtil.reportChampEvent(context, MountainAppEvent.EventType.LOGIN_REQ.eventName, 1);
        if (!initialized) {
            requestInit();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("protocol", 100002);
            jsonObject.put("localSessionId", getLocalSessionId());
            jsonObject.put("gameId", gameId);
            jsonObject.put("deviceId", instance.deviceId);
            jsonObject.put("packetId", packetId);
            jsonObject.put("gameVersion", gameVersion);
            jsonObject.put("sdkVersion", "2.0.0");
            jsonObject.put("androidId", instance.androidId);
            jsonObject.put("imei", DeviceUtil.getDeviceId(context));
            jsonObject.put("language", NormalUtil.getLanguage());
            jsonObject.put("account", account);
            jsonObject.put("password", password);


            // The inline parser fills UserInfoResult from the reply's data object; fields absent
            // from data keep their defaults, and invalid JSON returns null. isMd5 is passed
            // through to PostRequest unchanged.
            PostRequest<UserInfoResult> request = new PostRequest<>(context, callback, new ResponseParser<UserInfoResult>() {
                @Override
                public UserInfoResult getResponse(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject data = object.optJSONObject("data");
                        UserInfoResult model = new UserInfoResult();
                        UserInfoResult.UserData userData = new UserInfoResult.UserData();
                        if (data != null) {
                            userData.userId = data.optInt("userId");
                            userData.touristFlag = data.optInt("touristFlag");
                            userData.openId = data.optString("openId");
                            userData.sign = data.optString("sign");
                            userData.account = data.optString("account");
                            userData.pwd = data.optString("pwd");
                        }
                        model.userData = userData;
                        model.code = object.optInt("code");
                        model.msg = object.optString("msg");
                        model.protocol = object.optInt("protocol");
                        model.tips = object.optInt("tips");
                        return model;
                    } catch (JSONException e) {
                        return null;
                    }
                }
            }, isMd5, apiKey, apiSecret);
            request.noticeMessage = context.getString(R.string.loading_login);
            request.post(loginUrl, jsonObject.toString());
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 账号注册
     *
     * @param account  账号
     * @param password 密码
     * @param callback 回调
     * @param context  上下文
     * @param autoFlag 是否自动
     */
    public void accountRegister(String account, String password, ResultCallback<UserInfoResult> callback, Context context, int autoFlag) {
        NormalUtil.reportChampEvent(context, MountainAppEvent.EventType.REGISTER_REQ.eventName, 1);
        // Unlike accountLogin, an uninitialized SDK only shows init_fail here and does not retry
        // init.
        if (!initialized) {
            Toast.makeText(context, context.getString(R.string.init_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("localSessionId", getLocalSessionId());
            jsonObject.put("gameId", gameId);
            jsonObject.put("deviceId", instance.deviceId);
            jsonObject.put("packetId", packetId);
            jsonObject.put("gameVersion", gameVersion);
            jsonObject.put("sdkVersion", "2.0.0");
            jsonObject.put("imei", DeviceUtil.getDeviceId(context));
            jsonObject.put("androidId", instance.androidId);
            jsonObject.put("language", NormalUtil.getLanguage());
            jsonObject.put("protocol", 100004);
            jsonObject.put("account", account);
            jsonObject.put("password", password);
            jsonObject.put("autoFlag", autoFlag);

            PostRequest<UserInfoResult> request = new PostRequest<>(context, callback, new ResponseParser<UserInfoResult>() {
                @Override
                public UserInfoResult getResponse(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject data = object.optJSONObject("data");
                        UserInfoResult model = new UserInfoResult();
                        UserInfoResult.UserData userData = new UserInfoResult.UserData();
                        if (data != null) {
                            userData.userId = data.optInt("userId");
                            userData.touristFlag = data.optInt("touristFlag");
                            userData.openId = data.optString("openId");
                            userData.sign = data.optString("sign");
                            userData.account = data.optString("account");
                            userData.pwd = data.optString("pwd");
                        }
                        model.userData = userData;
                        model.code = object.optInt("code");
                        model.msg = object.optString("msg");
                        model.protocol = object.optInt("protocol");
                        model.tips = object.optInt("tips");
                        return model;
                    } catch (JSONException e) {
                        return null;
                    }
                }
            }, true, apiKey, apiSecret);
            // autoFlag 1 selects the auto-login loading text and any other value the register
            // text; the flag is also sent in the body.
            if (autoFlag == 1) {
                request.noticeMessage = context.getString(R.string.loading_auto_login);
            } else {
                request.noticeMessage = context.getString(R.string.loading_register);
            }

            request.post(loginUrl, jsonObject.toString());
        } catch (Exception e) {
            Logger.writeLog("KnightSDK", "异常 :" + e.getMessage());
            // Failures show the fixed text "101", with the exception message only in the log.
            Toast.makeText(context, "101", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 绑定新账号
     * @param newAccount 新账号
     * @param password 密码
     * @param callback 对象
     */
    public void bindNewAccount(String newAccount, String password, ResultCallback callback) {
        // Only init is checked, not loggedIn; currentAccount must be set, or building the body
        // throws and the catch turns it into a toast.
        if (!initialized) {
            Toast.makeText(context, context.getString(R.string.init_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("protocol", 100010);
            jsonObject.put("localSessionId", instance.getLocalSessionId());
            jsonObject.put("gameId", gameId);
            jsonObject.put("deviceId", instance.deviceId);
            jsonObject.put("packetId", packetId);
            jsonObject.put("gameVersion", gameVersion);
            jsonObject.put("sdkVersion", "2.0.0");
            jsonObject.put("androidId", instance.androidId);
            jsonObject.put("language", NormalUtil.getLanguage());
            jsonObject.put("newAccount", newAccount);
            jsonObject.put("password", password);
            jsonObject.put("userId", AgHySDK.instance.currentAccount.userId);
            // The fourth argument is true here, as in register and third-party login.
            PostRequest<BaseResult> request = new PostRequest<>(context, callback, new BaseResponseParser(this), true,
                    apiKey, apiSecret);
            request.post(loginUrl, jsonObject.toString());
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 第三方登录，获取openId和sign
     *
     * @param context    上下文
     * @param thirdId    ID
     * @param thirdType  ID类型
     * @param callback   回调
     */
    public void thirdPartyLogin(Context context, String thirdId, int thirdType, ResultCallback<UserInfoResult> callback) {
        NormalUtil.reportChampEvent(context, MountainAppEvent.EventType.THIRD_LOGIN_REQ.eventName, 1);
        // Third-party login needs init but no existing session; thirdId goes out as thirdUid, with
        // thirdType, under protocol 100003.
        if (!initialized) {
            Toast.makeText(context, context.getString(R.string.init_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("localSessionId", getLocalSessionId());
            jsonObject.put("gameId", gameId);
            jsonObject.put("deviceId", instance.deviceId);
            jsonObject.put("packetId", packetId);
            jsonObject.put("gameVersion", gameVersion);
            jsonObject.put("sdkVersion", "2.0.0");
            jsonObject.put("androidId", instance.androidId);
            jsonObject.put("language", NormalUtil.getLanguage());
            jsonObject.put("protocol", 100003);
            jsonObject.put("thirdUid", thirdId);
            jsonObject.put("thirdType", thirdType);
            PostRequest<UserInfoResult> request = new PostRequest<>(context, callback, new ResponseParser<UserInfoResult>() {
                @Override
                public UserInfoResult getResponse(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject data = object.optJSONObject("data");
                        UserInfoResult model = new UserInfoResult();
                        UserInfoResult.UserData userData = new UserInfoResult.UserData();
                        if (data != null) {
                            userData.userId = data.optInt("userId");
                            userData.touristFlag = data.optInt("touristFlag");
                            userData.openId = data.optString("openId");
                            userData.sign = data.optString("sign");
                            userData.account = data.optString("account");
                            userData.pwd = data.optString("pwd");
                        }
                        model.userData = userData;
                        model.code = object.optInt("code");
                        model.msg = object.optString("msg");
                        model.protocol = object.optInt("protocol");
                        model.tips = object.optInt("tips");
                        return model;
                    } catch (JSONException e) {
                        return null;
                    }
                }
            }, true, apiKey, apiSecret);
            request.post(loginUrl, jsonObject.toString());
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 绑定第三方账号
     *
     * @param activity  默认参数
     * @param thirdId   ID
     * @param thirdType ID类型
     * @param callback  回调
     */
    public void bindThirdParty(Activity activity, String thirdId, int thirdType, ResultCallback<BaseResult> callback) {
        // Binding a third-party id needs both init and the loggedIn flag, plus a loaded
        // currentAccount whose userId is numeric.
        if (!initialized) {
            Toast.makeText(context, context.getString(R.string.init_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!loggedIn) {
            Toast.makeText(instance.context, instance.context.getString(R.string.no_login_msg), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("protocol", 100013);
            jsonObject.put("localSessionId", instance.getLocalSessionId());
            jsonObject.put("gameId", gameId);
            jsonObject.put("deviceId", instance.deviceId);
            jsonObject.put("packetId", packetId);
            jsonObject.put("gameVersion", gameVersion);
            jsonObject.put("sdkVersion", "2.0.0");
            jsonObject.put("androidId", instance.androidId);
            jsonObject.put("language", NormalUtil.getLanguage());
            jsonObject.put("userId", Integer.parseInt(AgHySDK.instance.currentAccount.userId));
            // A 32-character stored password is sent unchanged, and any other length goes through
            // Rsa.getMD5 first; for example, a 6-character password is hashed before sending.
            jsonObject.put("password", AgHySDK.instance.currentAccount.password.length() == 32 ? AgHySDK.instance.currentAccount.password :
                    Rsa.getMD5(AgHySDK.instance.currentAccount.password));
            jsonObject.put("thirdUid", thirdId);
            jsonObject.put("thirdType", thirdType);
            // Only the top-level code, msg, protocol and tips are read from this reply; no data
            // fields are parsed.
            PostRequest<BaseResult> request = new PostRequest<BaseResult>(activity, callback, new ResponseParser<BaseResult>() {
                @Override
                public BaseResult getResponse(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        BaseResult model = new BaseResult();
                        model.code = object.optInt("code");
                        model.msg = object.optString("msg");
                        model.protocol = object.optInt("protocol");
                        model.tips = object.optInt("tips");
                        return model;
                    } catch (JSONException e) {
                        return null;
                    }
                }
            }, true, apiKey, apiSecret);
            request.post(loginUrl, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    public String getLocalSessionId() {
        // Created lazily when the static field is null, empty or whitespace, then cached for the
        // rest of the process and shared by all requests.
        if (localSessionId == null || localSessionId.trim().length() <= 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(System.currentTimeMillis());
            // Math.random() * 89999999 + 10000000 truncates to 10000000..99999999, which is always
            // eight digits. Appended to the 13-digit millisecond clock, it forms a 21-digit string
            // that is hashed with Rsa.getMD5 and lower-cased.
            builder.append((int) (Math.random() * 89999999 + 10000000));
            localSessionId = Rsa.getMD5(builder.toString()).toLowerCase();
        }
        return localSessionId;
    }

}
