/*
 * Unit tests of how AdUnitEntry splits a "VENDOR-unitId" key into a vendor code and a unit id, and
 * of the lookups between vendor codes, keys and names.
 */
package com.common.android.ads.platform.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AdUnitEntryTest {

    @Test
    public void keysGiveVendorAndUnitId() {
        assertEntry("ADMOB-abc", AdVendor.AD_VENDOR_ADMOB, "abc");
        // Longer prefixes such as FAN_NATIVE_BANNER and FAN_NATIVE must map to their own vendors,
        // not to FAN.
        assertEntry("FAN_NATIVE_BANNER-x", AdVendor.AD_VENDOR_FAN_NATIVEBANNER, "x");
        assertEntry("FAN_NATIVE-y", AdVendor.AD_VENDOR_FAN_NATIVE, "y");
        assertEntry("FAN-z", AdVendor.AD_VENDOR_FAN, "z");
        assertEntry("UNITY-1_2", AdVendor.AD_VENDOR_UNITY, "1_2");
        // A key with nothing after the dash still gives the vendor, with an empty, non-null id.
        assertEntry("ADMOB-", AdVendor.AD_VENDOR_ADMOB, "");
        assertEquals(AdVendor.AD_VENDOR_ADMOB_NATIVE, AdUnitEntry.paraseVendorCode("ADMOB_NATIVE-n"));
        assertEquals(AdVendor.ADCOLONY, AdUnitEntry.getVendorKey(AdVendor.AD_VENDOR_ADCOLONY));
    }

    @Test
    public void unknownOrEmptyKeysGiveNoVendor() {
        // An unknown prefix, an empty key or a null key all give vendor -1 and a null id.
        assertEntry("ADX-abc", -1, null);
        assertEntry("", -1, null);
        assertEntry(null, -1, null);
        // Matching is case-sensitive: the lower-case "dfp" prefix yields -1.
        assertEquals(-1, AdUnitEntry.paraseVendorCode("dfp-lower"));
        // Unknown codes give an empty key and the name "Null", not an exception.
        assertEquals("", AdUnitEntry.getVendorKey(99));
        assertEquals("Null", AdVendor.getVendorName(99));
    }

    /**
     * The key doubles as the assertion message, so a failure names the key that broke.
     */
    private static void assertEntry(String key, int vendor, String adUnitId) {
        AdUnitEntry entry = new AdUnitEntry(key);
        assertEquals(key, vendor, entry.getVendor());
        if (adUnitId == null) {
            assertNull(entry.getAdUnitId());
        } else {
            assertEquals(adUnitId, entry.getAdUnitId());
        }
    }
}
