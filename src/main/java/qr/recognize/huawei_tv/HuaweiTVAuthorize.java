/*
 * Drives a phone-side screen that authorizes a TV found by scanning a QR code. The code's JSON
 * payload arrives as the intent extra "scanResult" and supplies the TV's server address, port and
 * Wi-Fi SSID. On every resume the screen checks that Wi-Fi is on, that it is joined to that SSID
 * and that the user is logged in, then opens a socket through the model on a two-thread pool and
 * sends the local key as a token. The model reports back through the IAuthorizeResultCallBack
 * methods, which post codes to a handler; the handler picks a result title and plays the success
 * or failure animations, whose end shows the result panel. A 90-second timeout message and the
 * pausing and back-key flags decide which late results are ignored, and pausing mid-flow issues
 * startAuthorize(3), the same call the cancel paths make.
 */
package qr.recognize.huawei_tv;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.camera360.login.StartLoginPageAdapter;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenix.cloudshare.support.HelperConsole;

import qr.recognize.huawei_tv.HuaweiTvModel.AuthState;
import qr.recognize.huawei_tv.HuaweiTvModel.IAuthorizeResultCallBack;
import mineRio.Android.Camera360.R;

public class HuaweiTVAuthorize extends Activity implements IAuthorizeResultCallBack,
		OnClickListener {

	private static final String TAG = HuaweiTVAuthorize.class.getSimpleName();

	private ImageView mTvMaxView;

	/**
	 * Two worker threads run the model calls (openSocket, sendToken, startAuthorize) off the main
	 * thread; the pool is shut down in onDestroy, after which no new task can be submitted.
	 */
	private ExecutorService mThreadPool = Executors.newFixedThreadPool(2);

	private ImageView mPhoneView;

	private ImageView mAnimationIcon;

	private Button mCancelBtn;

	/**
	 * Raw QR payload from the "scanResult" extra; it is parsed for address, port and SSID, and
	 * also handed whole to openSocket.
	 */
	private String mScanResult;

	private ImageView mAuthorizeResultIcon;

	private TextView mAuthorResultText1;

	private TextView mAuthorResultText2;

	private RelativeLayout mAuthorize_result;

	/**
	 * Result heading chosen by the handler before an animation plays and read later by
	 * updateAuthResultUI when the animation ends.
	 */
	private String mAuthResultTitle;

	/**
	 * Holds the latest outcome; read at animation end to choose the success or retry layout, and
	 * it blocks retry clicks after a success.
	 */
	private boolean mIsAuthorizeSucc = false;

	/**
	 * True between onPause and onResume; callbacks and show methods return early while it is set,
	 * so no result UI is drawn on a hidden screen.
	 */
	private boolean mPausing;

	private Handler mHandler;

	private HuaweiTvModel mHuaweiTvModel;

	private AnimationDrawable animationDrawable;

	private RelativeLayout mStartAuthUI;

	private Animation mTV_Animation_Scale;

	private Animation mTV_Animation_Trans;

	private Animation mPhone_Animation_Trans;

	private Animation mPhone_Animation_Scale;

	private AnimationSet mTVAnimationSet;

	private AnimationSet mPhoneAnimationSet;

	/**
	 * Display width in pixels, read in onCreate; it sets how far the TV and phone slide off screen
	 * and where the phone lands when centred.
	 */
	private int mScreenWidth;

	private TranslateAnimation mPhone_translationOutScreen;

	private TranslateAnimation mTV_translationOutScreen;

	private TranslateAnimation mCancelButtonTranslationOutScreen;

	private String mAddress;

	private int mPort;

	/**
	 * SSID from the QR payload; onResume compares it with the SSID currently joined and starts
	 * authorizing only on a match. It stays null if parsing failed, which always counts as the
	 * wrong network.
	 */
	private String mCurTVSSID;

	private Toast toast;

	private ImageView mCameraIcon;

	/**
	 * Handler message codes; codes 0 and 2 are used directly for failure and success.
	 */
	private static final int BACK_TO_CAMERA = 4;

	private static final int NETWORK_EXCEPTION = 5;

	/**
	 * Runs an animation backwards (1 - t); retryAuthorize uses it to undo the failure animations,
	 * and normalInterpolator restores forward play.
	 */
	Interpolator reInterpolator;

	Interpolator normalInterpolator;

	/**
	 * Set when the login dialog is dismissed by back; it makes callbacks drop results and makes
	 * onPause issue startAuthorize(3). Cleared in onResume.
	 */
	private boolean mIsCancelCloudLoginByBackKey = false;

	private BSAlertDialog alertDialog;

	/**
	 * Set by either login-dialog button. While the model is in AUTH_TOKEN_GETS it stops onPause
	 * from issuing startAuthorize(3), so leaving for the login page keeps the session. Cleared in
	 * onResume.
	 */
	private boolean mIsClickLoginCloudBtn = false;

	private BSAlertDialog mUpdateWifiAlertDialog;

	/**
	 * Posted 90 seconds after startAuthorize; it is removed by any result callback and in onPause,
	 * and otherwise shows the timeout failure.
	 */
	private static final int AUTH_TIMEOUT = 6;

	public HuaweiTVAuthorize(){
		// The no-argument Handler binds to the constructing thread's looper; result callbacks only
		// post codes here, so the views are updated from that thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				GLogger.i(TAG, "msg.what=" + msg.what);
				switch (msg.what) {
				// On success, plays the success animations and finishes the screen after 5
				// seconds, unless onResume removes the pending BACK_TO_CAMERA first.
				case 2:
					mIsAuthorizeSucc = true;
					mAuthResultTitle = getResources().getString(R.string.auth_success);
					showAuthorizeSuccess();
					this.sendEmptyMessageDelayed(BACK_TO_CAMERA, 5000);
					break;
				case 0:
					mIsAuthorizeSucc = false;
					mAuthResultTitle = getResources().getString(R.string.auth_fail);
					showAuthorizeFailed();
					break;
				case BACK_TO_CAMERA:
					finish();
					break;
				// Network error and timeout share the failure animation; only the title differs.
				case NETWORK_EXCEPTION:
					mIsAuthorizeSucc = false;
					mAuthResultTitle = getResources().getString(R.string.auth_network_error);
					showAuthorizeFailed();
					break;
				case AUTH_TIMEOUT:
					mIsAuthorizeSucc = false;
					mAuthResultTitle = getResources().getString(R.string.auth_timeout);
					showAuthorizeFailed();
					break;
				default:
					break;
				}
			};
		};
		reInterpolator = new Interpolator() {

			@Override
			public float getInterpolation(float input) {
				return 1f - input;
			}
		};
		normalInterpolator = new Interpolator() {

			@Override
			public float getInterpolation(float input) {
				return input;
			}
		};

	}

	/**
	 * Stops any running view animation and drops the fill-after end positions, so the views return
	 * to their layout positions.
	 */
	private void clearAnimation() {
		mPhoneView.clearAnimation();
		mCancelBtn.clearAnimation();
		mStartAuthUI.clearAnimation();
		mTvMaxView.clearAnimation();
	}

	/**
	 * 把int的ip地址装换成十进制形式
	 */
	private String intToIp(int i) {

		// Reads the packed address low byte first; for example, 0x0100A8C0 gives 192.168.0.1. The
		// final mask also strips the sign extension that the arithmetic shift adds when the top
		// byte is 128 or more.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24
				& 0xFF);
	}

	/**
	 * Clears the timeout and any login dialog, then debounces the report: a pending
	 * NETWORK_EXCEPTION is replaced by one posted 1 second later, so several reports within a
	 * second show a single failure screen.
	 */
	@Override
	public void authorNetworkException() {
		if (mPausing){
			return;
		}
		GLogger.i(TAG, "authorNetworkException");
		mHandler.removeMessages(AUTH_TIMEOUT);
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.cancel();
			alertDialog.dismiss();
		}
		if (mPausing || mIsCancelCloudLoginByBackKey) {
			return;
		}

		if (mHandler.hasMessages(NETWORK_EXCEPTION)) {
			mHandler.removeMessages(NETWORK_EXCEPTION);
		}
		mHandler.sendEmptyMessageDelayed(NETWORK_EXCEPTION, 1000);
	}

	/**
	 * Cancels the timeout unless paused, drops the report if the user backed out of the login
	 * dialog, and otherwise posts code 0 to the handler.
	 */
	@Override
	public void authorizeFailed() {
		if (mPausing){
			return;
		}
		GLogger.i(TAG, "authorizeFailed");
		mHandler.removeMessages(AUTH_TIMEOUT);
		if (mPausing || mIsCancelCloudLoginByBackKey) {
			return;
		}
		mHandler.obtainMessage(0).sendToTarget();
	}

	/**
	 * Same gating as authorizeFailed, but posts code 2 so the handler runs the success path.
	 */
	@Override
	public void authorizeSuccess() {
		if (mPausing){
			return;
		}
		GLogger.i(TAG, "authorizeSuccess");
		mHandler.removeMessages(AUTH_TIMEOUT);
		if (mPausing || mIsCancelCloudLoginByBackKey) {
			return;
		}
		mHandler.obtainMessage(2).sendToTarget();
	}

	/**
	 * INVISIBLE keeps each view's size and place in the layout, so the widths the animations read
	 * later are still measured.
	 */
	public void hideAuthorizeUI() {
		mPhoneView.setVisibility(View.INVISIBLE);
		mCancelBtn.setVisibility(View.INVISIBLE);
		mStartAuthUI.setVisibility(View.INVISIBLE);
		mTvMaxView.setVisibility(View.INVISIBLE);
		mAuthorize_result.setVisibility(View.INVISIBLE);
	}

	public void initListener() {
		mCancelBtn.setOnClickListener(this);
		mCameraIcon.setOnClickListener(this);
	}

	public void initView() {
		mTvMaxView = (ImageView) findViewById(R.id.tv_max);
		mAnimationIcon = (ImageView) findViewById(R.id.broadcast_icon);
		mPhoneView = (ImageView) findViewById(R.id.phone_max);
		mCancelBtn = (Button) findViewById(R.id.cancel);
		mStartAuthUI = (RelativeLayout) findViewById(R.id.authorize_broadcast);
		mAuthorize_result = (RelativeLayout) findViewById(R.id.authorize_result);
		mAuthorizeResultIcon = (ImageView) findViewById(R.id.authorize_result_icon);
		mAuthorResultText1 = (TextView) findViewById(R.id.authorize_text1);
		mAuthorResultText2 = (TextView) findViewById(R.id.authorize_text2);
		mCameraIcon = (ImageView) findViewById(R.id.title_back_btn);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		GLogger.i(TAG, "onActivityResult arg0 =" + requestCode);
		// 7070 is the request code the login dialog passes to the login page. On return the
		// authorize UI is shown again, and the onResume that follows starts authorizing if the
		// user is now logged in.
		if (requestCode == 7070) {
			showAuthorizeUI();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
		case R.id.cancel:
			// Only the cancel button issues startAuthorize(3) before closing; the title back icon
			// just finishes.
			if (v.getId() == R.id.cancel) {
				GLogger.i("HuaweiTvModel", "onclick");
				mThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						mHuaweiTvModel.startAuthorize(3);
					}
				});
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters: views exist before their listeners are set, and the scan result is parsed
	 * before the model is built from its address and port. No authorization starts here; onResume
	 * starts it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		GLogger.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huawei_authorize);
		mScanResult = getIntent().getExtras().getString("scanResult");
		initView();
		initListener();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// 得到屏幕宽度
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		parseScanResult();
		mHuaweiTvModel = new HuaweiTvModel(mAddress, mPort);

	}

	protected void onDestroy() {
		GLogger.i(TAG, "onDestroy");
		super.onDestroy();
		hideAuthorizeUI();
		clearAnimation();
		// shutdown, unlike shutdownNow, still runs tasks already queued, so a cancel queued just
		// before finishing still reaches the model.
		mThreadPool.shutdown();
	}

	/**
	 * Back closes whichever dialog is showing and finishes; the key event is still passed on to
	 * the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.cancel();
			}
			if(mUpdateWifiAlertDialog != null && mUpdateWifiAlertDialog.isShowing()){
				mUpdateWifiAlertDialog.cancel();
			}
			this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		GLogger.i(TAG, "onPause");
		super.onPause();
		// The pausing flag is set first, so callbacks arriving during teardown return early.
		mPausing = true;
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		if (mUpdateWifiAlertDialog != null && mUpdateWifiAlertDialog.isShowing()) {
			mUpdateWifiAlertDialog.dismiss();
		}
		// Issues startAuthorize(3) if authorization is in progress, if the user backed out of the
		// login dialog, or if the token stage was reached without a login-dialog button press.
		// Example: the user tapped login while the state was AUTH_TOKEN_GETS, so no call is made
		// and the else branch keeps the socket open for the return.
		if (mHuaweiTvModel.getAuthState() == AuthState.STARTING_AUTH || mIsCancelCloudLoginByBackKey
				|| (mHuaweiTvModel.getAuthState() == AuthState.AUTH_TOKEN_GETS && !mIsClickLoginCloudBtn)) {
			// 告诉电视端用户取消了授权
			mThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					mHuaweiTvModel.startAuthorize(3);
				}
			});
		} else {
			if (mHuaweiTvModel.getAuthState() != AuthState.AUTH_TOKEN_GETS) {
				mHuaweiTvModel.closeSocket();
			}
		}
		hideAuthorizeUI();
		clearAnimation();
		// Pending timeout and network-error messages are dropped so they cannot fire while the
		// screen is away; onResume starts a fresh attempt.
		mHandler.removeMessages(AUTH_TIMEOUT);
		mHandler.removeMessages(NETWORK_EXCEPTION);
	}

	/**
	 * Runs on the first start and on each return from Wi-Fi settings or the login page,
	 * re-checking Wi-Fi, SSID and login every time.
	 */
	protected void onResume() {
		GLogger.i(TAG, "onResume");
		super.onResume();
		AuthState state = mHuaweiTvModel.getAuthState();
		GLogger.i(TAG, "state = " + state);
		// After a finished attempt, clears leftover fill-after animations before the UI is
		// rebuilt.
		if (state == AuthState.AUTH_SUCCESS || state == AuthState.AUTH_FAILED
				|| state == AuthState.NETWORK_EXCEPTION) {
			clearAnimation();
		}
		mPausing = false;
		mIsCancelCloudLoginByBackKey = false;
		mIsClickLoginCloudBtn = false;
		// Cancels a pending auto-finish from an earlier success, so coming back after a success
		// leaves the screen open.
		mHandler.removeMessages(BACK_TO_CAMERA);
		mHandler.removeMessages(NETWORK_EXCEPTION);
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String wifiSSID = wm.getConnectionInfo().getSSID();
		boolean wifiEnable = wm.isWifiEnabled();
		GLogger.i(TAG, "SSID = " + wifiSSID + "ip = "
				+ intToIp(wm.getConnectionInfo().getIpAddress()));
		// SSID may be returned wrapped in quotes
		if (!TextUtils.isEmpty(wifiSSID)) {
			// Example: "\"TV-Net\"" splits into "" and "TV-Net", and index 1 keeps the bare name.
			if (wifiSSID.contains("\"")) {
				wifiSSID = wifiSSID.split("\"")[1];
			}
		}
		boolean connectRightAurthorizeNetwork = false;
		if (!TextUtils.isEmpty(mCurTVSSID)) {
			connectRightAurthorizeNetwork = mCurTVSSID.equals(wifiSSID);
		}
		mHuaweiTvModel.setIAuthorizeResult(this);
		GLogger.i(TAG, "mAddress = " + mAddress + "mPort =" + mPort + " mCurTVSSID = " + mCurTVSSID);
		User user = User.create(this);
		boolean isLogin = user.isLogin();
		// Authorization starts only when Wi-Fi is on and the SSID matches. Otherwise the Wi-Fi
		// dialog shows a tip that depends on whether Wi-Fi is off or joined to another network.
		if (wifiEnable && connectRightAurthorizeNetwork) {
			if (!isLogin) {
				showNeedLoginCloudDialog();
				hideAuthorizeUI();
				// While the login dialog is showing, the socket is opened and startAuthorize(1) is
				// issued on a worker thread.
				mThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						mHuaweiTvModel.openSocket(mScanResult);
						mHuaweiTvModel.startAuthorize(1);
					}
				});
			} else {
				showAuthorizeUI();
				startAuthorize();
			}
		} else {
			String wifiTips = "";
			if (!wifiEnable) {
				wifiTips = getResources().getString(R.string.open_wifi_tips);
			} else {
				wifiTips = getResources().getString(R.string.wifi_connect_error);
			}
			showNeedUpdateWifiDialog(wifiTips);
			hideAuthorizeUI();
		}

	}

	/**
	 * On an empty payload or a JSONException the fields keep null and 0, and a null SSID then
	 * fails the network check in onResume. The port is read as a string and then parsed.
	 */
	public void parseScanResult() {
		GLogger.i(TAG, "parseScanResult");
		// 解析json串
		if (!TextUtils.isEmpty(mScanResult)) {
			try {
				JSONObject json = new JSONObject(mScanResult);
				mAddress = json.getString("serverUrl");
				mPort = Integer.parseInt(json.getString("port"));
				mCurTVSSID = json.getString("ssid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reverses the failure animations: with reInterpolator, the phone, TV and cancel button play
	 * back to their start positions. It depends on the animation objects that showAuthorizeFailed
	 * creates, and only the click listener that method sets calls it.
	 */
	public void retryAuthorize() {
		if (mPausing){
			return;
		}
		GLogger.i(TAG, "retryAuthorize");
		mCancelBtn.setClickable(true);
		mAuthorize_result.setVisibility(View.INVISIBLE);
		mStartAuthUI.setVisibility(View.VISIBLE);
		// Reuses the drawable fetched in showAuthorizeUI, fetching it here only if it was never
		// set, and restarts it after 300 ms.
		if (animationDrawable == null) {
			animationDrawable = (AnimationDrawable) mAnimationIcon.getBackground();
		}
		mAnimationIcon.postDelayed(new Runnable() {
			@Override
			public void run() {
				animationDrawable.setOneShot(false);
				animationDrawable.start();
			}
		}, 300);
		// The listener is removed so the reversed run does not show the result panel when it ends.
		mPhoneAnimationSet.setAnimationListener(null);
		mPhoneAnimationSet.setInterpolator(reInterpolator);
		mTV_translationOutScreen.setInterpolator(reInterpolator);
		mCancelButtonTranslationOutScreen.setInterpolator(reInterpolator);
		mTvMaxView.startAnimation(mTV_translationOutScreen);
		mPhoneView.startAnimation(mPhoneAnimationSet);
		mCancelBtn.startAnimation(mCancelButtonTranslationOutScreen);

	}

	/**
	 * Uses 500 ms with fill-after, so the view holds the end frame until the animation is cleared
	 * or replayed.
	 */
	public void setAnimation(Animation an) {
		GLogger.i(TAG, "setAnimation");
		an.setFillEnabled(true);
		an.setFillAfter(true);
		an.setDuration(500);
	}

	/**
	 * Stops the broadcast animation and hides the start panel, then zooms and centres the phone,
	 * slides the TV off to the right and drops the cancel button below; the phone set's listener
	 * then shows the retry panel.
	 */
	public void showAuthorizeFailed() {
		if (mPausing){
			return;
		}
		GLogger.i(TAG, "showAuthorizeFailed");
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		mStartAuthUI.setVisibility(View.GONE);
		// Created once and cached, so distances come from the view sizes at the first failure;
		// AnimationSet(true) makes its children share the set's interpolator.
		if (mPhone_Animation_Scale == null) {
			mPhone_Animation_Scale = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}
		// 动画在x轴移动的距离为手机在完全放大后居中显示的x距离
		mPhone_Animation_Scale.setInterpolator(normalInterpolator);
		// Example: a width of 1080 and a phone width of 300 give dx 390, so a phone whose left
		// edge is at 0 ends with its centre at 540.
		if (mPhone_Animation_Trans == null) {
			mPhone_Animation_Trans = new TranslateAnimation(0, mScreenWidth / 2
					- mPhoneView.getWidth() / 2, 0, 0);
		}
		if (mPhoneAnimationSet == null) {
			mPhoneAnimationSet = new AnimationSet(true);
			mPhoneAnimationSet.addAnimation(mPhone_Animation_Scale);
			mPhoneAnimationSet.addAnimation(mPhone_Animation_Trans);
			setAnimation(mPhoneAnimationSet);
		}

		mPhoneAnimationSet.setInterpolator(normalInterpolator);
		mPhoneAnimationSet.setAnimationListener(new C360AnimationiListener());
		mPhoneView.startAnimation(mPhoneAnimationSet);

		if (mTV_translationOutScreen == null) {
			mTV_translationOutScreen = new TranslateAnimation(0, mScreenWidth, 0, 0);
			setAnimation(mTV_translationOutScreen);
		}
		mTV_translationOutScreen.setInterpolator(normalInterpolator);
		mTvMaxView.startAnimation(mTV_translationOutScreen);

		// Retry works only while the last result was a failure; otherwise the same icon shows the
		// success mark.
		mAuthorizeResultIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsAuthorizeSucc) {
					retryAuthorize();
					startAuthorize();
				}
			}
		});
		// Shared with the success path, and whichever path runs first creates it; it moves the
		// button down by its own height.
		if (mCancelButtonTranslationOutScreen == null) {
			mCancelButtonTranslationOutScreen = new TranslateAnimation(0, 0, 0, mCancelBtn
					.getHeight());
			setAnimation(mCancelButtonTranslationOutScreen);
		}

		mCancelButtonTranslationOutScreen.setInterpolator(normalInterpolator);
		// Cancel is disabled while hidden; retryAuthorize and showAuthorizeUI enable it again.
		mCancelBtn.setClickable(false);
		mCancelBtn.startAnimation(mCancelButtonTranslationOutScreen);

	}

	/**
	 * Mirrors the failure path with the roles swapped: the TV zooms to the centre and its set's
	 * listener shows the success panel, while the phone slides off to the left.
	 */
	public void showAuthorizeSuccess() {
		if (mPausing){
			return;
		}
		GLogger.i(TAG, "showAuthorizeSuccess");
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
		mStartAuthUI.setVisibility(View.GONE);
		if (mTV_Animation_Scale == null) {
			mTV_Animation_Scale = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		}
		mTV_Animation_Scale.setInterpolator(normalInterpolator);
		// 动画在x轴移动的距离为电视在完全放大后居中显示的x距离
		int rightX = mTvMaxView.getRight();
		int tvWidth = mTvMaxView.getWidth();
		// Example: with a width of 1080, a TV right edge of 1000 and a TV width of 400, the right
		// gap is 80, so dx = -(540 - 200 - 80) = -260 and the TV's centre moves from 800 to 540.
		if (mTV_Animation_Trans == null) {
			mTV_Animation_Trans = new TranslateAnimation(0,
					-(mScreenWidth / 2 - tvWidth / 2 - (mScreenWidth - rightX)), 0, 0);
		}
		mTV_Animation_Trans.setInterpolator(normalInterpolator);
		if (mTVAnimationSet == null) {
			mTVAnimationSet = new AnimationSet(true);
			mTVAnimationSet.addAnimation(mTV_Animation_Scale);
			mTVAnimationSet.addAnimation(mTV_Animation_Trans);
			setAnimation(mTVAnimationSet);
		}
		mTVAnimationSet.setAnimationListener(new C360AnimationiListener());
		mTvMaxView.startAnimation(mTVAnimationSet);

		if (mPhone_translationOutScreen == null) {
			mPhone_translationOutScreen = new TranslateAnimation(0, -mScreenWidth, 0, 0);
		}
		// Runs on every success, re-applying duration and fill to the cached translation.
		setAnimation(mPhone_translationOutScreen);
		mPhoneView.startAnimation(mPhone_translationOutScreen);

		if (mCancelButtonTranslationOutScreen == null) {
			mCancelButtonTranslationOutScreen = new TranslateAnimation(0, 0, 0, mCancelBtn
					.getHeight());
			setAnimation(mCancelButtonTranslationOutScreen);
		}

		mCancelButtonTranslationOutScreen.setInterpolator(normalInterpolator);
		mCancelBtn.setClickable(false);
		mCancelBtn.startAnimation(mCancelButtonTranslationOutScreen);
	}

	/**
	 * Restores the start state after a failure or a return from login: the result panel is hidden,
	 * the authorize views and cancel button are shown, and the broadcast animation loops.
	 */
	public void showAuthorizeUI() {
		GLogger.i(TAG, "showAuthorizeUI");
		mAuthorize_result.setVisibility(View.INVISIBLE);
        if (mPhoneView.getVisibility() != View.VISIBLE){
            mPhoneView.setVisibility(View.VISIBLE);
        }
        if (mCancelBtn.getVisibility() != View.VISIBLE){
            mCancelBtn.setVisibility(View.VISIBLE);
        }
        if (mStartAuthUI.getVisibility() != View.VISIBLE){
            mStartAuthUI.setVisibility(View.VISIBLE);
        }
        if (mTvMaxView.getVisibility() != View.VISIBLE){
            mTvMaxView.setVisibility(View.VISIBLE);
        }
		mCancelBtn.setClickable(true);
		animationDrawable = (AnimationDrawable) mAnimationIcon.getBackground();
		if (animationDrawable != null) {
			// Started from a post rather than inline, so it runs once the view is attached, which
			// AnimationDrawable needs when start is called early in the lifecycle.
			mAnimationIcon.post(new Runnable() {
				@Override
				public void run() {
					animationDrawable.setOneShot(false);
					animationDrawable.start();
				}
			});
		}
	}

	/**
	 * Offers login or return; either button sets mIsClickLoginCloudBtn before onPause can run.
	 */
	public void showNeedLoginCloudDialog() {
		alertDialog = BSDialogUtils.showDialogNoTitle(this, getResources().getString(
				R.string.login_cloud_album_tips), R.string.login_cloud_asap,
				R.string.return_to_camera, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mIsClickLoginCloudBtn = true;
						// The 7070 result comes back through onActivityResult; -999 is passed
						// through as given.
						StartLoginPageAdapter.launchLoginPageAdapte(HuaweiTVAuthorize.this, 7070,
								-999);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mIsClickLoginCloudBtn = true;
						// 告诉电视端用户取消了授权
						mThreadPool.execute(new Runnable() {
							@Override
							public void run() {
								mHuaweiTvModel.startAuthorize(3);
							}
						});
						HuaweiTVAuthorize.this.finish();
					}
				});
		alertDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
				// A single back press (repeat count 0) marks the cancel, so onPause issues
				// startAuthorize(3) and late results are dropped; returning false leaves the event
				// unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
					mIsCancelCloudLoginByBackKey = true;
					GLogger.i(TAG, "End user click the back key to dismiss the dialog");
					dialog.dismiss();
					HuaweiTVAuthorize.this.finish();
				}
				return false;
			}
		});
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		alertDialog.setOrientation(0, false);
	}

	/**
	 * Outside-touch dismissal is off, so the user must pick settings or cancel. Coming back from
	 * settings runs onResume, which checks the network again and may show this dialog again.
	 */
	public void showNeedUpdateWifiDialog( String tips) {
		
		mUpdateWifiAlertDialog = BSDialogUtils.showDialogNoTitle(this, tips,
				R.string.str_change_wifi_setting, R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivity(wifiIntent);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HuaweiTVAuthorize.this.finish();
					}
				});
		mUpdateWifiAlertDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
					GLogger.i(TAG, "End use click the back key to dismiss the dialog");
					dialog.dismiss();
					HuaweiTVAuthorize.this.finish();
				}
				return false;
			}
		});
		mUpdateWifiAlertDialog.setCanceledOnTouchOutside(false);
		mUpdateWifiAlertDialog.show();
		mUpdateWifiAlertDialog
				.setOrientation(0, false);

	}

	public void startAuthorize() {
		GLogger.i(TAG, "startAuthorize");
		// Guards against a second attempt while the model reports STARTING_AUTH, which would add
		// another timeout and another socket.
		if (mHuaweiTvModel.getAuthState() == AuthState.STARTING_AUTH) {
			GLogger.i(TAG, "return startAuthorize due to state = " + AuthState.STARTING_AUTH);
			return;
		}
		mHandler.sendEmptyMessageDelayed(AUTH_TIMEOUT, 90000);
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				mHuaweiTvModel.openSocket(mScanResult);
				// Opens the socket from the scanned payload, then sends the locally stored key as
				// the token, both on one worker thread and in that order.
				mHuaweiTvModel.sendToken(HelperConsole.loadLocalKey(HuaweiTVAuthorize.this));
			}
		});
	}

	/**
	 * Success shows the success icon and a note about returning to the camera; failure shows the
	 * reload icon, which the failure path turns into a retry button.
	 */
	public void updateAuthResultUI(boolean isAuthorizeSucc) {
		GLogger.i(TAG, "updateAuthResultUI");
		if (isAuthorizeSucc) {
			mAuthorize_result.setVisibility(View.VISIBLE);
			mAuthorizeResultIcon.setImageResource(R.drawable.icon_success);
			mAuthorResultText1.setText(mAuthResultTitle);
			mAuthorResultText1.setTextColor(0xFFDBC450);
			mAuthorResultText2
					.setText(getResources().getString(R.string.return_to_camera_after_done));
		} else {
			mAuthorize_result.setVisibility(View.VISIBLE);
			mAuthorizeResultIcon.setImageResource(R.drawable.icon_reload);
			mAuthorResultText1.setTextColor(0xFFC57770);
			mAuthorResultText1.setText(mAuthResultTitle);
			mAuthorResultText2.setText(getResources().getString(R.string.retry_authorize));
		}
	}

	/**
	 * Attached to the zoom set of the TV or the phone; when that animation ends, the result panel
	 * shows the outcome held in mIsAuthorizeSucc.
	 */
	class C360AnimationiListener extends AnimationAdapter {
		@Override
		public void onAnimationEnd(Animation animation) {
			updateAuthResultUI(mIsAuthorizeSucc);
		}
	}

}
