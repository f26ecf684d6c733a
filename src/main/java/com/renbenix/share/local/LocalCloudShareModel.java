/*
 * Shares a cloud photo described by a CloudShareInfo through WX, QQ or SMS. A single, non-audio WX
 * photo is sent straight from its image URL. Other requests show a cancellable progress dialog,
 * fetch a photo-wall link from the cloud service in an AsyncTask, and pass that link on the UI
 * thread to the target chosen by shareType. mShareProcessing blocks overlapping calls until a
 * run's onPostExecute ends, and mShareProcessCancelled, set when the dialog is cancelled, makes
 * the run drop its result. Each finished run clears the thumbnail bitmap, so it must be set again
 * before the next share.
 */
package com.renbenix.share.local;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.share.CloudShareInfo;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.ShareConstants;
import com.renbenix.share.ShareType;
import com.renbenix.share.net.ServiceConnection;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.share.util.ShareModuleUtil;
import com.renbenix.share.website.WebSiteDefaultControl;

import org.json.JSONObject;

import mineRio.Android.Camera360.R;

public class LocalCloudShareModel {
    private static final String TAG = LocalCloudShareModel.class
            .getSimpleName();

    /**
     * Must be non-null; share reads its imageUrl, shareType and thumbnail on every call.
     */
    private CloudShareInfo mCloudShareInfo = null;

    /**
     * True from the start of a share until its onPostExecute ends; a share call made in the
     * meantime returns at once.
     */
    private boolean mShareProcessing = false;

    /**
     * Reset at the start of each share and set by mCancelListener; it is checked before the
     * network request and again before the result is used.
     */
    private boolean mShareProcessCancelled = false;

    public LocalCloudShareModel(CloudShareInfo pCloudShareInfo) {
        mCloudShareInfo = pCloudShareInfo;
    }

    public void share(final Activity activity) {
        GLogger.d(TAG, "start local cloud share");

        // Nothing is shared without an image URL; a null or empty value returns before
        // mShareProcessing is set, so no state changes.
        if (mCloudShareInfo.imageUrl == null
                || "".equalsIgnoreCase(mCloudShareInfo.imageUrl)) {
            GLogger.d(TAG, "error,has no url");
            return;
        }

        GLogger.d(TAG, "cloudShareInfo:" + mCloudShareInfo);

        if (mShareProcessing) {
            return;
        }
        mShareProcessCancelled = false;
        mShareProcessing = true;

        // 微信好友、朋友圈单张图
        if (!mCloudShareInfo.isMultiplePhotoes() && !mCloudShareInfo.isAudioPhoto()
                && (mCloudShareInfo.shareType == ShareType.LOCAL_WX_CHATS || mCloudShareInfo.shareType == ShareType.LOCAL_WX_FRIENDS)) {

            // doInBackground does no work; the task only moves the send into onPostExecute on the
            // UI thread, where the thumbnail is turned into bytes.
            AsyncTask<Object, Void, String> weixinTask = new AsyncTask<Object, Void, String>() {

                @Override
                protected String doInBackground(Object... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    if (mCloudShareInfo.shareType == ShareType.LOCAL_WX_CHATS) {
                        GLogger.d(TAG, "wx share");
                        // Sends the original imageUrl rather than a photo-wall link, with no title
                        // or description.
                        LocalWXShare.newSendImageForChats(activity,
                                ShareModuleUtil.bmpToByteArray(mCloudShareInfo.getThumbnailBitmap(), false),
                                mCloudShareInfo.imageUrl, true, null, null, false);
                    } else if (mCloudShareInfo.shareType == ShareType.LOCAL_WX_FRIENDS) {
                        GLogger.d(TAG, "wx friends share");
                        LocalWXShare.newSendImageForFriends(activity,
                                ShareModuleUtil.bmpToByteArray(mCloudShareInfo.getThumbnailBitmap(), false),
                                mCloudShareInfo.imageUrl, true, null, null, false);

                    }
                    mCloudShareInfo.setThumbnailBitmap(null);
                    mShareProcessing = false;
                }
            };
            weixinTask.execute();
            return;
        }


        // Cancelling this dialog only raises mShareProcessCancelled; a request already running
        // still completes.
        final BSProgressDialog pd = BSDialogUtils.showProgressDialog(
                activity,
                R.string.newshare_bind_getwebsites,
                true, mCancelListener, 0);
        pd.setOnCancelListener(mCancelListener);

        // WX chats send the code 'weixin', WX friends 'circle', QQ the QZONE code and SMS 'noto'.
        // Both WX types use the WX title and QQ and SMS use the QQ title, while any other type
        // sends the QZONE code with a null title.
        final String title;// 标题
        final String siteCode;
        if (mCloudShareInfo.shareType == ShareType.LOCAL_WX_CHATS) {
            title = activity.getResources().getString(R.string.wx_share_aduio_pic_title);
            siteCode = "weixin";
        } else if (mCloudShareInfo.shareType == ShareType.LOCAL_WX_FRIENDS) {
            title = activity.getResources().getString(R.string.wx_share_aduio_pic_title);
            siteCode = "circle";
        } else if (mCloudShareInfo.shareType == ShareType.LOCAL_QQ) {
            title = activity.getResources().getString(R.string.qq_share_pic_title);
            siteCode = WebSiteDefaultControl.DefaultWeb.QZONE.getCode();
        } else if (mCloudShareInfo.shareType == ShareType.LOCAL_SMS) {
            title = activity.getResources().getString(R.string.qq_share_pic_title);
            siteCode = "noto";
        } else {
            siteCode = WebSiteDefaultControl.DefaultWeb.QZONE.getCode();
            title = null;
        }
        GLogger.d(TAG, "need get photowall url");

        // 获取photoWall
        AsyncTask<Object, Void, String> photoWallTask = new AsyncTask<Object, Void, String>() {

            @Override
            protected String doInBackground(Object... params) {
                String url = null;
                // If the dialog was cancelled before the task ran, the request is skipped, and
                // onPostExecute sees the flag and returns.
                if (mShareProcessCancelled) {
                    return url;
                }
                try {
                    ServiceConnection serviceConnection = ServiceConnection
                            .getServiceConnection(activity);
                    String requestUrl = ShareConstants.HOST_CLOUD
                            + "/mobile/share/getPhotoWallLinks";
                    String photoWallResult = serviceConnection
                            .getPhotoWallLinks(requestUrl, mCloudShareInfo, title, siteCode);
                    JSONObject jObject = new JSONObject(photoWallResult);
                    GLogger.d(TAG, "get photoWallUrl photoWallResult:"
                            + photoWallResult);
                    // Only a status of "200" yields a link, read from data.puburl; any other
                    // status, a parse error or a network exception gives null.
                    if ("200".equals(jObject.getString("status"))) {
                        JSONObject objectInfo = jObject.getJSONObject("data");
                        url = objectInfo.getString("puburl");
                    }
                } catch (Exception e) {
                    url = null;
                    e.printStackTrace();
                }
                return url;
            }

            @Override
            protected void onPostExecute(String resultPuburl) {

                GLogger.d(TAG, "get photoWallUrl:" + resultPuburl);
                // A cancelled run drops its result and shows no toast; the dialog is left alone
                // because cancelling it already dismissed it.
                if (mShareProcessCancelled) {
                    mCloudShareInfo.setThumbnailBitmap(null);
                    mShareProcessing = false;
                    return;
                }
                if (resultPuburl != null) {

                    // Unlike the direct send above, the WX sends here carry the photo-wall link
                    // and the title, plus a description for audio photos only.
                    if (mCloudShareInfo.shareType == ShareType.LOCAL_WX_CHATS) {// 发送到微信联系人
                        String description = null;
                        if (mCloudShareInfo.isAudioPhoto()) {
                            description = activity.getResources().getString(R.string.wx_share_aduio_pic_description);
                        }
                        LocalWXShare.newSendImageForChats(activity,
                                ShareModuleUtil.bmpToByteArray(mCloudShareInfo.getThumbnailBitmap(), false),
                                resultPuburl, false, title, description,
                                true);
                    } else if (mCloudShareInfo.shareType == ShareType.LOCAL_WX_FRIENDS) {//发送到微信朋友圈
                        String description = null;
                        if (mCloudShareInfo.isAudioPhoto()) {
                            description = activity.getResources().getString(R.string.wx_share_aduio_pic_description);
                        }
                        LocalWXShare.newSendImageForFriends(
                                activity,
                                ShareModuleUtil.bmpToByteArray(mCloudShareInfo.getThumbnailBitmap(), false),
                                resultPuburl, false,
                                title, description, true);
                    } else if (mCloudShareInfo.shareType == ShareType.LOCAL_QQ) {// qq
                        // QQ gets the original imageUrl as the picture and the photo-wall link as
                        // the target; the summary text differs for audio photos, and no callback
                        // is passed.
                        String summary = null;
                        if (mCloudShareInfo.isAudioPhoto()) {
                            summary = activity.getResources().getString(R.string.qq_share_audio_pic_description);
                        } else {
                            summary = activity.getResources().getString(R.string.share_cloud_pic_description);
                        }
                        LocalQQShare qqShare = new LocalQQShare();
                        qqShare.sharePicture(
                                activity,
                                null,
                                title,
                                summary,
                                mCloudShareInfo.imageUrl,
                                resultPuburl);

                    } else if (mCloudShareInfo.shareType == ShareType.LOCAL_SMS) {
                        String description = null;
                        if (mCloudShareInfo.isAudioPhoto()) {
                            description = activity.getResources().getString(R.string.qq_share_audio_pic_description);
                        } else {
                            description = activity.getResources().getString(R.string.share_cloud_pic_description);
                        }
                        // Example: description 'D' and link 'L' give the SMS body 'D. L'; the
                        // smsto: URI names no recipient.
                        String text = description + ". " + resultPuburl;
                        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                        smsIntent.putExtra("sms_body", text);
                        activity.startActivity(smsIntent);
                    }
                } else {
                    // A null link means the request failed or did not return status 200.
                    ShareAccess.showToast(
                            activity,
                            activity.getString(R.string.share_noconnect));
                }

                // Every result that was not cancelled closes the dialog and releases the flags
                // here, including a shareType with no branch above, which sends nothing.
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }
                mCloudShareInfo.setThumbnailBitmap(null);
                mShareProcessing = false;
            }
        };

        photoWallTask.execute();
    }

    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            mShareProcessCancelled = true;
        }
    };


}
