package com.video.player.vclplayer.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The progress screen's pull-to-refresh container.
 */
public class SwipeRefreshLayout1 extends SwipeRefreshLayout {
    public SwipeRefreshLayout1(Context context) {
        super(context);
    }

    public SwipeRefreshLayout1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
