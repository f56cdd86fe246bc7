/*
 * Signs the user in anonymously through Firebase Authentication and reports the outcome to an
 * AuthListener. Each call fetches FirebaseAuth for the application context held by
 * CustomActivityManager, so that manager must have an application set before any method here runs.
 */
package com.common.android.auth;

import com.common.android.ads.tools.TLog;
import com.common.android.utils.CustomActivityManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Anonymous sign-in of the user, whose id keys the user's cloud backup.
 */
public class AuthHelper {

	private static final String TAG = "AuthHelper";

	private static AuthHelper instance;

	public static AuthHelper getInstance() {
		if (instance == null) {
			instance = new AuthHelper();
		}
		return instance;
	}

	private FirebaseAuth getAuth() {
		return FirebaseAuth.getInstance(CustomActivityManager.getInstance().getApplicationContext());
	}

	public void signInAnonymously(final AuthListener listener) {
		// The listener is called once the task completes and must not be null.
		getAuth().signInAnonymously().addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				if (task.isSuccessful()) {
					TLog.d(TAG, "signed in anonymously, uid = " + getUserId());
					listener.onSignInSuccess();
				} else {
					TLog.e(TAG, "anonymous sign-in failed");
					listener.onSignInFailed();
				}
			}
		});
	}

	/** The signed-in user's id, null before a sign-in succeeds. */
	public String getUserId() {
		return getAuth().getUid();
	}

	/**
	 * Exactly one of the two methods is called for each sign-in attempt.
	 */
	public interface AuthListener {
		void onSignInSuccess();

		void onSignInFailed();
	}
}
