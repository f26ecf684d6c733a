/*
 * Drives the full-screen photo page: it builds a model that plays the sound attached to a photo
 * and a view that owns the bottom bar, share list and play animation, and it routes clicks,
 * touches, long presses and playback callbacks between them. The host must call create first. Each
 * later onPhotoBrowsed records the shown path and index. In project mode it also loads the photo's
 * project row, picture info and sound info, which the edit, share, info-dialog and video actions
 * read afterwards. One flag, set in create, picks project-based handling or plain file handling
 * for every action. A photo's description is stored as a small JSON array in the media database
 * and edited through a reusable dialog.
 */
package com.renbenix.camera360.gallery.mvc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.gallery.RootActivity;
import com.renbenix.camera360.gallery.data.Image;
import com.renbenix.camera360.gallery.data.LocalMediaItem;
import com.renbenix.camera360.gallery.data.MediaItem;
import com.renbenix.camera360.gallery.data.model.C360Photo;
import com.renbenix.camera360.gallery.temps.SandBox;
import com.renbenix.camera360.gallery.temps.SandBox.ProjectFileType;
import com.renbenix.camera360.gallery.util.RecMicToMp3Proxyer;
import com.renbenix.camera360.gallery.util.RecMicToMp3Proxyer.OnSoundPlayCompletedListener;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.camera360.save.processer.PhotoProcesserUtils;
import com.renbenix.camera360.save.sandbox.SandBoxConstants.SandBoxPictureType;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.save.sandbox.SoundSandBoxInfo;
import com.renbenix.camera360.video.VideoInfo;
import com.renbenix.lib.UIContants;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.ShareInfo;
import com.renbenix.share.ShareManager;
import com.renbenix.share.ui.ShareListView.ShareClickListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenix.cloudshare.support.HelperConsole;

import us.renbenix.androidsdk.pgedit.controller.PGEditCamera360Controller;

import mineRio.Android.Camera360.R;

public class PhotoPageControl implements OnClickListener,OnSoundPlayCompletedListener, OnTouchListener {
    private static final String TAG = PhotoPageControl.class.getSimpleName();
    private PhotoPageModel mPhotoPageModel;
    private PhotoPageView mPhotoPageView;
    private RootActivity mActivity;
    private Handler mHandler;
    private PictureInfo mPictureInfo;
    /**
     * Set once in create from the launch bundle; when false, no project lookup or sound playback
     * happens and edit and share work straight from mCurrPhotoPath.
     */
    private boolean mIsCamera360 ;
    /**
     * Created on the first long press and reused afterwards together with mDialogLayout; pause
     * cancels it when it exists.
     */
    private Dialog mPicInfoDialog;
    private LinearLayout mDialogLayout;
    /**
     * Key of the JSON array that holds a photo's description; the text itself sits at index 2 of
     * that array.
     */
    public static final String PIC_DESCRIB_INFO_NAME = "describe";
    
    private OnShareListClick mShareListListener;
    /**
     * Last non-null path passed to onPhotoBrowsed; starts empty, so edit and share see an empty
     * path until the first browse.
     */
    private String mCurrPhotoPath = "";
    /**
     * Project row for the shown photo; replaced on browse and again by checkPhotoState when its
     * lookup succeeds, so MakeEffectForCamera360 may fall back on whichever row was held last.
     */
    private PhotoProcesserItem mPhotoItem;
    private SoundSandBoxInfo mCurrSoundInfo;
    /**
     * Path whose sound was last started; seeded with a sentinel so the first real path always
     * differs and plays.
     */
    private String mLastPlayedPhoto = "none" ;
    /**
     * Updated after each successful project load so callers can read the mode without touching
     * mPictureInfo, which may be null.
     */
    private int mPhotoCameraModeIndex = 0;
    
    public enum PhotoPageAction {
        SHOW_SHARE_LIST,
        HIDE_SHARE_LIST
    }
    
    /**
     * Must run before any other method, since every other member uses the model, view or flag set
     * here. The flag is true only when the bundle's "media-path-id" equals "path-c360"; a missing
     * key gives null and so false. The model gets this controller as its listener, which is how
     * onPlayCompleted and onPlayError arrive here.
     */
    public void create(final RootActivity activity, Bundle data, Handler handler) {
        mIsCamera360 = "path-c360".equals(data.getString("media-path-id"));
        UmengStatistics.Gallery.isCamera360(mIsCamera360);
        mActivity = activity;
        mPhotoPageModel = new PhotoPageModel(activity);
        mPhotoPageModel.onCreate();
        mPhotoPageModel.setListener(this);
        mHandler = handler;
        mPhotoPageView = new PhotoPageView(activity, handler);
        mPhotoPageView.init(this);
        mPhotoPageView.setUiType(mIsCamera360);
        mShareListListener = new OnShareListClick();
    }

    public void onPhotoBrowsed(String path, int index) {
        // The index is stored even when the path is null, so enterPhotoEditModel always passes the
        // latest position.
        mIndex = index ;
        if (path == null) {
            return;
        }
        GLogger.i(TAG, "onPhotoBrowsed : " + path);
        mCurrPhotoPath = path;
        if(!mIsCamera360) {
            GLogger.i(TAG, " Photo is not in Camera360 gallery , do not play sound .");
            mPhotoPageView.setUiType(false);
            return ;
        }
        // A repeated report for the same photo does not restart its sound, but coming back after
        // another photo does; e.g. paths A, A, B, A start a sound three times.
        if(mLastPlayedPhoto.equals(path)) {
            return ;
        }
        mLastPlayedPhoto = path ;
        
        // control the sound
        try {
            // Any sound from the previous photo is stopped before the new project is loaded, so
            // two sounds never overlap even if the lookup then fails.
            mPhotoPageModel.checkAndStopCurrPlayingSound();
            mPhotoItem = SandBoxSql.getInstance().selectPhotoProject(path);
            // Any exception in this block is logged and swallowed, leaving whichever fields were
            // already assigned.
            mPictureInfo = PhotoProcesserUtils.createPictureInfoFromItem(mPhotoItem);

            if (mPhotoItem != null) {
                GLogger.i(TAG, " mPhotoItem : " + mPhotoItem);
                // Sound info is parsed from the project's exif JSON; a null result still lets the
                // photo load and is passed to updateBottomByMode as "no sound".
                mCurrSoundInfo = SoundSandBoxInfo.json2SoundInfo(mPhotoItem.getExif());

                GLogger.i(TAG, " mCurrSoundInfo : " + mCurrSoundInfo);
                mPhotoPageModel.prepareSoundPhoto(mPictureInfo);

                // The animation starts only when the model reports that playback actually began.
                if (mPhotoPageModel.playCurrSound()) {
                    mPhotoPageView.startPlaySoundAnimation();
                }

                mPhotoCameraModeIndex = mPictureInfo.getCameraModeIndex();
                mPhotoPageView.updateBottomByMode(mPhotoCameraModeIndex, mCurrSoundInfo != null);
            } else {
                GLogger.e(TAG, " Can not find project in DB : " + path);
            }
        } catch (Exception e) {
            GLogger.w(TAG, e);
        }
    }

    public void destroy() {
        mPhotoPageModel.onDestroy();
        mPhotoPageView.destroy();
    }

    public void resume() {
        mPhotoPageView.resume();
        mPhotoPageModel.onResume();
    }


    public void pause() {
        // Only project mode ever starts a sound, so only it needs stopping here.
        if(mIsCamera360) {
            mPhotoPageModel.checkAndStopCurrPlayingSound();
        }
        // onLongPress installs a new dismiss listener each time it shows the dialog, so removing
        // it here lasts only until the next long press.
        if (mPicInfoDialog != null) {
            //取消OnDismissListener ,否则会清空用户输入的内容
            mPicInfoDialog.setOnDismissListener(null);
            mPicInfoDialog.cancel();
        }
    }

    public void onTouchDown() {
        // Any touch-down on the page closes the share list.
        mPhotoPageView.hideShareList();
    }

    @Override
    public void onClick(View v) {
        // Every case closes the share list except the share button itself, which toggles it.
        switch (v.getId()) {
            // Toggles playback: a playing sound is stopped along with its animation; otherwise the
            // animation starts only if playCurrSound reports success.
            case R.id.big_picture_gramophone:
                if (mPhotoPageModel.isPlaying()) {
                    mPhotoPageModel.stopCurrSound();
                    mPhotoPageView.stopPlaySoundAnimation();
                } else {
                    if (mPhotoPageModel.playCurrSound()) {
                        mPhotoPageView.startPlaySoundAnimation();
                    }
                }
                mPhotoPageView.hideShareList();
                break;

            case R.id.rooter_bar_action_photo_share:
                UmengStatistics.Gallery.galleryBigPictureShowLayBtnClick(R.id.rooter_bar_action_photo_share);
                // switchShareListState returns true when this call closed the list; closing it
                // also stops a playing sound, while opening it leaves playback alone.
                boolean isHide = mPhotoPageView.switchShareListState(mShareListListener);

                // If user hide the share list , and is playing, then stop the player
                if (isHide) {
                    if (mPhotoPageModel.isPlaying()) {
                        mPhotoPageModel.stopCurrSound();
                        mPhotoPageView.stopPlaySoundAnimation();
                    }
                }
                break;
            case R.id.rooter_bar_action_photo_effect:
                // While the processor is busy, a rotated toast shows for 1500 ms and nothing else
                // happens, not even closing the share list.
                if (!PhotoProcesser.getInstance().canProcessPicture()) {
                    new RotateTextToast(mActivity, R.string.operation_too_fast, Toast.LENGTH_SHORT).show(1500);
                    break;
                }
                UmengStatistics.Gallery.galleryBigPictureShowLayBtnClick(R.id.rooter_bar_action_photo_effect);
                // Project photos must first pass the project-state check in
                // MakeEffectForCamera360; other photos only need to pass checkJpg.
                if(mIsCamera360) {
                    MakeEffectForCamera360(v);
                } else {
                    if(checkJpg()){
                        enterPhotoEditModel(v);
                    }
                }
                mPhotoPageView.hideShareList();
                break;
            case R.id.rooter_bar_action_photo_com_effect:
                if (!PhotoProcesser.getInstance().canProcessPicture()) {
                    new RotateTextToast(mActivity, R.string.operation_too_fast, Toast.LENGTH_SHORT).show(1500);
                    break;
                }
                UmengStatistics.Gallery.galleryBigPictureShowLayBtnClick(R.id.rooter_bar_action_photo_com_effect);
                // Same flow as the effect button, except the share list closes before the editor
                // starts rather than after.
                mPhotoPageView.hideShareList();
                if(mIsCamera360) {
                    MakeEffectForCamera360(v);
                } else {
                    if(checkJpg()){
                        enterPhotoEditModel(v);
                    }
                }
                break;

            case R.id.rooter_bar_single_delete:
                // This case only records the click and closes the share list; nothing is removed
                // here.
                UmengStatistics.Gallery.galleryBigPictureShowLayBtnClick(R.id.rooter_bar_single_delete);
                mPhotoPageView.hideShareList();
                break;

        }
    }

    /**
     * Decodes only the image bounds, so no pixel memory is allocated; a file that is not a
     * decodable image reports a non-positive width or height and returns false. A path with no
     * file returns true, which leaves the existence check to the caller.
     */
    private boolean checkBitmap(String mCurrPhotoPath){
        File file = new File(mCurrPhotoPath);
        if ( file.exists() ){
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mCurrPhotoPath, newOpts);
            if ( newOpts.outWidth <= 0 || newOpts.outHeight <= 0 ){
                return false;
            }
        }
        return true;
    }

    /**
     * Checks run in order: existence, decodability, then extension, with each failure showing the
     * same error toast. The extension test ignores case, e.g. "IMG_01.JPEG" lowercases to
     * "img_01.jpeg" and passes, while "a.png" fails even if it decodes.
     */
    private boolean checkJpg() {
        // In project mode the file checked is the effect output named by mPictureInfo, not the
        // browsed path.
        String path = mIsCamera360 ? mPictureInfo.getEffectPath() : mCurrPhotoPath;
        File file = new File(path);
        if (!file.exists()) {
            mActivity.showToastShort(R.string.puzzle_msg_pic_error);
            return false;
        }
        if ( !checkBitmap( path ) ){
            mActivity.showToastShort(R.string.puzzle_msg_pic_error);
            return false;
        }
        // Locale.ENGLISH keeps the lowercasing independent of the device language.
        String picName = file.getName().toLowerCase(Locale.ENGLISH);
        if (picName.endsWith(".jpg") || picName.endsWith(".jpeg")) {
            return true;
        } else {
            mActivity.showToastShort(R.string.puzzle_msg_pic_error);
            return false;
        }
    }

    /**
     * Edits only when the database says the project is finished. If the fresh lookup failed but
     * the item already held says "finished", editing goes ahead on the item held.
     * Otherwise the user is told the photo is still being made.
     */
    private void MakeEffectForCamera360(View v){
        try {
            // checkPhotoState refreshes mPhotoItem from the database before the fallback branch
            // reads it; any exception in these checks is logged and the tap does nothing further.
            if (checkPhotoState()) {
                if(checkJpg()){
                    enterPhotoEditModel(v);
                }
            } else {
                if ("finished".equals(mPhotoItem.getProjectState())) {
                    if (checkJpg()) {
                        enterPhotoEditModel(v);
                    }
                }
                else mActivity.showToastShort(R.string.album_photo_in_making);
            }

        }catch (Exception e){
            GLogger.e(TAG, "can not get project state .....");
            e.printStackTrace();
        }
    }

    /**
     * Looks the project up again by the photo's taken time rather than reusing the row loaded on
     * browse, so a state change since browsing is seen. Returns false when the lookup throws, and
     * true only for the exact state string "finished". On success, mPhotoItem is replaced as a
     * side effect.
     */
    private boolean checkPhotoState() {
        boolean canBeEdited = PhotoProcesserUtils.canTheProjectBeEdited(mPictureInfo.getEffectPath());
        GLogger.d(TAG, " canTheProjectBeEdited :" + canBeEdited);
        try {
            mPhotoItem = SandBoxSql.getInstance().getPhotoProjectForTime(mPictureInfo.getTakenTime());
            GLogger.d(TAG, " canTheProjectBeEdited , get state from db : " + mPhotoItem.getProjectState());
        } catch (Exception e) {
            GLogger.e(TAG, "can not get project state .....");
            e.printStackTrace();
            return false ;
        }

        return "finished".equals(mPhotoItem.getProjectState());
    }

    public void enterPhotoEditModel(View v) {
        // In project mode the editor gets the effect output plus the sandbox original and share
        // paths derived from the taken time; otherwise it gets only the browsed path, with null
        // for the other two.
        String editPath = mIsCamera360 ? mPictureInfo.getEffectPath() : mCurrPhotoPath ;
        String orgPath = mIsCamera360 ? SandBoxModel.getSandBoxPath(SandBoxPictureType.photo_org, mPictureInfo.getTakenTime()) : null;
        String sharePath = mIsCamera360 ? SandBoxModel.getSandBoxPath(SandBoxPictureType.share, mPictureInfo.getTakenTime()) : null;

        // False outside project mode; in project mode true when the effect alias is "C360_None" or
        // the edit-original key. The editor receives the negation, together with the index from
        // the most recent onPhotoBrowsed.
        boolean isBlankImage = mIsCamera360 && ("C360_None".equals(mPictureInfo.getEffectAlias()) || Effect.EFFECT_EDIT_ORG.getKey().equals(mPictureInfo.getEffectAlias()));
        PGEditCamera360Controller.startEditFromCamera360(editPath, orgPath, sharePath, mActivity,
                mIsCamera360, !isBlankImage, mIndex);
    }

    /**
     * Position of the shown photo; written by onPhotoBrowsed and handed to the editor.
     */
    private int mIndex;

    /**
     * Receives share-list taps: resolves which file to send, builds the share info and dispatches
     * by list position.
     */
    private class OnShareListClick implements ShareClickListener {
        @Override
        public void onShareItemClick(int position) {
            // In project mode the sandbox share file for the project's taken date is preferred,
            // and the browsed path is used when that file does not exist. If the lookup throws,
            // the path stays empty and the tap is dropped below. Outside project mode the browsed
            // path is used directly.
            String shareImagePath = "";
            PhotoProcesserItem item = null;
            if (mIsCamera360) {
                try {
                    item = SandBoxSql.getInstance().selectPhotoProject(mCurrPhotoPath);
                    shareImagePath = SandBox.getSandBoxPath(ProjectFileType.share, item.getDateTaken());
                    if (!new File(shareImagePath).exists()) {
                        shareImagePath = mCurrPhotoPath;
                    }
                } catch (Exception e) {
                    GLogger.e(TAG, "edit Photo, SandBox Sql error." + e.getMessage());
                }
            } else {
                shareImagePath = mCurrPhotoPath;
            }

            // Without a project row, an empty import item is used so pictureInfo and the state
            // reads below have an item to work on.
            if (item == null) {
                item = PhotoProcesserUtils.obtainEmptyForImport();
            }
            PictureInfo pictureInfo = PhotoProcesserUtils.createPictureInfoFromItem(item);

            GLogger.i(TAG,
                    "Image path:" + shareImagePath + "/" + item.getProjectState() + "/"
                            + new File(shareImagePath).exists());

            // Two cases send nothing: a non-empty path whose file is missing while the project is
            // marked "finished", and an empty path or the literal "blank_image".
            if (!TextUtils.isEmpty(shareImagePath) && !new File(shareImagePath).exists()
                    && item.getProjectState().equals("finished")) {
                return;
            } else if (TextUtils.isEmpty(shareImagePath) || "blank_image".equals(shareImagePath)) {
                return;
            }
            ShareInfo shareInfo = ShareAccess.pictureInfo2ShareInfo(pictureInfo);
            // The host's screen orientation is copied so the share UI matches it.
            shareInfo.uiOrientation = mActivity.getOrientation(); // set the
                                                                  // screen
                                                                  // orientation
            shareInfo.imagePath = shareImagePath;

            // Each handled position records statistics only when the host's class is exactly
            // GalleryActivity, so a subclass does not count. Positions without a case build the
            // share info but send nothing.
            switch (position) {
                case 0:// qq
                    if (GalleryActivity.class.equals(mActivity.getClass())) {
                        UmengStatistics.Share.shareSiteSelectAfterGalleryBigPic(position);
                    }
                    ShareManager.qqShare(mActivity, shareInfo);
                    break;
                case 1:// wechat
                    if (GalleryActivity.class.equals(mActivity.getClass())) {
                        UmengStatistics.Share.shareSiteSelectAfterGalleryBigPic(position);
                    }
                    ShareManager.weChatShare(mActivity, shareInfo);
                    break;
                case 2:// wechatFriend
                    if (GalleryActivity.class.equals(mActivity.getClass())) {
                        UmengStatistics.Share.shareSiteSelectAfterGalleryBigPic(position);
                    }
                    ShareManager.weChatFriendsShare(mActivity, shareInfo);
                    break;
                case 3:// instagram
                    if (GalleryActivity.class.equals(mActivity.getClass())) {
                        UmengStatistics.Share.shareSiteSelectAfterGalleryBigPic(position);
                    }
                    // Hands the file to one installed app, chosen by its package name.
                    ShareManager.shareToLocalApp(mActivity,
                            "com.instagram.android", shareInfo);
                    break;

                case 4: // betalk friend
                    if (GalleryActivity.class.equals(mActivity.getClass())) {
                        UmengStatistics.Share.shareSiteSelectAfterGalleryBigPic(position);
                    }
                    ShareManager.shareToBeeTalkChat(mActivity, shareInfo);
                    break;
                case 5: // beetalk buzz
                    if (GalleryActivity.class.equals(mActivity.getClass())) {
                        UmengStatistics.Share.shareSiteSelectAfterGalleryBigPic(position);
                    }
                    ShareManager.shareToBeeTalkBuzz(mActivity, shareInfo);
                    break;
                case 7: // website
                    if (GalleryActivity.class.equals(mActivity.getClass())) {
                        UmengStatistics.Share.shareSiteSelectAfterGalleryBigPic(position);
                    }
                    ShareManager.websiteShare(mActivity, shareInfo);
                    break;
                case 8: // other
                    if (GalleryActivity.class.equals(mActivity.getClass())) {
                        UmengStatistics.Share.shareSiteSelectAfterGalleryBigPic(position);
                    }
                    // Only this generic target gets a preset text from the resources.
                    shareInfo.uiContent = mActivity
                            .getString(R.string.newshare_share_camera360_share);
                    ShareManager.otherShare(mActivity, shareInfo);
                    break;
            }
        }
    }

    public void onLongPress(MediaItem item) {
        // For camera mode index 14, the video info dialog built from the project's video record is
        // shown instead of the photo details.
        if (mPictureInfo != null && mPictureInfo.getCameraModeIndex() == 14) {
            showVideoInfoDialog();
            return;
        }

        // The dialog and layout are created once and reused, so the views found below are the same
        // on every press and their listeners are installed again each time.
        if (null == mPicInfoDialog) {
            mPicInfoDialog = new Dialog(mActivity, R.style.dialog);
            mPicInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialogLayout = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.album_picture_info, null);
        }

        // A second long press while the dialog is visible does nothing.
        if (mPicInfoDialog != null && mPicInfoDialog.isShowing()) {
            return;
        }

        mPicInfoDialog.setCanceledOnTouchOutside(true);
        // The item must be a LocalMediaItem or this cast throws; its date, path, effect name,
        // description and id feed the dialog.
        final LocalMediaItem mediaItem = (LocalMediaItem) item;

        // If formatting throws, data stays null and is still passed to the format call below.
        String data = null;
        try {
            Date date = new Date(mediaItem.getDateInMs());
            data = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(date);
            GLogger.i(TAG, "data = " + data);
        } catch (Exception e) {
            GLogger.e(TAG, e.toString());
            e.printStackTrace();
        }

        Resources resources = mActivity.getResources();

        TextView title = (TextView) mDialogLayout.findViewById(R.id.info_title);

        TextView time = (TextView) mDialogLayout.findViewById(R.id.picture_token);
        time.setText(String.format(resources.getString(R.string.album_picture_token), data));

        TextView dimension = (TextView) mDialogLayout.findViewById(R.id.picture_dimension);

        TextView size = (TextView) mDialogLayout.findViewById(R.id.picture_size);

        TextView effectName = (TextView) mDialogLayout.findViewById(R.id.picture_effect);

        final EditText picDescriEditText = (EditText) mDialogLayout.findViewById(R.id.picture_name_content);

        Button ok = (Button) mDialogLayout.findViewById(R.id.album_info_ok_btn);

        // Dimensions come from a bounds-only decode of the file, e.g. a 4000 by 3000 JPEG shows
        // "4000 x 3000".
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(((LocalMediaItem) item).filePath, bfo);

        dimension.setText(String.format(resources.getString(R.string.album_picture_dimension),
                bfo.outWidth + " x " + bfo.outHeight));

        // The size is the file length in bytes passed through formatFileSize, e.g. 2,621,440 bytes
        // shows "2.50M".
        String sizeFormat = formatFileSize(new File(mediaItem.filePath).length());
        size.setText(String.format(resources.getString(R.string.album_picture_size), sizeFormat));

        // The effect line is hidden when the item has no effect name.
        if (!TextUtils.isEmpty(mediaItem.effectName)) {
            effectName.setVisibility(View.VISIBLE);
            effectName.setText(String.format(resources.getString(R.string.album_picture_effect),
                    mediaItem.effectName));
        } else {
            effectName.setVisibility(View.GONE);
        }

        // Image items get no description editor, and their OK button only closes the dialog; other
        // items show their stored description and can edit it.
        if(item instanceof Image) {
            mDialogLayout.findViewById(R.id.edit_pic_info).setVisibility(View.GONE);
        } else {
            if(!TextUtils.isEmpty(mediaItem.picDescribeInfo)){
                picDescriEditText.setText(getPicDescInfoFromJson(mediaItem.picDescribeInfo));
            }
            // The cursor appears on tap; the dismiss listener hides it again.
            picDescriEditText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    picDescriEditText.setCursorVisible(true);
                }
            });

            picDescriEditText.setOnEditorActionListener(new OnEditorActionListener() {
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // The Done action hides the soft keyboard and consumes the event; other
                    // actions fall through to default handling.
                    if ( actionId == EditorInfo.IME_ACTION_DONE ){
                        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if ( imm.isActive() ){
                            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),0);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        //保存描述信息
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaItem instanceof Image){
                    mPicInfoDialog.cancel();
                    return;
                }

                // The text is read when OK is pressed, not when the dialog opened.
                String newDesc = String.valueOf(picDescriEditText.getText());
                // Nothing is saved when both old and new text are empty, or when the stored text
                // equals the new text exactly.
                String oldDesc = getPicDescInfoFromJson(mediaItem.picDescribeInfo);
                if ((TextUtils.isEmpty(oldDesc) && TextUtils.isEmpty(newDesc) ) ||
                        (oldDesc != null && oldDesc.equals(newDesc))) {
                    mPicInfoDialog.cancel();
                    GLogger.i(TAG,"needn't saveFreePuzzlePic pic describe ");
                    return;
                }

                // The in-memory item is updated before the database write, so reopening the dialog
                // shows the new text without a reload.
                mediaItem.picDescribeInfo = buildPicDescJson(newDesc, mediaItem.filePath);

                //保存图片描述信息
                savePicDescriInfoToDB(String.valueOf(picDescriEditText.getText()),mediaItem.id,mediaItem.filePath);
            }
        });

        // Installed again on each long press. Since the layout is shared, clearing the field on
        // dismiss keeps one photo's typed text out of the next photo's dialog.
        mPicInfoDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                picDescriEditText.setCursorVisible(false);
                picDescriEditText.setText(null);
            }})  ;
        mPicInfoDialog.setContentView(mDialogLayout);

        UmengStatistics.Gallery.galleryBigPictureShowLayBtnClick(1);
        mPicInfoDialog.show();
        // The width is set after show, to 85% of the display width, e.g. 1080 px gives 918; the
        // height wraps the content.
        SizeInfo size1 = UIContants.getDisplaySize();
        mPicInfoDialog.getWindow().setLayout((int) (size1.getWidth() * 0.85), LayoutParams.WRAP_CONTENT);
    }

    /**
     * Picks the unit by the binary thresholds 1024, 1024² and 1024³ and prints two decimals with
     * the suffix B, K, M or G; e.g. 500 gives "500.00B", 1536 gives "1.50K" and 5,242,880 gives
     * "5.00M".
     */
    public String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * Null input returns null, while malformed JSON or a missing "describe" array or element
     * returns an empty string; e.g. {"describe":[false,<crc>,"beach"]} yields "beach". The OK
     * handler treats null and empty alike through TextUtils.isEmpty.
     */
    private String getPicDescInfoFromJson(String appendix){

        if(appendix == null){
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(appendix);
            JSONArray jsonArray = jsonObject.getJSONArray(PIC_DESCRIB_INFO_NAME);
            return jsonArray.getString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Writes the rebuilt JSON to the "eftAppendix" column of the row whose id matches, closes the
     * dialog and raises a setting flag saying a description changed.
     */
    private void savePicDescriInfoToDB(String describ,int picId,String path) {
        UmengStatistics.Gallery.galleryPicDetailsEdit();
        ContentValues values = new ContentValues();
        values.put("eftAppendix", buildPicDescJson(describ, path));

        mActivity.getContentResolver().update(C360Photo.CONTENT_URI, values, "id= ?",
                new String[] {String.valueOf(picId)});
        // Cancelling fires the dismiss listener, so the field is cleared only after the text has
        // been saved.
        mPicInfoDialog.cancel();
        CameraBusinessSettingModel.instance().setIsChangedPicDesciribe(true);
        GLogger.i(TAG, "saveFreePuzzlePic pic describe ---"+describ+"--info done");
    }

    /**
     * The element order is fixed: a false flag, the file's CRC32 from HelperConsole, then the
     * text. getPicDescInfoFromJson depends on the text staying at index 2.
     */
    private String buildPicDescJson(String describ, String path) {
        JSONObject describeObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(false);
        jsonArray.put(HelperConsole.getCRC32forFile(path));
        jsonArray.put(describ);
        try {
            describeObject.put("describe",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return describeObject.toString();
    }

    public void enableBottomBtn(boolean isEnable) {
        mPhotoPageView.enableBottomBtn(isEnable);
    }

    @Override
    public void onPlayCompleted() {
        GLogger.logMethodName();
        mPhotoPageView.stopPlaySoundAnimation();
    }

    @Override
    public void onPlayError() {
        GLogger.logMethodName();
        mPhotoPageView.stopPlaySoundAnimation();
        GLogger.e(RecMicToMp3Proxyer.TAG, "onPlayError, stop play sound.");
        if (mPhotoPageModel.isPlaying()) {
            mPhotoPageModel.stopCurrSound();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (v.getId()) {
            case R.id.rooter_bar_action_photo_effect:

                if (!v.isClickable()) {
                    // Mode index 1 gets the scene message; every other index, 5 and 7 included,
                    // gets the general one.
                    if (mPictureInfo != null && mPictureInfo.getCameraModeIndex() == 1) {
                        mActivity.showToastShort(R.string.not_support_sence_replace_effect);
                        return true;
                    }

                    if (mPictureInfo != null && (mPictureInfo.getCameraModeIndex() == 7
                            || mPictureInfo.getCameraModeIndex() == 5)) {
                        mActivity.showToastShort(R.string.not_support_replace_effect);
                        return true;
                    }

                    mActivity.showToastShort(R.string.not_support_replace_effect);
                    return true;
                }
                return false;

            case R.id.rooter_bar_action_photo_com_effect:
                // The combine button shows one message whenever it is not clickable, and otherwise
                // falls through to return false.
                if (!v.isClickable()) {
                    mActivity.showToastShort(R.string.not_support_sence_superimpose_effect);
                    return true;
                }
                break;

            default:
                break;
        }
        return false;
    }

    public int getCurrPhotoCameraModeIndex(){
        return mPhotoCameraModeIndex;
    }

    /**
     * Acts only for mode index 14. It reads the video path stored for the taken time, looks that
     * path up in the external video MediaStore to get its _ID, and opens the resulting content URI
     * with a VIEW intent. If no row matches, moveToFirst fails and reading the id throws; the
     * exception is printed and nothing opens. The cursor is closed in every case.
     */
    public void onVideoButtonBlick() {
        if (mPictureInfo != null && mPictureInfo.getCameraModeIndex() == 14) {
            Uri contentUri;
            Cursor cursor = null ;
            try {
                ContentResolver resolver = mActivity.getContentResolver();
                String path = SandBoxSql.getInstance().getVideoPath(mPictureInfo.getTakenTime());
                // Matches the DATA column exactly against the stored path and asks only for _ID,
                // which is then read at column 0.
                cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                    MediaColumns._ID
                }, MediaColumns.DATA + "=?", new String[] {
                    path
                }, null);
                cursor.moveToFirst();
                int videoId = cursor.getInt(0);
                contentUri = getContentUri(videoId);
                playVideo(mActivity, contentUri, "");
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Unlike the photo dialog, a new dialog and layout are built on every call. Nothing is shown
     * when the video record can't be read.
     */
    private void showVideoInfoDialog() {
        final Dialog dialog;
        VideoInfo videoInfo = null;
        try{
            videoInfo = SandBoxSql.getInstance().getVideoInfo(mPictureInfo.getTakenTime());
        }catch (Exception e){
            e.printStackTrace();
        }
        if (videoInfo == null){
            return;
        }

        dialog = new Dialog(mActivity, R.style.dialog);
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout layout = (LinearLayout) mActivity.getLayoutInflater().inflate(
                R.layout.album_picture_info, null);

        String data = null;
        try {
            // The shown date is the project's taken time.
            Date date = new Date(mPictureInfo.getTakenTime());
            data = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
                    .format(date);
            GLogger.i(TAG, "data = " + data);
        } catch (Exception e) {
            GLogger.e(TAG, e.toString());
            e.printStackTrace();
        }

        Resources resources = mActivity.getResources();

        TextView title = (TextView) layout.findViewById(R.id.info_title);
        // The title is replaced because the layout is the photo info layout.
        title.setText(resources.getString(R.string.album_video_info_title));

        TextView time = (TextView) layout.findViewById(R.id.picture_token);
        GLogger.i(TAG, "time = " + time);
        GLogger.i(TAG, "resources.getString(R.string.album_picture_token) = "
                + resources.getString(R.string.album_picture_token));
        GLogger.i(TAG, "String.format(resources.getString(R.string.album_picture_token),data) = "
                + String.format(resources.getString(R.string.album_picture_token), data));

        time.setText(String.format(resources.getString(R.string.album_picture_token), data));

        TextView dimension = (TextView) layout.findViewById(R.id.picture_dimension);

        TextView size = (TextView) layout.findViewById(R.id.picture_size);

        TextView effectName = (TextView) layout.findViewById(R.id.picture_effect);
        // The effect line and description editor are hidden, leaving only time, dimensions and
        // size.
        effectName.setVisibility(View.GONE);

        Button ok = (Button) layout.findViewById(R.id.album_info_ok_btn);

        dimension.setText(String.format(resources.getString(R.string.album_video_dimension),
                videoInfo.getVideoWidth() + " x " + videoInfo.getVideoHeight()));

        // The stored video length goes through formatFileSize, with the same unit rules as for
        // photos.
        String sizeFormat = formatFileSize(videoInfo.getVideoLength());
        size.setText(String.format(resources.getString(R.string.album_video_size), sizeFormat));

        layout.findViewById(R.id.edit_pic_info).setVisibility(View.GONE);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });

        dialog.setContentView(layout);
        dialog.show();
        SizeInfo size1 = UIContants.getDisplaySize();
        dialog.getWindow().setLayout((int) (size1.getWidth() * 0.85), LayoutParams.WRAP_CONTENT);
    }


    public void playVideo(Activity context, Uri videoUri, String mimeType) {
        try {
            context.startActivity(new Intent("android.intent.action.VIEW").setDataAndType(
                    videoUri, "video/*"));
        } catch (ActivityNotFoundException ex) {

            Toast.makeText(context, context.getString(R.string.album_db_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public Uri getContentUri(int videoId) {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(videoId))
                .build();
    }
}
