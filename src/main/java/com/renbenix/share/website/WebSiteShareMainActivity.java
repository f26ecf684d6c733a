/*
 * Lets the user share a local photo (intent extra "shareinfo") or a cloud photo (otherwise
 * "cloudshareinfo") to several bound sites at once, with a caption, optional location and
 * mentioned friends; isCloudShare picks the branch everywhere. The grid of sites is rebuilt by
 * addAdapter after each bind, unbind or background fetch broadcast, and a bound site toggles its
 * activation on tap. doShare packs a WebShareBean and hands it to a new WebShareModel, whose
 * IShareProcess callbacks report progress and results. Most of that work is handed to mHandler,
 * which shows the progress bar, the result dialog with retry, and rebind toasts, or only records
 * statistics when the activity is paused. Binding itself goes through BindManager, and its results
 * come back through onActivityResult or the ssoBindService callback.
 */
package com.renbenix.share.website;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.share.CloudShareInfo;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.ShareConstants;
import com.renbenix.share.ShareInfo;
import com.renbenix.share.at.AtActivity;
import com.renbenix.share.bind.BindManager;
import com.renbenix.share.bind.BindSharedPreferences;
import com.renbenix.share.bind.DispatchBean;
import com.renbenix.share.bind.MyBroadCastReceiver;
import com.renbenix.share.bind.SinaBinder;
import com.renbenix.share.net.NetConnection;
import com.renbenix.share.net.ServiceConnection;
import com.renbenix.share.ui.ShareProcessBar;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.share.util.GaussianBlurUtil;
import com.renbenix.share.util.ShareModuleUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mineRio.Android.Camera360.R;

/**
 * Registered as the BindManager bind callback right before each web bind starts, so ssoBindService
 * can receive that bind's result.
 */
public class WebSiteShareMainActivity extends Activity implements View.OnClickListener, BindManager.BindCallback {

	private static final String TAG = WebSiteShareMainActivity.class.getSimpleName();

	/**
	 * Style id sent for every multi-photo cloud share, whatever styleid holds.
	 */
	public static final String STYLEID_NORMAL = "0";

	/**
	 * Request code for starting AtActivity.
	 */
	private static final int REQUEST_CODE_AT = 1;

	/** Progress rate message. */
	private static final int RATE = 2;

	/** A new result state. */
	private static final int RESULT_DIALOG = 3;

	/** Rebind state. */
	private static final int REBIND = 4;

	/**
	 * Handler message for a share that ends while the activity is paused: statistics and token
	 * refresh are recorded, but no dialog is shown.
	 */
	private static final int REFRESH_TOKEN = 5;

	/**
	 * Handler message that lets doShare run again; it is posted 2000 ms after a share starts.
	 * Handler message 0 does the same for bindPressed.
	 */
	private static final int CAN_SHARE = 1;


	/**
	 * Caption length limit: the counter shows remaining/limit, and the text watcher cuts any text
	 * past it.
	 */
	private static final int CONTENT_WCOUNT = 140;

	/**
	 * Full-screen background that shows a blurred copy of the preview thumbnail.
	 */
	private ImageView mTotalBg;

	/** Button that clicks to share. */
	private  View mShareBtn;

	/** Text view on mShareBtn button. */
	private TextView mShareBtnTv;

	/**
	 * Icon whose image and label color reflect mNeedAddLocation.
	 */
	private ImageView mLocationBtn;

	/**
	 * Icon that turns on when showAtCount finds at least one selected friend on an active site.
	 */
	private ImageView mAtBtn;

	/** Text view that describes mLocationBtn. */
	private TextView mLocationTv;

	/** Text view that describes mAtBtn. */
	private TextView mAtTv;

	/** Grid of the share sites. */
	private GridView mShareItemsGridView;

	/**
	 * Set to this activity in onCreate; used for preferences, services and site lookups.
	 */
	private Context mContext = null;

	/** Style id for the share. */
	public String styleid = STYLEID_NORMAL;

	/**
	 * Badge with the photo count, shown only for cloud shares of more than one photo.
	 */
	private TextView mPreviewCount;
	/**
	 * Rebuilt on every doShare; the retry button of the result dialog calls reStartShare on it
	 * with only the failed sites.
	 */
	private WebShareModel mShare;
	private SiteAdapter mSiteAdapter = null;
	private TextView mAtFriendsCountText = null;
	private EditText mEditText;
	private TextView mContentWCountText = null;
	private ShareInfo mShareInfo;
	private CloudShareInfo mCloudShareInfo;
	/**
	 * Preview bitmap: an 80x80 rotated thumbnail, or the full decode of the default share file
	 * after doShare reads it; the progress bar shows it.
	 */
	private Bitmap mBitmap;
	/**
	 * Path of the local image, or the default share file when the share info has no image path;
	 * only set for local shares.
	 */
	private String mShareFilePath;
	private ImageView mPreView;
	/**
	 * Created by the showDialog callback for each share, then dismissed by finish, REBIND or the
	 * back key.
	 */
	public ShareProcessBar mProgressDialog;

	private RelativeLayout mMainContent;

	/**
	 * Stops a second bind from starting while one is being launched; cleared by handler message 0
	 * about 1500 ms later.
	 */
	private boolean bindPressed = false;

	/**
	 * True when a share may start; doShare clears it and CAN_SHARE sets it again 2000 ms later, so
	 * taps inside that window are ignored.
	 */
	private boolean isShared = true;

	/**
	 * Set when a share starts and cleared when the user backs out of the progress bar, so
	 * RESULT_DIALOG then shows nothing.
	 */
	private boolean isShowDialog;

	/**
	 * Keeps registerReceiver and unregisterReceiver from running twice for the fetch receiver.
	 */
	private boolean isFetchBroadcastRegisted = false;

	/**
	 * Site code of the bind in progress; saved in the instance state so onActivityResult can still
	 * find the site after the activity is recreated.
	 */
	private String mNowBindSite = null;

	private int mNowOrientation;

	/**
	 * Keeps startLocation from running again on each resume until onPause stops it.
	 */
	private boolean mIsLocateStarted = false;

	/**
	 * True between onPause and onResume; picks REFRESH_TOKEN over RESULT_DIALOG when a share
	 * finishes.
	 */
	private boolean mPaused = false;

	private boolean mStartBind = false;

	/**
	 * Friend uids picked in AtActivity for the "qq" site; counted only while that site is active.
	 */
	private String[] mTencentWeiboAtUids;

	/**
	 * Friend uids picked in AtActivity for the "sina" site; counted only while that site is
	 * active.
	 */
	private String[] mSinaAtUids;

	/**
	 * Mention text returned by AtActivity; copied into the bean's at field when not empty.
	 */
	private String mAtValue;

	/**
	 * Runs all share-result and timer messages on the thread that built the activity; several
	 * cases check isFinishing so no dialog opens on a closing window.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj maps each site to its result, and arg1 is the number passed to
			// IShareProcess.finish.
			case RESULT_DIALOG:
				if (isFinishing()) {
					break;
				}
				if (!isShowDialog) {
					break;
				}
				// Any exception while building the dialog is printed and dropped, so a bad result
				// map cannot crash the activity.
				try {
					final Map<String, ShareResultBean> rs = (Map<String, ShareResultBean>) msg.obj;
					List<WebSiteInfoBean> reShareList = new ArrayList<WebSiteInfoBean>();
					List<WebSiteInfoBean> reBindList = new ArrayList<WebSiteInfoBean>();
					final List<WebSiteInfoBean> successList = new ArrayList<WebSiteInfoBean>();
					// A result can land in several groups: a success that also needs a rebind is
					// counted in both the success and failure statistics, and is also queued for
					// REBIND.
					for (ShareResultBean bean : rs.values()) {
						if (!bean.isSuccess()) {
							reShareList.add(bean.getWsib());
						}
						if (!bean.isSuccess() || bean.isReBind()) {
							ShareAccess.statShareNowFail(bean.getWsib().site_code);
						}
						if (bean.isReBind()) {
							reBindList.add(bean.getWsib());
						}
						if (bean.isSuccess()) {
							ShareAccess.statShareNowSuccess(bean.getWsib().site_code);
							successList.add(bean.getWsib());
							if (bean.isRefresh()) {
								BindManager.refreshLocalWebSiteToken(getApplicationContext(), bean);
							}
						}
					}

					// Computed once here and captured by every listener below, so all buttons act
					// on the same answer.
					final boolean isFirstShareSuccess = isFirstShareSuccess(successList);

					// Every result lands in exactly one of the two lists, so both are empty only
					// when the map is empty; then no dialog is shown.
					if (reShareList.size() == 0 && successList.size() == 0) {
					} else {
						if (mShareInfo != null) {
							if (mShareInfo.fromHomePage) {
								for (WebSiteInfoBean wsib : successList) {
									UmengStatistics.Camera.cameraHomeGuideShare(wsib.site_code);
								}
							}
						}
						// Final copy so the retry listener can capture it.
						final List<WebSiteInfoBean> reShareListFinal = reShareList;
						ShareResultsAdapter adapter = new ShareResultsAdapter(WebSiteShareMainActivity.this, rs, isFirstShareSuccess);
						// The adapter shows an opt-in checkbox only on a first success; toggling
						// it stores the choice at once.
						if (isFirstShareSuccess) {
							adapter.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									BindSharedPreferences.saveSelectedBind(getApplicationContext(), isChecked);
								}
							});
						} else {
							adapter.setCheckedChangeListener(null);
						}

						BSAlertDialog.Builder builder = new BSAlertDialog.Builder(
								WebSiteShareMainActivity.this);
						builder.setTitle(R.string.newshare_state).setAdapter(adapter, null);
						BSAlertDialog dialog = null;
						// When the count passed to finish equals the number of results, the dialog
						// has only OK; otherwise it offers retry and quit.
						if (msg.arg1 == rs.size()) {
							DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The activity closes only if every site succeeded; for
									// example, 2 successes out of 3 results leave it open.
									if (successList.size() == rs.size()) {
										// With the opt-in checked, the attention request is sent.
										// Otherwise a first success stores the preference as true
										// anyway, so isFirstShareSuccess returns false from then
										// on.
										if (isFirstShareSuccess && BindSharedPreferences.isSelectedBind(mContext)) {
											// 执行设置关注
											setAttention(successList);
											finish();
										} else {
											if (isFirstShareSuccess) {
												BindSharedPreferences.saveSelectedBind(getApplicationContext(), true);
											}
											finish();
										}
									}
								}
							};
							dialog = builder.setPositiveButton(R.string.share_ok, positiveListener).create();
							dialog.show();
						} else {
							DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Retry re-sends only to the sites that failed; the attention
									// step runs first, the same way as on OK.
									if (isFirstShareSuccess && BindSharedPreferences.isSelectedBind(mContext)) {
										setAttention(successList);
										mShare.reStartShare(reShareListFinal);
									} else {
										if (isFirstShareSuccess) {
											BindSharedPreferences.saveSelectedBind(getApplicationContext(), true);
										}
										mShare.reStartShare(reShareListFinal);
									}
								}
							};
							// Quit keeps the activity open and only runs the same attention and
							// preference steps.
							DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (isFirstShareSuccess && BindSharedPreferences.isSelectedBind(mContext)) {
										setAttention(successList);
									} else {
										if (isFirstShareSuccess) {
											BindSharedPreferences.saveSelectedBind(getApplicationContext(), true);
										}
									}
								}
							};

							dialog = builder.setPositiveButton(R.string.share_retry, positiveListener)
									.setNegativeButton(R.string.share_quit, negativeListener).create();
							dialog.show();

						}
						// The back key dismisses the dialog and does what OK would do. It finishes
						// only when every site succeeded, and returns false so the key is not
						// consumed.
						dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									boolean innerNeedClose = false;
									dialog.dismiss();
									if (successList.size() == rs.size()) {
										innerNeedClose = true;
									} else {
										innerNeedClose = false;
									}
									if (isFirstShareSuccess && BindSharedPreferences.isSelectedBind(mContext)) {
										setAttention(successList);
										if (innerNeedClose) {
											finish();
										}
									} else {
										if (isFirstShareSuccess) {
											BindSharedPreferences.saveSelectedBind(getApplicationContext(), true);
										}
										if (innerNeedClose) {
											finish();
										}
									}
								}
								return false;
							}
						});
						dialog.setOrientation(mNowOrientation, false);
						dialog.setCancelable(false);
					}
					// Sites that need a new login are reported after the result dialog, through
					// the REBIND case.
					if (reBindList.size() != 0) {
						obtainMessage(REBIND, reBindList).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Dismisses the progress bar, redraws the grid, and toasts a line for each site name
			// that must be bound again.
			case REBIND:
				if (isFinishing()) {
					break;
				}
				if (mProgressDialog != null) {
					try {
						mProgressDialog.dismiss();
					} catch (Exception e) {

					}
				}
				mSiteAdapter.notifyDataSetChanged();
				StringBuilder sb = new StringBuilder(getString(R.string.share_startoverbind) + ":" + "\n");
				List<WebSiteInfoBean> wsibList = (List<WebSiteInfoBean>) msg.obj;
				for (WebSiteInfoBean wsib : wsibList) {
					sb.append(wsib.site_name).append("\n");
				}
				ShareAccess.showToast(WebSiteShareMainActivity.this, sb.toString());
				break;
			// arg1 carries the progress value from the rate callback.
			case RATE:
				if (mProgressDialog != null) {
					mProgressDialog.setProgress(msg.arg1);
				}
				break;
			case CAN_SHARE:
				isShared = true;
				break;
			// Sent 1500 ms after a bind starts, so the grid accepts a new bind tap.
			case 0:
				bindPressed = false;
				break;
			// Same statistics and token refresh as RESULT_DIALOG, but no dialog or rebind toast,
			// since the activity is paused.
			case REFRESH_TOKEN:
				Map<String, ShareResultBean> rs = (Map<String, ShareResultBean>) msg.obj;
				for (ShareResultBean bean : rs.values()) {
					if (!bean.isSuccess() || bean.isReBind()) {
						ShareAccess.statShareNowFail(bean.getWsib().site_code);
					}
					if (bean.isSuccess()) {
						ShareAccess.statShareNowSuccess(bean.getWsib().site_code);
						if (bean.isRefresh()) {
							BindManager.refreshLocalWebSiteToken(getApplicationContext(), bean);
						}
					}
				}
				break;

			default:
				GLogger.w(TAG, "Invalid message:" + msg.what);
				break;
			}
		}
	};

	/**
	 * initView must run before initData and initBindSite, because both write into the views it
	 * looks up. The fetch service starts only for a logged-in user.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ab_share_website_main);
		ShareAccess.statShareLay();

		mContext = this;
		if (savedInstanceState != null) {
			mNowBindSite = savedInstanceState.getString("site_code");
		}
		initView();
		initData();
		initBindSite();
		if (ShareAccess.isLogin(mContext)) {
			openSyncServiceAndRegisteReceiver();
		}
	}

	@Override
	protected void onDestroy() {
		BindManager.release();
		super.onDestroy();
	}

	/**
	 * Share, cancel, location and mention buttons; the location button only flips mNeedAddLocation
	 * and its look, which addShareParam reads later.
	 */
	@Override
	public void onClick(View v) {
		if (R.id.btn_share == v.getId()) {
			doShare();
			ShareAccess.statShareLayBtnClick(R.id.btn_share);

		} else if (R.id.btn_cancel == v.getId()) {
			ShareAccess.statShareLayBtnClick(R.id.btn_cancel);
			finish();

		} else if (R.id.lay_location == v.getId()) {
			ShareAccess.statShareLayBtnClick(R.id.lay_location);
			mNeedAddLocation = !mNeedAddLocation;
			if (mNeedAddLocation) {
				mLocationBtn.setImageResource(R.drawable.ab_share_location_on);
				mLocationTv.setTextColor(getResources().getColor(R.color.txt_share_at_btn_pressed));
			} else {
				mLocationBtn.setImageResource(R.drawable.ab_share_function_location_bg);
				mLocationTv.setTextColor(getResources().getColorStateList(R.color.ab_share_function_text_color));
			}
		} else if (R.id.lay_at == v.getId()) {
			ShareAccess.statShareLayBtnClick(R.id.lay_at);
			addFriends();
		}
	}

	/**
	 * An intent without "shareinfo" is taken as a cloud share, and every later isCloudShare check
	 * depends on which field is set here.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent.hasExtra("shareinfo")) {
			mShareInfo = (ShareInfo) intent.getSerializableExtra("shareinfo");
			mShareFilePath = mShareInfo.imagePath == null ? ShareConstants.NORMAL_SHARE_FILE_PATH
					: mShareInfo.imagePath;
			GLogger.i(TAG, "Get sound data:" + mShareInfo.soundInfo);
		} else {
			mCloudShareInfo = (CloudShareInfo) intent.getSerializableExtra("cloudshareinfo");
		}

		if (!isCloudShare()) {
			// A photo with sound gets the sound hint and no prefilled text; otherwise any
			// uiContent is placed in the editor.
			if (mShareInfo.soundInfo != null && !"".equals(mShareInfo.soundInfo)) {
				mEditText.setHint(getResources().getString(R.string.sound_pic_share_hint));
			} else {
				mEditText.setHint(getResources().getString(R.string.share_content_hint));
				if (mShareInfo.uiContent != null && mShareInfo.uiContent.length() > 0) {
					mEditText.setText(mShareInfo.uiContent);
				}
			}
			// The thumbnail is decoded at 80x80 and rotated, then blurred with radius 20 for the
			// background.
			mBitmap = ShareModuleUtil.getRotateBitmap(ShareModuleUtil.getBitmap(mShareFilePath, 80, 80), mShareFilePath);
			mPreView.setImageBitmap(mBitmap);
			if (mBitmap != null) {
				mTotalBg.setImageBitmap(GaussianBlurUtil.doBlur(mBitmap, 20, false));
			}
		} else {
			// For cloud shares the album link, when the share needs a photo wall and has a URL,
			// becomes the starting caption text.
			if (mCloudShareInfo.getCount() > 1) {
				mPreviewCount.setVisibility(View.VISIBLE);
				mPreviewCount.setText(String.valueOf(mCloudShareInfo.getCount()));
			}
			String title = mCloudShareInfo.title;
			String cloudAlbumUrl = "";
			if (mCloudShareInfo.isNeedPhotoWall()) {
				if (mCloudShareInfo.cloudAlbumUrl != null && mCloudShareInfo.cloudAlbumUrl.length() > 0) {
					cloudAlbumUrl = String.format(getString(R.string.share_has_album_url_content),
							mCloudShareInfo.cloudAlbumUrl);
				}
			}

			if (title == null || title.length() == 0) {
				if (mCloudShareInfo.isAudioPhoto()) {
					mEditText.setHint(getResources().getString(R.string.sound_pic_share_hint));
				} else {
					mEditText.setHint(getResources().getString(R.string.share_content_hint));
				}
			} else {
				mEditText.setHint(title);
			}
			if (cloudAlbumUrl != null && cloudAlbumUrl.length() > 0) {
				mEditText.setText(cloudAlbumUrl);
			}

			// Loads the cloud thumbnail off the UI thread: the local file first, then imageUrl.
			// tryCount runs 0 to 3, so the download is tried at most 4 times before bm stays null.
			new AsyncTask<Void, Bitmap, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Void... params) {
					Bitmap bm = null;
					String path = mCloudShareInfo.imagePath;
					if (path != null && path.length() > 0) {
						bm = ShareModuleUtil.getRotateBitmap(ShareModuleUtil.getBitmap(path, 80, 80), path);
						if (bm != null) {
							return bm;
						}
					}
					String bmUrl = mCloudShareInfo.imageUrl;
					byte[] bys = null;
					int tryCount = 0;
					do {
						if ((bys = NetConnection.getByteArray(bmUrl)) != null) {
							break;
						}
						tryCount++;
					} while (tryCount <= 3);
					if (bys != null) {
						bm = BitmapFactory.decodeByteArray(bys, 0, bys.length);
					}
					return bm;
				}

				// Runs on the UI thread, so the views can be set here; a null result leaves the
				// background unchanged.
				@Override
				protected void onPostExecute(Bitmap result) {
					mBitmap = result;
					mPreView.setImageBitmap(mBitmap);
					if (mBitmap != null) {
						mTotalBg.setImageBitmap(GaussianBlurUtil.doBlur(mBitmap, 20, false));
					}
				}
			}.execute();
		}
	}

	/**
	 * Builds a fresh adapter from the stored site list, hides the grid when it is empty, and
	 * updates the share button. Every bind, unbind and fetch broadcast comes through here.
	 */
	private void addAdapter() {
		mSiteAdapter = new SiteAdapter(BindManager.getDispatchBean(getApplicationContext()).getArrayForListLimitSize8());
		if (mSiteAdapter.getCount() == 0) {
			mShareItemsGridView.setVisibility(View.GONE);
		} else {
			mShareItemsGridView.setVisibility(View.VISIBLE);
		}
		refreshShareBtn();
		mShareItemsGridView.setAdapter(mSiteAdapter);
	}

	/**
	 * AtActivity opens only if at least one mention-capable site is active. The current picks are
	 * sent along and then cleared, and onActivityResult sets them again only if the user returns a
	 * mention.
	 */
	private void addFriends() {
		boolean canAtBind = false;
		List<WebSiteInfoBean> atList = BindManager.getAtList(getApplicationContext());
		if (null != atList && atList.size() > 0) {
			for (WebSiteInfoBean wsib : atList) {
				if (wsib.isActivate()) {
					// 至少有一个被激活
					canAtBind = true;
					break;
				}
			}
		}

		if (canAtBind) {
			Intent intent = new Intent();
			intent.setClass(WebSiteShareMainActivity.this, AtActivity.class);
			intent.putExtra("at_qq_uids", mTencentWeiboAtUids);
			intent.putExtra("at_sina_uids", mSinaAtUids);
			startActivityForResult(intent, REQUEST_CODE_AT);
			mAtFriendsCountText.setVisibility(View.GONE);
			mTencentWeiboAtUids = null;
			mSinaAtUids = null;
			mAtValue = null;
		} else {
			BSAlertDialog dialog = new BSAlertDialog.Builder(WebSiteShareMainActivity.this).setMessage(
					R.string.share_first_bind).setPositiveButton(R.string.share_yes, null).create();
			dialog.show();
			dialog.setOrientation(mNowOrientation, false);
		}
	}

	/**
	 * Reverse-geocodes the photo's coordinates. Only a non-empty address is kept, for
	 * addShareParam to use when the share info has no address of its own.
	 */
	private void getLocation(double latitude, double longitude) {
		ShareAccess.getLocation(latitude, longitude, new ShareAccess.LocationCallback() {
			@Override
			public void successGetLocation(String addr) {
				if (addr != null && !addr.isEmpty()) {
					mReversedAddress = addr;
				}
			}
		});

	}

	/**
	 * Connects the grid's tap and long-press handlers after the first adapter is set.
	 */
	private void initBindSite() {
		addAdapter();
		mShareItemsGridView.setOnItemClickListener(mItemClickListener);
		mShareItemsGridView.setOnItemLongClickListener(mItemLongClickListener);
	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		WebSiteShareMainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		mTotalBg = (ImageView) findViewById(R.id.total_bg);

		mShareBtn = findViewById(R.id.btn_share);
		mShareBtn.setOnClickListener(this);
		mShareBtnTv = (TextView) findViewById(R.id.btn_share_tv);

		View v = findViewById(R.id.btn_cancel);
		v.setOnClickListener(this);

		v = findViewById(R.id.lay_location);
		v.setOnClickListener(this);
		v = findViewById(R.id.lay_at);
		v.setOnClickListener(this);

		mLocationBtn = (ImageView) findViewById(R.id.btn_location);
		mLocationTv = (TextView) findViewById(R.id.txt_location);
		mAtBtn = (ImageView) findViewById(R.id.btn_at);
		mAtTv = (TextView) findViewById(R.id.txt_at);

		// The location button is shown only when ShareModuleUtil.isZhForNow returns true.
		if (!ShareModuleUtil.isZhForNow()) {
			findViewById(R.id.lay_location).setVisibility(View.GONE);
		}

		mEditText = (EditText) findViewById(R.id.edt_content);
		mShareItemsGridView = (GridView) findViewById(R.id.grid_share_site);
		mPreView = (ImageView) findViewById(R.id.iv_preview);
		mAtFriendsCountText = (TextView) findViewById(R.id.tv_at_friends_count);
		mContentWCountText = (TextView) findViewById(R.id.tv_contents_count);
		mPreviewCount = (TextView) findViewById(R.id.tv_preview_count);
		mMainContent = (RelativeLayout) findViewById(R.id.lay_content);

		int len = mEditText.getText().length();
		mContentWCountText.setText(String.valueOf(CONTENT_WCOUNT - len) + "/" + CONTENT_WCOUNT);

		// onTextChanged keeps the changed text in curCs, and afterTextChanged cuts it back to the
		// limit.
		mEditText.addTextChangedListener(new TextWatcher() {
			int selectStart, selectEnd;
			CharSequence curCs;

			@Override
			public void afterTextChanged(Editable s) {
				int len = s.length();
				mContentWCountText.setText(String.valueOf(CONTENT_WCOUNT - len) + "/" + CONTENT_WCOUNT);
				selectStart = mEditText.getSelectionStart();
				selectEnd = mEditText.getSelectionEnd();
				// Example: 130 chars, then 20 pasted at the end, gives 150 with the cursor at 150.
				// The offset is 10, so the range 140 to 150 is deleted, removing only the last
				// pasted part. If the cursor is too near the start, everything past 140 is cut.
				if (curCs.length() > CONTENT_WCOUNT) {
					// 处理粘贴文字时大于限制长度的情况
					int offset = curCs.length() - CONTENT_WCOUNT;
					if (selectStart >= offset && selectEnd > selectStart - offset) {
						s.delete(selectStart - offset, selectEnd);
						// the nested callback of delete() has refreshed selectEnd
						int end = selectEnd;
						// Setting the text again runs this watcher once more; the length is now
						// within the limit, so nothing more is cut.
						mEditText.setText(s);
						mEditText.setSelection(end);
					} else {
						s.delete(CONTENT_WCOUNT, s.length());
					}
				}

				GLogger.e(TAG, String.format("[%d, %d]", mEditText.getSelectionStart(), mEditText.getSelectionEnd()));

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				curCs = s;
			}

		});

	}

	/**
	 * A bound site toggles its activation and refreshes the grid, button and mention count. An
	 * unbound site starts a bind, and the fetch service and receiver are stopped first.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			WebSiteInfoBean wsib = (WebSiteInfoBean) parent.getItemAtPosition(position);
			if (wsib.isBindedWebSite()) {
				BindManager.changeActivate(wsib, mContext, !wsib.isActivate());
				mSiteAdapter.notifyDataSetChanged();
				refreshShareBtn();
				showAtCount();
			} else {
				if (!bindPressed) {
					unregisterFetchBroadCast(myBroadCastReceiver);
					stopService(new Intent(
							"com.renbenix.camera360.share.bind.FetchCloudBindInfoService").setPackage(getPackageName()));
					bindPressed = true;
					mHandler.sendEmptyMessageDelayed(0, 1500);
					mNowBindSite = wsib.site_code;
					BindManager.getInstance(WebSiteShareMainActivity.this).setBindCallback(WebSiteShareMainActivity.this);
					BindManager.getInstance(WebSiteShareMainActivity.this).startWebActivity(WebSiteShareMainActivity.this,
											BindManager.getDispatchBean(getApplicationContext()).getAuth(),
											wsib.site_code, BindSharedPreferences.isSelectedBind(getApplicationContext()));
				}
			}
		}
	};

	/**
	 * Long-pressing a bound site asks to unbind it; the press is consumed (true) even for unbound
	 * sites, which get no dialog.
	 */
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final WebSiteInfoBean wsib = (WebSiteInfoBean) ((SiteAdapter) parent.getAdapter())
					.getItem(position);
			if (!wsib.isBindedWebSite()) {
				return true;
			}
			DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The server logout runs on its own thread, and only when a cloud user id
					// exists; the local site is cleared right away either way.
					final String cuid = ShareAccess.getCloudUserId(WebSiteShareMainActivity.this);
					if (!cuid.equals("")) {
						new Thread() {
							public void run() {
								try {
									ServiceConnection.getServiceConnection(getApplicationContext()).loginout(
											wsib.site_code, cuid, wsib.getUid());
								} catch (ConnectTimeoutException e) {
									e.printStackTrace();
								} catch (SocketTimeoutException e) {
									e.printStackTrace();
								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
					ShareAccess.statShareSiteUnUse(wsib.site_code);
					BindManager.clearWebSite(wsib, getApplicationContext());
					addAdapter();
					// The mention count is refreshed only if the removed site had friends picked.
					if (null != wsib && "sina".equals(wsib.site_code) && mSinaAtUids != null
							&& mSinaAtUids.length > 0) {
						showAtCount();
					}
					if (null != wsib && "qq".equals(wsib.site_code) && mTencentWeiboAtUids != null
							&& mTencentWeiboAtUids.length > 0) {
						showAtCount();
					}
				}
			};
			String msg = getString(R.string.share_isclearname) + "\r\n\n" + wsib.site_name + ":"
					+ wsib.getNickName();
			BSAlertDialog dialog = new BSAlertDialog.Builder(WebSiteShareMainActivity.this).setMessage(msg)
					.setNegativeButton(R.string.share_quit, null).setPositiveButton(R.string.share_ok, lis).create();
			dialog.show();
			return true;
		}
	};

	/**
	 * Handles mention results, finished binds and bind web results. A null intent only resets
	 * mStartBind.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			boolean isAt = data.getBooleanExtra("is_at", false);
			if (isAt) {
				mAtValue = data.getStringExtra("at_value");
				if (mAtValue != null && mAtValue.length() > 0) {
					mTencentWeiboAtUids = data.getStringArrayExtra("at_qq_uids");
					mSinaAtUids = data.getStringArrayExtra("at_sina_uids");
					showAtCount();
				}
			} else {
				boolean isBind = data.getBooleanExtra("is_bind", false);
				if (isBind) {
					addAdapter();
					showAtCount();
				} else {
					// A "sina" bind done through SSO passes the result to SinaBinder; other binds
					// send the "bind_result" text to saveWebSiteInfo, which returns a message to
					// toast.
					if (SinaBinder.isSinaSite(mNowBindSite) && SinaBinder.mBindBySso) {
						SinaBinder.onActivityResult(requestCode, resultCode, data);

					} else {
						String bindResult = data.getStringExtra("bind_result");
						if (bindResult != null) {
							String infoStr = BindManager.saveWebSiteInfo(bindResult,
									BindManager.getWebSiteInfoBean(mNowBindSite), getApplicationContext(), true);
							if (null != infoStr && !infoStr.isEmpty()) {
								ShareAccess.showToast(this, infoStr);
								addAdapter();
							}
						}
					}
				}
			}
		} else {
			mStartBind = false;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The random number goes to the service and to the receiver, so only broadcasts from this
	 * start refresh the grid.
	 */
	private void openSyncServiceAndRegisteReceiver() {
		long ran = new Random(System.currentTimeMillis()).nextLong();
		Intent intent = new Intent("com.renbenix.camera360.share.bind.FetchCloudBindInfoService");
		intent.setPackage(getPackageName());
		intent.putExtra("CMD", 0);
		intent.putExtra("rannum", ran);
		mContext.startService(intent);
		myBroadCastReceiver.setRanNum(ran);
		registerFetchBroadCast(myBroadCastReceiver);
	}

	/**
	 * Broadcasts with the right action but another rannum are ignored.
	 */
	private MyBroadCastReceiver myBroadCastReceiver = new MyBroadCastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			long curRan = intent.getLongExtra("rannum", 0);
			if ("FetchCloudBindInfoService.MyBroadCastReceiver".equalsIgnoreCase(action)) {
				if (curRan == this.curRan) {
					addAdapter();
				}
			}
		}
	};

	/**
	 * The flag is set even if registration was already done, so repeated calls register only once.
	 */
	public void registerFetchBroadCast(MyBroadCastReceiver myBroadCastReceiver) {
		try {
			if (!isFetchBroadcastRegisted) {
				IntentFilter filter = new IntentFilter();
				filter.addAction("FetchCloudBindInfoService.MyBroadCastReceiver");
				registerReceiver(myBroadCastReceiver, filter);
			}
			isFetchBroadcastRegisted = true;
		} catch (Exception e) {
			GLogger.e(TAG, e);
		}
	}

	public void unregisterFetchBroadCast(MyBroadCastReceiver myBroadCastReceiver) {
		try {
			if (isFetchBroadcastRegisted) {
				unregisterReceiver(myBroadCastReceiver);
			}
			isFetchBroadcastRegisted = false;
		} catch (Exception e) {
			GLogger.e(TAG, e);
		}
	}

	/**
	 * Stops the fetch service and location updates, and marks the activity paused so share results
	 * skip the dialog.
	 */
	@Override
	protected void onPause() {
		mPaused = true;
		unregisterFetchBroadCast(myBroadCastReceiver);
		stopService(new Intent("com.renbenix.camera360.share.bind.FetchCloudBindInfoService").setPackage(getPackageName()));
		ShareAccess.stopLocation(getApplicationContext());
		mIsLocateStarted = false;
		ShareAccess.statOnPause(this);
		super.onPause();
	}

	/**
	 * Restarts location updates, and re-runs reverse geocoding for local photos with coordinates;
	 * mention counts are rechecked because sites may have changed.
	 */
	@Override
	protected void onResume() {
		mPaused = false;
		mStartBind = false;
		if (!mIsLocateStarted) {
			ShareAccess.startLocation(getApplicationContext());
			mIsLocateStarted = true;
		}
		if (!isCloudShare() && mShareInfo.hasLocationInfo()) {
			getLocation(mShareInfo.latitude, mShareInfo.longitude);
		}

		ShareAccess.statOnResume(this);
		showAtCount();

		super.onResume();
	}

	/**
	 * Keeps the bind site across recreation; onCreate and onRestoreInstanceState both read it
	 * back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("site_code", mNowBindSite);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mNowBindSite = savedInstanceState.getString("site_code");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Debounced by isShared for 2000 ms. It builds the callbacks and the bean, then calls
	 * startShare; the model is expected to call processBefore, showDialog, rate and finish.
	 */
	public void doShare() {
		if (isShared) {
			isShared = false;
			mHandler.sendEmptyMessageDelayed(CAN_SHARE, 2000);
			isShowDialog = true;
			String content = mEditText.getText().toString();
			mShare = new WebShareModel(this, new IShareProcess() {

				@Override
				public void finish(final Map<String, ShareResultBean> rs, int num) {
					if (mProgressDialog != null) {
						try {
							mProgressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (!mPaused) {
						mHandler.obtainMessage(RESULT_DIALOG, num, 0, rs).sendToTarget();
					} else {
						mHandler.obtainMessage(REFRESH_TOKEN, rs).sendToTarget();
					}
				}

				@Override
				public void noBind() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ShareAccess.showToast(WebSiteShareMainActivity.this,
									getString(R.string.share_bingaftershare));
						}
					});

				}

				@Override
				public void noLocationIdForJiepang() {
					ShareAccess.showToast(WebSiteShareMainActivity.this,
							getString(R.string.share_main_location_jiepangshare));
				}

				@Override
				public void noActive() {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							ShareAccess.showToast(WebSiteShareMainActivity.this,
									getString(R.string.share_bingaftershare));
						}
					});

				}

				@Override
				public void noNet() {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							ShareAccess.showToast(WebSiteShareMainActivity.this, getString(R.string.share_netisok));
						}
					});

				}

				@Override
				public void rate(int rate) {
					mHandler.obtainMessage(RATE, rate, 0).sendToTarget();
				}

				@Override
				public void reBind(List<WebSiteInfoBean> reBindList) {
					mHandler.obtainMessage(REBIND, reBindList).sendToTarget();
				}

				// Opens a progress bar that cannot be cancelled; only the back key closes it,
				// which also clears isShowDialog and calls NetConnection.quitFile.
				@Override
				public void showDialog(WebShareBean bean) {
					String at = bean.getAt();
					if (at != null) {
						@SuppressWarnings("unused")
						boolean isAt = at.isEmpty();
					}

					mProgressDialog = new ShareProcessBar(WebSiteShareMainActivity.this);
					mProgressDialog.nowrate = 0;
					mProgressDialog.setContent(getString(R.string.share_uploadimageing));
					mProgressDialog.setImageView(mBitmap);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								isShowDialog = false;
								NetConnection.quitFile();
								return true;
							}
							return false;
						}
					});
					mProgressDialog.show();
					mProgressDialog.setOrientation(mNowOrientation, false);
				}

				@Override
				public void processBefore(WebShareBean bean) {
					if (!isCloudShare()) {
						if (!mShareFilePath.equals(ShareConstants.NORMAL_SHARE_FILE_PATH)) {
							if (bean.getMedia() == null) {
								BitmapFactory.Options o = new BitmapFactory.Options();
								o.inJustDecodeBounds = true;
								@SuppressWarnings("unused")
								Bitmap tempBm = BitmapFactory.decodeFile(mShareFilePath, o);
								// Integer division: 3000 by 4000 gives 1 and is resized, while
								// 1000 by 2500 gives 2 and uploads the original bytes.
								if (o.outHeight / o.outWidth < 2) {
									// 切图
									if (mBitmap != null) {
										GLogger.i(TAG, "shareBitmapConfig:" + mBitmap.getConfig());
									}
									DisplayMetrics dm = new DisplayMetrics();
									WebSiteShareMainActivity.this.getWindowManager().getDefaultDisplay()
											.getMetrics(dm);

									Bitmap bm = ShareModuleUtil.getRotateBitmap(ShareModuleUtil.getBitmap(
											mShareFilePath, dm.widthPixels, dm.heightPixels), mShareFilePath);
									try {
										// Saves with quality 95; if the save fails, the original
										// file is uploaded instead and the sound step is skipped.
										FileUtils.saveBitmap(ShareConstants.NORMAL_SHARE_FILE_PATH, bm, 95);
									} catch (IOException e) {
										e.printStackTrace();
										try {
											bean.setMedia(NetConnection.getByteArray(new FileInputStream(mShareFilePath)));
										} catch (FileNotFoundException e1) {
											e1.printStackTrace();
										}
										return;
									}
									GLogger.i(TAG, "resize upload file:" + ShareConstants.NORMAL_SHARE_FILE_PATH);

									// Sound info is written into the resized file unless it is
									// already present there.
									String soundInfo = bean.getSoundInfo();
									if (soundInfo != null && !"".equals(soundInfo)) {
										if (!ShareAccess
												.hasSoundInfoInFile(ShareConstants.NORMAL_SHARE_FILE_PATH)) {
											ShareAccess.processSoundPhoto(ShareConstants.NORMAL_SHARE_FILE_PATH,
													soundInfo);
										}
									}

									try {
										bean.setMedia(NetConnection
												.getByteArray(new FileInputStream(
														ShareConstants.NORMAL_SHARE_FILE_PATH)));
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}

								} else {
									try {
										bean.setMedia(NetConnection.getByteArray(new FileInputStream(mShareFilePath)));
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			});
			// Share type 1 is local and 2 is cloud; a multi-photo cloud share always uses the
			// normal style id.
			WebShareBean bean = new WebShareBean();
			if (!isCloudShare()) {
				bean.setShareType(1);
				bean.setStyle_id(styleid);
			} else {
				bean.setShareType(2);
				if (!mCloudShareInfo.isMultiplePhotoes()) {
					bean.setStyle_id(styleid);
				} else {
					bean.setStyle_id(STYLEID_NORMAL);
				}
			}
			addShareParam(bean, mNeedAddLocation, mReversedAddress);

			if (!isCloudShare()) {
				// A photo with sound and an empty caption sends the hint text as its title.
				if (bean.getSoundInfo() != null && !"".equals(bean.getSoundInfo()) && content.length() == 0) {
					bean.setTitle(mEditText.getHint().toString());
				} else {
					bean.setTitle(content);
				}

			} else {
				if (content == null || content.length() == 0) {
					String title = mCloudShareInfo.title;
					if (title == null || title.length() == 0) {
						if (mCloudShareInfo.isAudioPhoto()) {
							bean.setTitle(getResources().getString(R.string.sound_pic_share_hint));
						}
					} else {
						bean.setTitle(title);
					}
				} else {
					bean.setTitle(content);
				}
			}
			// A title that is still null or empty is sent as a single space.
			if (bean.getTitle() == null || bean.getTitle().length() == 0) {
				bean.setTitle(" ");
			}
			if (mAtValue != null && !"".equals(mAtValue)) {
				bean.setAt(mAtValue);
			}
			try {
				if (!isCloudShare()) {
					// When the share already uses the default file, its bytes are read here
					// instead of in processBefore, and mBitmap is replaced with the full decode
					// for the progress bar.
					if (mShareFilePath.equals(ShareConstants.NORMAL_SHARE_FILE_PATH)) {
						String soundInfo = bean.getSoundInfo();
						if (soundInfo != null && !"".equals(soundInfo)) {
							if (!ShareAccess.hasSoundInfoInFile(ShareConstants.NORMAL_SHARE_FILE_PATH)) {
								ShareAccess.processSoundPhoto(ShareConstants.NORMAL_SHARE_FILE_PATH, soundInfo);
							}
						}
						bean.setMedia(NetConnection.getByteArray(new FileInputStream(mShareFilePath)));
						mBitmap = BitmapFactory.decodeByteArray(bean.getMedia(), 0, bean.getMedia().length);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mShare.startShare(bean);
		}
	}

	private boolean isCloudShare() {
		if (mCloudShareInfo != null) {
			return true;
		}
		return false;
	}

	/**
	 * Toggled by the location button; read only when doShare builds the bean.
	 */
	private boolean mNeedAddLocation = false;

	/**
	 * Filled by getLocation's callback; null until a non-empty address arrives.
	 */
	private String mReversedAddress = null;

	/**
	 * The effect falls back to "notfound". When location is on, a stored address is read as JSON
	 * and its "addr" field used, with "" on a parse error; a missing address uses the
	 * reverse-geocoded one. Without coordinates, ShareAccess.getLocation fills the bean.
	 */
	private void addShareParam(WebShareBean bean, boolean needAddLocation, String reversedAddress) {
		// 添加滤镜
		if (mShareInfo != null && mShareInfo.effectAlias != null) {
			bean.setEffect(mShareInfo.effectAlias);
		} else {
			bean.setEffect("notfound");
		}
		if (!isCloudShare()) {
			if (!needAddLocation) {

			} else {
				if (mShareInfo != null && mShareInfo.hasLocationInfo()) {
					bean.setLocation_id("");
					String address = mShareInfo.address;
					GLogger.i("Test", "addShareParam:" + address);
					if (address == null || "".equals(address)) {
						// 通过经纬度获取到的地址信息
						GLogger.i("Test", "Set location:" + reversedAddress);
						bean.setLocation(reversedAddress);
					} else {
						try {
							JSONObject obj = new JSONObject(address);
							bean.setLocation(obj.getString("addr"));
						} catch (JSONException e) {
							e.printStackTrace();
							bean.setLocation("");
						}
					}
					bean.setLatitude(String.valueOf(mShareInfo.latitude));
					bean.setLongitude(String.valueOf(mShareInfo.longitude));
				} else {
					ShareAccess.getLocation(bean);
				}
			}
			bean.setSoundInfo(mShareInfo.soundInfo);
			bean.setCamera_model(mShareInfo.cameraMode);
		} else {
			if (!needAddLocation) {

			} else {
				if (mCloudShareInfo != null && mCloudShareInfo.hasLocationInfo()) {
					bean.setLocation_id("");
					String address = mCloudShareInfo.address;
					GLogger.i("Test", "addShareParam:" + address);
					if (address == null || "".equals(address)) {
						GLogger.i("Test", "Set location:" + reversedAddress);
						bean.setLocation(reversedAddress);
					} else {
						try {
							JSONObject obj = new JSONObject(address);
							bean.setLocation(obj.getString("addr"));
						} catch (JSONException e) {
							e.printStackTrace();
							bean.setLocation("");
						}
					}
					bean.setLatitude(String.valueOf(mCloudShareInfo.latitude));
					bean.setLongitude(String.valueOf(mCloudShareInfo.longitude));
				} else {
					ShareAccess.getLocation(bean);
				}
			}
			// Cloud shares send "cloud" as camera model and carry the whole cloud share info.
			bean.setCamera_model("cloud");
			bean.setCloudShareInfo(mCloudShareInfo);
		}
		GLogger.d(TAG, "sib location, latitude:" + bean.getLatitude() + ",longtitude:" + bean.getLongitude()
				+ ",address:" + bean.getAddress());
	}

	/**
	 * True only when some successful site can take an attention request and the selected-bind
	 * preference is still false. For example, one such success with the preference unset gives
	 * true; after it is saved as true, this gives false.
	 */
	private boolean isFirstShareSuccess(List<WebSiteInfoBean> wsibs) {
		if (wsibs == null || wsibs.size() == 0) {
			return false;
		}
		boolean hasFirstShareSite = false;
		for (WebSiteInfoBean wsib : wsibs) {
			String site = wsib.site_code;
			if (site != null && BindSharedPreferences.isAttantionable(site)) {
				hasFirstShareSite = true;
				break;
			}
		}
		if (hasFirstShareSite && !BindSharedPreferences.isSelectedBind(mContext)) {
			return true;
		}
		return false;
	}

	/**
	 * Sends the auth URL and a JSON array of site_code, site_uid and site_token for each
	 * attention-capable site to the attention service. A JSON error stops the loop, but the sites
	 * added so far are still sent.
	 */
	private void setAttention(List<WebSiteInfoBean> wsibs) {
		String uri = BindManager.getDispatchBean(mContext).getAuth();
		Intent intent = new Intent("com.renbenix.camera360.share.bind.AttentionProcessService");
		intent.setPackage(mContext.getPackageName());
		Bundle bundle = new Bundle();
		bundle.putInt("CMD", 0);
		bundle.putString("URL", uri);
		JSONArray sites = new JSONArray();
		try {
			for (WebSiteInfoBean wsib : wsibs) {
				if (BindSharedPreferences.isAttantionable(wsib.site_code)) {
					JSONObject object = new JSONObject();
					object.put("site_code", wsib.site_code);
					object.put("site_uid", wsib.getUid());
					object.put("site_token", wsib.getToken());
					sites.put(object);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bundle.putString("SITES", sites.toString());
		intent.putExtra("data", bundle);
		mContext.startService(intent);

	}

	/**
	 * Changes only the look of the share button, based on whether any bound site is active.
	 */
	private void refreshShareBtn() {
		if (mSiteAdapter.canShare()) {
			mShareBtn.setBackgroundResource(R.drawable.ab_share_btn_bg_color);
			mShareBtnTv.setTextColor(getResources().getColor(R.color.share_btn_tv));
			mShareBtnTv.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ab_icon_shareto), null, null, null);
		} else {
			mShareBtn.setBackgroundResource(R.color.share_btn_bg_disabled);
			mShareBtnTv.setTextColor(getResources().getColor(R.color.share_btn_tv_disabled));
			mShareBtnTv.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ab_icon_shareto_disabled), null, null, null);
		}
	}

	/**
	 * Copies the given list, so the grid changes only when addAdapter builds a new adapter.
	 */
	private class SiteAdapter extends BaseAdapter {
		private List<WebSiteInfoBean> mSiteList = null;

		public SiteAdapter(List<WebSiteInfoBean> sites) {
			mSiteList = new ArrayList<WebSiteInfoBean>();
			mSiteList.addAll(sites);
		}

		/**
		 * True when at least one site is both bound and active.
		 */
		public boolean canShare() {
			if (mSiteList != null) {
				for (WebSiteInfoBean wsib : mSiteList) {
					if (wsib.isBindedWebSite() && wsib.isActivate()) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public int getCount() {
			return mSiteList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSiteList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (null == v) {
				LayoutInflater vi = LayoutInflater.from(parent.getContext());
				v = vi.inflate(R.layout.ab_share_main_site_grid_item, null);
			}
			WebSiteInfoBean siteInfo = mSiteList.get(position);
			v.setTag(siteInfo);

			LinearLayout mLayout = (LinearLayout) v.findViewById(R.id.hlist_linear_layout);
			TextView tvSiteName = (TextView) v.findViewById(R.id.tv_site_name);
			ImageView ivSiteIcon = (ImageView) v.findViewById(R.id.iv_site_icon);

			// Bound sites show the account nickname in white; unbound ones show the site name in a
			// lighter grey.
			if (siteInfo.isBindedWebSite()) {
				tvSiteName.setTextColor(Color.parseColor("#ffffff"));
				tvSiteName.setText(siteInfo.getNickName());
			} else {
				tvSiteName.setTextColor(Color.parseColor("#e8e8e8"));
				tvSiteName.setText(siteInfo.site_name);
			}
			if (null != siteInfo.site_code && siteInfo.site_code.length() != 0) {
				ivSiteIcon.setImageBitmap(siteInfo.getOnBitmap());
			} else {
				ivSiteIcon.setImageBitmap(null);
			}
			ImageView ivSiteActive = (ImageView) v.findViewById(R.id.iv_site_active);
			if (siteInfo.isBindedWebSite()) {
				if (siteInfo.isActivate()) {
					ivSiteActive.setImageResource(R.drawable.ab_share_selected);
					ivSiteActive.setVisibility(View.VISIBLE);
				} else {
					ivSiteActive.setVisibility(View.GONE);
				}
			} else {
				ivSiteActive.setVisibility(View.GONE);
			}
			// With more than 4 sites each cell is a 4.5th of the screen, otherwise a quarter. On a
			// 1080 px screen that is 240 or 270 px, and names are capped at 80 percent of that,
			// such as 192 px.
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			int itemWidth;
			if (getCount() > 4) {
				itemWidth = (int) ((float) screenWidth / 4.5F);
			} else {
				itemWidth = (int) ((float) screenWidth / 4);
			}
			int height = WebSiteShareMainActivity.this.getResources().getDimensionPixelSize(R.dimen.share_lv_item_height);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, height);
			tvSiteName.setMaxWidth(Float.valueOf((float) itemWidth * 0.8f).intValue());
			mLayout.setLayoutParams(params);
			return v;
		}
	}

	/**
	 * Bind callback for SSO logins. The returned json is sent to the server off the UI thread
	 * while a progress dialog shows.
	 */
	@Override
	public void ssoBindService(final String json, final String site_code) {
		if (isFinishing()) {
			return;
		}
		// 显示对话框，调服务绑
		BSProgressDialog dialog = BSDialogUtils.showProgressDialog(this, R.string.newshare_bind_getwebsites,
				true, 0);
		new AsyncTask<BSProgressDialog, Void, Object[]>() {
			@Override
			protected Object[] doInBackground(BSProgressDialog... args) {
				// 0:dialog, 1:info str
				Object[] result = { args[0], null };
				try {
					String tmp = ServiceConnection.getServiceConnection(mContext).ssoBind(
							BindManager.getDispatchBean(mContext).getAuth(), json, mContext,
							site_code, BindSharedPreferences.isSelectedBind(mContext) ? "1" : "0");
					// If the dialog was closed during the request, the result is not saved and
					// onPostExecute does nothing.
					if (!args[0].isShowing()) {
						return result;
					}
					String infoStr = BindManager.saveWebSiteInfo(tmp, BindManager.getWebSiteInfoBean(mNowBindSite),
							mContext, true);
					result[1] = infoStr;
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object[] result) {
				BSProgressDialog d = (BSProgressDialog) result[0];
				String msg = (String) result[1];
				// Shows the saved-site message and rebuilds the grid, or shows a no-connection
				// toast when no message came back; both need the dialog to still be open.
				if (d.isShowing()) {
					if (null != msg && !msg.isEmpty()) {
						ShareAccess.showToast(WebSiteShareMainActivity.this, msg);
						addAdapter();
					} else {
						ShareAccess.showToast(WebSiteShareMainActivity.this, getString(R.string.share_noconnect));
					}
					d.cancel();
				}
			}
		}.execute(dialog);
	}

	/**
	 * 显示绑定的微博@数量
	 */
	private void showAtCount() {
		// Adds the picked uids of "sina" and "qq", each only while that site is active. For
		// example, 3 sina picks and 2 picks for an inactive qq give a badge of 3.
		int count = 0;
		WebSiteInfoBean sinaWsib = DispatchBean.getWebSite("sina", mContext);
		if (null != mSinaAtUids && null != sinaWsib && sinaWsib.isActivate()) {
			count += mSinaAtUids.length;
		}
		WebSiteInfoBean qqWsib = DispatchBean.getWebSite("qq", mContext);
		if (null != mTencentWeiboAtUids && null != qqWsib && qqWsib.isActivate()) {
			count += mTencentWeiboAtUids.length;
		}
		if (count != 0) {
			mAtBtn.setImageResource(R.drawable.ab_share_add_friends_on);
			mAtTv.setTextColor(getResources().getColor(R.color.txt_share_at_btn_pressed));
			mAtFriendsCountText.setText(String.valueOf(count));
			mAtFriendsCountText.setVisibility(View.VISIBLE);
		} else {
			mAtBtn.setImageResource(R.drawable.ab_share_btn_add_friends_bg);
			mAtTv.setTextColor(getResources().getColorStateList(R.color.ab_share_function_text_color));
			mAtFriendsCountText.setVisibility(View.GONE);
		}
	}

}
