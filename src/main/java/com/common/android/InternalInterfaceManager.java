/*
 * Holds the SDK's shared runtime state in one lazily built singleton: a cached thread pool for
 * background work, flags about network and user-data sync, and the listeners that carry those
 * events to a Unity game or a native Android app. Config strings live in a private
 * SharedPreferences file and are reached through static methods, so they need no instance.
 * userDataSync moves work from the calling thread to the pool, then back to the main looper, where
 * the synced data and flag are written before the backup listener is called. destroy shuts the
 * pool down and drops the instance, so the next getInstance starts with default flags.
 */
package com.common.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.auth.AuthHelper;
import com.common.android.datasync.DataBackupSyncListener;
import com.common.android.utils.CustomActivityManager;
import com.google.firebase.database.FirebaseDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Internal state of the SDK: local config store, thread pool, network and data-sync status, and
 * the messages that tell the game engine about them.
 */
public class InternalInterfaceManager {

	private static final String TAG = "InternalInterfaceManager";
	private static final String PREFS_NAME = "mk_local_config";

	private static InternalInterfaceManager instance;

	/**
	 * A cached pool reuses idle threads and makes new ones on demand, so tasks handed out through
	 * getThreadPool never wait for a free thread. After destroy it is shut down and rejects new
	 * tasks.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	/**
	 * Defaults are: sync disallowed, network checks allowed, and nothing ready or synced yet.
	 * After destroy a new instance starts from these values again.
	 */
	private boolean allowedUserDataSync = false;
	private boolean allowedToCheckNetwork = true;
	private boolean networkIsReady = false;
	private boolean userDataSynced = false;
	private boolean needRateUsDlg = false;
	/**
	 * Null until the first userDataSync finishes; after that it holds whatever the cloud read
	 * returned.
	 */
	private String userData;

	private UnityMessageListener unityMessageListener;
	private DataSyncListener dataSyncListener;
	private DataBackupSyncListener dataBackupSyncListener;

	public static InternalInterfaceManager getInstance() {
		if (instance == null) {
			instance = new InternalInterfaceManager();
		}
		return instance;
	}

	public static void destroy() {
		if (instance != null) {
			instance.threadPool.shutdown();
		}
		instance = null;
	}

	private static SharedPreferences getPreferences() {
		// The preferences are looked up on every call, so CustomActivityManager must already hold
		// the application context.
		return CustomActivityManager.getInstance().getApplicationContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	/** The stored value, "" when absent. */
	public static String getLocalJsonConfig(String key) {
		return getPreferences().getString(key, "");
	}

	public static void updateLocalJsonConfig(String key, String value) {
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// getLocalJsonConfig right after this sees the new value.
		getPreferences().edit().putString(key, value).apply();
	}

	public ExecutorService getThreadPool() {
		return threadPool;
	}

	public boolean isAllowedUserDataSync() {
		return allowedUserDataSync;
	}

	public void setAllowedUserDataSync(boolean allowed) {
		this.allowedUserDataSync = allowed;
	}

	/** Read by NetworkUtil.isAllowedToCheckNetwork(). */
	public boolean isAllowedToCheckNetwork() {
		return allowedToCheckNetwork;
	}

	public void setAllowedToCheckNetwork(boolean allowed) {
		this.allowedToCheckNetwork = allowed;
	}

	public boolean isNetworkIsReady() {
		return networkIsReady;
	}

	public void setNetworkIsReady(boolean ready) {
		this.networkIsReady = ready;
	}

	public boolean isUserDataSynced() {
		return userDataSynced;
	}

	public String getUserData() {
		return userData;
	}

	public void setNeedRateUsDlg(boolean need) {
		this.needRateUsDlg = need;
	}

	public void setUnityMessageListener(UnityMessageListener listener) {
		this.unityMessageListener = listener;
	}

	public void setDataSyncListener(DataSyncListener listener) {
		this.dataSyncListener = listener;
	}

	public void setDataBackupSyncListener(DataBackupSyncListener listener) {
		this.dataBackupSyncListener = listener;
	}

	/**
	 * Reads the signed-in user's record from the cloud store on the thread pool, keeps it, then
	 * tells the DataBackupSyncListener on the main looper.
	 */
	public void userDataSync() {
		// The user id is read on the calling thread before the task is queued, so the cloud read
		// uses the user who was signed in at call time.
		final String userId = AuthHelper.getInstance().getUserId();
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				final String data = FirebaseDatabase.getInstance().getRecord(userId);
				TLog.d(TAG, "user data of " + userId + " = " + data);
				// Both fields are written on the main looper, so main-thread readers of
				// getUserData and isUserDataSynced see them together. The listener runs only after
				// both are set, and userDataSynced is never cleared afterward.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						userData = data;
						userDataSynced = true;
						if (dataBackupSyncListener != null) {
							dataBackupSyncListener.onSyncFinished();
						}
					}
				});
			}
		});
	}

	public void notifyNetworkStatus(boolean isNetworkOk) {
		if (AppPlateform.isUnity3D() && unityMessageListener != null) {
			// Unity gets "1" for a working network and "0" otherwise; native Android apps get no
			// network message from here.
			unityMessageListener.sendMessage("[GlobalManager]", "OnNetworkStatus", isNetworkOk ? "1" : "0");
		}
	}

	public void notifyDataSync(String data) {
		// Unity apps get the data as a message to "[GlobalManager]", and native Android apps get
		// it through DataSyncListener. On any other platform, or with no listener set, nothing is
		// sent.
		if (AppPlateform.isUnity3D()) {
			if (unityMessageListener != null) {
				unityMessageListener.sendMessage("[GlobalManager]", "OnUserDataSynced", data);
			}
		} else if (AppPlateform.isAndroid() && dataSyncListener != null) {
			dataSyncListener.onDataSynced(data);
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The anonymous sign-in has no activity flow, so nothing here waits for a result.
		TLog.d(TAG, "activity result: requestCode = " + requestCode + ", resultCode = " + resultCode);
	}

	/** Android-native apps receive the synced user data through this. */
	public interface DataSyncListener {
		void onDataSynced(String data);
	}

	public interface NetworkCheckLister {
	}
}
