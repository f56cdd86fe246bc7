// Stand-in for MoPub: MoPubErrorCode, why a load failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
