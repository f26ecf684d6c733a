/*
 * An ActivityState for the gallery's tools tab that logs each tap to Umeng statistics and then
 * opens the cloud album, the nearby-transfer pages or a puzzle photo pick. onCreate wires five
 * entry views to this listener and caches the cloud-status text view. onResume sets up the shared
 * action bar and tools tab and registers a cloud upload listener, which onPause removes again.
 * While it is registered, the listener rewrites the cloud-status text: the upload status when the
 * user is logged in, and a not-in-use string otherwise.
 */
package com.renbenix.camera360.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.renbenix.album.activities.PGAlbumActivity;
import com.renbenix.camera360.cloud.CloudUploadStatusManager;
import com.renbenix.camera360.gallery.photochoice.C360PhotoChoiceActivity;
import com.renbenix.camera360.gallery.photochoice.PhotoChoiceActivity;
import com.renbenix.camera360.gallery.ui.AlbumActionBar;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.login.PGLoginHomeActivity;
import com.renbenix.camera360.login.PageUtils;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.nearbytransfer.NbtfActiviy;
import com.renbenix.camera360.nearbytransfer.receiver.NbtfReceiverActivity;

import mineRio.Android.Camera360.R;

public class ToolsPage extends ActivityState implements OnClickListener {

    private static final String TAG = ToolsPage.class.getSimpleName();

    /**
     * RootActivity drops a successful result with this same code before it reaches the states.
     */
    private static final int REQUEST_CODE_SELECT_PHOTOS = 1000;

    private TextView mCloudStateTV;

    @Override
    protected void onCreate(Bundle data, Bundle stateBundle) {
        // The views are looked up on the hosting activity, so its layout must contain these ids.
        mActivity.findViewById(R.id.album_ly_tools_cloud).setOnClickListener(this);
        mActivity.findViewById(R.id.album_ly_tools_nbtf).setOnClickListener(this);
        mActivity.findViewById(R.id.album_ly_tools_puzzle).setOnClickListener(this);
        mActivity.findViewById(R.id.album_ly_tools_nbtf_send).setOnClickListener(this);
        mActivity.findViewById(R.id.album_ly_tools_nbtf_receive).setOnClickListener(this);
        mCloudStateTV = (TextView) mActivity.findViewById(R.id.album_tv_tools_cloud_state);
        mActivity.getTopTip().setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        // Removal comes before super.onPause and pairs with the registration in onResume, so the
        // listener is active only while the page is resumed.
        CloudUploadStatusManager.getInstance().unRegistListener(mActivity, mUploadStatusListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AlbumActionBar actionBar = mActivity.getTopActionBar();
        actionBar.setActvityState(this);
        actionBar.setActionBarMode(AlbumActionBar.MODE_NORMAL, false);
        actionBar.setHeaderTitle(
                mActivity.getString(R.string.album_tab_tools_title),
                0);

        ((GalleryActivity) mActivity).showToolsTabView(true);
        // The listener is registered before the current status is read, so a change that arrives
        // after the read still updates the text.
        CloudUploadStatusManager.getInstance().registListener(mActivity, mUploadStatusListener);
        // Login is checked again on each resume, so the text follows login changes made on other
        // screens.
        if(User.create(mActivity).isLogin()){
            updateCloudAlbumStatus(CloudUploadStatusManager.getInstance().getStatus(mActivity).status);
        }else{
        	mCloudStateTV.setText(R.string.album_cloud_no_use);
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap is logged with its view id before dispatch, including ids that fall through to
        // the default case.
        UmengStatistics.Gallery.galleryFindLayBtnClick(v.getId());
        Intent intent = null;

        switch (v.getId()) {
        case R.id.album_ly_tools_cloud:
            UmengStatistics.Gallery.galleryFindLayCloud();
            UmengStatistics.Personal.personalLayClick(3);
			UmengStatistics.Personal.personalRegisterClick(6);
            // A logged-in user goes straight to the cloud album; otherwise the page marker is set
            // to the cloud entry before the login screen opens.
            if(User.create(mActivity).isLogin()){
                intent = new Intent();
                intent.setClass(mActivity, PGAlbumActivity.class);
                mActivity.startActivity(intent);
            }else{
                PageUtils.setPage(PageUtils.PagerName.GALLERY_CLOUD.name());
                PGLoginHomeActivity.launchCloudAlbum(mActivity);
            }
            break;
        case R.id.album_ly_tools_nbtf:
            UmengStatistics.Gallery.galleryNearByEnter("gallery");
            intent = new Intent(mActivity, NbtfActiviy.class);
            mActivity.startActivity(intent);
            break;
        case R.id.album_ly_tools_puzzle:
            intent = new Intent(mActivity, PhotoChoiceActivity.class);
            // The puzzle pick is marked by this action string and is started for a result under
            // REQUEST_CODE_SELECT_PHOTOS.
            intent.setAction("com.renbenix.camera360.gallery.pick_photos.puzzle");
            mActivity.startActivityForResult(intent,
                    REQUEST_CODE_SELECT_PHOTOS);
            break;
        case R.id.album_ly_tools_nbtf_send:
            // 跳转到nbtf选片activity
            intent = new Intent(mActivity, C360PhotoChoiceActivity.class);
            intent.setAction("camera360.gallery.pickphotos.nbtf");
            mActivity.startActivity(intent);
            break;
        case R.id.album_ly_tools_nbtf_receive:
            // 跳转到nbtf接收页面
            intent = new Intent(mActivity, NbtfReceiverActivity.class);
            // The receive page is started for a result with the literal request code 65.
            mActivity.startActivityForResult(intent, 65);
            break;
        default:
            break;
        }
    }

    private void updateCloudAlbumStatus(int status) {
        // Returns without changing anything if onCreate has not yet found the view.
        if (mCloudStateTV == null) {
            return;
        }
        mCloudStateTV.setText(com.renbenix.camera360.cloud.CloudUploadStatusManager.status2TipString(mActivity, status));
    }
    
    private CloudUploadStatusManager.UploadStatusListener mUploadStatusListener = new CloudUploadStatusManager.UploadStatusListener() {

        @Override
        public void onStatusChanged(int status, String time, String failImgId) {
        	
        	if (User.create(mActivity).isLogin()) {
        		updateCloudAlbumStatus(status);
        	} else {
        		mCloudStateTV.setText(R.string.album_cloud_no_use);
        	}
        }
    };
}
