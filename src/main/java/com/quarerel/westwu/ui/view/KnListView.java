/*
 * A ListView subclass that adds no behaviour of its own: its three constructors only forward to
 * ListView, so it can be created from code or inflated from a layout.
 */
package com.quarerel.westwu.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class KnListView extends ListView {

    public KnListView(Context context) {
        super(context);
    }

    public KnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KnListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
