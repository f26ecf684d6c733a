/*
 * Shows the list of sites that can be bound and lets the user bind or unbind each one. onCreate
 * asks BindManager for the site list, and its callbacks post messages to myHandler. The handler
 * builds a BindAdapter, reveals the list and, for a logged-in user outside the share flow, starts
 * a fetch service whose broadcast rebuilds the list. A row tap either starts a web or SSO bind,
 * whose reply returns through onActivityResult or ssoBindService, or asks to clear an existing
 * binding. Network calls run on plain threads, and UI updates go back through myHandler messages
 * such as FINISH, FAIL and NO_CONNECT.
 */
package com.renbenix.share.bind;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.net.ServiceConnection;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.share.website.WebSiteInfoBean;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Random;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

import mineRio.Android.Camera360.R;

public class BindActivity extends Activity implements BindManager.BindCallback, TitleView.OnTitleViewClickListener {
	/** 添加可绑定列表 */
	public final static int SHOW_WEBSITE = 0x1;
	/**
	 * Intent extra read in onCreate into isShareInto; when absent it counts as true, which also
	 * skips the cloud fetch step in SHOW_WEBSITE.
	 */
	public static final String IS_SHARE_INFO ="is_share_into";
	/** 获取绑定信息失败 */
	public final static int FAIL = 0x2;
	/**
	 * Carries the string returned by BindManager.saveWebSiteInfo; a non-empty one is shown as a
	 * toast.
	 */
	public final static int FINISH = 0x3;
	/**
	 * Posted when a bind request throws a timeout, protocol or other IO error.
	 */
	public final static int NO_CONNECT = 0x4;
	public static final String TAG = "BindActivity";
	/**
	 * Posted 1500 ms after an accepted row tap to allow taps again.
	 */
	public static final int CAN_CLICK = 0x5;

	/**
	 * Extra put on the result Intent by myFinish, always set to true.
	 */
	public final static String IS_BIND = "is_bind";
	private Context mContext;
	private Handler myHandler;
	private BSProgressDialog mProgressDialog;
	/**
	 * Index of the row being bound, kept from the tap until the bind result arrives; being static,
	 * it is shared by every instance of this activity.
	 */
	private static int mPosition;
	private ListView mListView;
	/**
	 * site_code of the site being bound; saved and restored under "site_code" so onActivityResult
	 * can still route an SSO result after the activity is recreated.
	 */
	private String mNowBindSite;
	private int mNowOrientation = Configuration.ORIENTATION_UNDEFINED;
	/**
	 * Tracks whether myBroadCastReceiver is registered, so registering and unregistering each act
	 * only once.
	 */
	private boolean isFetchBroadcastRegistered = false;
	private MyBroadCastReceiver myBroadCastReceiver;
	/**
	 * Tap throttle: cleared by an accepted tap and set again by the delayed CAN_CLICK message.
	 */
	private boolean isCanClick = true;
	private BaseAdapter mBaseAdapter;
	private boolean isShareInto;

	public BindActivity() {
		super();
		// Handles the fetch service's broadcast; its rannum extra must equal curRan, so a reply to
		// an earlier request is dropped. It rebuilds the adapter like SHOW_WEBSITE but starts no
		// further fetch.
		myBroadCastReceiver = new MyBroadCastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				long randomNum = intent.getLongExtra("rannum", 0);
				if ("FetchCloudBindInfoService.MyBroadCastReceiver".equalsIgnoreCase(action) && randomNum == curRan) {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					mBaseAdapter = new BindAdapter(getApplicationContext(), onClick, dm.density, null, BindAdapter.BIND_ACTIVITY, BindManager.getDispatchBean(getApplicationContext()).getArrayForList());
					// Adds the one-pixel divider footer only once, however many times the list is
					// rebuilt.
					if (mListView.getFooterViewsCount() == 0) {
						ImageView imageView = new ImageView(BindActivity.this);
						AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
						imageView.setLayoutParams(params);
						imageView.setBackgroundColor(getResources().getColor(R.color.sh_list_view_footer_view_background));
						mListView.addFooterView(imageView);
					}
					mListView.setAdapter(mBaseAdapter);
					if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
						mProgressDialog.dismiss();
					}
					mListView.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	/**
	 * Each exit path (back key, back and right title buttons) ends here and reports
	 * RESULT_CANCELED with IS_BIND set to true.
	 */
	private void myFinish() {
		Intent data = new Intent();
		data.putExtra(IS_BIND, true);
		setResult(RESULT_CANCELED, data);
		finish();
	}

	/**
	 * Records the site before BindManager opens the web flow, so onActivityResult can tell which
	 * binder handles the reply; the auth token and the remembered checkbox state are passed along.
	 */
	private void webBind(WebSiteInfoBean site) {
		mNowBindSite = site.site_code;
		BindManager.getInstance(this).startWebActivity(this, BindManager.getDispatchBean(getApplicationContext()).getAuth(), site.site_code,
				BindSharedPreferences.isSelectedBind(getApplicationContext()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the current site belongs to the SSO binder and the bind went through SSO, the
		// result is handed to that binder and nothing else runs here.
		if (SinaBinder.isSinaSite(mNowBindSite) && SinaBinder.mBindBySso) {
			SinaBinder.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// Otherwise a "bind_result" extra is saved against the site at mPosition and the returned
		// text is posted as FINISH; a flow that returns no data does nothing.
		if (data != null) {
			String result = data.getStringExtra("bind_result");
			if (result != null) {
				String temp =  BindManager.saveWebSiteInfo(result, BindManager.dispatchBean.getArray()[mPosition], getApplicationContext(),isShareInto);
				myHandler.obtainMessage(FINISH, temp).sendToTarget();
			}
		}
	}

	@Override
	public void onBackClick() {
		myFinish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the site code before anything else, so it is set before any result is
		// delivered.
		if (savedInstanceState != null) {
			mNowBindSite = savedInstanceState.getString("site_code");
		}
		setContentView(R.layout.ab_share_bind);
		mContext = this;
		isShareInto = getIntent().getBooleanExtra(IS_SHARE_INFO, true);
		TitleView titleView = (TitleView) findViewById(R.id.advanceBindTitle);
		titleView.setTiTleText(R.string.newshare_morebind);
		titleView.setOnTitleViewClickListener(this);
		mListView = (ListView) findViewById(R.id.newshare_listview);
		CheckBox checkBox = (CheckBox) findViewById(R.id.share_checkbox);
		// The checkbox state is saved on every change and read again when each bind starts.
		checkBox.setChecked(BindSharedPreferences.isSelectedBind(getApplicationContext()));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				BindSharedPreferences.saveSelectedBind(getApplicationContext(), isChecked);
			}
		});
		// Callbacks from BindManager; the progress dialog opened in beforeThread is closed by
		// whichever handler message follows.
		BindManager.getWebSites(new IBindProcess() {
			@Override
			public void stopProgress() {
			}

			@Override
			public void fail() {
				// If a dispatch bean is still cached the list is shown anyway; only with none is
				// the FAIL toast shown.
				if (BindManager.getDispatchBean(getApplicationContext()) == null) {
					myHandler.sendEmptyMessage(FAIL);
				} else {
					myHandler.sendEmptyMessage(SHOW_WEBSITE);
				}
			}

			@Override
			public void finishBind() {
				// A successful fetch clears the needs-update flag before the list is built.
				BindSharedPreferences.setNeedUpdateDispatchBean(BindActivity.this, false);
				myHandler.sendEmptyMessage(SHOW_WEBSITE);
			}

			@Override
			public void beforeThread() {
				if (!isFinishing()) {
					mProgressDialog = new BSProgressDialog(BindActivity.this);
					mProgressDialog.setProgressStyle(6);
					mProgressDialog.show();
					mProgressDialog.setOrientation(mNowOrientation, false);
				}
			}
		}, this);

		mListView.setOnItemClickListener(null);

	}
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Ignores any tap within 1500 ms of the last accepted one; for example, taps at 0 ms
			// and 800 ms start one action, and a tap at 1600 ms is accepted again.
			if (isCanClick) {
				isCanClick = false;
				myHandler.sendEmptyMessageDelayed(CAN_CLICK, 1500);
			} else {
				return;
			}
			// Stops the pending cloud fetch and its receiver so a late broadcast cannot rebuild
			// the list during this action.
			unregisterFetchBroadCast(myBroadCastReceiver);
			// The tag is the row position that BindAdapter.getView sets on the row background, and
			// it indexes getArray directly, so that array must be in the same order as
			// getArrayForList.
			int position = (Integer) v.getTag();
			final WebSiteInfoBean site = BindManager.dispatchBean.getArray()[position];
			// A site with no nickname is treated as unbound and starts a bind; one with a nickname
			// asks the user to confirm clearing it.
			if (site.getNickName() == null) {
				BindManager.getInstance(BindActivity.this).setBindCallback(BindActivity.this);
				webBind(site);
				// Stored for onActivityResult and ssoBindService, which look the site up again by
				// this index.
				mPosition = position;
			} else {
				new BSAlertDialog.Builder(BindActivity.this).setMessage(getString(R.string.share_isclearname)+ "\r\n\n" + site.site_name + ":" + site.getNickName())
						.setNegativeButton(R.string.share_quit, null).setPositiveButton(R.string.share_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The server logout is sent only with a non-empty cloud user id
								// and runs on its own thread with errors only printed; the local
								// record is cleared and the list redrawn whether or not it
								// succeeds.
								final String uid = ShareAccess.getCloudUserId(BindActivity.this);
								if (uid != null && !uid.equals("")) {
									new Thread() {
										@Override
										public void run() {
											try {
												ServiceConnection.getServiceConnection(getApplicationContext()).loginout(site.site_code, uid, site.getUid());
											} catch (ConnectTimeoutException e) {
												e.printStackTrace();
											} catch (SocketTimeoutException e) {
												e.printStackTrace();
											} catch (ClientProtocolException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										};
									}.start();
								}
								ShareAccess.statShareSiteUnUse(site.site_code);
								BindManager.clearWebSite(site, getApplicationContext());
								mBaseAdapter.notifyDataSetChanged();

							}
						}).create().show();
			}

		}

	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key finishes; repeats are ignored. Returning false
		// leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			myFinish();
		}
		return false;
	}

	@Override
	protected void onPause() {
		ShareAccess.statOnPause(mContext);
		// Leaving the screen drops the fetch receiver and stops its service.
		unregisterFetchBroadCast(myBroadCastReceiver);
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mNowBindSite = savedInstanceState.getString("site_code");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		ShareAccess.statOnResume(mContext);
		super.onResume();
	}

	@Override
	public void onRightBtnClick() {
		myFinish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("site_code", mNowBindSite);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The flag is set even when already registered; if registerReceiver throws, the error is
	 * logged and the flag stays unchanged.
	 */
	public void registerFetchBroadCast(MyBroadCastReceiver receiver) {
		try {
			if (!isFetchBroadcastRegistered) {
				IntentFilter filter = new IntentFilter();
				filter.addAction("FetchCloudBindInfoService.MyBroadCastReceiver");
				registerReceiver(receiver, filter);
			}
			isFetchBroadcastRegistered = true;
		} catch (Exception e) {
			GLogger.e(TAG, e);
		}
	}

	@Override
	public void ssoBindService(final String response, final String type) {
		if (!isFinishing()) {
			mProgressDialog = new BSProgressDialog(BindActivity.this);
			mProgressDialog.setProgressStyle(6);
			mProgressDialog.show();
			mProgressDialog.setOrientation(mNowOrientation, false);
			new Thread() {
				@Override
				public void run() {
					try {
						ServiceConnection connection = ServiceConnection.getServiceConnection(getApplicationContext());
						String auth = BindManager.getDispatchBean(getApplicationContext()).getAuth();
						String temp = connection.ssoBind(auth, response, getApplicationContext(), type, (BindSharedPreferences.isSelectedBind(getApplicationContext())) ? "1" : "0");
						// The network call can outlast the activity; this check skips saving and
						// messaging once it is finishing.
						if (isFinishing()) {
							GLogger.w(TAG, "Activity already finished!");
							return;
						}
						temp = BindManager.saveWebSiteInfo(temp, BindManager.dispatchBean.getArray()[mPosition], getApplicationContext(),isShareInto);
						myHandler.obtainMessage(FINISH, temp).sendToTarget();
					} catch (ConnectTimeoutException e) {
						e.printStackTrace();
						myHandler.obtainMessage(NO_CONNECT).sendToTarget();
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						myHandler.obtainMessage(NO_CONNECT).sendToTarget();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						myHandler.obtainMessage(NO_CONNECT).sendToTarget();
					} catch (IOException e) {
						e.printStackTrace();
						myHandler.obtainMessage(NO_CONNECT).sendToTarget();
					}
				}
			}.start();
		}

	}

	/**
	 * Also stops the fetch service so its work ends with the receiver; any exception, such as an
	 * unregistered receiver, is swallowed.
	 */
	public void unregisterFetchBroadCast(MyBroadCastReceiver receiver) {
		try {
			if (isFetchBroadcastRegistered) {
				unregisterReceiver(receiver);
				stopService(new Intent("com.renbenix.camera360.share.bind.FetchCloudBindInfoService").setPackage(getPackageName()));
			}
			isFetchBroadcastRegistered = false;
		} catch (Exception e) {
			// receiver was not registered; nothing to undo
		}
	}
	{
		// Created in an instance initializer, so during construction; the no-argument Handler
		// binds to the constructing thread's Looper, making it the target for all worker-thread
		// results.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_WEBSITE:
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					mBaseAdapter = new BindAdapter(getApplicationContext(), onClick, dm.density, null, BindAdapter.BIND_ACTIVITY, BindManager.getDispatchBean(getApplicationContext()).getArrayForList());
					if (mListView.getFooterViewsCount() == 0) {
						ImageView imageView = new ImageView(BindActivity.this);
						AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
						imageView.setLayoutParams(params);
						imageView.setBackgroundColor(getResources().getColor(R.color.sh_list_view_footer_view_background));
						mListView.addFooterView(imageView);
					}
					mListView.setAdapter(mBaseAdapter);
					if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
						mProgressDialog.dismiss();
					}
					mListView.setVisibility(View.VISIBLE);
					// Only a logged-in user outside the share flow gets the cloud fetch: a
					// clock-seeded random long is sent as rannum and given to the receiver, so
					// only the matching broadcast updates the list.
					if (ShareAccess.isLogin(mContext)&&!isShareInto) {
						Random r = new Random(System.currentTimeMillis());						
						long nextLong = r.nextLong();
						Intent service = new Intent("com.renbenix.camera360.share.bind.FetchCloudBindInfoService");
						service.setPackage(getPackageName());
						service.putExtra("CMD", 0);
						service.putExtra("rannum", nextLong);
						mContext.startService(service);
						myBroadCastReceiver.setRanNum(nextLong);
						registerFetchBroadCast(myBroadCastReceiver);
					}
					break;
				case FAIL:
					if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
						mProgressDialog.dismiss();
					}
					ShareAccess.showToast(BindActivity.this, getString(R.string.newshare_bind_getweb_fail));
					break;
				case FINISH:
					if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
						mProgressDialog.dismiss();
					}
					// A null or empty result only closes the dialog; otherwise it is shown as a
					// toast and the rows are redrawn with the new binding.
					String obj = (msg.obj == null) ? null : msg.obj.toString();
					if (obj != null && !obj.isEmpty()) {
						ShareAccess.showToast(BindActivity.this, obj);
						mBaseAdapter.notifyDataSetChanged();
					}
					break;
				case NO_CONNECT:
					if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
						mProgressDialog.dismiss();
					}
					ShareAccess.showToast(BindActivity.this, BindActivity.this.getString(R.string.share_noconnect));
					break;
				case CAN_CLICK:
					isCanClick = true;
					break;
				default:
					break;
				}
			}

		};
	}
}
