/*
 * Stores a context and a store code in a singleton that each setup call replaces. initNativeEnv
 * only writes a log line.
 */
package com.common.android.system;

import android.content.Context;

import com.common.android.ads.tools.TLog;

public class SystemFunction {

	private static SystemFunction instance;

	private final Context context;
	private final int storeCode;

	private SystemFunction(Context context, int storeCode) {
		this.context = context;
		this.storeCode = storeCode;
	}

	public static SystemFunction setup(Context context, int storeCode) {
		instance = new SystemFunction(context, storeCode);
		return instance;
	}

	/** Cocos2dx bridge. */
	public void initNativeEnv() {
		TLog.d("SystemFunction", "initNativeEnv");
	}
}
