// Stand-in for Google Mobile Ads (older API): PublisherInterstitialAd, the DFP interstitial; it
// behaves as the InterstitialAd stand-in and sends no app events.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class PublisherInterstitialAd extends InterstitialAd {

    public PublisherInterstitialAd(Context context) {
        super(context);
    }

    public void setAppEventListener(AppEventListener listener) {
    }
}
