/*
 * Each check calls onPreCheck synchronously, reads the active network from the application context
 * held by CustomActivityManager, and posts onPostCheck to the main thread. A failing check
 * registers one connectivity receiver, whose broadcasts run the check again. A passing check or a
 * null listener unregisters it, using the context it was registered with.
 */
package com.common.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.tools.TLog;

/**
 * Checks the connectivity for a listener. A failed check is checked again each time the
 * connectivity changes, until a check succeeds or the listener is set to null.
 */
public class NetworkUtil {

	private static final String TAG = "NetworkUtil";

	private static NetworkUtil instance;

	private NetworkListener networkListener;
	private boolean allowedToShowLoadingView = false;
	private BroadcastReceiver connectivityReceiver;
	private Context receiverContext;

	public static NetworkUtil getInstance() {
		if (instance == null) {
			instance = new NetworkUtil();
		}
		return instance;
	}

	/** What InternalInterfaceManager.setAllowedToCheckNetwork set. */
	public boolean isAllowedToCheckNetwork() {
		return InternalInterfaceManager.getInstance().isAllowedToCheckNetwork();
	}

	public void setAllowedToShowLoadingView(boolean allowed) {
		this.allowedToShowLoadingView = allowed;
	}

	/** A non-null listener starts a check at once; null stops waiting for connectivity. */
	public void setNetworkListener(NetworkListener listener) {
		this.networkListener = listener;
		if (listener == null) {
			unregisterReceiver();
			return;
		}
		check();
	}

	private void check() {
		// The listener is captured locally, so the posted callback reaches the listener that was
		// checked even if setNetworkListener changes or clears it first.
		final NetworkListener listener = networkListener;
		listener.onPreCheck(this);
		Context context = CustomActivityManager.getInstance().getApplicationContext();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		final boolean isNetworkOk = info != null && info.isConnected();
		TLog.d(TAG, "network ok = " + isNetworkOk);
		if (isNetworkOk) {
			unregisterReceiver();
		} else {
			registerReceiver(context);
		}
		// onPostCheck always arrives later on the main thread, after this call returns, even when
		// check already runs there.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPostCheck(NetworkUtil.this, isNetworkOk);
			}
		});
	}

	private void registerReceiver(Context context) {
		// Repeated failures reuse the receiver already registered instead of adding another.
		if (connectivityReceiver != null) {
			return;
		}
		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The sticky broadcast delivered on registering tells nothing new.
				if (isInitialStickyBroadcast() || networkListener == null) {
					return;
				}
				// When the network is back, this check unregisters the receiver from inside its
				// own onReceive.
				check();
			}
		};
		// Saved so that unregisterReceiver uses the same context the receiver was registered with.
		receiverContext = context;
		context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void unregisterReceiver() {
		if (connectivityReceiver == null) {
			return;
		}
		receiverContext.unregisterReceiver(connectivityReceiver);
		connectivityReceiver = null;
		receiverContext = null;
	}
}
