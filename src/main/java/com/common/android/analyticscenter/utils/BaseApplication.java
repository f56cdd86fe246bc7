/*
 * Lets code that runs off the main thread queue its work onto the main thread.
 */
package com.common.android.analyticscenter.utils;

import android.os.Handler;
import android.os.Looper;

public class BaseApplication {
	/**
	 * Always posted to the main looper, never run inside the call, even on the main thread.
	 */
	public static void runOnUiThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
