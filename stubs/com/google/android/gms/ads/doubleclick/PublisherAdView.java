// Stand-in for Google Mobile Ads (older API): PublisherAdView, the DFP banner view; it behaves as
// the AdView stand-in.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdView;

public class PublisherAdView extends AdView {

    public PublisherAdView(Context context) {
        super(context);
    }
}
