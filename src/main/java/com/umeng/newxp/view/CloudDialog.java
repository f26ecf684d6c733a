/*
 * Full-screen dialog that shows a web page inside an inflated layout with a loading view, a
 * progress bar and a cancel button. The constructor resolves resource ids by name, inflates the
 * views, configures the WebView and its clients, prepares the animations, plays the enter
 * animation and loads the URL. That order matters because each step reads fields set by the step
 * before it. Both the cancel button and the back key close the dialog through startExitAnimation,
 * and the exit animation carries an ExitAnimationListener. After the first finished page, the web
 * client calls sendDeviceInfo once, guarded by deviceInfoSent.
 */
package com.umeng.newxp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.umeng.common.DeviceUtils;
import com.umeng.common.Log;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.resources.AnimationResolver;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudDialog extends Dialog {

	private static final String LOG_TAG = "umeng_xp_CloudDialog";

	private static final boolean DEBUG = true;
	Context context;
	ViewGroup loadingView;
	WebView webView;
	// 自定义内容
	private int layoutId;
	private int cancelButtonId;
	private int loadingViewId;
	private int webViewId;
	private int mainLayoutId;
	private int progressId;

	private ViewGroup mainContainer;
	ProgressBar progressBar;
	
	/**
	 * While true, dispatchKeyEvent lets the back key fall through to the default Dialog handling
	 * instead of animating out.
	 */
	boolean backPressLocked = false;
	/**
	 * CloudWebViewClient sets this after the first finished page, so device info is pushed at most
	 * once per dialog.
	 */
	boolean deviceInfoSent = false;


	public CloudDialog(Context context, String url) {
		// Picks one of two theme ids depending on ExchangeConstants.full_screen; the window is
		// then stretched to match the parent in both directions and centred.
		super(context, ExchangeConstants.full_screen ? 16973841 : 16973840);
		this.context = context;

		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.gravity = Gravity.CENTER;
		
		backPressLocked = false;
		getWindow().setAttributes(wmlp);
        // Ids must be resolved before initViews, which inflates layoutId and finds children by
        // these ids; any missing resource throws from getResourceId and aborts construction.
        findResourceIds();
		// 初始化界面显示
		initViews();
		initWebView();
		// Animations are created after the views exist, because the enter animation is started on
		// mainContainer right below.
		initAnimations();

        mainContainer.startAnimation(inAnimation);
		// 传入View的url
		webView.loadUrl(url);

		if (DEBUG) {
			Log.debug(LOG_TAG, "load url " + url);
		}

	}

	/**
	 * Looks up an id by type and name in the app's own package; getIdentifier returns 0 when
	 * nothing matches, so any non-positive result becomes a RuntimeException naming the package,
	 * type and name.
	 */
	public static int getResourceId(Context context, String resType, String name) {
			Resources res = context.getResources();
			String packageName = context.getPackageName();
			int value = res.getIdentifier(name, resType, packageName);
			if (value > 0) {
				return value;
			}
			throw new RuntimeException("获取资源ID失败:(packageName="+packageName+" type="+resType+" name="+name);
		}
	
	

	@SuppressWarnings("unchecked")
	private void configureWebCache(WebSettings settings) {
		try {
			// 设置webcache
			Class classSetting = WebSettings.class;
			Method setAppCacheEnabled = classSetting.getMethod(
					"setAppCacheEnabled", new Class[] { boolean.class });
			setAppCacheEnabled.invoke(settings, new Object[] { true });

			Method setAppCachePath = classSetting.getMethod("setAppCachePath",
					new Class[] { String.class });
			String cacheDir = null;
			// The cache goes under external storage when it is writable, otherwise under the app's
			// internal cache dir, both suffixed with WEB_CACHE_NAME; the directory is created if
			// missing.
			if (DeviceUtils.isSdCardWritable()) {
				cacheDir = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ ExchangeConstants.WEB_CACHE_NAME;
			} else {
				cacheDir = context.getCacheDir().getAbsolutePath()
						+ ExchangeConstants.WEB_CACHE_NAME;
			}
			File cacheDirFile = new File(cacheDir);
			if (!cacheDirFile.exists()) {
				cacheDirFile.mkdirs();
			}

			setAppCachePath.invoke(settings, cacheDir);
			Method setAppCacheMaxSize = classSetting.getMethod(
					"setAppCacheMaxSize", new Class[] { long.class });
			// Requested maximum is 1024 * 1024 = 1048576.
			setAppCacheMaxSize.invoke(settings,
					new Object[] { new Integer(1024 * 1024) });
		} catch (SecurityException e) {
			if (DEBUG) {
				Log.error(LOG_TAG,
						"ClouldDialog DynamicSelectionSetting Error:" + e);
			}
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
			// Unlike the other reflection failures, this one is rethrown, so it escapes
			// initWebView and the constructor.
			throw e;
		} catch (IllegalAccessException e) {
			if (DEBUG) {
				Log.error(LOG_TAG,
						"ClouldDialog DynamicSelectionSetting Error:" + e);
			}
		} catch (InvocationTargetException e) {
			if (DEBUG) {
				Log.error(LOG_TAG,
						"ClouldDialog DynamicSelectionSetting Error:" + e);
			}
		}
	}

	private void initAnimations() {
		inAnimation = AnimationUtils.loadAnimation(this.context,
				AnimationResolver.getEnterAnimation(this.context));
		// Both animations last 600 ms; enter eases in and out, exit only accelerates.
		inAnimation.setDuration(600);
		inAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		outAnimation = AnimationUtils.loadAnimation(this.context,
				AnimationResolver.getExitAnimation(this.context));

		outAnimation.setDuration(600);
		outAnimation.setInterpolator(new AccelerateInterpolator());

		// The exit animation is wired to an ExitAnimationListener holding this dialog, so whatever
		// follows the exit runs from there.
		outAnimation.setAnimationListener(new ExitAnimationListener(this));
	}

	private void findResourceIds() {

		layoutId = getResourceId(context,"layout","umeng_xp_clould_dialog");
		loadingViewId = getResourceId(context,"id","umeng_xp_loading_view");
		webViewId = getResourceId(context,"id","webView");
		cancelButtonId = getResourceId(context,"id","umeng_xp_cancel");
		mainLayoutId = getResourceId(context,"id","umeng_xp_web_main");
		progressId = getResourceId(context,"id","umeng_xp_loading_progress");

	}

	private void initViews() {
		// The casts assume the layout's views have these types; the cancel button gets a
		// CancelClickListener2 so it plays the exit animation.
		setContentView(layoutId);
		loadingView = (ViewGroup) findViewById(loadingViewId);
		webView = (WebView) findViewById(webViewId);
		mainContainer = (ViewGroup) findViewById(mainLayoutId);
		progressBar = (ProgressBar)findViewById(progressId);
		Button cancelButton = (Button) findViewById(cancelButtonId);
		cancelButton.setOnClickListener(new CancelClickListener2(this));
	}

	private Animation inAnimation;
	private Animation outAnimation;

	private void initWebView() {
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = webView.getSettings();
		// LOAD_CACHE_ELSE_NETWORK serves cached content whenever present, even if expired, and
		// goes to the network only otherwise.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		configureWebCache(settings);
		// JavaScript must be on for the later javascript: URL that calls uGap.setDeviceInfo.
		settings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new ProgressChromeClient(this));
		webView.setWebViewClient(new CloudWebViewClient(this));
		webView.setDownloadListener(new CloudDownloadListener(this));
	}


	/**
	 * When true, CloudWebViewClient shows loadingView each time a page starts loading.
	 */
	boolean showLoadingOnStart = false;
	/**
	 * Adds device_id and mc only when DeviceUtils returns a non-empty value for each; with neither
	 * available the result is {}.
	 */
	private JSONObject buildDeviceInfo() throws JSONException {
		JSONObject deviceInfo = new JSONObject();
		String udid = DeviceUtils.getDeviceId(context);
		if(!TextUtils.isEmpty(udid)){
			deviceInfo.put("device_id", udid);
		}
		String macAddress = DeviceUtils.getMacAddress(context);
		if(!TextUtils.isEmpty(macAddress)){
		    deviceInfo.put("mc", macAddress);
		}
		return deviceInfo;
	}

	protected void startExitAnimation() {
		mainContainer.startAnimation(outAnimation);
	}

	/**
	 * Hands the data to the loaded page by evaluating a javascript: URL whose argument is the JSON
	 * text itself, e.g. uGap.setDeviceInfo({"device_id":"..."}).
	 */
	protected void sendDeviceInfo(WebView webView){
		// 发送设备信息
		JSONObject deviceInfo = null;
		try {
			deviceInfo = buildDeviceInfo();
		} catch (JSONException e) {
		}
		if(DEBUG){
			Log.debug(LOG_TAG, "send device info "+deviceInfo.toString());
		}
		webView.loadUrl("javascript:uGap.setDeviceInfo("+deviceInfo+")");
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back presses while showing and unlocked are consumed and become the exit animation;
		// every other key, and back while locked, goes to default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && this.isShowing()
				&& !backPressLocked) {
			startExitAnimation();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}


}
