// Stand-in for Google Mobile Ads (older API): AdRequest, an ad request without content.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
