/*
 * Makes runtime-permission requests with an optional explanation dialog and answers them through
 * one pending PermissionListener. requestPermissionWithText stores the listener and asks the
 * system, either at once or after the user taps OK. The activity's result comes back through
 * onRequestPermissionsResult, which matches REQUEST_CODE and resolves the listener once.
 */
package com.common.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.common.android.analyticscenter.listener.UnityMessageListener;

/**
 * Asks for runtime permissions, showing a title and message first when given. The activity hands
 * its onRequestPermissionsResult here (LaunchActivity does).
 */
public class PermissionHelper {

	/**
	 * Tags these requests so that results of the activity's other permission requests are ignored
	 * here.
	 */
	public static final int REQUEST_CODE = 0x4d4b;

	private static PermissionHelper instance;

	private Context context;
	private UnityMessageListener unityMessageListener;
	private PermissionListener permissionListener;

	public static PermissionHelper getInstance() {
		if (instance == null) {
			instance = new PermissionHelper();
		}
		return instance;
	}

	public static void destroy() {
		instance = null;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setUnityMessageListener(UnityMessageListener listener) {
		this.unityMessageListener = listener;
	}

	/** True when all the permissions are granted. */
	public boolean isPermissionRationaleChecked(Activity activity, String[] permissions) {
		// An empty array passes the loop and gives true.
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public void requestPermissionWithText(final Activity activity, String title, String message,
			PermissionListener listener, final String... permissions) {
		// Replaces any listener still waiting, so only the latest request's listener hears a
		// result.
		this.permissionListener = listener;
		// The dialog is skipped only when both are empty; a title or a message alone is enough to
		// show it.
		if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
			activity.requestPermissions(permissions, REQUEST_CODE);
			return;
		}
		// The dialog is not cancelable, so back or an outside tap can't dismiss it, and the
		// request is made only after OK.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.requestPermissions(permissions, REQUEST_CODE);
					}
				}).show();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE || permissionListener == null) {
			return;
		}
		PermissionListener listener = permissionListener;
		// The listener is cleared before the callback, so each request is answered once and the
		// listener may start a new request from inside its callback.
		permissionListener = null;
		// An empty result array, which an interrupted request delivers, counts as denied. Example:
		// [GRANTED, DENIED] is denied, while [GRANTED, GRANTED] is granted.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		if (granted) {
			listener.onPermissionGranted(permissions);
		} else {
			listener.onPermissionDenied();
		}
	}
}
