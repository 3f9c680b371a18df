/*
 * Lets the user pick a pay channel and starts an order for it through SdkUtils.submitPayOrder.
 * onCreate shows one view per channel type found in AgHySDK.instance.payChannelTypes, and clicks
 * the only view itself when exactly one type is present. onClick sends channel 1 to a
 * GooglePayCallback with a shared click throttle. Channel 3 opens VMoneyActivity with the created
 * order. Channel 5 launches an installed wallet app or opens its market page. Each branch reports
 * an FZ event with the current userId, or an empty string when no account is set, and then
 * finishes the page.
 */
package com.quarerel.westwu.ui.activity;

import app.sdk.util.SdkUtils;
import app.model.CreateOrderResult;
import app.billing.callback.GooglePayCallback;
import app.billing.callback.ResultCallback;
import app.util.Logger;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.blackcat.championsdk.R;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.utils.Cons;
import com.quarerel.westwu.utils.NormalUtil;

import java.util.List;
import java.util.Objects;

/**
 * 支付页
 */
public class ToCostActivity extends Activity implements View.OnClickListener {
    /**
     * Each view stands for one channel type in onClick: img_google for 1, btn_ebi for 3,
     * btn_money_bag for 5.
     */
    public ImageView back, googleImg;
    public Button ebiButton;
    public ImageView btnMoneyBag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_cost);

        back = findViewById(R.id.deal_back);
        googleImg = findViewById(R.id.img_google);
        ebiButton = findViewById(R.id.btn_ebi);
        btnMoneyBag = findViewById(R.id.btn_money_bag);

        back.setOnClickListener(this);
        googleImg.setOnClickListener(this);
        ebiButton.setOnClickListener(this);
        btnMoneyBag.setOnClickListener(this);


        //启动界面显示可用渠道
        List<Integer> payChannelTypes = AgHySDK.instance.payChannelTypes;
        // Only listed types are made visible here; views for other types keep whatever visibility
        // the layout gives them.
        if (payChannelTypes.contains(1)) {
            googleImg.setVisibility(View.VISIBLE);
        }
        if (payChannelTypes.contains(3)) {
            ebiButton.setVisibility(View.VISIBLE);
        }

        if (payChannelTypes.contains(5)) {
            btnMoneyBag.setVisibility(View.VISIBLE);
        }

        //仅有一种支付渠道时直接进入该渠道
        if (payChannelTypes.size() == 1) {
            int firstType = payChannelTypes.get(0);
            if (firstType == 1) {
                Logger.info("KnightSDK", "moni-click");
                googleImg.performClick();
            } else if (firstType == 3) {
                ebiButton.performClick();
            } else if (firstType == 5) {
                btnMoneyBag.performClick();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this page from another screen reports the show
        // event again.
        NormalUtil.reportChampEvent(this, MountainAppEvent.EventType.SHOW_FZ_PAGE.eventName, 1, AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : "");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close event is reported before finish(), using the same empty-userId fallback as the
        // other reports.
        if (id == R.id.deal_back) {
            NormalUtil.reportChampEvent(this, MountainAppEvent.EventType.CLOSE_FZ_PAGE.eventName, 1, AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : "");
            finish();
        } else if (id == R.id.img_google) {

            Logger.info("KnightSDK", "System.currentTimeMillis()-clickGgoogleTime ---" + (System.currentTimeMillis() - Cons.CLICKGGOOGLETIME));
            // Cons.CLICKGGOOGLETIME is static, so the 3000 ms window holds across page instances.
            // If the last order started at 10,000 ms and now is 12,000 ms, the gap is 2000, so no
            // order starts and a toast is shown instead.
            if ((System.currentTimeMillis() - Cons.CLICKGGOOGLETIME) > 3000) {
                Cons.CLICKGGOOGLETIME = System.currentTimeMillis();
                // The callback gets the SDK's stored context rather than this page, which finishes
                // just below. That context must be an Activity, or the cast throws.
                GooglePayCallback gp = new GooglePayCallback(((Activity) AgHySDK.instance.context));
                SdkUtils.submitPayOrder(this, 1, gp);

            } else {
                AgHySDK.instance.showToast(getString(R.string.load));
            }
            // Runs in both branches, so a throttled click also closes the page.
            finish();
        } else if (id == R.id.btn_ebi) {
            // On code 0 the order's vc, vcb and rvcl extras reach VMoneyActivity, which reads them
            // as cost, balance and topUpUrl.
            SdkUtils.submitPayOrder(this, 3, new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    CreateOrderResult mRes = (CreateOrderResult) o;

                    if (mRes.code == 0) {
                        Logger.info("KnightSDK", "CreateOrder-3-success ---" + mRes.toString());
                        Intent intent = new Intent(ToCostActivity.this, VMoneyActivity.class);
                        intent.putExtra("orderId", mRes.createData.ownOrderId);
                        intent.putExtra("vc", mRes.createData.vc);
                        intent.putExtra("vcb", mRes.createData.vcb);
                        intent.putExtra("rvcl", mRes.createData.rvcl);
                        startActivity(intent);
                        // Only success reports carry the order id; the failure reports below pass
                        // just the userId.
                        NormalUtil.reportChampEvent(ToCostActivity.this, (MountainAppEvent.EventType.FZ_RESP.eventName), 1, AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : "", mRes.createData.ownOrderId);

                    } else {
                        Logger.info("KnightSDK", "CreateOrder--fail :tips:" + mRes.tips);

                        NormalUtil.reportChampEvent(ToCostActivity.this, (MountainAppEvent.EventType.FZ_RESP.eventName), 0, AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : "");

                    }
                    // The page closes whether or not the order was created, since VMoneyActivity
                    // has already been started on success.
                    finish();
                }

                @Override
                public void onFailure(int errCode, String msg) {
                    Logger.info("KnightSDK", "CreateOrder--fail :" + msg);
                    NormalUtil.reportChampEvent(ToCostActivity.this, (MountainAppEvent.EventType.FZ_RESP.eventName), 0, AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : "");
                    finish();
                }
            });
        } else if (id == R.id.btn_money_bag) {
            //小钱包支付
            SdkUtils.submitPayOrder(this, 5, new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    CreateOrderResult mRes = (CreateOrderResult) o;
                    if (mRes.code == 0) {
                        Logger.info("KnightSDK", "CreateOrder-5-success ---" + mRes.toString());
                        CreateOrderResult.CreateData createData = mRes.createData;
                        Logger.info("KnightSDK", "安装与否-" + NormalUtil.isAppInstalled(ToCostActivity.this, createData.packageName) + createData.packageName);
                        // The package and start class come from the created order. If the app is
                        // missing, the user is sent to its market page instead, and the success
                        // event is still reported.
                        if (NormalUtil.isAppInstalled(ToCostActivity.this, createData.packageName)) {
                            launchWalletApp(ToCostActivity.this, createData.packageName, createData.startActivity, createData.ownOrderId, createData.payProductId);
                        } else {
                            openMarketPage(ToCostActivity.this, mRes.createData.packageName, MARKET_PACKAGE_NAME);
                        }
                        NormalUtil.reportChampEvent(ToCostActivity.this, (MountainAppEvent.EventType.FZ_RESP.eventName), 1, AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : "", createData.ownOrderId);
                        finish();
                    } else {
                        // A non-zero code is routed through onFailure, so the failure report and
                        // finish() stay in one place.
                        onFailure(mRes.tips, mRes.msg);
                    }
                }

                @Override
                public void onFailure(int errCode, String msg) {
                    Logger.info("KnightSDK", "CreateOrder-5-fail code:" + errCode + " msg :" + msg);
                    NormalUtil.reportChampEvent(ToCostActivity.this, (MountainAppEvent.EventType.FZ_RESP.eventName), 0, AgHySDK.instance.currentAccount != null ? AgHySDK.instance.currentAccount.userId : "");
                    finish();
                }
            });
        }
    }

    /**
     * 启动小钱包activity
     */
    public static void launchWalletApp(ToCostActivity activity, String packageName, String className, String ownOrderId, String productId) {
        // This check sits outside the try, so a null activity throws NullPointerException to the
        // caller instead of being logged.
        Objects.requireNonNull(activity);
        try {
            Logger.info("KnightSDK", "准备启动小钱包 :" + className);
            Intent intent = new Intent();
            // The component is explicit, built from the order's package and class names. If the
            // class is not found or cannot be started, startActivity throws, and the catch only
            // logs the message with no feedback to the user.
            intent.setComponent(new ComponentName(packageName, className));
            intent.putExtra("localSessionId", AgHySDK.instance.getLocalSessionId());
            intent.putExtra("gameId", AgHySDK.gameId);
            intent.putExtra("deviceId", AgHySDK.instance.deviceId);
            intent.putExtra("packetId", AgHySDK.packetId);
            intent.putExtra("gameVersion", AgHySDK.gameVersion);
            intent.putExtra("sdkVersion", "2.0.0");
            intent.putExtra("ak", AgHySDK.instance.apiKey);
            intent.putExtra("sk", AgHySDK.instance.apiSecret);
            intent.putExtra("pl", AgHySDK.instance.payUrl);

            intent.putExtra("ownOrderId", ownOrderId);
            intent.putExtra("productId", productId);

            intent.putExtra("fromWhere", 1);

            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.info("KnightSDK", "启动小钱包异常 :" + e.getMessage());
        }
    }

    /**
     * This is the Play Store package, so openMarketPage is restricted to that store when it is
     * passed.
     */
    private static final String MARKET_PACKAGE_NAME = "com.android.vending";

    /**
     * @param target       目标包名
     * @param marketPackage 市场包名, 传空则不限定应用市场
     */
    public static void openMarketPage(ToCostActivity activity, String target, String marketPackage) {
        Objects.requireNonNull(activity);
        try {
            // An empty target does nothing at all. An empty marketPackage lets any app that
            // handles market URIs answer. NEW_TASK is added, and a missing handler surfaces as an
            // exception that is only printed.
            if (!TextUtils.isEmpty(target)) {
                Uri uri = Uri.parse("market://details?id=" + target);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                if (!TextUtils.isEmpty(marketPackage)) {
                    it.setPackage(marketPackage);
                }
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(it);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
