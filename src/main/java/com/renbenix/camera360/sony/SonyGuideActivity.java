/*
 * Guide screen for connecting to a Wi-Fi camera, shown in one of two layouts: a newer one with
 * connect, coupon, club and about links, and an older one with connect and store buttons. A
 * connect tap asks mSonyWifiModel to start. The model reports back through the WifiModelListener
 * methods, which mostly post message codes to mHandler, so that every dialog is shown or dismissed
 * on the main thread. Once Wi-Fi is up, ssdpSonyDevice waits for connectivity and then runs an
 * SSDP search on a worker thread. A found device leads to startSonyCamera, which ends the activity
 * with RESULT_OK; failures lead to wifiConnectFail, which offers a retry. mStartSonyCamera decides
 * whether pausing and destroying reset the flow and restore the saved Wi-Fi state.
 */
package com.renbenix.camera360.sony;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.lib.ui.WebViewActivity;
import com.renbenix.camera360.sony.api.ApiSonyCoupon;
import com.renbenix.camera360.sony.model.ServerDeviceInstance;
import com.renbenix.camera360.sony.model.SonyCameraBusinessSettings;
import com.renbenix.camera360.sony.ssdp.SSDPParserHeader;
import com.renbenix.camera360.sony.ssdp.SSDPSearchMsg;
import com.renbenix.camera360.sony.ssdp.SSDPSocket;
import com.renbenix.camera360.sony.view.EditTextWithLine;
import com.renbenix.camera360.sony.wifi.AccessPoint;
import com.renbenix.camera360.sony.wifi.SonyWifiModel;
import com.renbenix.camera360.sony.wifi.SonyWifiScan;
import com.renbenix.camera360.sony.wifi.WifiMessageConstants;
import com.renbenix.camera360.sony.wifi.WifiSaveInstance;
import com.renbenix.camera360.sony.wifi.WifiUtil;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.lib.util.ViewUtils;

import java.net.NetworkInterface;
import java.util.List;
import java.util.Locale;

import mineRio.Android.Camera360.R;

public class SonyGuideActivity extends Activity implements View.OnClickListener, SonyWifiModel.WifiModelListener {

    private static final String TAG = "SonyGuideActivity";

    // sony store url
    private static final String SONY_GUIDE_URL_ZH = "http://www.sonystyle.com.cn/mobile_app/promotion/qx_series/index.htm";
    /**
     * gotoSonyQxStore picks one of these store pages from the resource locale; the EN page is the
     * fallback for any locale without its own branch.
     */
    private static final String SONY_GUIDE_URL_TW = "http://store.sony.com.tw/is-bin/INTERSHOP.enfinity/WFS/" +
            "Sony-SonyStyle-Site/zh_TW/-/TWD/ViewStandardCatalog-Browse?CategoryDomainName=Sony-SonyStyle-OnlineStore&CategoryName=pi-dsc";
    private static final String SONY_GUIDE_URL_HK = "http://www.sony.com.hk/products/cybershot/index_lens.jsp?cid=1309_camera360_cybershot_qx_debut";
    private static final String SONY_GUIDE_URL_JA = "http://www.sony.jp/cyber-shot/qx/";
    private static final String SONY_GUIDE_URL_UK = "http://www.sony.co.uk/hub/lens-style-camera";
    private static final String SONY_GUIDE_URL_DE = "http://www.sony.de/hub/smart-objektiv";
    private static final String SONY_GUIDE_URL_EN = "http://store.sony.com/cyber-shot-qx/cat-27-catid-All-Cyber-shot-Q-Series-Cameras";
    private static final String SONY_GUIDE_URL_KR = "http://store.sony.co.kr/";

    /**
     * The MA and TH constants hold the same address, so Malay-Malaysia and Thai users land on the
     * same page.
     */
    private static final String SONY_GUIDE_URL_MA = "http://www.sony-asia.com/productcategory/di-cybershot-lens-style-camera";
    private static final String SONY_GUIDE_URL_TH = "http://www.sony-asia.com/productcategory/di-cybershot-lens-style-camera";
    private static final String SONY_GUIDE_URL_SI = "http://www.sony.com.sg/productcategory/di-cybershot-lens-style-camera";
    private static final String SONY_GUIDE_URL_AU = "http://www.sony.com.au/productcategory/di-cybershot-lens-style-camera";
    private static final String SONY_GUIDE_URL_NZ = "http://www.sony.co.nz/productcategory/di-cybershot-lens-style-camera";

    /**
     * The club and about pages open in the in-app web view; the coupon page is also opened by the
     * buy button of the no-device dialog.
     */
    private static final String SONY_CLUB_URL = "http://club.example/forum.php?mod=viewthread&tid=8906";
    private static final String SONY_CUPON_URL = "http://yyz.m.taobao.com/yyz/page_view.htm?url=page-782731205-843101963";
    private static final String SONY_ABOUT_ME_URL = "http://www.sonystyle.com.cn/products/cyber-shot/qx/combine/qx_mobile0807/index.htm";

    /**
     * installApp checks this package on a coupon tap; if it is installed, the coupon page is sent
     * to it as a browsable VIEW intent.
     */
    private static final String TAOBAO_PACKAGE = "com.taobao.taobao";
    private static final String TMALL_PACKAGE = "com.tmall.wireless";

    /**
     * Resource key sent with the coupon request; the reply decides whether the coupon page is
     * allowed on later launches.
     */
    private static final String COUPON_RESOURCE_KEY = "android_sony_activity_coupon_201409";

    /**
     * The dialog ids showConfigWifiDialog switches on: WIFI_DIALOG_ID is the password dialog,
     * WIFI_DIALOG_IDS the camera list.
     */
    private static final int WIFI_DIALOG_ID = 1;
    private static final int WIFI_DIALOG_IDS = 2;

    //////////////////////// message //////////////////

    private static final int MESSAGE_SCAN_TIMEOUT = 1;

    /**
     * Posted 30 seconds after a password connect starts; success, failure and dismissViewAndRest
     * remove it before it can fire.
     */
    private static final int MESSAGE_CONNECT_TIMEOUT = 2;

    /**
     * Posted at one-second intervals by ssdpSonyDevice while the Wi-Fi network is not yet reported
     * as connected.
     */
    private static final int MESSAGE_SSDP_RETRY = 3;

    /**
     * Codes from here on also arrive from the wifi model through sendMessageForWhat and
     * sendMessageDelayed, not only from this class.
     */
    private static final int MESSAGE_SHOW_SCAN = 4;

    /**
     * Posted by createWifiConfigDialog once it has stored the dialog id and access points that
     * showConfigWifiDialog reads.
     */
    private static final int MESSAGE_CREATE_WIFI_DIALOG = 5;

    private static final int MESSAGE_WIFI_CONNECTING_DIALOG = 6;

    private static final int MESSAGE_SHOW_NO_DEVICE = 7;

    private static final int MESSAGE_HIDE_SCAN_DIALOG = 8;

    private static final int MESSAGE_SHOW_RETRY_DIALOG = 9;

    /**
     * Posted from startSonyCamera on the discovery thread, so setResult and finish run on the main
     * thread.
     */
    private static final int MESSAGE_FINIDH_ME = 10;

    /**
     * Posted by wifiConnectFail when its low flag is true and the activity is not paused.
     */
    private static final int MESSAGE_SHOW_PASSWORD_ERROR = 11;

    /**
     * Bound to the main looper, so code on the SSDP worker thread can request UI work by posting
     * codes.
     */
    private Handler mHandler;

    ////////////////////// common //////////////////////////

    private View mRootView;

    private ImageView mSonyConnectCamera;

    private TextView mSonyAboutMe;

    private TextView mSonyClub;

    private ImageView mSonyCoupon;

    /**
     * Older layout; made visible whenever the coupon path is not taken in onCreate.
     */
    private View mPreviousRootView;

    private ImageView mPreviousSonyConnectCamera;

    private ImageView mPreviousSonyAboutMe;

    /**
     * Password dialog for a single access point; each dismiss helper sets its field to null, so a
     * later show builds a new dialog.
     */
    private BSAlertDialog mWifiDialog;

    /**
     * Single-choice list used when several camera access points are found.
     */
    private BSAlertDialog mWifiDialogs;

    /**
     * mAccessPonit, mAccessPonits and mWifiDialogId are written by createWifiConfigDialog and read
     * later on the main thread by showConfigWifiDialog.
     */
    private AccessPoint mAccessPonit;

    private List<AccessPoint> mAccessPonits;

    /**
     * 0 matches neither dialog case, so showConfigWifiDialog shows nothing and returns null until
     * the model supplies an id.
     */
    private int mWifiDialogId  = 0;

    private BSProgressDialog mProcessDialog;

    private BSAlertDialog mNoSonyDevice;

    private BSProgressDialog mScannerDialog;

    private SonyWifiModel mSonyWifiModel;

    private BSAlertDialog mRetryAlertDialog;

    /**
     * Counts one-second SSDP retries while Wi-Fi is not connected; reset to 0 when a search starts
     * or when the retries give up.
     */
    private int mRetry = 0;

    /**
     * Comes from the "savewifi" intent extra and defaults to true; it controls whether
     * saveWifiInstance runs on success and on failure.
     */
    private boolean mSaveWifi = true;

    /**
     * Set true only by startSonyCamera; when true, onPause skips the reset and onDestroy skips
     * restoring the earlier Wi-Fi state.
     */
    private boolean mStartSonyCamera = false;

    /**
     * True between onPause and onResume; wifiConnectFail then skips the retry dialog and the
     * password toast.
     */
    private boolean mPause;

    /**
     * Created only on the China-locale coupon path, hence the null check in onDestroy.
     */
    private ApiSonyCoupon mSonyCouponApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sonyguide_adapter);
        // init must run first, because it creates mSonyWifiModel and mHandler, which the following
        // lines and callbacks use.
        init();
        final Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves the default true, as does starting without any intent.
            mSaveWifi = intent.getBooleanExtra("savewifi",true);
        }
        // The model is wired before create(): context, then a scanner on the main looper, then
        // this activity as its listener.
        mSonyWifiModel.setContext(getApplicationContext());
        SonyWifiScan scan = new SonyWifiScan((WifiManager) getSystemService(Context.WIFI_SERVICE) , getMainLooper());
        mSonyWifiModel.setWifiScanner(scan);
        mSonyWifiModel.setWifiModeListener(this);
        mSonyWifiModel.create();

        final SonyCameraBusinessSettings settings = SonyCameraBusinessSettings.getInstance();

        String language = getResources().getConfiguration().locale.getLanguage();
        String country = getResources().getConfiguration().locale.getCountry();
        // Language and country are compared without case, so zh_CN matches while zh_TW or en_CN do
        // not.
        boolean isChinaArea = language.equalsIgnoreCase("zh") && country.equalsIgnoreCase("cn");

        // Only the stored flag and a China locale fetch the coupon state; this path leaves the
        // inflated layout as it is, and the reply only updates the flag for later launches.
        if (settings.getShowCouponPage(this) && isChinaArea) {
            mSonyCouponApi = new ApiSonyCoupon(this, COUPON_RESOURCE_KEY);
            mSonyCouponApi.get(new AsyncResult<ApiSonyCoupon.SonyCouponResponse>() {
                @Override
                public void onSuccess(ApiSonyCoupon.SonyCouponResponse result) {
                    // Only showCoupon == 1 counts as available; any other value stores false,
                    // which sends the next launch to the older layout.
                    boolean couponAvailable = result.data.showCoupon == 1;
                    settings.saveShowCouponPage(SonyGuideActivity.this, couponAvailable);
                }

                // On error the stored flag is left unchanged.
                @Override
                public void onError(java.lang.Exception e) {
                    // no need to handle
                }
            });
        } else {
            // Otherwise the newer layout is hidden and the older one shown; the visibility checks
            // avoid setting a state that is already in place.
            if (mRootView.getVisibility() != View.GONE) {
                mRootView.setVisibility(View.GONE);
            }

            if (mPreviousRootView.getVisibility() != View.VISIBLE) {
                mPreviousRootView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Cancels a pending coupon request and shuts down the model; when no camera was started, it
     * then restores the Wi-Fi state kept by saveWifiInstance and clears that store.
     */
    @Override
    protected void onDestroy() {
        if (mSonyCouponApi != null) {
            mSonyCouponApi.cancel(true);
        }
        mSonyWifiModel.destroy();
        super.onDestroy();
        if(!mStartSonyCamera)
        {
            WifiSaveInstance instance = WifiSaveInstance.getInstance();
            instance.recoverWifiState((WifiManager) getSystemService(Context.WIFI_SERVICE));
            instance.clear();
        }
    }

    /**
     * Pausing stops the model and, unless a camera was started, drops all pending messages and
     * dialogs, so a queued timeout cannot fire into a paused screen.
     */
    @Override
    protected void onPause() {
        mSonyWifiModel.pause();
        if(!mStartSonyCamera)
        {
            dismissViewAndRest();
        }
        mPause = true;
        super.onPause();
    }

    /**
     * Every resume resets the connection flow to idle, including a resume after returning from a
     * launched web page.
     */
    @Override
    protected void onResume() {
        mSonyWifiModel.resume();
        mPause = false;
        dismissViewAndRest();
        super.onResume();
    }

    /**
     * Binds the title bar's back action to finish and routes the buttons of both layouts to this
     * activity's onClick.
     */
    private void init(){

        TitleView titleView = (TitleView)findViewById(R.id.title_view_main);
        ImageView btnBack = (ImageView) titleView.findViewById(R.id.title_back_btn);
        btnBack.setImageResource(R.drawable.icon_sony_guide_back_background);
        titleView.setBackgroundDrawable(null);
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onRightBtnClick() {

            }

            @Override
            public void onBackClick() {
                finish();
            }
        });

        // 新样式
        mRootView = findViewById(R.id.id_sony_guide_root_view);
        mSonyConnectCamera = (ImageView)findViewById(R.id.id_sony_connect_camera);
        mSonyConnectCamera.setOnClickListener(this);
        mSonyAboutMe = (TextView)findViewById(R.id.id_sony_text_about_me);
        mSonyAboutMe.setOnClickListener(this);
        mSonyClub = (TextView)findViewById(R.id.id_sony_text_club);
        mSonyClub.setOnClickListener(this);
        mSonyCoupon = (ImageView)findViewById(R.id.id_sony_cupon);
        mSonyCoupon.setOnClickListener(this);

        // 原来样式
        mPreviousRootView = findViewById(R.id.id_previous_sony_guide_root_view);
        mPreviousSonyConnectCamera = (ImageView) findViewById(R.id.previous_sonyconnectcamera);
        mPreviousSonyConnectCamera.setOnClickListener(this);
        mPreviousSonyAboutMe = (ImageView) findViewById(R.id.previous_sonyaboutme);
        mPreviousSonyAboutMe.setOnClickListener(this);

        // Central dispatcher for the message codes; since it runs on the main looper, each case
        // may touch dialogs directly.
        mHandler = new Handler(getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // Scan and connect timeouts are both reported as an ordinary failure (low is
                    // false), which leads to the retry dialog.
                    case MESSAGE_SCAN_TIMEOUT:
                        GLogger.i("test","连接失败 fail message:sony guide 1111111111");
                        wifiConnectFail(false);
                        break;
                    case MESSAGE_CONNECT_TIMEOUT:
                        GLogger.i("test","连接失败 fail message:sony guide 222222222222");
                        wifiConnectFail(false);
                        break;
                    case MESSAGE_SSDP_RETRY:
                        ssdpSonyDevice();
                        break;
                    case MESSAGE_SHOW_SCAN:
                        showScanDialog();
                        break;
                    case MESSAGE_HIDE_SCAN_DIALOG:
                        dismissScanDialog();
                        break;
                    case MESSAGE_CREATE_WIFI_DIALOG:
                        showConfigWifiDialog();
                        break;
                    case MESSAGE_WIFI_CONNECTING_DIALOG:
                        showConnectingDialog();
                        break;
                    case MESSAGE_SHOW_NO_DEVICE:
                        showNoDeviceFound();
                        break;
                    case MESSAGE_SHOW_RETRY_DIALOG:
                        showRetryDialog();
                        break;
                    case MESSAGE_FINIDH_ME:
                        // Sets the flag through SonyFlagsUtil before returning RESULT_OK to the
                        // caller.
                        SonyFlagsUtil.setSonyFlag(true);
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                    case MESSAGE_SHOW_PASSWORD_ERROR:
                        // Clears the model's start flag before the toast reports the wrong
                        // password.
                        mSonyWifiModel.setStartWifi(false);
                        String string = getString(R.string.sony_wifi_password_error);
                        showToast(string);
                        break;
                }
            }
        };
        // The model is created after the handler; its context, scanner and listener are set
        // afterwards in onCreate.
        mSonyWifiModel = new SonyWifiModel();

        mStartSonyCamera = false;
    }

    /**
     * Handles the buttons of both layouts; each click disables the view and ViewUtils turns it
     * back on after 500 ms, which ignores rapid double taps.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        v.setClickable(false);
        ViewUtils.setDelayedClickable(v, true, 500);

        switch (id){
            case R.id.previous_sonyconnectcamera:
            case R.id.id_sony_connect_camera:
                // A tap during a connection already in progress does nothing.
                if(!mSonyWifiModel.getStartConnectWifi())
                {
                    mSonyWifiModel.startWifi();
                }
                break;
            // Only the older layout's about button opens the locale store page; the newer about
            // text opens a fixed page in the web view.
            case R.id.previous_sonyaboutme:
                gotoSonyQxStore();
                break;
            // If the shopping app is installed, the coupon link goes to it; otherwise it opens in
            // the in-app web view.
            case R.id.id_sony_cupon:
                boolean installTaobao =  installApp(this, TAOBAO_PACKAGE);
                if (installTaobao) {
                    startSpecifyWebView(SONY_CUPON_URL, TAOBAO_PACKAGE);
                } else {
                    startC360WebView(SONY_CUPON_URL);
                }
                break;
            case R.id.id_sony_text_club:
                startC360WebView(SONY_CLUB_URL);
                break;
            case R.id.id_sony_text_about_me:
                startC360WebView(SONY_ABOUT_ME_URL);
                break;
        }
    }

    /**
     * Chooses the store page by testing language and country pairs in order; the de, ja and th
     * branches test language alone. For example, en_GB gives the UK page, de_AT the DE page and
     * en_US the EN fallback. Exceptions from startActivity, such as no activity handling VIEW, are
     * only printed.
     */
    private void gotoSonyQxStore() {
        try {
            Intent intent;
            String language = getResources().getConfiguration().locale.getLanguage();
            String country = getResources().getConfiguration().locale.getCountry();
            if(language.equalsIgnoreCase("zh") && country.equalsIgnoreCase("cn")) {
                intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(SONY_GUIDE_URL_ZH));
            } else if(language.equalsIgnoreCase("zh") && country.equalsIgnoreCase("tw")) {
                intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(SONY_GUIDE_URL_TW));
            } else if(language.equalsIgnoreCase("zh") && country.equalsIgnoreCase("hk")) {
                intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(SONY_GUIDE_URL_HK));
            } else if(language.equalsIgnoreCase("en") && country.equalsIgnoreCase("gb")) {
                intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(SONY_GUIDE_URL_UK));
            } else if(language.equalsIgnoreCase("de")) {
                intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(SONY_GUIDE_URL_DE));
            } else if(language.equalsIgnoreCase("ja")) {
                intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(SONY_GUIDE_URL_JA));
            } else if (language.equalsIgnoreCase("ko") && country.equalsIgnoreCase("kr")) {
                intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(SONY_GUIDE_URL_KR));
            } else if(language.equalsIgnoreCase("ms") && country.equalsIgnoreCase("my")) {
                intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(SONY_GUIDE_URL_MA));
            } else if (language.equalsIgnoreCase("th")) {
                intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(SONY_GUIDE_URL_TH));
            } else if (language.equalsIgnoreCase("en") && country.equalsIgnoreCase("sg")) {
                intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(SONY_GUIDE_URL_SI));
            } else if (language.equalsIgnoreCase("en") && country.equalsIgnoreCase("au")) {
                intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(SONY_GUIDE_URL_AU));
            } else if (language.equalsIgnoreCase("en") && country.equalsIgnoreCase("nz")) {
                intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(SONY_GUIDE_URL_NZ));
            } else {
                intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(SONY_GUIDE_URL_EN));
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true exactly when the package manager has information for packageName;
     * NameNotFoundException is read as not installed.
     */
    private boolean installApp(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    private void showToast(String text) {
        new RotateTextToast(this, text, 0).show();
    }

    /**
     * Sends a browsable VIEW intent only to packageName; if startActivity throws, for example
     * because no matching activity exists, the URL falls back to the in-app web view.
     */
    private void startSpecifyWebView(String url, String packageName) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setPackage(packageName);
            android.net.Uri content_url = android.net.Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        } catch (Exception e) {
            startC360WebView(url);
        }
    }

    /**
     * Opens url in WebViewActivity, passing it under the "web_view_url" extra.
     */
    private void startC360WebView(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("web_view_url", url);
        startActivity(intent);
    }

    /**
     * Marks the model connected and removes both timeouts, so they cannot later report a failure
     * for a connection that succeeded, then starts device discovery.
     */
    @Override
    public void wifiConnectSuccess() {
        mSonyWifiModel.setWifiState(WifiMessageConstants.SONY_WIFI_CONNECTED);
        if(mHandler.hasMessages(MESSAGE_CONNECT_TIMEOUT))
        {
            mHandler.removeMessages(MESSAGE_CONNECT_TIMEOUT);
        }
        if(mHandler.hasMessages(MESSAGE_SCAN_TIMEOUT))
        {
            mHandler.removeMessages(MESSAGE_SCAN_TIMEOUT);
        }

        ssdpSonyDevice();
    }

    /**
     * Can run on the SSDP worker thread through ssdpSonyDevice's catch block, so dialogs are
     * closed with runOnUiThread and follow-up UI goes through mHandler. It removes the pending
     * timeouts and the SSDP retry, so the flow does not keep running after failing. With low set,
     * the user sees the password error; otherwise the retry dialog. While paused, it shows
     * neither.
     */
    @Override
    public void wifiConnectFail(boolean low) {
        mSonyWifiModel.setWifiState(WifiMessageConstants.SONY_WIFI_CONNECTED_FAIL);
        if(mHandler.hasMessages(MESSAGE_CONNECT_TIMEOUT))
        {
            mHandler.removeMessages(MESSAGE_CONNECT_TIMEOUT);
        }
        if(mHandler.hasMessages(MESSAGE_SCAN_TIMEOUT))
        {
            mHandler.removeMessages(MESSAGE_SCAN_TIMEOUT);
        }
        if(mHandler.hasMessages(MESSAGE_SSDP_RETRY))
        {
            mHandler.removeMessages(MESSAGE_SSDP_RETRY);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissScanDialog();
                dismissWifiDialog();
                dismissWifiDialogList();
                dismissConnectingDialog();
            }
        });
        if(mSaveWifi)
        {
            saveWifiInstance();
        }
        if (!mPause && low) {
            mHandler.sendEmptyMessage(MESSAGE_SHOW_PASSWORD_ERROR);
        } else {
            if(!mPause)
            {
                mHandler.sendEmptyMessage(MESSAGE_SHOW_RETRY_DIALOG);
            }
        }

    }

    /**
     * Asks whether to scan again: yes calls reset(true) on the model, while cancel, back or search
     * clears it. The dialog cannot be cancelled or closed by an outside touch, so only these paths
     * close it. A dialog already showing is kept rather than stacked.
     */
    private void showRetryDialog() {
        if(mRetryAlertDialog != null && mRetryAlertDialog.isShowing())
        {
            return ;
        }
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                mSonyWifiModel.reset(true);
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mSonyWifiModel.clear();
            }
        };

        DialogInterface.OnKeyListener keyListener  = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
                {
                    dialog.dismiss();
                    mSonyWifiModel.clear();
                    return true;
                }
                return false;
            }
        };

        mRetryAlertDialog = BSDialogUtils.showDialogNoTitle(this,R.string.reScanSonyWifi,R.string.yes,R.string.api_cancel,positiveListener,negativeListener);
        mRetryAlertDialog.setOrientation(0,false);
        mRetryAlertDialog.setOnKeyListener(keyListener);
        mRetryAlertDialog.setCanceledOnTouchOutside(false);
        mRetryAlertDialog.setCancelable(false);
    }

    /**
     * Saves the arguments and hands building to the main thread through
     * MESSAGE_CREATE_WIFI_DIALOG; the dialog does not exist yet, so the return value is always
     * null.
     */
    @Override
    public BSAlertDialog createWifiConfigDialog( int id , AccessPoint accessPoint , List<AccessPoint> accessPonitList, boolean wepError) {
        mWifiDialogId = id;
        mAccessPonit = accessPoint;
        mAccessPonits = accessPonitList;
        mHandler.sendEmptyMessage(MESSAGE_CREATE_WIFI_DIALOG);
        return null;
    }

    /**
     * Lets the model post any of the message codes above to the main thread.
     */
    @Override
    public void sendMessageForWhat(int what) {
        mHandler.sendEmptyMessage(what);
    }

    /**
     * True only when the list dialog exists and is showing.
     */
    @Override
    public boolean checkWifiDialogsShow() {
        return !(mWifiDialogs == null || !mWifiDialogs.isShowing());
    }

    /**
     * True only when the password dialog exists and is showing.
     */
    @Override
    public boolean checkWifiDialogShow() {
        return !(mWifiDialog == null || !mWifiDialog.isShowing());
    }

    @Override
    public void removeHandleMessage(int what) {
        mHandler.removeMessages(what);
    }

    @Override
    public void sendMessageDelayed(int what,long mm) {
        mHandler.sendEmptyMessageDelayed(what, mm);
    }

    /**
     * Returns the flow to idle by clearing the model, removing pending messages and closing all
     * dialogs on the UI thread. MESSAGE_HIDE_SCAN_DIALOG, MESSAGE_FINIDH_ME and
     * MESSAGE_SHOW_PASSWORD_ERROR are not removed, so a queued finish after a successful discovery
     * still ends the activity.
     */
    private void dismissViewAndRest()
    {
        mSonyWifiModel.clear();
        if(mHandler.hasMessages(MESSAGE_SCAN_TIMEOUT))
        {
            mHandler.removeMessages(MESSAGE_SCAN_TIMEOUT);
        }
        if(mHandler.hasMessages(MESSAGE_CONNECT_TIMEOUT))
        {
            mHandler.removeMessages(MESSAGE_CONNECT_TIMEOUT);
        }
        if(mHandler.hasMessages(MESSAGE_SSDP_RETRY))
        {
            mHandler.removeMessages(MESSAGE_SSDP_RETRY);
        }
        if(mHandler.hasMessages(MESSAGE_SHOW_SCAN))
        {
            mHandler.removeMessages(MESSAGE_SHOW_SCAN);
        }
        if(mHandler.hasMessages(MESSAGE_CREATE_WIFI_DIALOG))
        {
            mHandler.removeMessages(MESSAGE_CREATE_WIFI_DIALOG);
        }
        if(mHandler.hasMessages(MESSAGE_WIFI_CONNECTING_DIALOG))
        {
            mHandler.removeMessages(MESSAGE_WIFI_CONNECTING_DIALOG);
        }
        if(mHandler.hasMessages(MESSAGE_SHOW_NO_DEVICE))
        {
            mHandler.removeMessages(MESSAGE_SHOW_NO_DEVICE);
        }
        if(mHandler.hasMessages(MESSAGE_SHOW_RETRY_DIALOG))
        {
            mHandler.removeMessages(MESSAGE_SHOW_RETRY_DIALOG);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissRetryDialog();
                dismissScanDialog();
                dismissWifiDialogList();
                dismissWifiDialog();
                dismissConnectingDialog();
                dismissNoDevice();
            }
        });
    }


    /**
     * Runs from MESSAGE_CREATE_WIFI_DIALOG. mBtnClick is reset so each cancel listener can tell a
     * button press from a cancel by other means, such as back. Case WIFI_DIALOG_ID builds the
     * password dialog; case WIFI_DIALOG_IDS builds the access-point list; any other id returns
     * null.
     */
    public BSAlertDialog showConfigWifiDialog() {
        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mBtnClick = false;
        switch (mWifiDialogId) {
            case WIFI_DIALOG_ID: {
                View wifiConfiguration = li.inflate(R.layout.wifi_dialog, null);
                ((TextView) wifiConfiguration.findViewById(R.id.sonySSID)).setText(mAccessPonit.ssid);
                final EditTextWithLine passwordView = (EditTextWithLine) wifiConfiguration.findViewById(R.id.sonyPassword);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xFF6C6D71);
                passwordView.setCustomPaint(paint);
                LinearLayout showPassword = (LinearLayout) wifiConfiguration.findViewById(R.id.show_password);
                final ImageView showPasswordImg = (ImageView) wifiConfiguration.findViewById(R.id.show_password_img);
                showPassword.setOnClickListener(new View.OnClickListener() {
                    // Visibility state belongs to this listener, so each new dialog starts with
                    // the password hidden.
                    boolean isChecked = false;

                    @Override
                    public void onClick(View v) {

                        isChecked = !isChecked;
                        showPasswordImg.setSelected(isChecked);

                        // Switches between visible and hidden password input, then moves the
                        // cursor to the end of the existing text.
                        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked ?
                                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                        CharSequence text = passwordView.getText();
                        passwordView.setSelection(text.length());

                    }
                });
                mWifiDialog = BSDialogUtils.showDialogHasViewAndTwoButton(this, wifiConfiguration, R.string.wifi_connect,
                        R.string.wifi_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set first, so a cancel that follows the button press does not clear the
                        // model a second time.
                        mBtnClick = true;
                        SonyWifiModel model = mSonyWifiModel;
                        hideSoftInputMethod(passwordView);
                        // A result of -1 means adding the network failed, which is reported as an
                        // ordinary failure; any other value is passed as-is to connectWifiNetwork.
                        int result = model.addNetworkAccessPonit(mAccessPonit, passwordView);
                        if (result == -1) {
                            dialog.dismiss();
                            wifiConnectFail(false);
                            return;
                        }
                        model.setWifiState(WifiMessageConstants.SONY_WIFI_CONNECTING);
                        // The 30-second timeout is posted before connecting, so a connection that
                        // never reports back still ends in wifiConnectFail.
                        mHandler.sendEmptyMessageDelayed(MESSAGE_CONNECT_TIMEOUT, 30 * 1000);
                        showConnectingDialog();
                        model.setStartTime(System.currentTimeMillis());
                        // connectWifiNetwork
                        model.connectWifiNetwork(result);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBtnClick = true;
                        hideSoftInputMethod(passwordView);
                        dialog.dismiss();
                        mSonyWifiModel.clear();
                    }
                }, 0, false);
                mWifiDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Clears the model only when the dialog was cancelled without a button,
                        // for example by back or by dismissWifiDialog's cancel().
                        if (!mBtnClick) {
                            dialog.dismiss();
                            mSonyWifiModel.clear();
                        }
                    }
                });
                mWifiDialog.setCanceledOnTouchOutside(false);
                mWifiDialog.show();
                // The button's normal colors are saved before it is greyed out, so they can be
                // restored once the password is long enough.
                final ColorStateList colors = mWifiDialog.getButton(DialogInterface.BUTTON_POSITIVE).getTextColors();
                mWifiDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                mWifiDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF6C6D71);
                passwordView.addTextChangedListener(new TextWatcher() {
                    private void changeButtonState(String password) {
                        // Connect stays disabled until the password has at least 8 characters: 7
                        // characters keep it grey, the 8th enables it.
                        if (password.toString().length() >= 8) {
                            mWifiDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            mWifiDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colors);
                        } else {
                            mWifiDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                            mWifiDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF6C6D71);
                        }
                    }

                    public void afterTextChanged(Editable editable) {
                        String password = editable.toString();
                        changeButtonState(password);
                    }

                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        String password = charSequence.toString();
                        changeButtonState(password);
                    }

                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        String password = charSequence.toString();
                        changeButtonState(password);
                    }
                });
                return mWifiDialog;
            }
            case WIFI_DIALOG_IDS: {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBtnClick = true;
                        dialog.dismiss();
                        mWifiDialogs = null;
                        // Names are built in list order, so the tapped index selects the matching
                        // access point directly.
                        AccessPoint ap = mAccessPonits.get(which);
                        mSonyWifiModel.connectSonyWifiAccessPoint(ap);
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (!mBtnClick) {
                            dialog.dismiss();
                            mSonyWifiModel.clear();
                        }
                    }
                };

                BSAlertDialog.Builder builder = new BSAlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.sony_devices));
                // One entry per access point, showing its SSID, with the first item preselected; a
                // single tap starts the connection at once.
                String[] names = new String[mAccessPonits.size()];
                for (int i = 0; i < mAccessPonits.size(); i++) {
                    AccessPoint ap = mAccessPonits.get(i);
                    names[i] = ap.ssid;
                }
                builder.setSingleChoiceItems(names,
                        0, listener);
                builder.setOnCancelListener(cancelListener);
                mWifiDialogs = builder.show();
                mWifiDialogs.setCanceledOnTouchOutside(false);
                mWifiDialogs.setOrientation(0,false);
                return mWifiDialogs;
            }
            default:
                break;
        }
        return null;
    }

    /**
     * Shared by both dialog cases; cleared when a dialog is built and set by any of its buttons.
     */
    private boolean mBtnClick = false;

    /**
     * Each dismiss helper hides and cancels its dialog only if it is showing, and always nulls the
     * field, so the next show call creates a new dialog.
     */
    private void dismissRetryDialog()
    {
        if(mRetryAlertDialog != null && mRetryAlertDialog.isShowing())
        {
            mRetryAlertDialog.hide();
            mRetryAlertDialog.cancel();
        }
        mRetryAlertDialog = null;
    }

    private void dismissWifiDialogList()
    {
        if(mWifiDialogs != null && mWifiDialogs.isShowing())
        {
            mWifiDialogs.hide();
            mWifiDialogs.cancel();
        }
        mWifiDialogs = null;
    }

    private void dismissWifiDialog()
    {
        if(mWifiDialog != null && mWifiDialog.isShowing())
        {
            mWifiDialog.hide();
            mWifiDialog.cancel();
        }
        mWifiDialog = null;
    }

    private void dismissScanDialog()
    {
        if(mScannerDialog != null && mScannerDialog.isShowing())
        {
            mScannerDialog.hide();
            mScannerDialog.cancel();
        }
        mScannerDialog = null;
    }

    private void dismissConnectingDialog()
    {
        if(mProcessDialog != null && mProcessDialog.isShowing())
        {
            mProcessDialog.hide();
            mProcessDialog.cancel();
        }
        mProcessDialog = null;

    }

    private void dismissNoDevice()
    {
        if(mNoSonyDevice!= null && mNoSonyDevice.isShowing())
        {
            mNoSonyDevice.hide();
            mNoSonyDevice.cancel();
        }
        mNoSonyDevice = null;
    }

    /**
     * Progress dialog during the password connect. It cannot be cancelled, and the key listener
     * consumes search, so only a dismiss helper closes it. An existing one is reused.
     */
    public void showConnectingDialog() {
        if(mProcessDialog != null && mProcessDialog.isShowing())
        {
            return ;
        }
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        };
        mProcessDialog = BSDialogUtils.showProgressDialog(this, R.string.connectting_wifi_camera, true, 0);
        mProcessDialog.setCancelable(false);
        mProcessDialog.setCanceledOnTouchOutside(false);
        mProcessDialog.setOnKeyListener(keyListener);
    }


    /**
     * In a zh_CN default locale the dialog also has a buy button opening the coupon page; other
     * locales get only cancel. Both buttons clear the model. The locale here comes from
     * Locale.getDefault, not from the resource configuration used elsewhere.
     */
    public void showNoDeviceFound()
    {
        if(mNoSonyDevice != null && mNoSonyDevice.isShowing())
        {
            return ;
        }

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mNoSonyDevice.cancel();
                mSonyWifiModel.clear();
                startC360WebView(SONY_CUPON_URL);
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mNoSonyDevice.cancel();
                mSonyWifiModel.clear();
            }
        };
        Locale locale = Locale.getDefault();
        String languageCountry = locale.getLanguage() + "_" + locale.getCountry();
        if ("zh_CN".equals(languageCountry)) {
            mNoSonyDevice = BSDialogUtils.showDialogNoTitle(this,R.string.sony_no_wifi_device,R.string.sony_buy,R.string.dialog_cancel, positiveListener,negativeListener);
        } else {
            mNoSonyDevice = BSDialogUtils.showDialogNoTitle(this,R.string.sony_no_wifi_device, -999,R.string.dialog_cancel, null,negativeListener);
        }
        mNoSonyDevice.setCanceledOnTouchOutside(false);
        mNoSonyDevice.setCancelable(false);
    }

    /**
     * Non-cancellable progress dialog for scanning, shown from MESSAGE_SHOW_SCAN and closed by the
     * dismiss helpers.
     */
    public void showScanDialog() {
        if(mScannerDialog != null && mScannerDialog.isShowing())
        {
            return ;
        }
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        };
        mScannerDialog = BSDialogUtils.showProgressDialog(this, R.string.sony_wifi_empty_list_wifi_on, true, 0);
        mScannerDialog.setCancelable(false);
        mScannerDialog.setCanceledOnTouchOutside(false);
        mScannerDialog.setOnKeyListener(keyListener);
    }

    /**
     * Sends an SSDP search on the Wi-Fi network interface, making up to 3 attempts with a new
     * socket each time, closed in finally. The first attempt that sends and receives without
     * throwing ends the loop. An empty location or a server device that could not be built throws,
     * which the caller turns into a failure.
     */
    public void startSearch() throws Exception {
        SSDPSearchMsg req = new SSDPSearchMsg("ST: urn:schemas-sony-com:service:ScalarWebAPI:1");
        SSDPSocket socket = null;
        WifiManager wManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        NetworkInterface intfc = WifiUtil.getNetworkInterface(wManager);
        String location = null;

        int i = 0;
        while (i < 3) {
            try {
                socket = new SSDPSocket(intfc);
                socket.send(req.toString());
                location = SSDPParserHeader.parseHeaderValue(socket.receive(), "LOCATION");
                break;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                } catch (Exception es) {
                    es.printStackTrace();
                }
            }
            i++;
        }
        if (TextUtils.isEmpty(location)) {
            throw new IllegalArgumentException("location not found");
        }
        ServerDeviceInstance.createServerDevice(location);
        if (ServerDeviceInstance.getServerDevice() == null) {
            throw new IllegalArgumentException("Empty server device");
        }
    }

    /**
     * Runs discovery on a new thread once Wi-Fi is connected; success there calls startSonyCamera,
     * any exception calls wifiConnectFail.
     */
    private void ssdpSonyDevice() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            if (wifiInfo.isConnected()) {
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {
                            startSearch();
                            startSonyCamera();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            wifiConnectFail(false);
                        }
                    }
                };
                t.start();
                // Retry state is cleared as soon as a search starts, so the next connection
                // attempt again has the full retry budget.
                mRetry = 0;
                if(mHandler.hasMessages(MESSAGE_SSDP_RETRY))
                {
                    mHandler.removeMessages(MESSAGE_SSDP_RETRY);
                }
                return;
            } else {
                // Post-increment: calls with mRetry 0 to 5 each schedule a retry, six in all, and
                // the seventh call, with mRetry at 6, gives up.
                if ((mRetry ++) <= 5) {
                    mHandler.sendEmptyMessageDelayed(MESSAGE_SSDP_RETRY, 1000L);
                } else {
                    mRetry = 0;
                    if(mHandler.hasMessages(MESSAGE_SSDP_RETRY))
                    {
                        mHandler.removeMessages(MESSAGE_SSDP_RETRY);
                    }
                    wifiConnectFail(false);
                }
                return;
            }
        } else {
            // Pre-increment: counting from 0, mRetry goes 1 to 5 over five retries, and the sixth
            // call reaches 6 and gives up.
            if ((++ mRetry) <= 5) {
                mHandler.sendEmptyMessageDelayed(MESSAGE_SSDP_RETRY, 1000L);
            } else {
                mRetry = 0;
                if(mHandler.hasMessages(MESSAGE_SSDP_RETRY))
                {
                    mHandler.removeMessages(MESSAGE_SSDP_RETRY);
                }
                wifiConnectFail(false);
            }
            return;
        }
    }

    /**
     * Runs on the discovery thread. It sets mStartSonyCamera before finishing, so onPause and
     * onDestroy keep the camera's Wi-Fi rather than resetting or restoring it. The last step posts
     * the finish message to the main thread.
     */
    private void startSonyCamera()
    {
        mStartSonyCamera = true;
        if(mHandler.hasMessages(MESSAGE_SSDP_RETRY))
        {
            mHandler.removeMessages(MESSAGE_SSDP_RETRY);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissScanDialog();
                dismissWifiDialog();
                dismissWifiDialogList();
                dismissConnectingDialog();
            }
        });
        if(mSaveWifi)
        {
            saveWifiInstance();
        }
        mHandler.sendEmptyMessage(MESSAGE_FINIDH_ME);
    }

    /**
     * Replaces the singleton's contents with the earlier connected network, the camera network and
     * whether Wi-Fi was already on; onDestroy reads them back when no camera was started.
     */
    private void saveWifiInstance()
    {
        WifiSaveInstance instance = WifiSaveInstance.getInstance();
        instance.reset();
        instance.setSaveWifiInstance(true);
        instance.setConnectWifiInfo(mSonyWifiModel.getConnectedWifiInfo());
        instance.setSonyWifiInfo(mSonyWifiModel.getSonyWifiInfo());
        instance.setWifiIsOpen(mSonyWifiModel.getWifiIsOpen());
    }

    /**
     * Hides the soft keyboard of the window holding v; exceptions from the input service are only
     * printed.
     */
    private void hideSoftInputMethod(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
