/*
 * Callback that reports a loaded file's path, or the exception that made loading fail.
 */
package com.common.android.listener;

public interface FileLoadListener {
	void onFileLoadedSuccess(String path);

	void onFileLoadFailed(Exception e);
}
