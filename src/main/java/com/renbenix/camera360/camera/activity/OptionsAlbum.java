/*
 * Shows the folders whose paths are stored under "hidelist" in a JSON object held by
 * CameraBusinessSettingModel, and lets the user either drop selected folders from that list or
 * delete them from disk and the media store. onCreate parses the stored list and, if it has
 * entries, starts LoadAlbumSetTask, which queries the media store grouped by bucket and keeps only
 * buckets whose folder matches a stored path. Once that task returns a non-empty result,
 * mAlbumListItems and the adapter are created together. The adapter's check array and the
 * activity's mCheckedCount together track the selection for the title and bottom buttons. The show
 * button edits the list on the main thread, while the delete button runs DeleteAlbumSetTask, which
 * reports progress through mHander.
 */
package com.renbenix.camera360.camera.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.base.BaseActivity;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.gallery.temps.GalleryUtil;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.camera360.ui.TitleView.OnTitleViewClickListener;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mineRio.Android.Camera360.R;

public class OptionsAlbum extends BaseActivity implements OnTitleViewClickListener, OnClickListener {
    private static final String TAG = "OptionsAlbum";

    /**
     * Message code for mHander, and arg1 carries the zero-based index of the album being deleted.
     */
    private static final int MSG_SHOW_DIALOG_PROCESS = 0X01;

    private TitleView mAlbumTitleView;

    private View mEmptyAlbumView;

    private ListView listView;

    /**
     * Rows of the list, and the adapter's getCount and check array are sized from it, so it is
     * replaced only on the main thread.
     */
    private ArrayList<HideAlbumInfo> mAlbumListItems;

    private ListViewAdapter listViewAdapter;

    private DisplayImageOptions options;

    private View view;

    /**
     * Running count of true entries in the adapter's check array, and it drives the select-all
     * text and the enabled state of both bottom buttons.
     */
    private int mCheckedCount = 0;

    private Button mDeleteHideAlbumBtn;
    private Button mShowHideAlbumBtn;
    /**
     * Set on the main thread by the delete dialog's cancel button and read by deleteHideAlbum's
     * loop, which then keeps every album not yet deleted, and is reset at the end of that method.
     */
    private boolean mIsCancelDelPic = false;
    /**
     * Shared by both tasks, each of which creates its own dialog in onPreExecute and cancels it in
     * onPostExecute.
     */
    private BSProgressDialog mProcessDialog;
    /**
     * Folder paths parsed from the stored JSON, and null when nothing is stored; matched by exact
     * string equality against media-store folder paths.
     */
    ArrayList<String> mHideAlbumList;

    /**
     * The fourth column, count(*), is the number of pictures in each bucket group and is read by
     * index 3.
     */
    private static final String[] PROJECTION_BUCKET = {Images.ImageColumns.BUCKET_ID, Images.ImageColumns.BUCKET_DISPLAY_NAME, Images.ImageColumns.DATA,
            "count(*)"};

    private static final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";
    /**
     * BUCKET_WHERE and BUCKET_GROUP_BY have unbalanced parentheses that balance only once the
     * provider wraps the selection in parentheses, giving "(1) ... GROUP BY 1,(2)", so rows are
     * grouped by bucket id and bucket name.
     */
    private static final String BUCKET_GROUP_BY = "GROUP BY 1,(2";
    private static final String BUCKET_WHERE = "1)";

    /**
     * Created as a field, so it is bound to the main thread's looper and lets the background
     * delete loop move the progress dialog.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_DIALOG_PROCESS:
                    mProcessDialog.setProgress(msg.arg1);
                    break;

                default:

            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hide_album_advance_setting);
        initView();
        mHideAlbumList = getHideAlbumList();
        // The empty case returns before initListener, so the bottom buttons get no click listener,
        // and showEmptyHideAlbumUI attaches the title listener itself.
        if (mHideAlbumList == null || mHideAlbumList.size() == 0) {
            showEmptyHideAlbumUI();
            return;
        }
        GLogger.i(TAG, "mHideAlbumList = " + mHideAlbumList.toString());
        initListener();
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.gg_album_default_thumnail).showImageOnFail(R.drawable.gg_album_default_thumnail)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).build();

        // listViewAdapter stays null until this task's onPostExecute, and onClick is guarded only
        // by mCheckedCount being zero until then.
        LoadAlbumSetTask loadAlbumSetTask = new LoadAlbumSetTask();
        loadAlbumSetTask.execute();

        // With mCheckedCount at 0 this disables both bottom buttons if they start enabled.
        updateBottomView();
    }

    /**
     * Returns null for an empty setting string; on a JSON error it returns the list as filled so
     * far, which the caller treats like no list when it is empty.
     */
    private ArrayList<String> getHideAlbumList() {
        String hideAlbumStr = CameraBusinessSettingModel.instance().getHideAlbumList();
        GLogger.i(TAG, "hideAlbumStr = " + hideAlbumStr);
        ArrayList<String> hideAlbumList = null;
        if (!TextUtils.isEmpty(hideAlbumStr)) {
            try {
                hideAlbumList = new ArrayList<String>();
                JSONObject jsonObject = new JSONObject(hideAlbumStr);
                // A missing key throws. Example: the "{}" written by LoadAlbumSetTask after it
                // finds no folders makes this throw, so the list comes back empty and onCreate
                // shows the empty view.
                JSONArray hideListArray = jsonObject.getJSONArray("hidelist");
                for (int i = 0; i < hideListArray.length(); i++) {
                    // Each array element is cast straight to String.
                    hideAlbumList.add((String) hideListArray.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hideAlbumList;

    }

    private void initListener() {
        mShowHideAlbumBtn.setOnClickListener(this);
        mDeleteHideAlbumBtn.setOnClickListener(this);
        mAlbumTitleView.setOnTitleViewClickListener(this);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.list_goods);
        mShowHideAlbumBtn = (Button) findViewById(R.id.picture_setting_albumset_show);
        mDeleteHideAlbumBtn = (Button) findViewById(R.id.picture_setting_albumset_delete);
        view = findViewById(R.id.panel_albumset_selecter);
        mAlbumTitleView = (TitleView) findViewById(R.id.album_title);
        mAlbumTitleView.setTiTleText(R.string.hide_album_page_title);
        mAlbumTitleView.setRightBtnText(R.string.hide_album_page_select_all);
        mAlbumTitleView.showRightBtn();
        mEmptyAlbumView = findViewById(R.id.empty_album_view);
    }

    /**
     * Runs on the AsyncTask thread and needs mHideAlbumList non-null, which onCreate ensures by
     * returning early otherwise. Returns null only when the query yields no cursor, and otherwise
     * a possibly empty list of matching buckets.
     */
    private ArrayList<HideAlbumInfo> initHideAlbumInfo() {
        GLogger.i(TAG, "initHideAlbumInfo");
        if (mHideAlbumList.size() == 0) {
            return null;
        }
        PgCameraApplication app = PgCameraApplication.getAppInstance();
        ContentResolver cr = app.getContentResolver();
        Uri baseUri = Images.Media.EXTERNAL_CONTENT_URI;
        // Example selection with two filtered times: "1) and datetaken not in(100,200)GROUP BY
        // 1,(2"; folders are ordered by their newest picture first.
        Cursor countCursor = cr.query(baseUri, PROJECTION_BUCKET, updateSelectWhereClause(BUCKET_WHERE) + BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);

        if (countCursor != null) {
            ArrayList<HideAlbumInfo> pendingDelAlbumData = new ArrayList<HideAlbumInfo>();
            try {
                while (countCursor.moveToNext()) {
                    String path = countCursor.getString(countCursor.getColumnIndex(Images.ImageColumns.DATA));
                    // A trailing slash is dropped first so the next step cuts back to the folder,
                    // not to the path itself.
                    if (path.endsWith("/")) {
                        path = path.substring(0, path.length() - 1);
                    }
                    // The picture path is cut back to its parent folder. Example:
                    // "/sdcard/DCIM/a/x.jpg" becomes "/sdcard/DCIM/a".
                    if (path.lastIndexOf("/") > 0) {
                        int index = path.lastIndexOf("/");
                        path = path.substring(0, index);
                    }
                    // Groups with no pictures are skipped.
                    int count = countCursor.getInt(3);
                    String hideAlbum = null;
                    // Only an exact match with a stored path makes a row; folders with no match
                    // are not shown.
                    if (count > 0 && mHideAlbumList != null) {
                        boolean isHidAlbum = false;
                        if (mHideAlbumList != null && mHideAlbumList.size() > 0) {
                            for (String hidPath : mHideAlbumList) {
                                if (path.equals(hidPath)) {
                                    hideAlbum = hidPath;
                                    isHidAlbum = true;
                                    break;
                                }
                            }
                        }
                        if (isHidAlbum) {
                            GLogger.i(TAG, "path = " + path);
                            // The row keeps the stored path string, the DATA value of one picture
                            // in the group, the picture count and the bucket id.
                            pendingDelAlbumData.add(new HideAlbumInfo(hideAlbum, countCursor.getString(countCursor.getColumnIndex(Images.ImageColumns.DATA)), count,
                                    countCursor.getString(countCursor.getColumnIndex(Images.ImageColumns.BUCKET_ID))));
                        }
                    }
                }
            } finally {
                countCursor.close();
            }
            return pendingDelAlbumData;
        }
        // A null result makes onPostExecute show the empty view without touching the stored list.
        return null;
    }

    /**
     * Used for the empty first load, an empty query result and after the last album is shown or
     * deleted. It disables both bottom buttons and the select-all button.
     */
    private void showEmptyHideAlbumUI() {
        mEmptyAlbumView.setVisibility(View.VISIBLE);
        mShowHideAlbumBtn.setEnabled(false);
        mDeleteHideAlbumBtn.setEnabled(false);
        mAlbumTitleView.setOnTitleViewClickListener(this);
        mAlbumTitleView.setRightBtnText(R.string.hide_album_page_select_all);
        mAlbumTitleView.setRightBtnEnable(false);
    }

    /**
     * Shows the reselect text only when every row is checked. Example: 3 rows and mCheckedCount 3
     * gives reselect, 2 gives select all.
     */
    private void updateTopView() {
        if (mCheckedCount == listView.getCount()) {
            mAlbumTitleView.setRightBtnText(R.string.hide_album_page_reselect_all);
        } else {
            mAlbumTitleView.setRightBtnText(R.string.hide_album_page_select_all);
        }
    }

    /**
     * Reads the show button's enabled state as the state of both buttons and changes them only on
     * a transition between zero and non-zero checked rows.
     */
    private void updateBottomView() {
        boolean delBtnstate = mShowHideAlbumBtn.isEnabled();
        if (mCheckedCount > 0 && !delBtnstate) {
            mShowHideAlbumBtn.setEnabled(true);
            mDeleteHideAlbumBtn.setEnabled(true);
        } else if (mCheckedCount <= 0 && delBtnstate) {
            mShowHideAlbumBtn.setEnabled(false);
            mDeleteHideAlbumBtn.setEnabled(false);
        }
    }

    /**
     * Binds mAlbumListItems to rows and owns the per-row check array indexed by position.
     */
    private class ListViewAdapter extends BaseAdapter {
        private LayoutInflater listContainer;

        /**
         * One flag per row. It must stay the same length as mAlbumListItems, which deleteHideAlbum
         * and reShownHideAlbum check before using it.
         */
        private boolean[] hasChecked;

        public boolean[] getCheckList() {
            return hasChecked;
        }

        public ListViewAdapter(Context context) {
            listContainer = LayoutInflater.from(context);
            // getCount reads mAlbumListItems here, so that field must be set before the adapter is
            // built, as onPostExecute does.
            hasChecked = new boolean[getCount()];
        }

        @Override
        public int getCount() {
            GLogger.i(TAG, "getCount" + mAlbumListItems.size());
            return mAlbumListItems.size();
        }

        /**
         * Positions index mAlbumListItems directly, so the item and id callbacks carry no data.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int selectID, View convertView, ViewGroup parent) {
            ListItemView listItemView = null;
            // The holder is stored in the view's tag so recycled rows skip the view lookups.
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = listContainer.inflate(R.layout.hide_album_list_item, null);
                listItemView.image = (ImageView) convertView.findViewById(R.id.imageItem);
                listItemView.info = (TextView) convertView.findViewById(R.id.infoItem);
                listItemView.check = (CheckBox) convertView.findViewById(R.id.checkItem);
                listItemView.count = (TextView) convertView.findViewById(R.id.image_count);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            ImageLoader loader = ImageLoader.getInstance();
            File file = new File(mAlbumListItems.get(selectID).getmFirstPicPath());
            String path = Uri.fromFile(file).getPath();
            path = mAlbumListItems.get(selectID).getmFirstPicPath();
            // The thumbnail is loaded from the group's picture path as a file URI, and the options
            // built in onCreate show a default image when it is empty or fails.
            loader.displayImage("file://" + path, listItemView.image, options, null);

            String albumPath = mAlbumListItems.get(selectID).getmAlbumPath();
            // The label is the text after the last slash of the stored path. Example:
            // "/sdcard/DCIM/a" shows as "a".
            String albumName = albumPath.substring(albumPath.lastIndexOf("/") + 1, albumPath.length());
            listItemView.info.setText(albumName);
            String unit = getString(R.string.photo_unit);
            listItemView.count.setText(String.valueOf(mAlbumListItems.get(selectID).getmCount()) + unit);
            // The listener is removed before setChecked so that binding a recycled row to a saved
            // state does not count as a user toggle and change mCheckedCount.
            listItemView.check.setOnCheckedChangeListener(null);
            listItemView.check.setChecked(hasChecked[selectID]);
            listItemView.check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // checkedChange flips the array instead of reading isChecked, which stays in
                    // step because setChecked with an unchanged value fires no callback.
                    checkedChange(selectID);
                }

            });
            final CheckBox checkBox = listItemView.check;
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkBox != null) {
                        // A row tap sets the box to the opposite of the saved flag, which goes
                        // through the checkbox listener, so both taps and box clicks are counted
                        // in one place.
                        checkBox.setChecked(hasChecked[selectID] ? false : true);
                    }
                }
            });
            return convertView;
        }

        /**
         * Keeps mCheckedCount equal to the number of true flags and then refreshes the title and
         * bottom buttons.
         */
        private void checkedChange(int selectID) {
            hasChecked[selectID] = !hasChecked[selectID];
            if (hasChecked[selectID]) {
                mCheckedCount++;
            } else {
                mCheckedCount--;
            }
            GLogger.d(TAG, "checkedChange checked:" + mCheckedCount);
            updateTopView();
            updateBottomView();
        }

        /**
         * Replaces the whole array, and callers pass a fresh one sized to the new item list after
         * removing rows.
         */
        public void setCheckList(boolean[] checkList) {
            hasChecked = checkList;
        }

        public boolean hasChecked(int position) {
            return hasChecked[position];
        }

        private final class ListItemView { // 自定义控件集合
            public CheckBox check;
            public ImageView image;
            public TextView info;
            public TextView count;
        }
    }

    @Override
    public void onClick(View v) {
        // Nothing checked means no action, which also covers clicks before the adapter exists.
        if (mCheckedCount == 0) {
            return;
        }
        switch (v.getId()) {
            case R.id.picture_setting_albumset_show:
                // Runs synchronously on the main thread, and only the stored list changes, not the
                // files.
                reShownHideAlbum();
                Toast.makeText(this, R.string.unlock_hide_album_success_tips, Toast.LENGTH_SHORT).show();
                if (mHideAlbumList == null || mHideAlbumList.size() == 0) {
                    showEmptyHideAlbumUI();
                } else {
                    listViewAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.picture_setting_albumset_delete:
                // Deleting waits for the user to confirm, and only then starts DeleteAlbumSetTask.
                BSDialogUtils.showDialogNoTitle(this, R.string.delete_albumset_tips, R.string.pic_save_path_custom_ok, R.string.pic_save_path_custom_cancle,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DeleteAlbumSetTask delAlbumSetTask = new DeleteAlbumSetTask();
                                delAlbumSetTask.execute();
                                dialog.cancel();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                break;

            default:
                break;
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {
        if (mAlbumListItems == null) {
            return;
        }
        int count = listView.getCount();
        boolean isSelectAll = true;
        if (mAlbumTitleView.getRightBtnText().equals(getResources().getString(R.string.hide_album_page_select_all))) {
            mAlbumTitleView.setRightBtnText(R.string.hide_album_page_reselect_all);
            isSelectAll = true;
        } else {
            mAlbumTitleView.setRightBtnText(R.string.hide_album_page_select_all);
            isSelectAll = false;
        }
        GLogger.i(TAG, "isSelectAll = " + isSelectAll);
        // mCheckedCount is set inside the loop, so with zero rows it keeps its old value. Example:
        // 4 rows and select all give four true flags and a count of 4.
        for (int position = 0; position < count; position++) {
            if (isSelectAll) {
                listViewAdapter.getCheckList()[position] = true;
                mCheckedCount = count;
            } else {
                listViewAdapter.getCheckList()[position] = false;
                mCheckedCount = 0;
            }
        }
        updateBottomView();
        GLogger.i(TAG, "listViewAdapter.getCheckList() = " + Arrays.toString(listViewAdapter.getCheckList()));

        // Rows redraw from the array, and because the checkbox listener is removed during binding,
        // this refresh does not change the count again.
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * 异步加载图集的Task。
     */
    class LoadAlbumSetTask extends AsyncTask<Void, Void, ArrayList<HideAlbumInfo>> {
        @Override
        protected void onPreExecute() {
            GLogger.i(TAG, "onPreExecute");
            mProcessDialog = new BSProgressDialog(OptionsAlbum.this);
            mProcessDialog.setProgressStyle(6);
            mProcessDialog.show();
            mProcessDialog.setCancelable(false);
            mProcessDialog.setOrientation(0, false);
        }

        @Override
        protected ArrayList<HideAlbumInfo> doInBackground(Void... params) {
            GLogger.i(TAG, "doInBackground");
            // Runs off the main thread, so it only builds the list and leaves all view changes to
            // onPostExecute.
            return initHideAlbumInfo();
        }

        @Override
        protected void onPostExecute(ArrayList<HideAlbumInfo> result) {
            GLogger.i(TAG, "onPostExecute :" + mCheckedCount);
            // The count is reset because a new adapter starts with an all-false array.
            mCheckedCount = 0;
            mProcessDialog.cancel();
            // A non-null empty result overwrites the stored list with "{}", dropping folders that
            // no longer exist. The adapter stays null in this case. A null result also leaves the
            // adapter null and keeps the stored list as it is.
            if (result == null) {
                showEmptyHideAlbumUI();
                return;
            }
            if (result != null && result.size() == 0) {
                JSONObject hideAlbumObject = new JSONObject();
                CameraBusinessSettingModel.instance().setHideAlbumList(hideAlbumObject.toString());
                showEmptyHideAlbumUI();
                return;
            }

            // mAlbumListItems is assigned before the adapter is built, since the constructor sizes
            // its check array from it.
            mAlbumListItems = result;
            listViewAdapter = new ListViewAdapter(OptionsAlbum.this);
            listView.setAdapter(listViewAdapter);
        }
    }

    /**
     * 删除图集的AsyncTask。
     */
    class DeleteAlbumSetTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            GLogger.i(TAG, "DeleteAlbumSetTask onPreExecute");
            // Swallows the Back key so the progress dialog closes only through its cancel button
            // or onPostExecute.
            OnKeyListener keyListener = new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            return true;
                    }
                    return false;
                }
            };
            DialogInterface.OnClickListener cancel_listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // The background loop stops deleting at its next album, and those not yet
                    // deleted stay hidden.
                    mIsCancelDelPic = true;
                    mAlbumTitleView.setRightBtnText(R.string.hide_album_page_select_all);
                }
            };

            mProcessDialog = GalleryUtil.showProcessPhotosDialog(OptionsAlbum.this, 1, false, cancel_listener, null, null, keyListener, mCheckedCount, 0, 0);
            mProcessDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            GLogger.i(TAG, "DeleteAlbumSetTask doInBackground");
            // deleteHideAlbum writes the stored list from this thread and sends the new in-memory
            // lists back through runOnUiThread.
            deleteHideAlbum();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            GLogger.i(TAG, "DeleteAlbumSetTask onPostExecute:" + mCheckedCount);
            // The runnable posted by deleteHideAlbum was queued on the main thread before this
            // callback, so mHideAlbumList already holds the kept paths here.
            mCheckedCount = 0;
            mProcessDialog.cancel();
            if (mHideAlbumList == null || mHideAlbumList.size() == 0) {
                showEmptyHideAlbumUI();
                return;
            }
            // Rows redraw from the lists and the all-false check array set by deleteHideAlbum's
            // runnable.
            listViewAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Runs on the AsyncTask thread. It hands the new mHideAlbumList, mAlbumListItems and check array
     * to the adapter on the main thread, which tells the list of them.
     */
    public void deleteHideAlbum() {
        // The check array is read and cleared from this background thread while the list view
        // still uses it.
        boolean[] checkList = listViewAdapter.getCheckList();
        GLogger.i(TAG, "checkList.length =" + checkList.length + " mHideAlbumList.size() = " + mHideAlbumList.size() + " mAlbumListItems.size() = "
                + mAlbumListItems.size());
        // A length mismatch or an empty list ends the method without changing the lists, the
        // stored setting or mIsCancelDelPic.
        if (checkList.length != mAlbumListItems.size() || mAlbumListItems.size() == 0) {
            return;
        }
        ArrayList<String> newHideAlbum = new ArrayList<String>();
        ArrayList<HideAlbumInfo> newListItems = new ArrayList<OptionsAlbum.HideAlbumInfo>();
        ArrayList<HideAlbumInfo> delHideAlbumList = new ArrayList<OptionsAlbum.HideAlbumInfo>();
        JSONObject hideAlbumObject = null;
        JSONArray hideAlbumArray = null;
        hideAlbumObject = new JSONObject();
        hideAlbumArray = new JSONArray();
        GLogger.i(TAG, "mHideAlbumList 0= " + mHideAlbumList.toString());
        // Splits rows into kept and to-delete in list order and clears each checked flag. Example:
        // A, B, C with B checked keeps A and C and queues B.
        for (int selectID = 0; selectID < checkList.length; selectID++) {
            HideAlbumInfo albumInfo = mAlbumListItems.get(selectID);
            if (checkList[selectID]) {
                checkList[selectID] = false;
                delHideAlbumList.add(albumInfo);
            } else {
                newHideAlbum.add(albumInfo.getmAlbumPath());
                hideAlbumArray.put(albumInfo.getmAlbumPath());
                newListItems.add(albumInfo);
            }

        }

        for (int i = 0; i < delHideAlbumList.size(); i++) {
            HideAlbumInfo album = delHideAlbumList.get(i);
            // After a cancel, each remaining queued album is added back to the end of the kept
            // list. Example: with A and C checked and a cancel after A, the kept list becomes B,
            // C.
            if (mIsCancelDelPic) {
                newHideAlbum.add(album.getmAlbumPath());
                newListItems.add(album);
                hideAlbumArray.put(album.getmAlbumPath());
                continue;
            }
            Message msg = new Message();
            msg.what = MSG_SHOW_DIALOG_PROCESS;
            // The progress value is the zero-based index, so the first album reports 0.
            msg.arg1 = i;
            mHander.sendMessage(msg);
            File file = new File(delHideAlbumList.get(i).getmFirstPicPath());

            if (file != null) {
                File fileParent = file.getParentFile();
                GLogger.i(TAG, "file isDirectory  =" + file.isDirectory() + "file.name = " + file.getName());
                // The folder passed on is the parent of the group's picture path, which matched
                // the stored path when the list was loaded.
                PGAlbumUtils.deleteDir(fileParent);
            }
            ContentResolver cr = PgCameraApplication.getAppInstance().getContentResolver();
            Uri baseUri = Images.Media.EXTERNAL_CONTENT_URI;
            // Every media-store row of this bucket is deleted, since its folder is gone from disk.
            String where = Images.ImageColumns.BUCKET_ID + " = ?";
            String[] whereArgs = new String[]{album.getmBucketId()};
            cr.delete(baseUri, where, whereArgs);
        }
        // The list swap is posted to the main thread because the adapter reads these fields while
        // drawing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHideAlbumList.clear();
                mAlbumListItems.clear();
                mHideAlbumList = newHideAlbum;
                mAlbumListItems = newListItems;
                listViewAdapter.setCheckList(new boolean[mAlbumListItems.size()]);
                listViewAdapter.notifyDataSetChanged();
            }
        });
        try {

            // The stored JSON holds only the kept paths, in the same order as the new list,
            // including any added back after a cancel.
            hideAlbumObject.put("hidelist", hideAlbumArray);
            CameraBusinessSettingModel.instance().setHideAlbumList(hideAlbumObject.toString());
            CameraBusinessSettingModel.instance().commitAllChange();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared so the next delete run starts without a cancel.
        mIsCancelDelPic = false;
    }

    /**
     * Drops the checked folders from the hidden list without touching disk or the media store,
     * then saves the kept paths back as {"hidelist":[...]}.
     */
    private void reShownHideAlbum() {
        boolean[] checkList = listViewAdapter.getCheckList();
        // Same guard as deleteHideAlbum: the check array must match the current rows.
        if (checkList.length != mAlbumListItems.size() || mAlbumListItems.size() == 0) {
            return;
        }
        ArrayList<String> newHideAlbum = new ArrayList<String>();
        ArrayList<HideAlbumInfo> newListItems = new ArrayList<OptionsAlbum.HideAlbumInfo>();
        GLogger.i(TAG, "mHideAlbumList 0= " + mHideAlbumList.toString());
        // Checked flags are cleared as they are read, and unchecked rows keep their order.
        // Example: A, B, C with A and C checked leaves only B.
        for (int selectID = 0; selectID < checkList.length; selectID++) {
            if (checkList[selectID]) {
                checkList[selectID] = false;
            } else {
                newHideAlbum.add(mAlbumListItems.get(selectID).getmAlbumPath());
                newListItems.add(mAlbumListItems.get(selectID));
            }
        }
        // The old lists are cleared before the fields point to the new ones, and the adapter gets
        // a fresh all-false array sized to them.
        mHideAlbumList.clear();
        mAlbumListItems.clear();
        mHideAlbumList = newHideAlbum;
        mAlbumListItems = newListItems;
        listViewAdapter.setCheckList(new boolean[mAlbumListItems.size()]);
        // Reset because no row is checked any more. onClick then calls showEmptyHideAlbumUI or
        // refreshes the adapter.
        mCheckedCount = 0;
        GLogger.i(TAG, "mHideAlbumList = " + mHideAlbumList.toString());
        GLogger.i(TAG, "newListItems = " + newListItems.toString());
        if (mHideAlbumList != null) {
            try {
                JSONObject hideAlbumObject = new JSONObject();
                JSONArray hideAlbumArray = new JSONArray();
                for (String hideAlbumPath : mHideAlbumList) {
                    hideAlbumArray.put(hideAlbumPath);
                }
                hideAlbumObject.put("hidelist", hideAlbumArray);
                CameraBusinessSettingModel.instance().setHideAlbumList(hideAlbumObject.toString());
                CameraBusinessSettingModel.instance().commitAllChange();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a "datetaken not in(...)" clause for the times returned by getC360PhotoTimes, leaving
     * the closing parenthesis to the provider's wrapping.
     */
    private String updateSelectWhereClause(String where) {
        String selectWhereClause = where;
        // filter C360 pictures
        long[] c360PhotoTimes = PgCameraApplication.getAppInstance().getDataManager().getC360PhotoTimes();
        StringBuilder buf = new StringBuilder();
        if (c360PhotoTimes.length > 0) {
            for (long l : c360PhotoTimes) {
                buf.append(l).append(",");
            }
        }
        // Example: times 100 and 200 give "1) and datetaken not in(100,200," before the trailing
        // comma is cut.
        if (buf.length() > 0) {
            selectWhereClause += (" and datetaken not in(" + buf.toString());
        }
        // The comma test stands for "a list was added", since the base clause "1)" has no comma.
        // The last character is swapped for ")", giving "...not in(100,200)".
        if (selectWhereClause.lastIndexOf(",") > 0) {
            selectWhereClause = selectWhereClause.substring(0, selectWhereClause.length() - 1) + ")";
        }
        return selectWhereClause;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending progress messages are dropped so none reaches the dialog after the page is
        // paused, and pending setting changes are committed.
        mHander.removeMessages(MSG_SHOW_DIALOG_PROCESS);
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    /**
     * One media-store bucket that matched a stored hidden folder path.
     */
    private class HideAlbumInfo {

        private String mAlbumPath;
        private int mCount;
        private String mBucketId;
        private String mFirstPicPath;

        /**
         * Note the argument order: folder path, picture path, count, bucket id.
         */
        HideAlbumInfo(String albumPath, String firstPicPath, int count, String bucketId) {
            mAlbumPath = albumPath;
            mFirstPicPath = firstPicPath;
            mCount = count;
            mBucketId = bucketId;
        }

        public String getmAlbumPath() {
            return mAlbumPath;
        }

        public String getmBucketId() {
            return mBucketId;
        }

        public int getmCount() {
            return mCount;
        }

        public String getmFirstPicPath() {
            return mFirstPicPath;
        }
    }

}
