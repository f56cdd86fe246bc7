// Stand-in for Google Mobile Ads (older API): AppEventListener, app events of a DFP ad (the
// stand-in ads send none).
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    void onAppEvent(String name, String info);
}
