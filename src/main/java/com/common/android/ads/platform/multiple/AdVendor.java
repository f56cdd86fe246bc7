/*
 * Defines, for each ad vendor, a key prefix ending in a hyphen that separates it from the id,
 * together with a distinct integer code. getVendorName maps a code back to its prefix.
 */
package com.common.android.ads.platform.multiple;

public class AdVendor {
    public static final String DFP = "DFP-";
    public static final String FAN = "FAN-";
    public static final String FAN_NATIVE = "FAN_NATIVE-";
    public static final String FAN_NATIVEBANNER = "FAN_NATIVE_BANNER-";
    public static final String ADCOLONY = "ADCOLONY-";

    /**
     * Codes run from 1 to 10 with no repeats, and the native banner code is 10 even though it is
     * declared among the first four.
     */
    public static final int AD_VENDOR_DFP = 1;
    public static final int AD_VENDOR_FAN = 2;
    public static final int AD_VENDOR_ADCOLONY = 3;
    public static final int AD_VENDOR_FAN_NATIVE = 4;
    public static final int AD_VENDOR_FAN_NATIVEBANNER = 10;

    public static final int AD_VENDOR_ADMOB = 5;
    public static final String ADMOB = "ADMOB-";

    public static final int AD_VENDOR_MOPUB = 6;
    public static final String MOPUB = "MOPUB-";

    public static final int AD_VENDOR_APPLOVIN = 7;
    public static final String APPLOVIN = "APPLOVIN-";

    public static final int AD_VENDOR_UNITY = 8;
    public static final String UNITY = "UNITY-";

    public static final int AD_VENDOR_ADMOB_NATIVE = 9;
    public static final String ADMOB_NATIVE = "ADMOB_NATIVE-";

    /**
     * Returns the prefix including its hyphen, so 5 gives "ADMOB-". Any code without a case, such
     * as -1, yields the literal "Null".
     */
    public static String getVendorName(int vendor) {
        switch (vendor) {
            case AD_VENDOR_ADCOLONY:
                return ADCOLONY;
            case AD_VENDOR_DFP:
                return DFP;
            case AD_VENDOR_ADMOB:
                return ADMOB;
            case AD_VENDOR_FAN:
                return FAN;
            case AD_VENDOR_FAN_NATIVE:
                return FAN_NATIVE;
            case AD_VENDOR_MOPUB:
                return MOPUB;
            case AD_VENDOR_APPLOVIN:
                return APPLOVIN;
            case AD_VENDOR_UNITY:
                return UNITY;
            case AD_VENDOR_ADMOB_NATIVE:
                return ADMOB_NATIVE;
            case AD_VENDOR_FAN_NATIVEBANNER:
                return FAN_NATIVEBANNER;
            default:
                return "Null";
        }
    }
}
