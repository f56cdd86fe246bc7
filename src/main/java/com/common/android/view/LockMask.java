/*
 * Keeps one dim, clickable full-screen view on top of an activity's content. showMask adds it and
 * closeMask removes it, either called directly or through a delayed Runnable on the main looper.
 * The mask view field is the shared state: while it is non-null a second showMask does nothing,
 * and closeMask clears it so the next showMask can add a new view.
 */
package com.common.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * A full-screen dim layer over the activity content that takes every touch, so nothing below it
 * can be tapped while an ad opens. Call it on the main thread.
 */
public class LockMask {

	private static LockMask instance;

	private View mMaskView;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mCloseRunnable = new Runnable() {
		@Override
		public void run() {
			closeMask();
		}
	};

	public static LockMask getInstance() {
		if (instance == null) {
			synchronized (LockMask.class) {
				if (instance == null)
					instance = new LockMask();
			}
		}
		return instance;
	}

	/**
	 * Shows the mask once (a second call while it is shown does nothing). A duration > 0 closes it
	 * after that many ms; otherwise it stays until closeMask().
	 */
	public void showMask(Activity activity, int duration, int alpha) {
		if (activity == null || mMaskView != null) {
			return;
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content == null) {
			return;
		}
		mMaskView = new View(activity);
		// Alpha runs from 0 (clear) to 255 (opaque black); for example, 128 dims the content to
		// about half.
		mMaskView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
		// a clickable view consumes the touches
		mMaskView.setClickable(true);
		content.addView(mMaskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (duration > 0) {
			mHandler.postDelayed(mCloseRunnable, duration);
		}
	}

	public void closeMask() {
		// Removing the pending close first means an earlier timed close cannot fire later and take
		// down a mask shown after a manual close.
		mHandler.removeCallbacks(mCloseRunnable);
		if (mMaskView != null) {
			// The parent can already be gone if the activity's views were torn down; the field is
			// cleared either way so the next showMask works.
			ViewGroup parent = (ViewGroup) mMaskView.getParent();
			if (parent != null) {
				parent.removeView(mMaskView);
			}
			mMaskView = null;
		}
	}
}
