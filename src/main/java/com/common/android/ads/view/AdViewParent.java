/*
 * A FrameLayout that also carries a removed flag, false until setRemoved changes it. It adds no
 * layout behavior of its own.
 */
package com.common.android.ads.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view that holds the banner ad views. It remembers whether the banners were removed from the
 * screen.
 */
public class AdViewParent extends FrameLayout {
    private boolean bRemoved = false;

    public AdViewParent(Context context) {
        super(context);
    }

    public void setRemoved(boolean removed) {
        bRemoved = removed;
    }
}
