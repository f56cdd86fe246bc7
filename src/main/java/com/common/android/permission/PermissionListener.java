/*
 * Receives the outcome of a PermissionHelper request: the requested permissions, or a denial.
 */
package com.common.android.permission;

public interface PermissionListener {
	void onPermissionGranted(String... permission);

	void onPermissionDenied();
}
