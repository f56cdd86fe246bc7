/*
 * Registered as the lifecycle callbacks of the application given to setApplication, it tracks the
 * live activities, the resumed one, and whether a resume followed another activity of this app.
 * startedCount rises in onActivityStarted and falls in onActivityStopped, and a start from zero
 * marks a return to the foreground. onActivityDestroyed clears every reference to the activity, so
 * none is held after it dies.
 */
package com.common.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities through the application's lifecycle callbacks.
 */
public class CustomActivityManager implements Application.ActivityLifecycleCallbacks {

	private static CustomActivityManager instance;

	private Application application;
	// Activities still alive, in the order they were created.
	private final List<Activity> activities = new ArrayList<Activity>();
	private Activity resumedActivity;
	private Activity lastResumedActivity;
	private Activity lastPausedActivity;
	private int startedCount = 0;
	// True from the moment the app comes to the foreground (first start or back from background)
	// until its first activity resumes.
	private boolean fromBackground = true;
	private boolean resumedFromInApp = false;

	public static CustomActivityManager getInstance() {
		if (instance == null) {
			instance = new CustomActivityManager();
		}
		return instance;
	}

	public static void destroy() {
		// Unregistering stops the old instance from receiving callbacks. A new instance has no
		// application until setApplication is called again.
		if (instance != null && instance.application != null) {
			instance.application.unregisterActivityLifecycleCallbacks(instance);
		}
		instance = null;
	}

	public void setApplication(Application application) {
		if (application == null) {
			return;
		}
		// Unregistering first means that the same application passed twice is still registered
		// only once.
		if (this.application != null) {
			this.application.unregisterActivityLifecycleCallbacks(this);
		}
		this.application = application;
		application.registerActivityLifecycleCallbacks(this);
	}

	public Context getApplicationContext() {
		return application;
	}

	/** The first activity created that is still alive (the launch activity). */
	public Activity getMainActivity() {
		return activities.isEmpty() ? null : activities.get(0);
	}

	/** The resumed activity, else the last resumed one still alive. */
	public Activity getTopActivity() {
		return resumedActivity != null ? resumedActivity : lastResumedActivity;
	}

	/**
	 * True when the activity resumed right after another activity of this app paused; false when
	 * the app came back from background or started.
	 */
	public boolean resumeFromInAppActivity(Activity activity) {
		// Comparing with resumedActivity makes any activity other than the current one answer
		// false.
		return activity == resumedActivity && resumedFromInApp;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		activities.add(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (startedCount == 0) {
			fromBackground = true;
		}
		startedCount++;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Example: A is resumed and B starts. A pauses (lastPausedActivity = A), startedCount goes
		// from 1 to 2 so fromBackground stays false, and B's resume gives true. When the app comes
		// back from the background, startedCount has passed through 0, so the next resume gives
		// false. A recreated activity also gives false, because destroying the old instance
		// cleared lastPausedActivity.
		resumedFromInApp = !fromBackground && lastPausedActivity != null && lastPausedActivity != activity;
		fromBackground = false;
		resumedActivity = activity;
		lastResumedActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (resumedActivity == activity) {
			resumedActivity = null;
		}
		lastPausedActivity = activity;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		startedCount--;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		activities.remove(activity);
		if (resumedActivity == activity) {
			resumedActivity = null;
		}
		if (lastResumedActivity == activity) {
			lastResumedActivity = null;
		}
		if (lastPausedActivity == activity) {
			lastPausedActivity = null;
		}
	}
}
