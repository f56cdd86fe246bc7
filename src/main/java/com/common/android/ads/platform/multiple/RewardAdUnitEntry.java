/*
 * Collects the parsed ad keys of one rewarded vendor together with an optional app id; nothing in
 * this class checks that the keys agree on their vendor.
 */
package com.common.android.ads.platform.multiple;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad units of one rewarded vendor: the vendor code, the vendor's app id (AdColony) and the
 * parsed ad keys. The vendor is taken from the keys added.
 */
public class RewardAdUnitEntry {

    /**
     * Stays -1 until the first key is added.
     */
    private int vendor = -1;
    private String appId = null;
    private List<AdUnitEntry> adUnits = new ArrayList<AdUnitEntry>();

    public int getVendor() {
        return vendor;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Parses a full key such as "DFP-xxx"; its vendor becomes this entry's vendor.
     */
    public void addAdUnits(String fullKey) {
        // Each key overwrites the vendor, so when keys of different vendors are added, the last
        // key decides it.
        AdUnitEntry entry = new AdUnitEntry(fullKey);
        vendor = entry.getVendor();
        adUnits.add(entry);
    }

    public List<AdUnitEntry> getAdUnits() {
        return adUnits;
    }
}
