/*
 * NetworkUtil calls onPreCheck synchronously at the start of each check, then calls onPostCheck
 * later on the main thread.
 */
package com.common.android.utils;

public interface NetworkListener {
	void onPreCheck(NetworkUtil instance);

	void onPostCheck(NetworkUtil instance, boolean isNetworkOk);
}
