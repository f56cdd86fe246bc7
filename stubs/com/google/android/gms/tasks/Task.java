// Stand-in for Google Play services tasks (com.google.android.gms.tasks.Task).
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a stand-in's background work. Listeners always run on the main looper, posted
 * when the task completes or, if it already has, when they are added.
 */
public class Task<T> {

	private boolean complete = false;
	private boolean successful = false;
	private final List<OnCompleteListener<T>> listeners = new ArrayList<OnCompleteListener<T>>();

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		synchronized (this) {
			if (!complete) {
				listeners.add(listener);
				return this;
			}
		}
		post(listener);
		return this;
	}

	public synchronized boolean isSuccessful() {
		return successful;
	}

	/** Called by the stand-in that made the task. */
	public void complete(boolean successful) {
		List<OnCompleteListener<T>> waiting;
		synchronized (this) {
			// Nothing stops a second completion from changing the outcome, while Play services
			// throws when a task is completed twice.
			this.complete = true;
			this.successful = successful;
			waiting = new ArrayList<OnCompleteListener<T>>(listeners);
			listeners.clear();
		}
		for (OnCompleteListener<T> listener : waiting) {
			post(listener);
		}
	}

	private void post(final OnCompleteListener<T> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Task.this);
			}
		});
	}
}
