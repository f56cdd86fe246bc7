/*
 * Sets up and coordinates the SDK's purchase, analytics, ads, more-games, permission and data-sync
 * modules behind one process-wide instance. A Builder creates the instance, applies settings
 * through setters and calls the private init, which sets the static initialized flag and runs
 * initSDK in this order: platform, IAP, analytics, network and sync flags, native environment
 * hooks. An Activity then calls preProcess, which waits for a network check when enabled, fetches
 * Firebase Remote Config under a 10-second timer with a fallback to cached or bundled values, and
 * signs in anonymously for data sync. Config values go through initConfigs, which starts ads and
 * more-games loading; on Unity, ad preloading and status notices wait until unityIsReady. destroy
 * tears the modules down and clears the flag, so the next getInstance runs init again.
 */
package com.common.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.InternalInterfaceManager;
import com.common.android.R;
import com.common.android.ads.AdsManager;
import com.common.android.ads.AdsRemoteConfig;
import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.AnalyticsCenterJni;
import com.common.android.analyticscenter.AnalyticsManager;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.auth.AuthHelper;
import com.common.android.datasync.DataBackupSyncListener;
import com.common.android.iap.AndroidIAPListener;
import com.common.android.iap.IabResult;
import com.common.android.iap.OnIabSetupFinishedListener;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.listener.AnalyticsListener;
import com.common.android.listener.FileLoadListener;
import com.common.android.moregame.MoreGames;
import com.common.android.moregame.MoreGamesJni;
import com.common.android.newsblast.NewsBlast;
import com.common.android.permission.PermissionHelper;
import com.common.android.permission.PermissionJNI;
import com.common.android.permission.PermissionListener;
import com.common.android.system.SystemFunction;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

public class MkSDK implements AnalyticsListener ,AdsAnalyticsListener{

	private static final String TAG = "MkSDK";


	/**
	 * Set by the constructor, so building a second instance replaces the first even before its
	 * init runs.
	 */
	private static MkSDK instance;

	/**
	 * Always an application-level context when an Activity was passed in, so the long-lived
	 * singleton does not hold the Activity.
	 */
	private Context context;
	private int appPlatform = AppPlateform.ANDROID;
	/**
	 * Default store code; getPlatformCode also falls back to this value, and initIAP asks for a
	 * public key only for it.
	 */
	private int appStoreCode = 32;
	/**
	 * -1 means unset; initAds replaces it with its default before setting up ads, and
	 * initAnalytics does the same for analyticsType.
	 */
	private int adType = -1;
	private int analyticsType = -1;

	private boolean debugMode = false;
	/**
	 * product_id 是否区分测试状态 (一般启动测试时，alphaTest=true,测试结束 alphaTest=false)
	 */
	private boolean IapAlphaTest = false;

	private boolean needRateUsDlg = false;
	private boolean checkNetwork = true;
	private boolean showCheckNetworkProgress = false;
	private boolean needDataSync = false;
	private boolean needIAP = true;

	// 是否是第一次进行广告预加载
	private boolean bFirstPreloadAds = true;
	private boolean bUnityIsReady = false;

	/**
	 * Passed to the Firebase fetch; with 0 the cached values count as expired at once, so each
	 * fetch goes to the network.
	 */
	private long cacheExpirationSeconds = 0;
	private boolean enableRemoteConfig = true;
	private boolean enableAdsEvent = false;
	// 配置拉取是否已超时
	private volatile boolean bFetchConfigTimeout = false;

	private InternalInterfaceManager.NetworkCheckLister networkCheckLister;
	private UnityMessageListener unityMessageListener;

	/**
	 * Static and shared by all instances; init refuses to run while it is true, and destroy is the
	 * only code that clears it.
	 */
	private static boolean bSdkInited = false;

	private Application application = null;


	protected SSCIAPHelper mIAPHelper;

	/**
	 * Does not run init; Builder.build does that after the builder setters have applied their
	 * settings.
	 */
	protected MkSDK(Context context) {
		if (context instanceof Activity) {
			this.context = context.getApplicationContext();
		} else {
			this.context = context;
		}
		MkSDK.instance = this;
	}

	/**
	 * Runs a deferred init on the existing instance when the flag is clear, which also happens
	 * after destroy. Throws only when no instance was ever constructed.
	 */
	public static MkSDK getInstance() {
		if (!bSdkInited) {
			if (MkSDK.instance != null) {
				MkSDK.instance.init();
			} else {
				throw new RuntimeException("MkSDK need to be initialized first!");
			}
		}
		return instance;
	}
	public int getAppPlatform() {
		return appPlatform;
	}

	/**
	 * Also pushes the value into AppPlateform right away, because registerUnityMessageListener and
	 * other platform checks read it from there; in a Builder chain, call appPlatform before
	 * setUnityMessageListener.
	 */
	public void setAppPlatform(int appPlatform) {
		this.appPlatform = appPlatform;
		AppPlateform.setPlateform(appPlatform);
	}

	public int getAppStoreCode() {
		return appStoreCode;
	}

	public void setAppStoreCode(int appStoreCode) {
		this.appStoreCode = appStoreCode;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public void enableRemoteConfig(boolean b) {
		this.enableRemoteConfig = b;
	}

	public void enableAdsEvent(boolean b) {
		this.enableAdsEvent = b;
	}

	public boolean isNeedRateUsDlg() {
		return needRateUsDlg;
	}

	public void setNeedRateUsDlg(boolean needRateUsDlg) {
		this.needRateUsDlg = needRateUsDlg;
	}

	public boolean isCheckNetwork() {
		return checkNetwork;
	}

	public void setCheckNetwork(boolean checkNetwork) {
		this.checkNetwork = checkNetwork;
	}

	public boolean isNeedDataSync() {
		return needDataSync;
	}

	public void setNeedDataSync(boolean needDataSync) {
		this.needDataSync = needDataSync;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public int getAnalyticsType() {
		return analyticsType;
	}

	public void setAnalyticsType(int analyticsType) {
		this.analyticsType = analyticsType;
	}

	public boolean isIapAlphaTest() {
		return IapAlphaTest;
	}

	public boolean isNeedIAP() {
		return needIAP;
	}

	public void setNeedIAP(boolean needIAP) {
		this.needIAP = needIAP;
	}

	public void setIapAlphaTest(boolean alphaTest) {
		IapAlphaTest = alphaTest;
	}

	public boolean isShowCheckNetworkProgress() {
		return showCheckNetworkProgress;
	}

	public void setShowCheckNetworkProgress(boolean showCheckNetworkProgress) {
		this.showCheckNetworkProgress = showCheckNetworkProgress;
	}

	public Application getApplication() {
		return application;
	}

	/**
	 * The activity manager gets the same Application at once, so call this before anything depends
	 * on it.
	 */
	public void setApplication(Application application) {
		this.application = application;
		CustomActivityManager.getInstance().setApplication(this.application);
	}

	public UnityMessageListener getUnityMessageListener() {
		return unityMessageListener;
	}

	/**
	 * Registration acts only when AppPlateform already reports Unity, and the IAP helper receives
	 * the listener only if initIAP has already created it.
	 */
	public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
		this.unityMessageListener = unityMessageListener;
		registerUnityMessageListener();
	}

	public SSCIAPHelper getIAPHelper() {
		return mIAPHelper;
	}

	/**
	 * 获取内部管理类
	 */
	public InternalInterfaceManager getInternalManager() {
		return InternalInterfaceManager.getInstance();
	}

	/**
	 * 设置原生数据同步回调
	 */
	public void setAndroidDataSyncListener(InternalInterfaceManager.DataSyncListener listener) {
		this.getInternalManager().setDataSyncListener(listener);
	}

	/**
	 * On a non-Android platform this only logs an error and still goes on; nothing happens when
	 * IAP was never created (needIAP false).
	 */
	public void setAndroidNativeIapListener(AndroidIAPListener listener) {
		if (!AppPlateform.isAndroid()) {
			TLog.e(TAG, "Method [setAndroidNativeIapListener] is only apply for android native app!");
		}
		if (this.getIAPHelper() != null) {
			this.getIAPHelper().setAndroidIapListener(listener);
		}
	}

	/**
	 * Throws on a second call while the flag is set, so a chain such as build() followed by
	 * another build() without destroy fails.
	 */
	private void init() {

		TLog.e(TAG, "MKSDK init call------");

		if (MkSDK.bSdkInited) {
			throw new RuntimeException("MK SDK is already initialized! ");
		}
		bSdkInited = true;
		initSDK();
	}

	/**
	 * 初始化 MK SDK
	 */
	public static void init(Builder builder) {
		if (builder == null) {
			throw new RuntimeException("Mk SDK can not be initialized, builder must not be null! ");
		}
		// Also throws from build() when the SDK is already initialized.
		MkSDK.instance = builder.build();
	}

	/**
	 * 初始化 MK SDK
	 */
	public static void init(Context context, Application application) {
		// Builds with all default settings plus the given Application.
		if (context == null) {
			throw new RuntimeException("Mk SDK can not be initialized, context must not be null ! ");
		}
		Builder builder = new Builder(context).setApplication(application);
		instance = builder.build();
	}

	/**
	 * 初始化 IAP
	 */
	private void initIAP() {
		// 不需要IAP直接 return
		if (!this.isNeedIAP()) {
			// mIAPHelper stays null in this case, so every later use of it is guarded by a null
			// check.
			return;
		}

		// The static platform code is set before the helper is constructed.
		SSCIAPHelper.platformCode = this.getAppStoreCode();
		mIAPHelper = new SSCIAPHelper(context);
		mIAPHelper.setDebugMode(this.isDebugMode());
		mIAPHelper.initIAP();

		// Google Play 渠道需要公钥
		if (this.getAppStoreCode() == 32) {
			// Read from the manifest meta-data key GpIapKey; a missing key or package gives null
			// and stops initialization with an exception.
			String gpKey = getGPIapKey();
			if (TextUtils.isEmpty(gpKey)) {
				throw new RuntimeException("Google IAP needs a public key,check whether the 'GpIapKey' value is null ?");
			}
			mIAPHelper.setPublicKey(gpKey);
		}

		// The setup listener only logs; billing support or its absence does not change the SDK's
		// flow.
		mIAPHelper.setSetupBillingListener(new OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					TLog.i("SSCIAPHelper", "=======Billing support======");
				} else {
					TLog.i("SSCIAPHelper", "=======Billing unsupported======");
				}
			}
		});
		// Alpha-test mode and the listener are set before onStartSetupBilling starts the setup.
		mIAPHelper.setAlphaTesting(this.isIapAlphaTest());
		mIAPHelper.onStartSetupBilling();

	}

	/**
	 * 初始化广告
	 */
	private void initAds() {
		// 设置广告平台代码
		if(this.getAdType() == -1) {
			adType = 23;
		}
		// Reached from initConfigs once remote or cached ad config has been stored in AdsManager,
		// not during initSDK.
		AdsManager.getInstance().setup(adType,this.isDebugMode());
		// Ad events from AdsMsg come back into onAdsAnalytics on this instance.
		AdsMsg.setAdsAnalyticsListener(this);

	}

	/**
	 * 初始化数据分析工具
	 */
	private void initAnalytics() {
		if(this.getAnalyticsType() == -1) {
			analyticsType = 69;
		}
		// Cocos2d-x goes through the JNI wrapper, every other platform through the Java
		// AnalyticsCenter; both get the same debug mode, store code and analytics type.
		if (AppPlateform.isCocos2dx()) {
			AnalyticsCenterJni.getInstace().setDebugMode(this.isDebugMode());
			AnalyticsCenterJni.getInstace().setPlateform(this.getAppStoreCode());
			AnalyticsCenterJni.getInstace().startSession(context, this.analyticsType);
		} else {
			AnalyticsCenter.getInstace().setDebugMode(this.isDebugMode());
			AnalyticsCenter.getInstace().setPlateform(this.getAppStoreCode());
			AnalyticsCenter.getInstace().startSession(context, this.analyticsType);
		}

	}

	/**
	 * The platform must be set first, since initAnalytics and setupNativeEnvironment branch on
	 * AppPlateform. Ads are not started here; they wait for config in preProcess.
	 */
	private void initSDK() {
		// 设置引擎
		AppPlateform.setPlateform(this.getAppPlatform());
		// 初始化IAP
		this.initIAP();

		// 初始化数据分析工具
		this.initAnalytics();

		InternalInterfaceManager.getInstance().setAllowedToCheckNetwork(this.isCheckNetwork());
		InternalInterfaceManager.getInstance().setAllowedUserDataSync(this.isNeedDataSync());
		NetworkUtil.getInstance().setAllowedToShowLoadingView(this.isShowCheckNetworkProgress());

		// 设置原生平台环境
		this.setupNativeEnvironment();
	}

	/**
	 * Public, so it can be run again. Without Play services it returns early and skips the
	 * SystemFunction, NewsBlast, permission and more-games setup.
	 */
	public void setupNativeEnvironment() {
		if (!Utils.checkPlayServices(context)) {
			return;
		}
		// 初始化功能,注册回调等
		if (AppPlateform.isCocos2dx()) {
			// On Cocos2d-x each module also registers its native bridge through initNativeEnv; on
			// other platforms the modules are only set up and NewsBlast reports analytics to this
			// instance.
			SystemFunction.setup(this.context, this.getAppStoreCode()).initNativeEnv();
			if (mIAPHelper != null) {
				mIAPHelper.initNativeEnv();
			}
			NewsBlast.setup(this.context, this.getAppStoreCode()).initNativeEnv();

			PermissionJNI.setup();
		} else {
			SystemFunction.setup(this.context, this.getAppStoreCode());
			NewsBlast.setup(this.context, this.getAppStoreCode());
			NewsBlast.getInstance().setAnalyticsLitener(this);
			PermissionHelper.getInstance().setContext(null);
		}
		initMoreGames();
	}

	/**
	 * Called from setUnityMessageListener; it does nothing unless the platform is already Unity.
	 */
	private void registerUnityMessageListener() {
		if (AppPlateform.isUnity3D()) {
			AdsManager.getInstance().setUnityMsgLister(unityMessageListener);
			InternalInterfaceManager.getInstance().setUnityMessageListener(unityMessageListener);
			// Called only for its side effect of creating the analytics manager instance.
			AnalyticsManager.getInstance();
			PermissionHelper.getInstance().setUnityMessageListener(unityMessageListener);
			if (mIAPHelper != null) {
				mIAPHelper.setUnityMessageListener(unityMessageListener);
			}
		}
	}

	private String getGPIapKey() {
		String gpIapKey = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			gpIapKey = appInfo.metaData.getString("GpIapKey");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return gpIapKey;
	}

	/**
	 * 在 Activity 中调用，检查网络后拉取配置并进行数据同步
	 */
	public void preProcess(Activity activity) {
		if (!this.checkSDKInited()) {
			throw new RuntimeException("MkSDK is not initialized! ");
		}
		if (activity == null) {
			throw new RuntimeException("preProcess(activity):this method must be called in Activity! ");
		}
		this.checkNetwork(activity);
	}

	public static boolean checkSDKInited() {
		return MkSDK.bSdkInited;
	}

	@Override
	public void onAnalytics(String category, String action) {
		AnalyticsCenter.getInstace().sendEvent(category, action);
	}

	@Override
	public void onAnalytics(String category, String action, String label, long count) {
		AnalyticsCenter.getInstace().sendEvent(category, action, label, count);
	}

	/**
	 * Expects the keys Category, Action and Label, and sends the event with a count of -1; a null
	 * or empty map sends nothing.
	 */
	@Override
	public void onAdsAnalytics(HashMap<String, Object> map) {
		if (map == null || map.isEmpty()) {
			return;
		} else {
			String category = map.get("Category").toString();
			String event = map.get("Action").toString();
			String label = map.get("Label").toString();
			AnalyticsCenter.getInstace().sendEvent(category, event, label, -1L);
		}
	}

	// 从配置文件中读取相应的CPlatform value
	public static int getPlatformCode(Context context) {
		int code = 32;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			code = appInfo.metaData.getInt("PlatformCode");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * Defaults to true when the package lookup fails, but a present meta-data bundle without
	 * DebugMode gives false.
	 */
	public static boolean getDebugMode(Context context) {
		boolean debugMode = true;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			debugMode = appInfo.metaData.getBoolean("DebugMode");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return debugMode;
	}

	/**
	 * With checking allowed, the config fetch and sign-in wait for a network check that reports
	 * success. A failed check leaves the listener installed for a later check, and a successful
	 * one removes it so the work runs only once.
	 */
	private void checkNetwork(final Activity activity) {
		if (NetworkUtil.getInstance().isAllowedToCheckNetwork()) {
			NetworkUtil.getInstance().setNetworkListener(new NetworkListener() {

				@Override
				public void onPreCheck(NetworkUtil instance) {

				}

				@Override
				public void onPostCheck(NetworkUtil instance, boolean isNetworkOk) {
					if (isNetworkOk) {
						// 获取远程配置数据
						MkSDK.this.fetchRemoteConfigOrNot();
						// SDK 是否要参与用户数据备份
						if (InternalInterfaceManager.getInstance().isAllowedUserDataSync()) {
							MkSDK.this.signInAnonymous(activity);
						}
						NetworkUtil.getInstance().setNetworkListener(null);
					}
				}
			});
		} else {
			// Without network checking, the config fetch and sign-in start at once.
			this.fetchRemoteConfigOrNot();
			// SDK 是否要参与用户数据备份
			if (InternalInterfaceManager.getInstance().isAllowedUserDataSync()) {
				this.signInAnonymous(activity);
			}
		}
	}

	/**
	 * 匿名登录，成功后进行数据同步
	 */
	private void signInAnonymous(final Activity activity) {
		// A failed anonymous sign-in ends the flow silently: no data sync and no notice to the
		// engine.
		AuthHelper.getInstance().signInAnonymously(new AuthHelper.AuthListener() {

			@Override
			public void onSignInSuccess() {
				// 数据备份同步
				MkSDK.this.tryDataSyncPermissions(activity);
			}

			@Override
			public void onSignInFailed() {

			}
		});

	}

	/**
	 * The listener is installed before userDataSync starts, so a sync that finishes quickly still
	 * reaches notifyDataSyncStatus2GameEngine.
	 */
	private void doDataSync() {
		// 开始执行数据同步操作
		InternalInterfaceManager.getInstance().setDataBackupSyncListener(new DataBackupSyncListener() {
			@Override
			public void onSyncFinished() {
				MkSDK.this.notifyDataSyncStatus2GameEngine();
			}
		});

		InternalInterfaceManager.getInstance().userDataSync();
	}

	/**
	 * Asks for GET_ACCOUNTS only when the rationale check fails, and then syncs whether the
	 * permission is granted or denied, so the sync always runs after the prompt.
	 */
	private void tryDataSyncPermissions(final Activity activity) {
		String[] permissionList = new String[] { Manifest.permission.GET_ACCOUNTS };
		if (PermissionHelper.getInstance().isPermissionRationaleChecked(activity, permissionList)) {
			// 开始执行数据同步操作
			doDataSync();
		} else {
			String tips = activity.getResources().getString(R.string.permission_custom_title);
			String ssTips = activity.getResources().getString(R.string.permission_custom_msg);
			// Native Android apps pass null texts, so the helper's own prompt wording is used
			// instead of the custom strings.
			if (AppPlateform.isAndroid()) {
				tips = null;
				ssTips = null;
			}
			PermissionHelper.getInstance().requestPermissionWithText(activity, tips, ssTips, new PermissionListener() {
				@Override
				public void onPermissionGranted(String... permission) {
					TLog.d(TAG, "------------------>, " + "onPermissionGranted");
					MkSDK.this.doDataSync();
				}

				@Override
				public void onPermissionDenied() {
					TLog.d(TAG, "------------------>, " + "onPermissionDenied");
					MkSDK.this.doDataSync();
				}
			}, permissionList);
		}
	}

	/**
	 * 可以提前预加载
	 */
	private void loadAds() {
		// Called only from loadAdsAndNotifyNetWorkStatus2GameEngine, which on Unity waits until
		// bUnityIsReady.
		AdsManager.getInstance().preloadAll();
		// 首次进行广告加载
		bFirstPreloadAds = false;
	}

	private void initMoreGames() {
		// Only sets up the more-games module for the current platform; downloading happens later
		// in loadMoreGames.
		switch (AppPlateform.getPlateform()) {
		case AppPlateform.COCOS2DX:
			MoreGamesJni.setup(this.context,this.getAppStoreCode());
			break;
		case AppPlateform.ANDROID:
		case AppPlateform.UNITY3D:

			MoreGames.getInstance(this.context,this.getAppStoreCode());
			break;
		default:
			break;
		}
	}

	/** 请求更多游戏的数据 listener，dataSource 为数据来源 1：local,2: remote */
	private void loadMoreGames(int dataSource) {
		
		switch (AppPlateform.getPlateform()) {
		case AppPlateform.ANDROID:
			MoreGames.getInstance(this.context,this.getAppStoreCode()).download(dataSource);
			break;
		case AppPlateform.COCOS2DX:
			MoreGamesJni.getInstance().download(dataSource);
			break;
		case AppPlateform.UNITY3D:
			MoreGames.getInstance(this.context).setUnityMessageListener(unityMessageListener);
			MoreGames.getInstance(this.context,this.getAppStoreCode()).download(dataSource);
			break;
		default:
			break;
		}
	}

	/**
	 * 给游戏引擎发送客户数据同步状态信息
	 */
	private void notifyDataSyncStatus2GameEngine() {

		// A null sync result is sent as an empty string. The Unity check leads to the same call in
		// both branches, so the notice is sent regardless of bUnityIsReady.
		String userData = InternalInterfaceManager.getInstance().getUserData();
		if (TextUtils.isEmpty(userData)) {
			userData = "";
		}
		if (AppPlateform.isUnity3D() && bUnityIsReady) {
			InternalInterfaceManager.getInstance().notifyDataSync(userData);
		} else {
			InternalInterfaceManager.getInstance().notifyDataSync(userData);
		}
	}

	/**
	 * 从远程JSON 拉取广告id等数据
	 * 
	 * @deprecated 请使用 Google Firebase
	 */
	@Deprecated
	private void initAdsConfigFromJson(String json) {
		// Nothing is configured before init, not even from the local fallback.
		if (!this.checkSDKInited()) {
			return;
		}
		if (!TextUtils.isEmpty(json)) {
			AdsRemoteConfig remoteConfig = new Gson().fromJson(json, AdsRemoteConfig.class);
			AdsManager.getInstance().setRemoteConfig(remoteConfig);
		} else {
			// With no JSON given, the locally stored remote_config value is used, and a null
			// config when that is empty too; ads are initialized and loaded in all three cases.
			String local_json = InternalInterfaceManager.getLocalJsonConfig("remote_config");
			AdsRemoteConfig remoteConfig;
			if (TextUtils.isEmpty(local_json)) {
				remoteConfig = null;
			} else {
				remoteConfig = new Gson().fromJson(local_json, AdsRemoteConfig.class);
			}
			AdsManager.getInstance().setRemoteConfig(remoteConfig);
		}
		this.initAds();
		AdsManager.getInstance().initMediationAdsSDKs();
		this.loadAdsAndNotifyNetWorkStatus2GameEngine();
	}

	/**
	 * 从阿里云配置中心动态拉取更多游戏配置
	 */
	private void loadAliCloudMoreGamesConfig(final FileLoadListener fileLoadListener) {

		// Runs the download on the internal manager's thread pool and returns at once; results
		// arrive through fileLoadListener on that worker thread.
		if (context == null) {
			return;
		}
		TLog.i(TAG, "China area, loading more games config from ali yun");
		String url = "https://moregame-cdn.example/gp/json/" + context.getPackageName() + "/moregames.json";
		final File targetDirFile = context.getFilesDir();
		// The files directory is created if missing, before the worker writes moregames.json into
		// it.
		if (!targetDirFile.exists()) {
			targetDirFile.mkdirs();
		}
		InternalInterfaceManager.getInstance().getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// Any previous moregames.json in the files directory is deleted before the
				// request; a successful download writes it anew.
				File file = new File(targetDirFile.getAbsolutePath() + "/" + "moregames.json");
				if (file.exists()) {
					file.delete();
				}
				HttpsURLConnection conn = null;
				InputStream is = null;
				try {
					conn = (HttpsURLConnection) new URL(url).openConnection();
					// 设置是否向HttpURLConnection输出
					conn.setDoOutput(false);

					// 设定请求的方法
					conn.setRequestMethod("GET");

					int code = conn.getResponseCode();

					// A non-200 status or an empty body leaves the old file deleted and calls
					// neither listener method nor initMoreGameConfig.
					if (code == HttpsURLConnection.HTTP_OK) {
						is = conn.getInputStream();
						// 将内容转换为string
						StringBuilder result = new StringBuilder();
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
						String line;
						while ((line = bufferedReader.readLine()) != null) {
							result.append(line);
						}
						is.close();
						String netJsonData = result.toString();

						// On success the body is written to the file, stored under the more_games
						// key, and initMoreGameConfig(2) starts the download from the remote data
						// before the listener is told.
						if (!TextUtils.isEmpty(netJsonData)) {
							TLog.d(TAG, "fetch ali moregame json = " + netJsonData);
							// 将获取的json串存储到本地,更新本地存储的json数据
							FileOutputStream fos = new FileOutputStream(file);
							try {
								fos.write(netJsonData.getBytes("UTF-8"));
							} finally {
								fos.close();
							}
							InternalInterfaceManager.updateLocalJsonConfig("more_games",
									netJsonData);
							MkSDK.this.initMoreGameConfig(2);
							TLog.e(TAG, "download success,ali:" + url);
							if (fileLoadListener != null) {
								fileLoadListener.onFileLoadedSuccess(file.getAbsolutePath());
							}
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					TLog.e(TAG, "download failed,ali:" + url);
					// Any I/O failure falls back to local or cached more-games data through
					// initMoreGameConfig(1) before reporting the failure.
					MkSDK.this.initMoreGameConfig(1);
					if (fileLoadListener != null) {
						fileLoadListener.onFileLoadFailed(e);
					}
				} catch (IOException e) {
					e.printStackTrace();
					TLog.e(TAG, "download failed,ali:" + url);
					MkSDK.this.initMoreGameConfig(1);
					if (fileLoadListener != null) {
						fileLoadListener.onFileLoadFailed(e);
					}
				} finally {
					// The stream and connection are released here whether the download worked or
					// not.
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/** 获取项目中的配置 */
	public String loadLocalJsonFromAssets(String jsonName) {
		String json = null;
		try {

			InputStream is = context.getAssets().open(jsonName);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");

		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	/** 根据数据来源获取更多游戏信息 */
	private void initMoreGameConfig(int dataSource) {

		// 本地数据来源时，先查询是否有上次缓存的 MoreGames 数据
		if (dataSource == 1) {
			String lastJsonStr = InternalInterfaceManager.getLocalJsonConfig("LastMoreGameJson");
			if (TextUtils.isEmpty(lastJsonStr)) {
				// 没有缓存数据，读取项目中的 moregames.json 作为备份数据
				String json = loadLocalJsonFromAssets("moregames.json");
				if (!TextUtils.isEmpty(json)) {
					InternalInterfaceManager.updateLocalJsonConfig("more_games", json);
					TLog.d(TAG, "Force to read project's moregames.json");
				} else {
					// When neither a cache nor the asset exists, more_games keeps whatever it held
					// before and the download still starts.
					Log.e(TAG, "Parse local more games json failed");
				}
			} else {
				// 使用上次缓存的数据
				InternalInterfaceManager.updateLocalJsonConfig("more_games", lastJsonStr);
			}
		}
		// In debug builds it logs the more_games value that the download will use.
		if (AppUtils.isDebug()) {
			String json = InternalInterfaceManager.getLocalJsonConfig("more_games");
			String source = dataSource == 1 ? "Local-pre-set/Cached" : "remote set";
			TLog.d(TAG, source + " moregame.json = " + json);
		}

		// 下载更多游戏资源
		loadMoreGames(dataSource);
	}

	/**
	 * 获取远程配置数据,拉取后更新本地配置信息（缓存）, 但是活动状态实时生效（比如配置里是否要开启广告事件）
	 */
	private void fetchRemoteConfigOrNot() {

		if (!enableRemoteConfig) {
			TLog.d(TAG, "Remote Config disabled");
			// 不拉取 remote_config，同样初始化基本配置内容
			// 主要是：ads config, more games，ads_event status (取缓存值)，
			initLocalOrCachedConfigs();
			return;
		}

		// The settings builder is left at its defaults, so only the library's standard fetch
		// settings apply.
		final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.build();
		firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
		// 设置 10s 超时
		final Timer remoteTimer = new Timer();
		remoteTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// 如果这里时间已经到了，配置没有拉取下来以后，就直接用本地配置，成功回调和第二次拉取成功都要做判断，
				TLog.i(TAG, " remote time out, use local config");
				// Set first, so a fetch that completes meanwhile only caches its values.
				bFetchConfigTimeout = true;
				initLocalOrCachedConfigs();
			}
		}, 10 * 1000);

		// With cacheExpirationSeconds at 0 this asks for fresh values each time.
		firebaseRemoteConfig.fetch(this.cacheExpirationSeconds).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				// Cancelling is needed on every outcome so the timer cannot apply cached configs
				// after remote ones have been applied.
				remoteTimer.cancel();
				if (task.isSuccessful()) {
					// 激活远程配置参数
					firebaseRemoteConfig.activateFetched();
					// 根据超时状态选择两种缓存方式
					if (bFetchConfigTimeout) {
						TLog.i(TAG, "Fetched successfully after time out(10s),cache value directly");
						cacheFetchedValueAfterTimeout(firebaseRemoteConfig);
					} else {
						String json;
						// 广告配置 json 数据
						json = firebaseRemoteConfig.getString("remote_config");
						// configType 1 marks a remote value: initConfigs stores it in the local
						// cache before acting on it, and more_games then downloads from remote
						// data.
						MkSDK.this.initConfigs("remote_config", json,
								1);

						// 是否参与广告事件开启
						long enableAdsEvent = firebaseRemoteConfig.getLong("enable_ads_event");
						MkSDK.this.initConfigs("enable_ads_event", enableAdsEvent + "",
								1);

						// 测试实验室开关
						String test_lab = firebaseRemoteConfig.getString("test_lab");
						MkSDK.this.initConfigs("test_lab", test_lab,
								1);

						// 主游戏广告配置
						String main_app_urls = firebaseRemoteConfig.getString("main_app_urls");
						MkSDK.this.initConfigs("main_app_urls", main_app_urls,
								1);

						// 是否禁止订阅
						String disable_subscription = firebaseRemoteConfig
								.getString("disable_subscription");
						MkSDK.this.initConfigs("disable_subscription", disable_subscription,
								1);

						// 更多游戏
						String more_game = firebaseRemoteConfig.getString("more_games");
						MkSDK.this.initConfigs("more_games", more_game,
								1);

						// 通用 key 配置
						String common_key = firebaseRemoteConfig.getString("common_key");
						MkSDK.this.initConfigs("common_key", common_key,
								1);
					}
				} else {
					// A failed fetch uses cached values, but only when the timer has not fired
					// yet; if it has, initLocalOrCachedConfigs runs a second time here.
					TLog.i(TAG, " remote failed, use local config ");
					initLocalOrCachedConfigs();
				}
			}
		});

	}

	/** 超时后成功拉取配置数据的做法 ，超时后，成功，本次不响应信号的分发逻辑，缓存新数据，下次生效 */
	private void cacheFetchedValueAfterTimeout(FirebaseRemoteConfig firebaseRemoteConfig) {
		InternalInterfaceManager.updateLocalJsonConfig("remote_config",
				firebaseRemoteConfig.getString("remote_config"));
		InternalInterfaceManager.updateLocalJsonConfig("enable_ads_event",
				firebaseRemoteConfig.getLong("enable_ads_event") + "");
		InternalInterfaceManager.updateLocalJsonConfig("test_lab",
				firebaseRemoteConfig.getString("test_lab"));
		InternalInterfaceManager.updateLocalJsonConfig("main_app_urls",
				firebaseRemoteConfig.getString("main_app_urls"));
		InternalInterfaceManager.updateLocalJsonConfig("disable_subscription",
				firebaseRemoteConfig.getString("disable_subscription"));
		InternalInterfaceManager.updateLocalJsonConfig("more_games",
				firebaseRemoteConfig.getString("more_games"));
		InternalInterfaceManager.updateLocalJsonConfig("common_key",
				firebaseRemoteConfig.getString("common_key"));
	}

	/** 初始化本地或者缓存数据 */
	private void initLocalOrCachedConfigs() {

		// 广告配置 json 数据
		initConfigs("remote_config", null, 2);

		// 是否参与广告事件开启
		initConfigs("enable_ads_event", null, 2);

		// 测试实验室开关
		initConfigs("test_lab", null, 2);

		// 主游戏广告配置
		initConfigs("main_app_urls", null, 2);

		// 是否禁止订阅
		initConfigs("disable_subscription", null, 2);

		// 更多游戏
		initConfigs("more_games", null, 2);
	}

	/**
	 * A null json means the value is read from cache, otherwise the cache is overwritten first.
	 * The key is then mapped to a value type that picks an action; main_app_urls, test_lab and
	 * disable_subscription only update the cache, and unknown keys fall to -1, which does nothing.
	 */
	private void initConfigs(String jsonKey, String json, int configType) {
		// 如果是空，就使用缓存版本的，否则更新缓存
		if (null == json) {
			json = InternalInterfaceManager.getLocalJsonConfig(jsonKey);
			TLog.d(TAG, "Local/Cached config: key = " + jsonKey + ",value = " + json);
		} else {
			// 更新本地对应json配置内容
			InternalInterfaceManager.updateLocalJsonConfig(jsonKey, json);
			TLog.d(TAG, "Remote config: key = " + jsonKey + ",value = " + json);
		}
		int valueType = -1;
		switch (jsonKey) {
		case "remote_config":
			valueType = 0;
			break;
		case "main_app_urls":
			valueType = 1;
			break;
		case "enable_ads_event":
			valueType = 2;
			break;

		case "test_lab":
			valueType = 3;
			break;

		case "disable_subscription":
			valueType = 4;
			break;

		case "more_games":
			valueType = 5;
			break;
		default:
			break;
		}

		switch (valueType) {
		case 0:
			// Remote Config JSON
			if (!this.checkSDKInited()) {
				return;
			}
			AdsRemoteConfig remoteConfig=null;
			// Empty or missing JSON gives AdsManager a null config; AdsManager has to cope with
			// that.
			if (!TextUtils.isEmpty(json)) {
				  remoteConfig = new Gson().fromJson(json, AdsRemoteConfig.class);
			}
			AdsManager.getInstance().setRemoteConfig(remoteConfig);

			// 进行广告 SDK 初始化
			this.initAds();
			AdsManager.getInstance().initMediationAdsSDKs();
			this.loadAdsAndNotifyNetWorkStatus2GameEngine();
			break;
		case 1:
			break;
		case 2:
			// Only the exact string "1" enables ad events; "0", an empty cache or null all disable
			// them.
			if ("1".equals(json)) {
				AdsMsg.enableAdsEvent();
				TLog.d(TAG, "Enable ads event");
			} else {
				AdsMsg.disableAdsEvent();
				TLog.d(TAG, "Disable ads event");
			}

			break;
		case 3:

			break;

		case 4:

			break;
		case 5:
			// 初始化更多游戏配置：本地优先时取本地数据(1)，否则取远程数据(2)
			initMoreGameConfig(configType == 2 ? 1 : 2);
			break;
		default:
			break;
		}

	}

	/**
	 * The ready flag is set even when Unity is not ready yet, so unityIsReady can later see it and
	 * repeat this call.
	 */
	private void loadAdsAndNotifyNetWorkStatus2GameEngine() {
		InternalInterfaceManager.getInstance().setNetworkIsReady(true);
		// 广告平台全部初始化结束调用
		if (AppPlateform.isUnity3D()) {
			if (bUnityIsReady) {
				this.loadAds();
				InternalInterfaceManager.getInstance().notifyNetworkStatus(true);
			}
		} else {
			this.loadAds();
			InternalInterfaceManager.getInstance().notifyNetworkStatus(true);
		}
	}

	/**
	 * Unity 准备就绪后调用，补发网络状态和数据同步状态
	 */
	public void unityIsReady() {

		bUnityIsReady = true;
		if (InternalInterfaceManager.getInstance().isNetworkIsReady()) {
			this.loadAdsAndNotifyNetWorkStatus2GameEngine();
			if (InternalInterfaceManager.getInstance().isUserDataSynced()) {
				this.notifyDataSyncStatus2GameEngine();
			}
		}
	}

	/**
	 * IAP gets the result first, then the internal manager handles the rest, such as data sync.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mIAPHelper != null) {
			mIAPHelper.handleActivityResult(requestCode, resultCode, data);
		}
		// 交给内部管理类处理其余回调（如数据同步模块）
		InternalInterfaceManager.getInstance().handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Releases module singletons and clears the initialized flag but keeps the instance, so a
	 * later getInstance runs init and initSDK again on the same object, creating a new IAP helper.
	 */
	public static void destroy() {

		TLog.d("MKSDK", "releasing MK SDK..... ");
		InternalInterfaceManager.destroy();
		AnalyticsCenter.destroy();
		AnalyticsManager.destroy();
		PermissionHelper.destroy();
		AdsManager.destroy();
		CustomActivityManager.destroy();
		MkSDK.bSdkInited = false;

	}
    

	// ---------------- builder class------------------

	public static class Builder {

		private MkSDK mkSdk;

		/**
		 * Constructing a Builder already replaces MkSDK's static instance.
		 */
		public Builder(Context context) {
			mkSdk = new MkSDK(context);
		}

		public Builder appPlatform(int platform) {
			mkSdk.setAppPlatform(platform);
			return this;
		}

		public Builder appStoreCode(int platformCode) {
			mkSdk.setAppStoreCode(platformCode);
			return this;
		}

		public Builder debugMode(boolean isDebug) {
			mkSdk.setDebugMode(isDebug);
			return this;
		}

		public Builder enableAdsEvent(boolean enabled) {
			mkSdk.enableAdsEvent(enabled);
			return this;
		}

		public Builder enableRemoteConfig(boolean enabled) {
			mkSdk.enableRemoteConfig(enabled);
			return this;
		}

		public Builder checkNetwork(boolean check) {
			mkSdk.setCheckNetwork(check);
			return this;
		}

		public Builder needRateUsDialog(boolean needRate) {
			mkSdk.setNeedRateUsDlg(needRate);
			return this;
		}

		public Builder needDataSync(boolean sync) {
			mkSdk.setNeedDataSync(sync);
			return this;
		}

		public Builder needShowNetwrokCheckingProgress(boolean showProgress) {
			mkSdk.setShowCheckNetworkProgress(showProgress);
			return this;
		}

		/**
		 * 设置广告类型，未设置时使用默认值
		 */
		public Builder setAdTypes(int types) {
			mkSdk.setAdType(types);
			return this;
		}

		public Builder setAnalyticTypes(int type) {
			mkSdk.setAnalyticsType(type);
			return this;
		}

		@Deprecated
		public Builder alphaTest(boolean alphaTest) {
			mkSdk.setIapAlphaTest(alphaTest);
			return this;
		}

		public Builder needIAP(boolean needIAP) {
			mkSdk.setNeedIAP(needIAP);
			return this;
		}

		public Builder setUnityMessageListener(UnityMessageListener listener) {
			mkSdk.setUnityMessageListener(listener);
			return this;
		}

		public Builder setApplication(Application application) {
			mkSdk.setApplication(application);
			return this;
		}

		/**
		 * Can be called only once per initialization cycle, because init throws while the SDK is
		 * marked initialized.
		 */
		public MkSDK build() {
			mkSdk.init();
			return mkSdk;
		}
	}

	public static String getPublicLibsVersion() {
		return "1.0.1";
	}
}
