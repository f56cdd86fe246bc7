/*
 * Splits an ad key made of a vendor prefix plus an id, such as "ADMOB-abc", into an integer vendor
 * code and the id after the prefix, using the AdVendor constants. The String constructor runs
 * matchVendor and paraseForAdID over the same prefix list, so the two results agree. A recognised
 * key sets both fields, while an unknown, null or empty key leaves vendor at -1 and the id null.
 * Static helpers map a key to its code, and a code back to its prefix, without needing an
 * instance.
 */
package com.common.android.ads.platform.multiple;

import android.text.TextUtils;

import static com.common.android.ads.platform.multiple.AdVendor.*;

public class AdUnitEntry {

    /**
     * -1 means no recognised vendor, the same value matchVendor and paraseVendorCode return when
     * nothing matches.
     */
    private int vendor = -1;
    private String adUnitId = null;
    /**
     * No constructor sets this, so it stays -1 until setIndex is called.
     */
    private int index = -1;

    public AdUnitEntry()
    {

    }
    /**
     * For "ADMOB-abc", vendor becomes 5 and adUnitId becomes "abc", while index is left at -1.
     */
    public AdUnitEntry(String adKey)
    {
        this.vendor = matchVendor(adKey);
        this.adUnitId = paraseForAdID(adKey);
    }
    /**
     * Every AdVendor prefix has one hyphen, at its end, so at most one can match and the check
     * order does not matter. For example, "FAN_NATIVE-x" fails "FAN-" at the fourth character.
     */
    protected int matchVendor(String key)
    {
        // Null and empty keys skip every prefix test and fall through to -1.
        if(!TextUtils.isEmpty(key)) {
            if(key.startsWith(DFP)) {
                return AD_VENDOR_DFP;
            }

            if(key.startsWith(FAN))
            {
                return AD_VENDOR_FAN;
            }

            if(key.startsWith(FAN_NATIVE)) {
                return AD_VENDOR_FAN_NATIVE;
            }

            if(key.startsWith(ADCOLONY)) {
                return AD_VENDOR_ADCOLONY;
            }

            if(key.startsWith(ADMOB)) {
                return AD_VENDOR_ADMOB;
            }

            if(key.startsWith(MOPUB)) {
                return AD_VENDOR_MOPUB;
            }

            if(key.startsWith(APPLOVIN)) {
                return AD_VENDOR_APPLOVIN;
            }

            if(key.startsWith(UNITY)) {
                return AD_VENDOR_UNITY;
            }
            if(key.startsWith(ADMOB_NATIVE)) {
                return AD_VENDOR_ADMOB_NATIVE;
            }
            if(key.startsWith(FAN_NATIVEBANNER)) {
                return AD_VENDOR_FAN_NATIVEBANNER;
            }
        }
        return -1;
    }
    /**
     * Returns the rest of the key after whichever prefix matched, unchanged, so "UNITY-xyz" gives
     * "xyz". A key that is only a prefix gives an empty string, while an unknown, null or empty
     * key gives null.
     */
    protected String paraseForAdID(String key)
    {
        if(!TextUtils.isEmpty(key)) {
            if(key.startsWith(DFP)) {
                return key.substring(DFP.length());
            }

            if(key.startsWith(FAN))
            {
                return key.substring(FAN.length());
            }

            if(key.startsWith(FAN_NATIVE)) {
                return key.substring(FAN_NATIVE.length());
            }
            
            if(key.startsWith(ADCOLONY)) {
                return key.substring(ADCOLONY.length());
            }

            if(key.startsWith(ADMOB)) {
                return key.substring(ADMOB.length());
            }

            if(key.startsWith(MOPUB)) {
                return key.substring(MOPUB.length());
            }

            if(key.startsWith(APPLOVIN)) {
                return key.substring(APPLOVIN.length());
            }

            if(key.startsWith(UNITY)) {
                return key.substring(UNITY.length());
            }
            if(key.startsWith(ADMOB_NATIVE)) {
                return key.substring(ADMOB_NATIVE.length());
            }
            if(key.startsWith(FAN_NATIVEBANNER)) {
                return key.substring(FAN_NATIVEBANNER.length());
            }
        }
        return null;
    }

    /**
     * Delegates, so an app id is read with exactly the same prefix rules as an ad unit id.
     */
    protected String paraseForAppID(String key)
    {
        return paraseForAdID(key);
    }

    public int getVendor() {
        return vendor;
    }

    public void setVendor(int vendor) {
        this.vendor = vendor;
    }

    /**
     * Only the getter is protected while the setter is public, so outside code can write the id
     * but only subclasses and the package can read it.
     */
    protected String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Static form of matchVendor that maps the same prefixes to the same codes. No prefix starts
     * another, so the different test order cannot change the result. For example, "ADCOLONY-1"
     * gives 3.
     */
    public static int paraseVendorCode(String key) {
        if(!TextUtils.isEmpty(key)) {
            if(key.startsWith(DFP)) {
                return AD_VENDOR_DFP;
            } else if (key.startsWith(FAN)) {
                return AD_VENDOR_FAN;
            }  else if (key.startsWith(ADCOLONY)) {
                return AD_VENDOR_ADCOLONY;
            }  else if (key.startsWith(FAN_NATIVE)) {
                return AD_VENDOR_FAN_NATIVE;
            }   else if (key.startsWith(ADMOB)) {
                return AD_VENDOR_ADMOB; 
            }  else if (key.startsWith(MOPUB)) {
                return AD_VENDOR_MOPUB;
            } else if(key.startsWith(APPLOVIN)) {
                return AD_VENDOR_APPLOVIN;
            } else if(key.startsWith(UNITY)) {
                return AD_VENDOR_UNITY;
            } else if(key.startsWith(ADMOB_NATIVE)) {
                return AD_VENDOR_ADMOB_NATIVE;
            } else if(key.startsWith(FAN_NATIVEBANNER)) {
                return AD_VENDOR_FAN_NATIVEBANNER;
            }
        }
        return -1;
    }


    /**
     * Reverse of paraseVendorCode, returning the prefix with its hyphen, so
     * getVendorKey(paraseVendorCode("MOPUB-7")) is "MOPUB-".
     */
    public static String getVendorKey(int vendorCode){
        // Stays empty for any code without a case, such as -1, unlike AdVendor.getVendorName,
        // which returns "Null".
        String key = "";
        switch (vendorCode){
            case AdVendor.AD_VENDOR_ADCOLONY:
                key = AdVendor.ADCOLONY;
                break;
            case AdVendor.AD_VENDOR_DFP:
                key = AdVendor.DFP;
                break;
            case AdVendor.AD_VENDOR_FAN:
                key = AdVendor.FAN;
                break;
            case AdVendor.AD_VENDOR_FAN_NATIVE:
                key = AdVendor.FAN_NATIVE;
                break;
            case AdVendor.AD_VENDOR_ADMOB:
                key = AdVendor.ADMOB;
                break;
            case AdVendor.AD_VENDOR_MOPUB:
                key = AdVendor.MOPUB;
                break;
            case AdVendor.AD_VENDOR_APPLOVIN:
                key = AdVendor.APPLOVIN;
                break;
            case AdVendor.AD_VENDOR_UNITY:
                key = AdVendor.UNITY;
                break;
            case AdVendor.AD_VENDOR_ADMOB_NATIVE:
                key = AdVendor.ADMOB_NATIVE;
                break;
            case AdVendor.AD_VENDOR_FAN_NATIVEBANNER:
                key = AdVendor.FAN_NATIVEBANNER;
                break;
        }
        return key;
    }

}
