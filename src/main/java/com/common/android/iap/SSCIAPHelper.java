/*
 * Prepares in-app billing by checking that the store's billing service exists and binding to it,
 * then reports the result through the setup listener. The setters only store configuration.
 * onStartSetupBilling does the work, and reportSetup posts every outcome to the main thread. The
 * helper never starts a purchase, so handleActivityResult claims no activity result.
 */
package com.common.android.iap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.listener.UnityMessageListener;

import java.util.List;

/**
 * In-app billing set-up: asks the device's billing service and reports what it finds. No purchase
 * is made here, so none can succeed.
 */
public class SSCIAPHelper {

	private static final String TAG = "SSCIAPHelper";
	/**
	 * The bind intent is restricted to this package, so only a service in that package can match
	 * it.
	 */
	private static final String BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String BILLING_PACKAGE = "com.android.vending";

	/** The app store code; set before the helper is built. */
	public static int platformCode;

	private final Context context;
	private boolean debugMode = false;
	private boolean alphaTesting = false;
	private String publicKey;
	private OnIabSetupFinishedListener setupBillingListener;
	private UnityMessageListener unityMessageListener;
	private AndroidIAPListener androidIapListener;
	private ServiceConnection serviceConnection;

	public SSCIAPHelper(Context context) {
		this.context = context;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public void initIAP() {
		TLog.d(TAG, "initIAP, platform code = " + platformCode);
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public void setSetupBillingListener(OnIabSetupFinishedListener listener) {
		this.setupBillingListener = listener;
	}

	public void setAlphaTesting(boolean alphaTesting) {
		this.alphaTesting = alphaTesting;
	}

	public void setUnityMessageListener(UnityMessageListener listener) {
		this.unityMessageListener = listener;
	}

	public void setAndroidIapListener(AndroidIAPListener listener) {
		this.androidIapListener = listener;
	}

	/** Cocos2dx bridge of the billing calls. */
	public void initNativeEnv() {
		TLog.d(TAG, "initNativeEnv");
	}

	/** Binds the device's billing service; the listener hears whether it is there. */
	public void onStartSetupBilling() {
		Intent intent = new Intent(BILLING_BIND_ACTION);
		intent.setPackage(BILLING_PACKAGE);
		// Resolving first avoids binding when nothing handles the action. An empty or null list
		// means the store app is missing or has no such service.
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		if (services == null || services.isEmpty()) {
			reportSetup(new IabResult(3, "Billing service unavailable on device."));
			return;
		}
		// onServiceConnected reports success each time the service connects, so a reconnect after
		// the service restarts reports setup again.
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				reportSetup(new IabResult(0, "Setup successful."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				TLog.d(TAG, "Billing service disconnected");
			}
		};
		// bindService returns false when the service can't be bound. In that case no connection
		// callback will come, so the failure is reported here.
		if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			reportSetup(new IabResult(3, "Billing service unavailable on device."));
		}
	}

	/** False: no purchase is pending, so no result belongs to billing. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void reportSetup(final IabResult result) {
		TLog.d(TAG, "Billing setup: " + result);
		// Posting keeps listener calls on the main thread, whatever thread started setup. The
		// listener is read when the post runs, so one set in the meantime still hears the result,
		// and a null listener means the result is only logged.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (setupBillingListener != null) {
					setupBillingListener.onIabSetupFinished(result);
				}
			}
		});
	}
}
