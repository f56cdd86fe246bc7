/*
 * Holds a context, a store code and an analytics listener in a singleton that setup creates. Each
 * setup call replaces the instance, so references taken earlier keep the old values, and
 * getInstance returns null until setup has run.
 */
package com.common.android.newsblast;

import android.content.Context;

import com.common.android.ads.tools.TLog;
import com.common.android.listener.AnalyticsListener;

public class NewsBlast {

	private static NewsBlast instance;

	private final Context context;
	private final int storeCode;
	private AnalyticsListener analyticsListener;

	private NewsBlast(Context context, int storeCode) {
		this.context = context;
		this.storeCode = storeCode;
	}

	public static NewsBlast setup(Context context, int storeCode) {
		instance = new NewsBlast(context, storeCode);
		return instance;
	}

	public static NewsBlast getInstance() {
		return instance;
	}

	/** Cocos2dx bridge. */
	public void initNativeEnv() {
		TLog.d("NewsBlast", "initNativeEnv");
	}

	public void setAnalyticsLitener(AnalyticsListener listener) {
		this.analyticsListener = listener;
	}
}
