/*
 * Only logs its setup call and holds no state.
 */
package com.common.android.permission;

import com.common.android.ads.tools.TLog;

/**
 * Permission bridge of a Cocos2dx build.
 */
public class PermissionJNI {

	public static void setup() {
		TLog.d("PermissionJNI", "setup");
	}
}
