/*
 * Forwards picture preview, save and share requests to the PhotoProcesser singleton and the share
 * manager. Both preview methods wrap the caller's PreCallback in an IPreviewCallback that counts
 * finished previews and passes the result through unchanged, while count tracks started previews
 * for logging. save chooses between saving the preview it is given and making a new preview and
 * saving, based on the effect opacity. discard and replaceEffect do nothing.
 */
package com.renbenix.camera360.camera.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.photoedit.callback.IPreviewCallback;
import com.renbenix.camera360.photoedit.callback.PreCallback;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.ShareInfo;
import com.renbenix.share.ShareManager;
import com.renbenix.share.ui.ShareListView;

import mineRio.Android.Camera360.R;

public class PicturePreviewModel implements IPicturePreviewModel {
    /**
     * Logging counters: count grows with each preview started and makedCount with each preview
     * finished.
     */
    private int count = 0;
    private int makedCount = 0;
    private int saveStartCount = 0;
    private int saveFinishCount = 0;

    @Override
    public void makePreview(byte[] originImgByte, final PictureInfo info, final PreCallback preCallback, boolean needPregmd, boolean useEffectCache) {
        count++;
        GLogger.i("makePreview", "start make Picture preview count: " + count);
        PhotoProcesser.getInstance().makePreview(info, originImgByte, new IPreviewCallback() {
            @Override
            public void onPreviewMaked(PictureInfo pictureInfo, Bitmap preview, Bitmap thumb) {
                // Runs whenever PhotoProcesser invokes the callback; the result is passed to
                // preCallback unchanged.
                makedCount++;
                preCallback.previewMaked(pictureInfo, preview, thumb);
                GLogger.i("makePreview", "Preview maked count:" + makedCount);
            }
        }, needPregmd, useEffectCache);
    }

    @Override
    public void makePreviewNew(byte[] originImgByte, final PictureInfo info, final PreCallback preCallback, boolean needH265Dec, boolean useEffectCache) {
        count++;
        GLogger.i("makePreview", "start make");
        GLogger.i("makePreview", "Picture preview count:" + count);

        PhotoProcesser.getInstance().makePreviewNew(info, originImgByte, new IPreviewCallback() {
            @Override
            public void onPreviewMaked(PictureInfo pictureInfo, Bitmap preview, Bitmap thumb) {
                makedCount++;
                preCallback.previewMaked(pictureInfo, preview, thumb);
                GLogger.i("makePreview", "Preview maked count:" + makedCount);
            }
        }, needH265Dec, useEffectCache);
    }

    @Override
    public void makePreviewAndSave(byte[] originImgByte, PictureInfo info, IPictureSaveCallback callback) {
        PhotoProcesser.getInstance().makePreviewAndSave(info, originImgByte, callback);
    }

    @Override
    public void save(Context context, final PictureInfo info, final byte[] pictureData, Bitmap preview, IPictureSaveCallback saveCallback) {
        // At full opacity (100), the supplied preview is saved along with the data. Any other
        // value, such as 60, ignores that preview and goes through makePreviewAndSave instead.
        if(info.getEffectOpacity() != 100) {
            PhotoProcesser.getInstance().makePreviewAndSave(info, pictureData, saveCallback);
            return;
        }
        PhotoProcesser.getInstance().save(info, pictureData, preview, saveCallback);
    }

    @Override
    public void discard() {

    }

    @Override
    public void share(Activity context, Bitmap thumbBitmap, PictureInfo info, int shareType) {
        ShareInfo shareInfo = ShareAccess.pictureInfo2ShareInfo(info);

        // The thumbnail becomes the image that is shared.
        shareInfo.imageBitmap = thumbBitmap;

        // Each listed share type goes to its matching share call; an unlisted type does nothing.
        switch (shareType) {

            case ShareListView.ITEM_LOCAL_WX:
                ShareManager.weChatShare(context, shareInfo);
                break;

            case ShareListView.ITEM_LOCAL_WX_FRIENDS:
                ShareManager.weChatFriendsShare(context, shareInfo);
                break;

            case ShareListView.ITEM_LOCAL_QQ:
                ShareManager.qqShare(context, shareInfo);
                break;
            case ShareListView.ITEM_BEETALK_CHAT:
                ShareManager.shareToBeeTalkChat(context, shareInfo);
                break;
            case ShareListView.ITEM_BEETALK_BUZZ:
                ShareManager.shareToBeeTalkBuzz(context, shareInfo);
                break;
            case ShareListView.ITEM_WEBSITE:
                ShareManager.websiteShare(context, shareInfo);
                break;
            case ShareListView.ITEM_LOCAL_INSTAGRAM:
                // Shares through the installed app with this package name.
                ShareManager.shareToLocalApp(context, "com.instagram.android", shareInfo);
                break;
            case ShareListView.ITEM_OTHER:
                // Only the generic target gets the default share text from resources.
                String uiContent = context.getString(R.string.newshare_share_camera360_share);
                shareInfo.uiContent = uiContent;
                ShareManager.otherShare(context, shareInfo);
                break;
        }

    }

    @Override
    public void replaceEffect() {

    }
}
