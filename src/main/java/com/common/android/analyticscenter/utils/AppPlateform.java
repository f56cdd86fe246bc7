/*
 * Holds one process-wide engine code, starting at ANDROID, that the is* checks compare against.
 */
package com.common.android.analyticscenter.utils;

/**
 * The engine the app runs on: 1 Android, 2 Cocos2dx, 4 Unity3D.
 */
public class AppPlateform {
	public static final int ANDROID = 1;
	public static final int COCOS2DX = 2;
	public static final int UNITY3D = 4;

	private static int plateform = ANDROID;

	/**
	 * There is no range check: a value other than 1, 2 or 4 makes all three is* checks false.
	 */
	public static void setPlateform(int p) {
		plateform = p;
	}

	public static int getPlateform() {
		return plateform;
	}

	public static boolean isAndroid() {
		return plateform == ANDROID;
	}

	public static boolean isCocos2dx() {
		return plateform == COCOS2DX;
	}

	public static boolean isUnity3D() {
		return plateform == UNITY3D;
	}
}
