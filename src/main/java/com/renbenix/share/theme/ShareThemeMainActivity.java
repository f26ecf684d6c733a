/*
 * Shows a grid of theme templates, first from the JSON list saved on disk and then, on a
 * background thread, from the network. The network refresh runs when the saved list has fewer than
 * two entries, when a thumbnail file is missing, or when the refresh timespan check allows it. A
 * string built from each entry's fields is compared between the saved list and the fetched list,
 * so the grid is rebuilt only when they differ. Results from the network helper come back as
 * Handler messages on the UI thread. Those messages swap the adapter and set thumbnails, and after
 * a tap they either open the details screen or return the chosen template to the caller.
 */
package com.renbenix.share.theme;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridView;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.share.ShareAccess;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.share.util.ShareModuleUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import mineRio.Android.Camera360.R;

public class ShareThemeMainActivity extends Activity {
    private Context mContext;
    private ThemeXMLConsole mXC = null;
    private ThemeNetConsole mTNC = null;
    private ShareThemeAdapter mAdapter = null;
    private List<ThemeXMLStruct> mList = null;
    private boolean bClick = false;
    private GridView mGridView;
    private Bitmap mLoadingBitmap;
    private Bitmap mFailLoadingBitmap;

    /**
     * Set by a grid tap or by ALERT_DIALOG_NET_WORK. DOWNLOAD_TEMPLATE_SUCCESS reads both fields:
     * type 1 opens the details screen, type 2 returns the template straight away, and any other
     * value is only logged.
     */
    private ThemeXMLStruct mCurrentDownloadStruct = null;
    private int nCurrentDownloadType = 0;

    /**
     * Built in init only from saved entries whose thumbnail file decodes. strNetString is built
     * from every fetched entry, with the same fields in the same order, so that equal content
     * gives equal strings.
     */
    private String strLocalString = "";
    private String strNetString = "";

    private static final String STR_TEMPLATE_INFORMATION = ThemeNetConsole.THEME_TEMPLATE_FILE_NAME;

    /**
     * Shown while one template preview is fetched. Its button and its cancel both stop mTNC's
     * thread. mProgressDialog covers the list refresh instead.
     */
    private BSProgressDialog mDownloadAlertDialog = null;
    private BSProgressDialog mProgressDialog = null;
    /**
     * Raw extra from the starting intent. Only the type-1 path uses it, to look up a "message" for
     * the chosen template id.
     */
    private String mActivityContent;

    /**
     * Extra keys. ID and ACTIVITY_CONTENT are read from the incoming intent, and all of them are
     * written into the result intent.
     */
    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String ACTIVITY_ID = "activity_id";
    public static final String ACTIVITY_CONTENT = "activity_content";
    public static final String DESCRIPTION = "description";
    public static final String TAG = "tag";
    public static final String DEFAULT = "default";
    public static final String PATH = "path";
    public static final String THEME = "theme";
    public static final String TAG_PUSH = "push";
    public static final String TAG_BIG_PATH = "big_path";
    /**
     * The view's tag is an index into mList. UPDATE_GRID_VIEW replaces mList together with the
     * adapter, so indices keep matching the entries shown.
     */
    private OnClickListener mOnClick = new OnClickListener() {
        public void onClick(View v) {
            int id = (Integer) v.getTag();
            mCurrentDownloadStruct = mList.get(id);
            // 判断是否加载成功，成功就直接进入下一次页面，失败就提示。
            if(mCurrentDownloadStruct != null && mCurrentDownloadStruct.getImageView() != null) {
                BitmapDrawable rawDrawable = (BitmapDrawable)mCurrentDownloadStruct.getImageView().getDrawable();
                // The loading and failure bitmaps are compared by identity. This works because the
                // same Bitmap objects are handed to the adapter and set by the handler, so a
                // thumbnail still showing either one has no usable image.
                if( rawDrawable == null || rawDrawable.getBitmap() == null || rawDrawable.getBitmap() == mLoadingBitmap || rawDrawable.getBitmap() == mFailLoadingBitmap) {
                    ShareAccess.showToast(ShareThemeMainActivity.this, getString(R.string.theme_load_failed));
                    return;
                }
            }
            GLogger.i(ThemeXMLConsole.class.getName(), "ViewClick, download type change to 2");
            // Type 2 means "select directly". A ThemeButton tap changes it to 1 once its
            // ALERT_DIALOG_NET_WORK message is handled.
            nCurrentDownloadType = 2;

            mDownloadAlertDialog.show();
            // A plain view skips the preview fetch and goes straight to the success path, which
            // returns the template and finishes.
            if (!(v instanceof ThemeButton)) {
                Message msg = mHandler.obtainMessage(DOWNLOAD_TEMPLATE_SUCCESS);
                mHandler.sendMessage(msg);
                return;
            }

            ThemeButton btn = (ThemeButton) v;
            // Disabling the button keeps repeated taps from queuing more fetches. The success,
            // fail and cancel handlers call enableThemeButton on the struct.
            if (btn.isClickable()) {
                btn.setClickable(false);
                Message message = mHandler.obtainMessage(ALERT_DIALOG_NET_WORK, btn.getSelect());
                mHandler.sendMessage(message);
            }
        }
    };

    private boolean bInitDialgo = false;
    private List<ThemeXMLStruct> mTempList = null;

    /**
     * mContext must already be set, because the title, message and button text are read through
     * it.
     */
    private void createDownloadAlertDialog() {
        mDownloadAlertDialog = new BSProgressDialog(this);

        mDownloadAlertDialog.setTitle(mContext.getResources().getString(R.string.scene_down_load_alert_title));
        mDownloadAlertDialog.setMessage(mContext.getResources().getString(R.string.scene_down_load_alert_msg));
        mDownloadAlertDialog.setProgressStyle(3);
        mDownloadAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.scene_down_load_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mTNC.cancelThread();
            }
        });
        mDownloadAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mTNC.cancelThread();
            }
        });
    }

    /**
     * Guards against building the dialog twice. The flag is cleared in onStop.
     */
    private void initDialog() {
        if (!bInitDialgo) {
            bInitDialgo = true;
            createDownloadAlertDialog();
        }
    }

    /**
     * The Thread is built first, but the progress dialog is created and shown on the UI thread
     * before start, so the dismiss calls made later find it.
     */
    private void downloadThemeList() {
        Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    // Waits one second before fetching. An interrupt is only printed and the fetch
                    // still runs.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String json = null;
                // Starts as a copy of the current list. If there is no network or the fetch
                // returns null, the saved entries are kept.
                List<ThemeXMLStruct> newList = new ArrayList<ThemeXMLStruct>(mList);
                // Network type 0 skips the fetch, leaving json null, so nothing is saved
                // afterwards.
                if (mTNC.currentNetType() != 0) {
                    List<ThemeXMLStruct> list = new ArrayList<ThemeXMLStruct>();
                    // Fills list and returns the raw JSON, or null. The three message codes let
                    // the helper report list success, failure or cancel to mHandler.
                    json = mTNC.getThemeInformation(list, mHandler, DOWNLOAD_TEMPLATE_LIST_SUCCESS, DOWNLOAD_TEMPLATE_LIST_FAIL, DOWNLOAD_TEMPLATE_LIST_CANCEL);

                    if (json != null) {
                        for (ThemeXMLStruct ts : list) {
                            strNetString += ts.getId();
                            strNetString += ts.getTitle();
                            strNetString += ts.getSmall();
                            strNetString += ts.getUrlPrefix();
                            strNetString += ts.getPreviewName();
                            strNetString += ts.getPreviewUrl();
                            strNetString += ts.getActivity();
                            strNetString += ts.getTag();
                            strNetString += ts.getDefault();
                        }
                        newList.clear();
                        newList.addAll(list);
                    }
                }
                // When neither the disk nor the network produced entries, a single built-in entry
                // with id 0 is added. Its file names start with "default_theme", which init leaves
                // out of the missing-thumbnail count.
                if( newList.size() == 0) {
                    ThemeXMLStruct newStruct = new ThemeXMLStruct();
                    newStruct.setId(0);
                    newStruct.setTitle(getResources().getString(R.string.theme_tempate_default));
                    newStruct.setUrlPrefix("default_theme.jpg");
                    newStruct.setSmall("default_theme_s.jpg");
                    newStruct.setPreviewName("default_theme");
                    newStruct.setPreviewUrl("default_theme.jpg");

                    newStruct.setActivity(0);
                    newStruct.setTag("");
                    newStruct.setDefault("");
                    newStruct.setTemplate("");
                    newStruct.setUpdate("");
                    newStruct.setContent("");
                    newStruct.setDescription("");
                    newStruct.setPush("");
                    newList.add(newStruct);
                }

                // Unchanged content only closes the spinner. This return also skips mTNC.go below,
                // so no thumbnail downloads are started on this path.
                if (strLocalString != null && strLocalString.length() != 0 && strLocalString.equals(strNetString)) {
                    GLogger.e("I", "No Change");
                    if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing())
                        mProgressDialog.dismiss();
                    return;
                } else {
                    GLogger.e("I", "Change");
                    // The adapter is built here on the worker thread. The UPDATE_GRID_VIEW handler
                    // attaches it on the UI thread and reads this field to do so.
                    mAdapter = new ShareThemeAdapter(ShareThemeMainActivity.this, newList, mPhotoHeight, mOnClick, mLoadingBitmap);
                    Message message = mHandler.obtainMessage(UPDATE_GRID_VIEW, newList);
                    mHandler.sendMessage(message);
                    // Only a freshly fetched json is saved. The built-in fallback entry is never
                    // written to the file. newList cannot be empty here because of the fallback
                    // above.
                    if (newList != null && newList.get(0) != null && json != null) {
                        mXC.saveJSONFile(ThemeNetConsole.THEME_TEMPLATE_FILE_NAME, json);
                        // After saving, the entry chosen by getDefaultInformation becomes the
                        // stored selection, if there is one.
                        ThemeXMLStruct ts = mXC.getDefaultInformation(newList);
                        if (ts != null) ThemeXMLConsole.setSelect(ts.getId());
                    }
                }
                // Hands mHandler to the net helper once the new grid has been posted. Its
                // DOWNLOAD_CURRENT_* messages carry a ThemeXMLStruct and set thumbnails.
                mTNC.go(mHandler);
            }
        };
        if (!isFinishing()) {
            mProgressDialog = new BSProgressDialog(this);
            mProgressDialog.setProgressStyle(6);
            mProgressDialog.show();
            mProgressDialog.setOrientation(0, false);
        }
        th.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Data returned from the details screen is passed on as this activity's result with code
        // 0, and the activity closes. A null result keeps the grid open.
        if (data != null) {
            ShareThemeMainActivity.this.setResult(0, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean bInit = false;

    /**
     * Runs once per instance, from onStart. If the save directory is missing and can't be created,
     * it returns before any list or adapter is set up.
     */
    private void init() {
        if (bInit) return;
        bInit = true;
        File file = new File(ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH);
        if (!(file.exists()) && !file.mkdir()) return;

        mList = new ArrayList<ThemeXMLStruct>();

        mGridView = (GridView) findViewById(R.id.theme_template_main_gird_view);
        ShareModuleUtil.getLocationInfo();
        // Entries read from the saved JSON file are flagged as local.
        mTempList = ThemeXMLConsole.loadJSONFile(STR_TEMPLATE_INFORMATION);
        for(int i = 0; i< mTempList.size(); i++) {
            mTempList.get(i).setLocalInfo(true);
        }
        ShareModuleUtil.getLocationInfo();
        int count = 0;
        for (ThemeXMLStruct ts : mTempList) {
            // Example: five saved entries where one non-default thumbnail file is gone gives count
            // 1, which forces downloadThemeList below. A file that exists but fails to decode adds
            // nothing to strLocalString and does not raise count.
            String filePath = ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/" + ShareModuleUtil.getNewThemeFileName(ts.getSmall());
            if (new File(filePath).exists()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                Bitmap bm = BitmapFactory.decodeFile(filePath);
                if (bm != null) {
                    strLocalString += ts.getId();
                    strLocalString += ts.getTitle();
                    strLocalString += ts.getSmall();
                    strLocalString += ts.getUrlPrefix();
                    strLocalString += ts.getPreviewName();
                    strLocalString += ts.getPreviewUrl();
                    strLocalString += ts.getActivity();
                    strLocalString += ts.getTag();
                    strLocalString += ts.getDefault();
                }
            } else if(!ts.getUrlPrefix().startsWith("default_theme")) {
                count++;
            }
        }
        // This local variable hides the field of the same name. The field stays null until
        // downloadThemeList builds one.
        ShareThemeAdapter mAdapter = new ShareThemeAdapter(this, mTempList, mPhotoHeight, mOnClick, mLoadingBitmap);
        mAdapter.setSelectedId(mLastSelectedTemplateId);
        mGridView.setAdapter(mAdapter);

        mList.addAll(mTempList);
        // Example: one saved entry, or any missing thumbnail, triggers a refresh at once.
        // Otherwise a refresh runs only when checkAndUpdateTimespan returns true.
        if (mTempList.size() < 2 || count > 0) {
            downloadThemeList();
            return;
        }

        if (ThemeNetConsole.checkAndUpdateTimespan(mContext)) {
            downloadThemeList();
        }
    }

    private int mPhotoHeight;
    private int mLastSelectedTemplateId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            FileUtils.checkNomediaFile(ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH);
        } catch (IOException e) {
            GLogger.w("ShareTheme", e);
        }

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int numColumns = getResources().getInteger(R.integer.share_grid_num_columns);
        // Converts the width to dp, subtracts 39 dp, converts back to pixels and divides by the
        // column count. Example: 1080 px at density 3 with 3 columns gives (360 − 39) × 3 / 3 =
        // 321 px.
        mPhotoHeight = Math.round((dm.widthPixels / dm.density - 39) * dm.density / numColumns);
        setContentView(R.layout.ab_share_theme_main);

        String strId = getIntent().getStringExtra(ID);
        if(strId != null && strId.length() > 0) {
            // The id extra must be a decimal integer string for Integer.valueOf. Null or empty
            // leaves the selection at 0.
            mLastSelectedTemplateId = Integer.valueOf(strId);
        }
        mActivityContent = getIntent().getStringExtra(ACTIVITY_CONTENT);


        mLoadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab_share_theme_template_loading);
        mFailLoadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab_share_theme_template_load_fail);

        // Must come before initDialog, because createDownloadAlertDialog reads its strings through
        // mContext.
        mContext = ShareThemeMainActivity.this;

        initDialog();
        findViewById(R.id.iv_share_theme_title).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mXC = new ThemeXMLConsole();
        // Created once here. onStart, onPause and onResume all call into mTNC without a null
        // check.
        if (mTNC == null) mTNC = new ThemeNetConsole(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDownloadAlertDialog != null) mDownloadAlertDialog.dismiss();
    }

    /**
     * Message codes for mHandler. The list codes are passed to getThemeInformation, and
     * DOWNLOAD_TEMPLATE_SUCCESS is also posted by this class itself.
     */
    public static final int DOWNLOAD_TEMPLATE_LIST_SUCCESS = 65537;
    public static final int DOWNLOAD_TEMPLATE_LIST_FAIL = 65538;
    public static final int DOWNLOAD_TEMPLATE_LIST_CANCEL = 65539;

    public static final int DOWNLOAD_CURRENT_SUCCESS = 65540;
    public static final int DOWNLOAD_CURRENT_FAIL = 65541;
    public static final int DOWNLOAD_CURRENT_CANCEL = 65542;

    public static final int DOWNLOAD_CURRONT_PROCESS = 65543;
    public static final int DOWNLOAD_CURRENT_START = 65544;
    private static final int UPDATE_GRID_VIEW = 65545;

    public static final int ALERT_DIALOG_NET_WORK = 65552;

    public static final int DOWNLOAD_TEMPLATE_SUCCESS = 65553;
    public static final int DOWNLOAD_TEMPLATE_FAIL = 65554;
    public static final int DOWNLOAD_TEMPLATE_CANCEL = 65555;

    /**
     * Created during activity construction, so it runs on the main thread. This lets the worker
     * thread and the net helper reach the views only through these messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Nothing is done here. The grid is replaced by the UPDATE_GRID_VIEW message that
                // downloadThemeList posts.
                case DOWNLOAD_TEMPLATE_LIST_SUCCESS:
                    break;
                case DOWNLOAD_TEMPLATE_LIST_FAIL:
                    if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing())
                        mProgressDialog.dismiss();
                    showNewAlertInformation();
                    break;
                case DOWNLOAD_TEMPLATE_LIST_CANCEL:
                    if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing())
                        mProgressDialog.dismiss();
                    showNewAlertInformation();
                    break;
                case UPDATE_GRID_VIEW:
                    if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing())
                        mProgressDialog.dismiss();
                    mList = (List<ThemeXMLStruct>) msg.obj;
                    mAdapter.setSelectedId(mLastSelectedTemplateId);
                    mGridView.setAdapter(mAdapter);
                    break;
                case DOWNLOAD_CURRENT_START:
                    break;
                // A missing thumbnail file shows the failure bitmap. An existing file that does
                // not decode also shows it and is deleted, so the next init finds it missing and
                // counts it, which triggers a refresh.
                case DOWNLOAD_CURRENT_SUCCESS: {
                    ThemeXMLStruct rs = (ThemeXMLStruct) msg.obj;
                    rs.setDownloaded();
                    String filePath = ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/" + ShareModuleUtil.getNewThemeFileName(rs.getSmall());
                    Bitmap bm = null;
                    if (new File(filePath).exists()) {
                        bm = BitmapFactory.decodeFile(filePath);
                    } else {
                        bm = mFailLoadingBitmap;
                    }
                    if (rs.getImageView() != null) {
                        if (bm != null) {
                            rs.getImageView().setImageBitmap(bm);
                        } else {
                            rs.getImageView().setImageBitmap(mFailLoadingBitmap);
                            File file = new File(filePath);
                            if (file.exists()) {
                                if (!file.delete()) GLogger.e(TAG, "Delete file failed!");
                            }
                        }
                    }
                    break;
                }

                case DOWNLOAD_CURRENT_FAIL:
                    ThemeXMLStruct rs = (ThemeXMLStruct) msg.obj;
                    rs.setDownloaded();
                    Bitmap bitmap = mFailLoadingBitmap;
                    if (rs.getImageView() != null) rs.getImageView().setImageBitmap(bitmap);
                    break;
                case DOWNLOAD_CURRENT_CANCEL:
                    ThemeXMLStruct ds = (ThemeXMLStruct) msg.obj;
                    ds.setDownloaded();
                    bitmap = mFailLoadingBitmap;
                    if (ds.getImageView() != null) ds.getImageView().setImageBitmap(bitmap);
                    break;
                case DOWNLOAD_CURRONT_PROCESS:
                    break;
                // Type 1 path. The preview URL is prefix plus previewUrl. A cached preview that
                // decodes at 30×30 is treated as present and goes straight to success. Otherwise
                // mTNC fetches it and reports through mHandler.
                case ALERT_DIALOG_NET_WORK:
                    mCurrentDownloadStruct = (ThemeXMLStruct) msg.obj;
                    nCurrentDownloadType = 1;

                    mDownloadAlertDialog.show();
                    // Uses mCurrentDownloadStruct as set just above from msg.obj, not the entry
                    // from the tap handler.
                    String netUrl = mCurrentDownloadStruct.getUrlPrefix() + mCurrentDownloadStruct.getPreviewUrl();
                    String path = ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/" + ShareModuleUtil.getNewThemeFileName(mCurrentDownloadStruct.getPreviewUrl());
                    Bitmap bItem = ShareModuleUtil.getBitmap(path, 30, 30);
                    if (bItem == null) {
                        mTNC.getModel(mHandler, netUrl, path);
                    } else {
                        Message message = mHandler.obtainMessage(DOWNLOAD_TEMPLATE_SUCCESS);
                        mHandler.sendMessage(message);
                    }
                    break;
                // The dialog is hidden, not dismissed, so it can be shown again. The result intent
                // describes the current struct, with PATH pointing at its thumbnail file.
                case DOWNLOAD_TEMPLATE_SUCCESS:
                    mDownloadAlertDialog.hide();
                    if (mCurrentDownloadStruct != null) {
                        mCurrentDownloadStruct.enableThemeButton();

                        Intent intent = new Intent();
                        intent.putExtra(NAME, mCurrentDownloadStruct.getTitle());
                        intent.putExtra(ID, String.valueOf(mCurrentDownloadStruct.getId()));
                        intent.putExtra(ACTIVITY_ID, mCurrentDownloadStruct.getActivity());
                        intent.putExtra(DESCRIPTION, mCurrentDownloadStruct.getDescription());
                        intent.putExtra(TAG, mCurrentDownloadStruct.getTag());
                        intent.putExtra(DEFAULT, mCurrentDownloadStruct.getDefault());
                        intent.putExtra(PATH, ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + '/' + ShareModuleUtil.getNewThemeFileName(mCurrentDownloadStruct.getSmall()));
                        intent.putExtra(THEME, true);
                        intent.putExtra(TAG_PUSH, mCurrentDownloadStruct.getContent());

                        switch (nCurrentDownloadType) {
                            case 1:
                                // Type 1 opens the details screen for a result with request code
                                // 0. onActivityResult then forwards that result.
                                intent.putExtra(TAG_BIG_PATH, ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + '/' + mCurrentDownloadStruct.getPreviewUrl());
                                intent.setClass(ShareThemeMainActivity.this, ShareThemeDetailsActivity.class);
                                if(mActivityContent != null) {
                                    JSONObject activityObject = ThemeXMLConsole.getActivityJson(mActivityContent, String.valueOf(mCurrentDownloadStruct.getId()));
                                    if(activityObject != null) {
                                        try {
                                            // When the activity content has an entry for this
                                            // template id, its "message" replaces the TAG_PUSH
                                            // value put earlier. A JSON error keeps the earlier
                                            // value.
                                            intent.putExtra(TAG_PUSH, activityObject.getString("message"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                startActivityForResult(intent, 0);
                                break;
                            case 2:
                                GLogger.i(ThemeXMLConsole.class.getName(), "ShareThemeMainActivity");
                                // Type 2 stores the selection, returns the intent with result code
                                // 0 and closes this screen.
                                ThemeXMLConsole.setSelect(mCurrentDownloadStruct.getId());
                                ShareThemeMainActivity.this.setResult(0, intent);
                                finish();
                                break;
                            default:
                                GLogger.w(TAG, "Invalid download type:" + nCurrentDownloadType);
                                break;
                        }
                    }
                    break;
                // Both failure and cancel re-enable the tapped button. Failure shows the
                // no-connection toast and cancel shows its own toast.
                case DOWNLOAD_TEMPLATE_FAIL:
                    mDownloadAlertDialog.hide();
                    if (mCurrentDownloadStruct != null) mCurrentDownloadStruct.enableThemeButton();
                    showNewAlertInformation();
                    break;
                case DOWNLOAD_TEMPLATE_CANCEL:
                    mDownloadAlertDialog.hide();
                    if (mCurrentDownloadStruct != null) mCurrentDownloadStruct.enableThemeButton();
                    ShareAccess.showToast(ShareThemeMainActivity.this, getString(R.string.theme_tempate_download_cancel));
                    break;
            }
        }

    };

    private void showNewAlertInformation() {
        String text = getString(R.string.share_noconnect);
        ShareAccess.showToast(ShareThemeMainActivity.this, text);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the dialog guard. onStart calls initDialog only while init has not run yet.
        bInitDialgo = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // After the first start bInit stays true, so later starts skip setup. Any queued downloads
        // are restarted once right after init.
        if (!bInit) {
            initDialog();
            init();
            if (mTNC.getDownloadList().size() != 0) mTNC.go(mHandler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ShareAccess.statOnPause(this);
        // Stops the net helper. bPaused makes onResume restart downloads only after a real pause,
        // which avoids a second go call on the first resume after onStart.
        mTNC.stop();
        bPaused = true;
    }

    private boolean bPaused = false;

    @Override
    protected void onResume() {
        super.onResume();
        ShareAccess.statOnResume(this);
        if (bPaused && mTNC.getDownloadList().size() != 0) mTNC.go(mHandler);
        bPaused = false;
    }


}
