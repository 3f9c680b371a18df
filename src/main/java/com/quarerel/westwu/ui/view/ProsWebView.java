/*
 * A WebView subclass that adds no behaviour of its own: its three constructors only forward to
 * WebView, so it can be created from code or inflated from a layout.
 */
package com.quarerel.westwu.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ProsWebView extends WebView {

    public ProsWebView(Context context) {
        super(context);
    }

    public ProsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
