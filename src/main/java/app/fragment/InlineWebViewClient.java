/*
 * WebView client that keeps every navigation inside the same WebView by loading the requested URL
 * itself.
 */
package app.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView 客户端，用于嵌入式内容加载
 * 作用：在 WebView 内部加载链接，而不是跳转到系统浏览器
 */
public class InlineWebViewClient extends WebViewClient {

    /**
     * @param fragment 所属的 Fragment（此处未使用）
     */
    public InlineWebViewClient(ProtocolFragment fragment) {
    }

    /**
     * 拦截 URL 加载请求，强制在当前 WebView 加载
     *
     * @param view WebView 控件
     * @param url  即将加载的 URL
     * @return true 表示拦截，不交给系统处理
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        // Returning true marks the request as handled, so the WebView does not hand it to another
        // app.
        return true;
    }
}
