// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth), anonymous sign-in only.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * The anonymous user id is made once per app and kept in this stand-in's SharedPreferences. A
 * sign-in fails when the device has no connectivity.
 */
public class FirebaseAuth {

	private static final String PREFS_NAME = "firebase_auth_standin";
	private static final String KEY_UID = "anonymous_uid";

	private static FirebaseAuth instance;

	private final Context context;
	private String uid;

	private FirebaseAuth(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized FirebaseAuth getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAuth(context);
		}
		return instance;
	}

	/** Completes at once; the listeners still run later on the main looper. */
	public Task<Void> signInAnonymously() {
		Task<Void> task = new Task<Void>();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			task.complete(false);
			return task;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_UID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_UID, id).apply();
		}
		synchronized (this) {
			uid = id;
		}
		task.complete(true);
		return task;
	}

	/** The signed-in user's id, null before a sign-in succeeds. */
	public synchronized String getUid() {
		return uid;
	}
}
