/*
 * Reads the "UNIT_ID" extra, looks up its bean, and finishes at once when there is none. Otherwise
 * it builds a vertical layout with the headline and a close button, wraps it in a
 * UnifiedNativeAdView bound to the ad, and reports the impression. The close button and back both
 * go through closeAd, which reports the close before finishing.
 */
package com.common.android.ads.platform.multiple.admobnative;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Shows the native ad registered in AdmobNativeBridge under the extra "UNIT_ID" as a full-screen
 * interstitial: its headline and a close button. Showing reports the impression; the close button
 * or back reports the close and finishes.
 */
public class AdmobNativeInterstitialActivity extends Activity {
    private AdmobNativeBean mBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBean = AdmobNativeBridge.getInstance().getNativeBean(getIntent().getStringExtra("UNIT_ID"));
        // With no extra or no registered bean, the activity closes without calling any listener.
        if (mBean == null) {
            finish();
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView headline = new TextView(this);
        headline.setText(mBean.getNativeAd().getHeadline());
        layout.addView(headline);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        layout.addView(close);

        // The layout sits inside the UnifiedNativeAdView so that setNativeAd binds the ad to the
        // views the user sees.
        UnifiedNativeAdView adView = new UnifiedNativeAdView(this);
        adView.addView(layout);
        adView.setNativeAd(mBean.getNativeAd());
        setContentView(adView);

        // Runs on every onCreate, so an activity that is recreated reports a second impression.
        mBean.getListener().onAdmobNativeAdsImpression(mBean.getUnitId());
    }

    @Override
    public void onBackPressed() {
        closeAd();
    }

    private void closeAd() {
        mBean.getListener().onAdmobNatvieAdsClose(mBean.getUnitId());
        finish();
    }
}
