/*
 * Prepares an image described by a ShareInfo and hands it to a WX chat, WX timeline or LOCAL_QQ
 * share call. share() runs on the UI thread: it shows a cancellable progress dialog, settles on a
 * URL, a file path or a bitmap saved to NORMAL_SHARE_FILE_PATH, then runs process() on an
 * AsyncTask. process() scales the image into a wxtemp cache folder, may embed sound and upload it
 * through processUpload() to get a view URL, and records source-to-temp mappings in wx.tmp so a
 * later share of the same path can reuse them. onPostExecute picks the share call from the
 * resulting path, URL and audio flag, while mShareProcessing blocks overlapping runs and
 * mShareProcessCancelled is checked between steps.
 */
package com.renbenix.share.local;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.MD5;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.ShareConstants;
import com.renbenix.share.ShareInfo;
import com.renbenix.share.ShareType;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.share.util.ShareModuleUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import mineRio.Android.Camera360.R;

public class LocalShareModel {
    private static final String TAG = LocalShareModel.class.getSimpleName();
    /**
     * Set only by mCancelListener when the dialog is cancelled and reset at the start of each
     * share(); process() checks it before scaling and before uploading, and onPostExecute skips
     * sharing when it is set, but a step already running is not interrupted.
     */
    private boolean mShareProcessCancelled = false;
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            mShareProcessCancelled = true;
        }
    };
    /**
     * Changed in place: process and processUpload rewrite imagePath, imageUrl and isAudioFile, and
     * onPostExecute clears both bitmaps when a run ends.
     */
    private ShareInfo mShareInfo;
    /**
     * True from the start of share() until onPostExecute finishes on any of its exit paths; a
     * second share() call in that window returns at once.
     */
    private boolean mShareProcessing = false;

    public LocalShareModel(ShareInfo shareInfo) {
        mShareInfo = shareInfo;
    }

    /**
     * Joins each entry as "key=value", sorts the strings so the result does not depend on HashMap
     * iteration order, concatenates them with no separator and hashes that text, e.g. {type=1,
     * async=1} becomes "async=1type=1". Returns null when the encoding exception is thrown, and
     * processUpload then sends nothing.
     */
    private String getSign(Map<String, String> params) {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            list.add(entry.getKey() + '=' + entry.getValue());
        }
        Collections.sort(list, new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        StringBuilder sb = new StringBuilder();
        for (String string : list) {
            sb.append(string);
        }
        try {
            return MD5.renbenixMD5(sb.toString(), "");
        } catch (UnsupportedEncodingException e) {
        }

        return null;
    }

    /**
     * Runs on the AsyncTask's background thread and returns at once when there is no imagePath.
     * The wx.tmp index maps an original image path to a LocalShareBean holding the temp file name,
     * URL and audio flag.
     */
    protected void process(Activity activity) {
        if (mShareInfo.imagePath == null || mShareInfo.imagePath.length() <= 0) {
            return;
        }

        final String storage = ShareConstants.CACHE_ROOT;
        String shareImgPath = storage + "/wxtemp";
        File wxtemp = new File(shareImgPath);
        // mkdirs() also returns false when the folder already exists, so this log does not by
        // itself mean failure; the exists/isDirectory check below decides whether caching goes
        // ahead.
        if (!wxtemp.mkdirs()) {
            GLogger.d(TAG, "create share cache folder fail");
        }

        long now = System.currentTimeMillis();
        Map info = null;
        String name = null;
        if (wxtemp.exists() && wxtemp.isDirectory()) {
            try {
                // An unreadable index falls back to an empty map. The NORMAL_SHARE_FILE_PATH entry
                // is dropped because share() saves every bitmap share to that same path, so a
                // mapping for it would point at an older image.
                info = LocalShareCache.getMapInfo(shareImgPath + "/wx.tmp");
                // 移除默认分享缓存文件
                info.remove(ShareConstants.NORMAL_SHARE_FILE_PATH);
            } catch (Exception e) {
                GLogger.d(TAG, e);
                info = new HashMap();
            }

            // 清理超时的缓存文件
            info = LocalShareCache.deleteTimeout(wxtemp, now, info);
            // A cache hit counts only if the temp file still exists; otherwise a new temp file is
            // made below. On a hit the ShareInfo is pointed at the cached file, URL and audio
            // flag, and no upload happens.
            if (info.containsKey(mShareInfo.imagePath)) {

                LocalShareCache.LocalShareBean localShareBean = (LocalShareCache.LocalShareBean) info
                        .get(mShareInfo.imagePath);
                File imageFile = new File(shareImgPath + '/' + localShareBean.getTempName());

                if (imageFile.exists()) {
                    // 已经缓存
                    mShareInfo.imagePath = imageFile.getAbsolutePath();
                    mShareInfo.imageUrl = localShareBean.getUrl();
                    mShareInfo.isAudioFile = localShareBean.isAudioPic();
                    GLogger.d(TAG, "find in cache:" + mShareInfo.imagePath + ",url:" + mShareInfo.imageUrl);
                    return;
                }
            }
            // The temp name comes from the current time, e.g. now = 12345 gives "12345.jpg" inside
            // wxtemp.
            name = now + ".jpg";
            // Kept as the cache key, since imagePath is replaced by the temp path once scaling
            // succeeds.
            String oldSharePath = mShareInfo.imagePath;
            String newSharePath = shareImgPath + "/" + name;
            if (!mShareProcessCancelled) {
                // processScalePhoto gets 60 when soundInfo is present and 120 otherwise.
                // isAudioFile becomes true only if both scaling and sound embedding succeed; if
                // scaling fails, imagePath keeps the original file.
                if (mShareInfo.soundInfo != null) {
                    if (ShareAccess.processScalePhoto(newSharePath, mShareInfo.imagePath, 60)) {
                        mShareInfo.imagePath = newSharePath;
                        if (ShareAccess.processSoundPhoto(newSharePath, mShareInfo.soundInfo)) {
                            mShareInfo.isAudioFile = true;
                        }
                    }
                } else {
                    if (ShareAccess.processScalePhoto(newSharePath, mShareInfo.imagePath, 120)) {
                        mShareInfo.imagePath = newSharePath;
                    }
                }

                GLogger.d(TAG, "scale sound handle,img path to:" + mShareInfo.imagePath);
                // Only audio images are uploaded, and a successful upload fills imageUrl; a
                // non-audio run keeps whatever URL it came in with.
                if (!mShareProcessCancelled) {
                    if (mShareInfo.isAudioFile) {
                        GLogger.d(TAG, "upload:" + mShareInfo.imageUrl);
                        processUpload(activity, name);
                    }
                    File destFile = new File(newSharePath);
                    // An entry is recorded only when the temp file exists and is now the share
                    // path, the URL is non-empty and not the literal "null", and the source is not
                    // the shared bitmap file, so later hits always carry a URL.
                    if (destFile.exists() && mShareInfo.imagePath.equals(newSharePath)
                            && mShareInfo.imageUrl != null && mShareInfo.imageUrl.length() != 0
                            && !"null".equals(mShareInfo.imageUrl)
                            && !ShareConstants.NORMAL_SHARE_FILE_PATH.equals(oldSharePath)) {
                        info.put(oldSharePath, new LocalShareCache.LocalShareBean(oldSharePath, name,
                                mShareInfo.imageUrl, mShareInfo.isAudioFile));
                    }
                    // The index is written back even when no entry was added, so removals made by
                    // deleteTimeout and the dropped NORMAL_SHARE_FILE_PATH entry persist.
                    try {
                        LocalShareCache.updateMapInfo(storage + "/wxtemp/wx.tmp", info);
                    } catch (IOException e) {
                        GLogger.i(TAG, e);
                    }
                }
            }

        }

    }

    /**
     * imgPath is used as the multipart key of the uploaded file, while the file sent is
     * mShareInfo.imagePath. type is 2 for LOCAL_QQ and 1 otherwise; only_img is 1 for non-audio
     * images, and since process calls this only for audio files it is 0 there. The signature
     * covers every parameter except "sign" itself. This is a blocking network call, so it must
     * stay off the main thread.
     */
    protected void processUpload(Activity activity, String imgPath) {
        GLogger.d(TAG, "processUpload");
        String result = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", "");
        params.put("async", "1");
        params.put("cuid", ShareAccess.getCloudUserId(activity));
        int type = 1;
        if (mShareInfo.shareType == ShareType.LOCAL_QQ) {
            type = 2;
        }
        boolean only = !mShareInfo.isAudioFile;

        params.put("type", String.valueOf(type));
        params.put("only_img", String.valueOf(only ? 1 : 0));

        String sign = getSign(params);
        if (sign != null) {
            params.put("sign", sign);
            Map files = new HashMap<String, File>();
            files.put(imgPath, new File(mShareInfo.imagePath));
            try {
                result = ShareModuleUtil.post("http://imgproc.example/audioImage/separate", params, files);
            } catch (IOException e) {
                GLogger.d(TAG, e);
            }

            GLogger.e(TAG, "upload response:" + result);
            // The response is parsed as JSON; only errno 0 sets imageUrl, to data.viewUrl or to
            // null when isUrlAvailable rejects it. A parse error or missing field leaves imageUrl
            // unchanged.
            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    int errno = object.getInt("errno");
                    if (errno == 0) {
                        JSONObject data = object.getJSONObject("data");
                        String url = data.getString("viewUrl");
                        if (!ShareModuleUtil.isUrlAvailable(url)) {
                            url = null;
                        }
                        GLogger.d(TAG, "upload img url:" + url);
                        mShareInfo.imageUrl = url;
                    }

                    GLogger.i(TAG, result);
                } catch (Exception e) {
                    GLogger.d(TAG, e);
                }
            }

        }
    }

    public void share(final Activity activity) {
        if (mShareProcessing == true) {
            return;
        }
        // The cancel flag is cleared for the new run before the busy flag is raised.
        mShareProcessCancelled = false;
        mShareProcessing = true;
        GLogger.d(TAG, "start local share");
        // The same cancel listener is passed to the helper and set again on the returned dialog.
        final BSProgressDialog pd = BSDialogUtils.showProgressDialog(activity,
                R.string.newshare_bind_getwebsites, true, mCancelListener, mShareInfo.uiOrientation);
        pd.setOnCancelListener(mCancelListener);

        // Source order: an existing URL is used as is with no thumbnail built here; otherwise a
        // file path gets a thumbnail; otherwise a live bitmap is saved as a quality-95 JPEG to
        // NORMAL_SHARE_FILE_PATH and used as the path, even if saving threw.
        if (mShareInfo.imageUrl != null && mShareInfo.imageUrl.length() > 0) {
            GLogger.d(TAG, "with url:" + mShareInfo.imageUrl);
        } else if (mShareInfo.imagePath != null && mShareInfo.imagePath.length() > 0) {
            mShareInfo.buildThumbnailBitmap();
            GLogger.d(TAG, "with img path:" + mShareInfo.imagePath);
        } else if (mShareInfo.imageBitmap != null && !mShareInfo.imageBitmap.isRecycled()) {
            try {
                FileUtils.saveBitmap(ShareConstants.NORMAL_SHARE_FILE_PATH, mShareInfo.imageBitmap, 95);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mShareInfo.imagePath = ShareConstants.NORMAL_SHARE_FILE_PATH;
            mShareInfo.imageBitmap = null;
            mShareInfo.buildThumbnailBitmap();
            GLogger.d(TAG, "with img bitmap:" + mShareInfo.imagePath);
        }

        // doInBackground only runs process(); onPostExecute runs on the UI thread, where the
        // dialog and the share calls are handled.
        AsyncTask<Object, Void, Object> asyncTask = new AsyncTask<Object, Void, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                process(activity);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // After a cancel the dialog has already closed, so only the bitmaps and busy flag
                // are reset and nothing is shared.
                if (mShareProcessCancelled) {
                    mShareInfo.imageBitmap = null;
                    mShareInfo.thumbnailBitmap = null;
                    mShareProcessing = false;
                    return;
                }
                String path = mShareInfo.imagePath;
                String url = mShareInfo.imageUrl;
                boolean audio = mShareInfo.isAudioFile;
                boolean hasUrl = false;
                // hasUrl treats null and the literal "null" as absent but accepts an empty string;
                // hasPath needs a non-empty path.
                if (url != null && !"null".equals(url)) {
                    hasUrl = true;
                }
                boolean hasPath = false;
                if (path != null && path.length() > 0) {
                    hasPath = true;
                }
                GLogger.d(TAG, "img path:" + mShareInfo.imagePath + mShareInfo.imageUrl + ",isAudioFile:" + audio);
                // With neither a path nor a URL the dialog is closed and the run ends without
                // sharing.
                if (!hasPath && !hasUrl) {
                    if (pd != null && pd.isShowing()) {
                        pd.cancel();
                    }
                    mShareInfo.imageBitmap = null;
                    mShareInfo.thumbnailBitmap = null;
                    mShareProcessing = false;
                    return;
                }
                // An audio image with a URL is sent as a web page with title and description;
                // otherwise a local path is sent as an image file (isLocal true); otherwise the
                // URL is sent as an image URL. Each call gets the thumbnail bitmap as bytes.
                if (mShareInfo.shareType == ShareType.LOCAL_WX_CHATS) {
                    GLogger.d(TAG, "wx share");
                    if (audio && hasUrl) {
                        String title = activity.getResources().getString(R.string.wx_share_aduio_pic_title);
                        String content = activity.getResources().getString(R.string.wx_share_aduio_pic_description);
                        LocalWXShare.newSendImageForChats(activity,
                                ShareModuleUtil.bmpToByteArray(mShareInfo.thumbnailBitmap, false), url, false, title,
                                content, true);
                    } else if (hasPath) {
                        LocalWXShare.newSendImageForChats(activity,
                                ShareModuleUtil.bmpToByteArray(mShareInfo.thumbnailBitmap, false), path, true, null,
                                null, false);
                    } else {
                        LocalWXShare.newSendImageForChats(activity,
                                ShareModuleUtil.bmpToByteArray(mShareInfo.thumbnailBitmap, false), url, false, null,
                                null, false);
                    }

                } else if (mShareInfo.shareType == ShareType.LOCAL_WX_FRIENDS) {
                    // Same three cases as the chat branch, sent to the timeline scene through
                    // newSendImageForFriends.
                    GLogger.d(TAG, "wx friends share");
                    if (audio && hasUrl) {
                        String title = activity.getResources().getString(R.string.wx_share_aduio_pic_title);
                        String content = activity.getResources().getString(R.string.wx_share_aduio_pic_description);
                        LocalWXShare.newSendImageForFriends(activity,
                                ShareModuleUtil.bmpToByteArray(mShareInfo.thumbnailBitmap, false), url, false, title,
                                content, true);
                    } else if (hasPath) {
                        LocalWXShare.newSendImageForFriends(activity,
                                ShareModuleUtil.bmpToByteArray(mShareInfo.thumbnailBitmap, false), path, true, null,
                                null, false);
                    } else {
                        LocalWXShare.newSendImageForFriends(activity,
                                ShareModuleUtil.bmpToByteArray(mShareInfo.thumbnailBitmap, false), url, false, null,
                                null, false);
                    }

                } else if (mShareInfo.shareType == ShareType.LOCAL_QQ) {
                    // Audio with a URL uses the audio description, a path alone uses the short
                    // sharePicture form, and the fallback passes the picture title and description
                    // with the URL.
                    GLogger.d(TAG, "qq share");
                    LocalQQShare qqShareAction = new LocalQQShare();
                    if (audio && hasUrl) {
                        String title = activity.getResources().getString(R.string.qq_share_pic_title);
                        String content = activity.getResources().getString(R.string.qq_share_audio_pic_description);
                        qqShareAction.sharePicture(activity, null, title, content, path, url);
                    } else if (hasPath) {
                        qqShareAction.sharePicture(activity, null, path);
                    } else {
                        String title = activity.getResources().getString(R.string.qq_share_pic_title);
                        String content = activity.getResources().getString(R.string.qq_share_pic_description);
                        qqShareAction.sharePicture(activity, null, title, content, path, url);
                    }

                }
                // Common exit: close the dialog, drop both bitmap references and clear the busy
                // flag so the next share() can start.
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }
                mShareInfo.imageBitmap = null;
                mShareInfo.thumbnailBitmap = null;
                mShareProcessing = false;

            }
        };
        asyncTask.execute();
    }

}
