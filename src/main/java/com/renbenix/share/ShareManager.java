/*
 * Static entry points that send a photo or cloud share to WeChat, QQ, SMS, a chosen app, the
 * website share screen or BeeTalk. Each share method first writes a ShareType into the caller's
 * ShareInfo or CloudShareInfo, so that object stays tagged after the call. It then either hands
 * the object to LocalShareModel or LocalCloudShareModel, or builds an Intent around a file Uri of
 * the image path. The one piece of shared state is mApiGetLocation, which marks a country lookup
 * in flight. Stored preferences hold the resulting country code and the time of the last lookup.
 */
package com.renbenix.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.login.i.user.ApiGetLocation;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.share.local.LocalCloudShareModel;
import com.renbenix.share.local.LocalQQShare;
import com.renbenix.share.local.LocalShareModel;
import com.renbenix.share.local.LocalWXShare;
import com.renbenix.share.local.OtherShareAdapter;
import com.renbenix.share.net.ServiceConnection;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.share.util.ShareModuleUtil;
import com.renbenix.share.website.WebSiteDefaultControl;
import com.renbenix.share.website.WebSiteShareMainActivity;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import mineRio.Android.Camera360.R;

/**
 * 分享Manager, 提供静态分享方法;<br/>
 */
public class ShareManager {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private ShareManager() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // 常量定义
    ///////////////////////////////////////////////////////////////////////////

    public static final boolean DEBUG = false;

    public static final String PACKAGE_INSTAGRAM = "com.instagram.android";
    /**
     * Sent as the "APP_KEY" extra in both BeeTalk chat and buzz intents.
     */
    public static final String APP_KEY_BEETALK = "YOUR_BEETALK_APP_KEY";

    public static final int SHARE_TYPE_NATIVE = 1;
    public static final int SHARE_TYPE_CLOUD = 2;

    ///////////////////////////////////////////////////////////////////////////
    // 独有方法
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 请求用户所在国家的接口, 非空表示请求正在进行中
     *
     * @see ApiGetLocation
     */
    private static ApiGetLocation mApiGetLocation;

    ///////////////////////////////////////////////////////////////////////////
    // Checkers
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 验证是否本地安装有微信;
     *
     * @param context 上下文对象;
     * @return true:安装有微信, false:未安装微信;
     */
    public static boolean validateWeChatInstall(Context context) {
        return LocalWXShare.validateInstall(context);
    }

    /**
     * 验证是否本地安装有QQ;
     *
     * @param context 上下文对象
     * @return true:安装有QQ, false:未安装QQ;
     */
    public static boolean validateQQInstall(Context context) {
        return LocalQQShare.validateInstall(context);
    }

    /**
     * Asks the PackageManager for the package with flags 0. An uninstalled package raises
     * NameNotFoundException, which is mapped to false.
     */
    public static boolean validateLocalAppInstall(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            } else {
                return false;
            }
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Shares
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 调用本地微信朋友圈分享;
     *
     * @param activity 父类对象;
     * @param shareInfo 分享ShareInfo数据结构;
     */
    public static void weChatFriendsShare(Activity activity, ShareInfo shareInfo) {
        // The type is written into the caller's ShareInfo before the model is built, so
        // LocalShareModel receives the object already tagged for WeChat Moments.
        shareInfo.shareType = ShareType.LOCAL_WX_FRIENDS;
        new LocalShareModel(shareInfo).share(activity);
    }

    /**
     * 调用本地微信聊天分享;
     *
     * @param activity 父类对象;
     * @param shareInfo 分享ShareInfo数据结构
     */
    public static void weChatShare(Activity activity, ShareInfo shareInfo) {
        shareInfo.shareType = ShareType.LOCAL_WX_CHATS;
        new LocalShareModel(shareInfo).share(activity);
    }

    /**
     * 调用本地QQ分享;
     *
     * @param activity 父类对象;
     * @param shareInfo 分享ShareInfo数据结构
     */
    public static void qqShare(Activity activity, ShareInfo shareInfo) {
        shareInfo.shareType = ShareType.LOCAL_QQ;
        new LocalShareModel(shareInfo).share(activity);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Shares(云端)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 调用本地短信分享
     *
     * @param activity 父类对象
     * @param cloudShareInfo 分享ShareInfo数据结构
     */
    public static void smsShare(Activity activity, CloudShareInfo cloudShareInfo) {
        // SMS exists only for cloud shares: CloudShareInfo goes through LocalCloudShareModel
        // instead of LocalShareModel.
        cloudShareInfo.shareType = ShareType.LOCAL_SMS;
        new LocalCloudShareModel(cloudShareInfo).share(activity);
    }

    /**
     * 调用本地微信朋友圈分享;
     *
     * @param activity 父类对象;
     * @param cloudShareInfo 分享ShareInfo数据结构;
     */
    public static void weChatFriendsShare(Activity activity, CloudShareInfo cloudShareInfo) {
        // Same WeChat Moments type as the ShareInfo overload, but routed through the cloud model
        // with a CloudShareInfo.
        cloudShareInfo.shareType = ShareType.LOCAL_WX_FRIENDS;
        new LocalCloudShareModel(cloudShareInfo).share(activity);
    }

    /**
     * 调用本地微信聊天分享;
     *
     * @param activity 父类对象;
     * @param cloudShareInfo 分享ShareInfo数据结构
     */
    public static void weChatShare(Activity activity, CloudShareInfo cloudShareInfo) {
        cloudShareInfo.shareType = ShareType.LOCAL_WX_CHATS;
        new LocalCloudShareModel(cloudShareInfo).share(activity);
    }

    /**
     * 调用本地QQ分享;
     *
     * @param activity 父类对象;
     * @param cloudShareInfo 分享ShareInfo数据结构
     */
    public static void qqShare(Activity activity, CloudShareInfo cloudShareInfo) {
        cloudShareInfo.shareType = ShareType.LOCAL_QQ;
        new LocalCloudShareModel(cloudShareInfo).share(activity);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Share(其他)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 其他应用分享;
     * 弹出应用列表对话框, 选择要分享到的应用;
     *
     * @param context 用于调用startActivity;
     * @param shareInfo 分享ShareInfo数据结构;
     */
    public static void otherShare(final Context context, final ShareInfo shareInfo) {

        shareInfo.shareType = ShareType.OTHER; // Set ShareType is OTHER;
        // Must run before the adapter is built, because the adapter and the click handler both
        // read shareInfo.imagePath.
        shareInfo.genImagePathFromImageBitmap();

        // The adapter gets the caption, tag and image path. Its items are later read back as
        // ResolveInfo entries.
        final OtherShareAdapter mShareAdapter = new OtherShareAdapter(context, shareInfo.uiContent, shareInfo.uiTag, shareInfo.imagePath);
        BSAlertDialog dialog = new BSAlertDialog.Builder(context).
        /* */setTitle(context.getString(R.string.share_method)).
        /* */setAdapter(mShareAdapter, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With no list behind the adapter, the click does nothing and no share starts.
                if (mShareAdapter.getList() != null) {

                    // 通过所选中的activity的包名从当前应用程序中执行活动, 开始分享流程
                    String pkg = shareInfo.imagePath; // 图片路径
                    Uri uri = Uri.fromFile(new File(pkg));
                    // which is the clicked row index in the adapter, so the item is the
                    // ResolveInfo of the chosen app.
                    ResolveInfo ri = (ResolveInfo) mShareAdapter.getItem(which); // 获取点击的对象;
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // The package and activity name from the chosen ResolveInfo make this an
                    // explicit intent, so no second system chooser appears.
                    ComponentName componentName = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                    intent.setComponent(componentName);
                    intent.setType("image/jpg");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.uiContent);
                    intent.putExtra(Intent.EXTRA_TITLE, shareInfo.uiContent);
                    // Caption and tag are joined with nothing between them, e.g. "Sunny day" +
                    // "#trip" gives "Sunny day#trip". A null field becomes the text "null" under
                    // Java string concatenation.
                    intent.putExtra(Intent.EXTRA_TEXT, shareInfo.uiContent + shareInfo.uiTag);
                    // Asks the system to let the receiving app read the image Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }
            }
        }).create();
        dialog.show();
        // The orientation is applied to the dialog only after show().
        dialog.setOrientation(shareInfo.uiOrientation, false);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Share(其他分享[批量])
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 网站分享(一次提交多网分享);
     * 实现方式为打开网站分享页面;
     *
     * @param activity 父类对象;
     * @param shareInfo 分享ShareInfo数据结构;
     */
    public static void websiteShare(Activity activity, ShareInfo shareInfo) {
        shareInfo.shareType = ShareType.WEBSITE_SHARE; // Set ShareType is WEBSITE_SHARE;
        // The full image is written to imagePath before the website screen opens.
        shareInfo.genImagePathFromImageBitmap();
        // The thumbnail is cleared so the bitmap is not carried in the "shareinfo" extra.
        shareInfo.thumbnailBitmap = null;
        Intent intent = new Intent(activity, WebSiteShareMainActivity.class);
        intent.putExtra("shareinfo", shareInfo);
        activity.startActivity(intent);
    }

    /**
     * Opens the website share screen for a cloud share. When a photo wall link is wanted, it first
     * fetches a public URL in the background and stores it in cloudAbumUrl before launching.
     */
    public static void websiteShare(final Activity activity, final CloudShareInfo cloudShareInfo) {

        // Set ShareType is WEBSITE_SHARE;
        cloudShareInfo.shareType = ShareType.WEBSITE_SHARE;
        // Unlike the ShareInfo overload, the image path here is generated from the thumbnail
        // bitmap.
        cloudShareInfo.genImagePathFromThumbnailBitmap();
        // The background fetch runs only when all three checks pass: the share needs a photo wall,
        // the location lower-cased with Locale.ENGLISH is not "zh-cn", and a network is available.
        // Otherwise the screen opens at once without a URL.
        if (cloudShareInfo.isNeedPhotoWall() && !"zh-cn".equals(ShareModuleUtil.getLocationInfo().toLowerCase(Locale.ENGLISH)) && ShareModuleUtil.hasNet(activity)) {
            // Progress is shown while the link request runs. Cancelling it cancels the task
            // through the listener set below.
            final BSProgressDialog pd = BSDialogUtils.showProgressDialog(activity, R.string.newshare_bind_getwebsites, true, 0);
            final AsyncTask getPhotoWallUrlTask = new AsyncTask<Object, Void, String>() {

                @Override
                protected String doInBackground(Object... params) {
                    // If getPhotoWallLinks throws, the catch block logs whatever result held at
                    // that point, starting from this empty string.
                    String result = "";
                    try {
                        // Posts the cloud share info, the QQ share title string and the Facebook
                        // site code to the getPhotoWallLinks path on the cloud host.
                        result = ServiceConnection.getServiceConnection(activity)
                                .getPhotoWallLinks(ShareConstants.HOST_CLOUD + "/mobile/share/getPhotoWallLinks",
                                        cloudShareInfo,
                                        activity.getString(R.string.qq_share_pic_title),
                                        WebSiteDefaultControl.DefaultWeb.FACEBOOK.getCode());
                        JSONObject jo = new JSONObject(result);
                        // The status is compared as the string "200". Any other status yields
                        // null, while success takes data.puburl as the result.
                        if ("200".equals(jo.getString("status"))) {
                            jo = jo.getJSONObject("data");
                            result = jo.getString("puburl");
                        } else {
                            result = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        GLogger.i("cx", "photoWallResult:" + result);
                        result = null;
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String url) {
                    // The progress dialog is closed only if it is still showing.
                    if (pd != null && pd.isShowing()) {
                        pd.cancel();
                    }
                    // The URL may be null here after a failed request. The website screen is still
                    // opened, just without an album URL.
                    cloudShareInfo.cloudAlbumUrl = url;
                    Intent intent = new Intent(activity, WebSiteShareMainActivity.class);
                    intent.putExtra("cloudshareinfo", cloudShareInfo);
                    activity.startActivity(intent);
                }
            }.execute();

            // Cancelling the progress dialog cancels the task. AsyncTask then skips onPostExecute,
            // so the website screen is not opened.
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (getPhotoWallUrlTask != null)
                        getPhotoWallUrlTask.cancel(true);
                }
            });
        } else {
            Intent intent = new Intent(activity, WebSiteShareMainActivity.class);
            intent.putExtra("cloudshareinfo", cloudShareInfo);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns true only between the start of reqNationForBeeTalk's request and either of its
     * callbacks, which reset the field to null.
     */
    public static boolean duringReqNationForBeeTalk() {
        if (mApiGetLocation != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches and stores the user's country code at most once per day. It returns early if a
     * request is already running or a non-empty code is already saved.
     */
    public static void reqNationForBeeTalk(Context context) {
        if (mApiGetLocation != null) {
            return;
        }


        PGCameraPreferences cameraPreferences = PGCameraPreferences.get();
        String countryCode = cameraPreferences.getUserCountryCode();
        if (countryCode != null && countryCode.length() > 0) {
            return;
        }
        long curTime = System.currentTimeMillis();
        // 86400 * 1000 = 86,400,000 ms, one day. For example, a request recorded 3 hours ago
        // blocks this call.
        if (curTime - cameraPreferences.getReqUserCountryCodeTime() < 86400 * 1000) {
            return;
        }
        // The timestamp is saved before the request starts, so a failed request also waits a full
        // day before the next try.
        cameraPreferences.setReqUserCountryCodeTime(curTime);
        // Uses the application context so the pending request does not hold on to the caller's
        // Activity.
        mApiGetLocation = new ApiGetLocation(context.getApplicationContext());
        mApiGetLocation.get(new AsyncResult<ApiGetLocation.Response>() {
            @Override
            public void onError(Exception e) {
                // Clears the in-flight marker so a later call can retry, still subject to the
                // one-day gate.
                mApiGetLocation = null;
            }

            @Override
            public void onSuccess(ApiGetLocation.Response response) {
                // The code is saved only for status 200 with a non-null country object. Any other
                // response leaves the stored code unchanged.
                if (response.status == 200) {
                    if (response.data.country != null) {
                        String countryCode = response.data.country.code;
                        PGCameraPreferences cameraPreferences = PGCameraPreferences.get();
                        cameraPreferences.setUserCountryCode(countryCode);
                    }
                }
                // Reached on every success path, so duringReqNationForBeeTalk turns false once the
                // response arrives.
                mApiGetLocation = null;
            }
        });
    }

    /**
     * Returns the installed BeeTalk versionCode, or -1 when the package is not found. Callers
     * treat -1 as not installed.
     */
    public static int getBeeTalkInstallVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.beetalk", 0);
            return info != null ? info.versionCode : -1;
        } catch (NameNotFoundException e) {
        }
        return -1;
    }

    public static void shareToBeeTalkChat(final Activity activity, final ShareInfo shareInfo) {
        int versionCode = getBeeTalkInstallVersion(activity);
        // Without BeeTalk the user is sent to an install page instead, and no share happens.
        if (versionCode == -1) {
            installBeeTalk(activity);
            return;
        }

        // Generates imagePath from the bitmap, since the Uri below is built from that path.
        shareInfo.genImagePathFromImageBitmap();

        File file = new File(shareInfo.imagePath);
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent();
        // Versions above 215 accept the share action. For example, 216 uses the action, while 215
        // or lower opens the chat selection activity by explicit class name.
        if (versionCode > 215) {
            intent.setAction("com.beetalk.SHARE_IMAGE_CHAT");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra("APP_KEY", APP_KEY_BEETALK);
            intent.setType("image/jpeg");
        } else {
            intent.setClassName("com.beetalk", "com.beetalk.ui.view.chat.selection.BTChatSelectionActivity");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra("APP_KEY", APP_KEY_BEETALK);
            intent.setType("image/jpeg");
        }

        activity.startActivity(intent);
    }

    public static void shareToBeeTalkBuzz(final Activity activity, final ShareInfo shareInfo) {
        int versionCode = getBeeTalkInstallVersion(activity);
        if (versionCode == -1) {
            installBeeTalk(activity);
            return;
        }
        // Buzz sharing needs at least version 217. For example, 216 shows the version toast and
        // returns without sharing.
        if (versionCode < 217) {
            Toast.makeText(activity, R.string.share_beetalk_install_version, Toast.LENGTH_SHORT).show();
            return;
        }

        shareInfo.genImagePathFromImageBitmap();

        File file = new File(shareInfo.imagePath);
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent();
        intent.setAction("com.beetalk.SHARE_IMAGE_BUZZ");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra("APP_KEY", APP_KEY_BEETALK);
        intent.setType("image/jpeg");
        activity.startActivity(intent);
    }

    /**
     * Records a download statistic, then tries a market: link. If no activity handles it, the Play
     * Store web link is tried and pinned to the first matching activity. If neither resolves, only
     * the toast appears.
     */
    private static void installBeeTalk(Activity activity) {
        UmengStatistics.Other.otherBeetalkDownLoad();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.beetalk"));
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
        // A null or empty result means no installed app handles market: links.
        if (list == null || list.size() < 1) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.beetalk"));
            list = activity.getPackageManager().queryIntentActivities(intent, 0);
            if (list != null && list.size() > 0) {
                ResolveInfo r = list.get(0);
                ActivityInfo info = r.activityInfo;
                // The component uses the resolved activity's own package and name, so the first
                // matching handler opens the link without a chooser.
                ComponentName component = new ComponentName(info.applicationInfo.packageName, info.name);
                intent.setComponent(component);
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, R.string.share_beetalk_install_version, Toast.LENGTH_SHORT).show();
            }
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Shares the image and caption straight to one package. setPackage limits matching to that
     * app, but the system still picks the activity inside it.
     */
    public static void shareToLocalApp(Activity activity, String packageName, ShareInfo shareInfo) {
        // Writes the bitmap to imagePath, which the file Uri below points at.
        shareInfo.genImagePathFromImageBitmap();
        File file = new File(shareInfo.imagePath);
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_SEND);

        // 指定包名, 定向分享到该应用
        intent.setPackage(packageName);

        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.uiContent);
        intent.putExtra(Intent.EXTRA_TITLE, shareInfo.uiContent);
        // Joined the same way as in otherShare: caption followed directly by tag.
        intent.putExtra(Intent.EXTRA_TEXT, shareInfo.uiContent + shareInfo.uiTag);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

}
