/*
 * Shows the cost of a channel-3 order created by ToCostActivity against the user's point balance,
 * both taken from intent extras. updateBalanceView turns the pay button on only when the balance
 * covers the cost. onResume re-queries the balance and redraws. The refresh, pay, back and top-up
 * clicks are handled by listener classes that are given this activity.
 */
package com.quarerel.westwu.ui.activity;

import app.sdk.util.SdkUtils;
import app.billing.callback.ResultCallback;
import app.model.QueryCoinResult;
import app.ui.listener.ECoinBalanceClickListener;
import app.ui.listener.ECoinPayClickListener;
import app.ui.listener.CloseActivityClickListener;
import app.ui.listener.CnaWebLinkClickListener;
import app.util.Logger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blackcat.championsdk.R;

public class VMoneyActivity extends Activity {
    public TextView balanceTv, costTv;

    public ImageView balanceFlush;

    public String orderId;
    /**
     * A missing vc or vcb extra defaults to 0. With both missing, 0 < 0 is false, so the button
     * stays enabled.
     */
    public int cost, balance;
    public String topUpUrl;
    public Button payButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.ebi_land);

        balanceTv = findViewById(R.id.balance_tv);
        costTv = findViewById(R.id.cost_tv);
        balanceFlush = findViewById(R.id.balance_flush);
        payButton = findViewById(R.id.ebi_fz_btn);
        ImageView top_up = findViewById(R.id.ebi_to_top_up);
        TextView title = findViewById(R.id.frg_title);


        ImageView close = findViewById(R.id.close);
        ImageView back = findViewById(R.id.back);

        // Only the back view is wired to close the page; the close view stays hidden.
        close.setVisibility(View.GONE);


        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        cost = intent.getIntExtra("vc", 0);
        balance = intent.getIntExtra("vcb", 0);
        topUpUrl = intent.getStringExtra("rvcl");
        costTv.setText(cost + "點");

        title.setVisibility(View.VISIBLE);

        // Must run after payButton is looked up, because the method enables or disables it.
        updateBalanceView();
        balanceFlush.setOnClickListener(new ECoinBalanceClickListener(this));
        payButton.setOnClickListener(new ECoinPayClickListener(this));
        back.setOnClickListener(new CloseActivityClickListener(this));
        top_up.setOnClickListener(new CnaWebLinkClickListener(this));

    }

    /**
     * With cost 100 and balance 80, 80 < 100 is true, so the button is disabled and gets the grey
     * background. With a balance of 100 or more it is enabled.
     */
    public final void updateBalanceView() {
        balanceTv.setText(balance + "點");
        if (balance < cost) {
            payButton.setEnabled(false);
            payButton.setBackgroundResource(R.drawable.m_kiip_fgyyj);

        } else {
            payButton.setEnabled(true);
            payButton.setBackgroundResource(R.drawable.m_gtrytral_btn_bg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every resume, including the first one right after onCreate, so the balance
            // from the extras is soon replaced. Only code 0 updates it; other codes and failures
            // keep the last shown value.
            SdkUtils.queryUserInfo(this, new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    QueryCoinResult mRes = (QueryCoinResult) o;

                    Logger.info("KnightSDK", "eCoinCheckBalance--success ---" + mRes.toString());
                    //更新余额
                    if (mRes.code == 0) {
                        balance = mRes.vcb;
                        updateBalanceView();
                    }
                }


                @Override
                public void onFailure(int errCode, String msg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
