/*
 * Shows the cloud download tasks held by the ImageDownloadModel singleton in a list and lets the
 * user act on one task through a bottom dim dialog. A tap or long press stores the row's item in
 * mCurClickedItem and opens the dialog; the re-download and delete buttons then act on that stored
 * item. While the screen is resumed, a listener reloads the whole list whenever the downloading
 * count changes; onResume loads the list, resumes the model and registers the listener, and
 * onPause pauses the model and unregisters it. The task bitmap cache is purged when the activity
 * is destroyed.
 */
package com.renbenix.album.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.album.adapters.CloudTaskAdapter;
import com.renbenix.album.data.image.CloudTaskBitmapCache;
import com.renbenix.album.data.image.CloudTaskItem;
import com.renbenix.album.data.image.ImageDownloadModel;
import com.renbenix.camera360.login.view.DimFrameLayout;
import com.renbenix.camera360.ui.TitleView;

import mineRio.Android.Camera360.R;

public class CloudTaskActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "CloudTaskActivity";
    private CloudTaskAdapter mCloudTaskAdapter;
    private DimFrameLayout mBottomDialog;
    private CloudTaskItem mCurClickedItem;
    private View mReDownloadView;
    private TextView mDialogDelete;
    private View mDialogDivider;
    /**
     * The callback ignores the counts it receives and reloads the full item list from the model,
     * so the adapter always mirrors the model's current list.
     */
    private ImageDownloadModel.ImageDownloadListener mImageDownloadListener = new ImageDownloadModel.ImageDownloadListener() {
        @Override
        public void onDownloadingCountChanged(int newCount, int downloadedCount) {
            // Guards the case where the callback arrives before onCreate has built the adapter.
            if ( null != mCloudTaskAdapter ){
                mCloudTaskAdapter.set(ImageDownloadModel.instance().getAllCloudTaskItems());
            }
        }
    };

    /**
     * Picks the dialog layout for the item: with the re-download row shown, the delete button
     * takes the bottom-button background and the divider appears; otherwise delete is the only
     * action row and takes the rounded background.
     */
    private void showBottomDialog(CloudTaskItem item){
        // state 4: the download failed, so offer a re-download
        if ( item.mDownloadingState == 4 ){
            mReDownloadView.setVisibility(View.VISIBLE);
            mDialogDelete.setBackgroundResource(R.drawable.dialog_bottom_btn);
            mDialogDivider.setVisibility(View.VISIBLE);
        }else{
            mReDownloadView.setVisibility(View.GONE);
            mDialogDelete.setBackgroundResource(R.drawable.dialog_round_btn);
            mDialogDivider.setVisibility(View.GONE);
        }
        mBottomDialog.show(true);
    }

    /**
     * Every button hides the dialog; only re-download and delete call into the model, passing the
     * item stored by the last row click.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cloud_task_dialog_re_download:
                ImageDownloadModel.instance().reDownloadError(this, mCurClickedItem);
                mBottomDialog.hide(true);
                break;
            case R.id.tv_cloud_task_dialog_delete:
                // Delete is carried out by cancelling the item's download in the model.
                ImageDownloadModel.instance().cancelDownload(this, mCurClickedItem);
                mBottomDialog.hide(true);
                break;
            case R.id.tv_cloud_task_dialog_cancel:
                mBottomDialog.hide(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_layout_cloud_task);
        ListView list = (ListView)findViewById(R.id.lv_album_cloud_task);
        mCloudTaskAdapter = new CloudTaskAdapter(this);
        list.setAdapter(mCloudTaskAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudTaskItem item = ((CloudTaskAdapter)parent.getAdapter()).getItem(position);
                mCurClickedItem = item;
                showBottomDialog(item);
            }
        });

        // The long press does the same as a tap: it stores the item and opens the dialog.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                CloudTaskItem item = ((CloudTaskAdapter)parent.getAdapter()).getItem(position);
                mCurClickedItem = item;
                showBottomDialog(item);
                // Returns false, leaving the long press unconsumed.
                return false;
            }
        });

        TitleView titleView = (TitleView)findViewById(R.id.title_view_album_cloud_task);
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightBtnClick() {

            }
        });
        titleView.setTiTleText(R.string.cloud_task_title);

        mBottomDialog = (DimFrameLayout)findViewById(R.id.dfl_cloud_task);
        mReDownloadView = findViewById(R.id.tv_cloud_task_dialog_re_download);
        mReDownloadView.setOnClickListener(this);
        findViewById(R.id.tv_cloud_task_dialog_cancel).setOnClickListener(this);
        // Cancelling the dialog clears the stored item so no later button acts on it.
        mBottomDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCurClickedItem = null;
            }
        });
        mDialogDelete = (TextView)findViewById(R.id.tv_cloud_task_dialog_delete);
        mDialogDelete.setOnClickListener(this);
        mDialogDivider = findViewById(R.id.view_cloud_task_dialog_divider);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap cache is purged only here, so task thumbnails stay cached across pause and
        // resume.
        CloudTaskBitmapCache.instance().purge();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ImageDownloadModel.instance().pause(this);
        // Unregistering on pause stops list refreshes while the screen is not visible; onResume
        // registers the listener again.
        ImageDownloadModel.instance().removeImageDownloadListener(mImageDownloadListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is loaded before registering, so it is current even if no count change arrives
        // after resume.
        mCloudTaskAdapter.set(ImageDownloadModel.instance().getAllCloudTaskItems());
        ImageDownloadModel.instance().resume(this);
        ImageDownloadModel.instance().addImageDownloadListener(mImageDownloadListener);
    }
}
