/*
 * Keeps one process-wide map from unit id to bean, and every access locks the instance. Adding a
 * bean under a unit id that is already present replaces the earlier one. A bean stays until
 * removeNativeBean is called, and the activity never removes it.
 */
package com.common.android.ads.platform.multiple.admobnative;

import java.util.HashMap;

/**
 * Hands loaded native ads to AdmobNativeInterstitialActivity, by unit id (one ad per unit id).
 */
public class AdmobNativeBridge {
    private static AdmobNativeBridge instance;
    private final HashMap<String, AdmobNativeBean> mBeans = new HashMap<String, AdmobNativeBean>();

    /**
     * The class lock covers both the creation and the read of the instance.
     */
    public static synchronized AdmobNativeBridge getInstance() {
        if (instance == null) {
            instance = new AdmobNativeBridge();
        }
        return instance;
    }

    public synchronized void addNativeBean(AdmobNativeBean bean) {
        mBeans.put(bean.getUnitId(), bean);
    }

    public synchronized void removeNativeBean(String unitId) {
        mBeans.remove(unitId);
    }

    public synchronized AdmobNativeBean getNativeBean(String unitId) {
        return mBeans.get(unitId);
    }
}
