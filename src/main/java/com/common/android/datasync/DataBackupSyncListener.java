/*
 * Callback contract with a single notification for a finished backup sync.
 */
package com.common.android.datasync;

public interface DataBackupSyncListener {
	void onSyncFinished();
}
