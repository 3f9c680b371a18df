/*
 * Shows a web page in its own screen. start() packs a title and URL into the intent; onCreate
 * reads them, closes at once when the URL is empty, and otherwise builds the toolbar, configures
 * the WebView and loads the URL. Once the page reports its own title, that title replaces the one
 * passed in. The back key steps through the page history before leaving, and onDestroy detaches
 * and destroys the WebView.
 */
package com.quarerel.westwu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.blackcat.championsdk.R;

public class CnaDatWebActivity extends AppCompatActivity {

    public Toolbar toolbar;

    public WebView webView;

    public String title;
    public String url;

    /**
     * title may be null; only an empty or missing url makes the activity close itself.
     */
    public static void start(Activity activity,String title,String url) {
        activity.startActivity(new Intent(activity, CnaDatWebActivity.class)
                .putExtra("title",title)
                .putExtra("url",url));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        // Returning before setContentView leaves toolbar and webView null, which is why onDestroy
        // checks webView before using it.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setContentView(R.layout.show_web);
        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.webview);
        setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar was just given a toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips finish once the activity is already finishing or destroyed; isDestroyed
                // exists only from API 17, so older devices rely on isFinishing alone.
                if (!isFinishing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!isDestroyed()) {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }
        });
        setTitle(title);
        WebSettings settings=webView.getSettings();
        settings.setNeedInitialFocus(true);//当webview调用requestFocus时为webview设置节点
        settings.setJavaScriptEnabled(true);
        // setMixedContentMode exists only from API 21: a secure page loads no insecure content.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setLoadsImagesAutomatically(true);//支持自动加载图片
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.requestFocusFromTouch();
        webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Runs each time the page reports a title, replacing the title from the intent.
                setTitle(title);
            }
        });
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is taken out of the view hierarchy first, because Android expects
            // destroy() only after that removal.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            // Clearing the field makes the null check skip this teardown if onDestroy runs again.
            webView = null;
        }
        super.onDestroy();
    }
}
