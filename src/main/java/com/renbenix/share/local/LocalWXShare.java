/*
 * Sends images to WX through its SDK. newSendImageForChats and newSendImageForFriends choose the
 * session or timeline scene, install a lazily created static event handler as
 * newLastIWXAPIHandler, and turn isLocal into a path or a URL before calling newSendImage.
 * newSendImage registers the app, passes the activity's intent to handleIntent with that handler,
 * builds an image object or, for audio, a web page object, and sends the request. validateInstall
 * checks the installed WX package's versionCode.
 */
package com.renbenix.share.local;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import com.renbenix.share.ShareConstants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class LocalWXShare {
    /**
     * Each handler is created on first use and reused for the life of the process;
     * newLastIWXAPIHandler holds whichever one the latest wrapper chose.
     */
    private static IWXAPIEventHandler newWechatIWAPI;
    private static IWXAPIEventHandler newFriendsIWAPI;
    private static IWXAPIEventHandler newLastIWXAPIHandler;

    /**
     * e.g. "img" and a clock of 12345 give "img12345"; a null type gives just "12345".
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private LocalWXShare() {
    }

    /**
     * For a plain image the URL wins when both URL and path are given, and with neither the image
     * object stays empty. For audio, imgurl becomes the web page URL, imgPath is ignored, and
     * title and description are set only when non-null. Returns the result of sendReq.
     */
    public static boolean newSendImage(Activity activity, byte[] thumbData, int scene, String imgurl, String imgPath,
                                       String title, String description, boolean isAudioFile) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, ShareConstants.WX_APP_ID);
        api.registerApp(ShareConstants.WX_APP_ID);
        // Uses the handler the calling wrapper stored just before, which is why both wrappers set
        // newLastIWXAPIHandler first.
        api.handleIntent(activity.getIntent(), newLastIWXAPIHandler);

        WXMediaMessage msg = new WXMediaMessage();
        if (!isAudioFile) {
            WXImageObject object = new WXImageObject();
            if (imgurl != null) {
                object.imageUrl = imgurl;
            } else if (imgPath != null) {
                object.imagePath = imgPath;
            }
            msg.mediaObject = object;
        } else {
            WXWebpageObject object = new WXWebpageObject();
            object.webpageUrl = imgurl;
            msg.mediaObject = object;
            if (title != null) {
                msg.title = title;
            }
            if (description != null) {
                msg.description = description;
            }
        }

        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = scene;
        return api.sendReq(req);
    }

    /**
     * With isLocal true imgPath is sent as a file path; with false the same argument is sent as an
     * image or page URL. The scene is WXSceneSession.
     */
    public static boolean newSendImageForChats(Activity activity,
                                               byte[] thumbData, String imgPath, boolean isLocal,
                                               String title, String description,
                                               boolean isAudioFile) {
        if (newWechatIWAPI == null) {
            newWechatIWAPI = new IWXAPIEventHandler() {

                @Override
                public void onReq(BaseReq arg0) {
                }

                @Override
                public void onResp(BaseResp arg0) {
                    // Responses are ignored: ERR_OK only breaks and other codes have no case.
                    switch (arg0.errCode) {
                        case BaseResp.ErrCode.ERR_OK:
                            break;
                    }
                }

            };
        }
        newLastIWXAPIHandler = newWechatIWAPI;

        if (isLocal) {
            return newSendImage(activity, thumbData, SendMessageToWX.Req.WXSceneSession, null, imgPath, title,
                    description, isAudioFile);
        } else {
            return newSendImage(activity, thumbData, SendMessageToWX.Req.WXSceneSession, imgPath, null, title,
                    description, isAudioFile);
        }

    }

    /**
     * Same as newSendImageForChats but with its own handler and the WXSceneTimeline scene.
     */
    public static boolean newSendImageForFriends(Activity activity,
                                                 byte[] thumbData, String imgPath, boolean isLocal, String title,
                                                 String description, boolean isAudioFile) {
        if (newFriendsIWAPI == null) {
            newFriendsIWAPI = new IWXAPIEventHandler() {

                @Override
                public void onReq(BaseReq arg0) {
                }

                @Override
                public void onResp(BaseResp arg0) {
                    switch (arg0.errCode) {
                        case BaseResp.ErrCode.ERR_OK:
                            break;
                    }
                }

            };
        }
        newLastIWXAPIHandler = newFriendsIWAPI;

        if (isLocal) {
            return newSendImage(activity, thumbData, SendMessageToWX.Req.WXSceneTimeline, null, imgPath, title,
                    description, isAudioFile);
        } else {
            return newSendImage(activity, thumbData, SendMessageToWX.Req.WXSceneTimeline, imgPath, null, title,
                    description, isAudioFile);
        }

    }

    /**
     * True only when the package is installed and its versionCode is at least 0x000000ff; a
     * missing package gives false.
     */
    public static boolean validateInstall(Context context) {
        try {
            PackageInfo mPackageInfo = context.getPackageManager()
                    .getPackageInfo("com.tencent.mm", 0);
            if (mPackageInfo != null) {
                return (mPackageInfo.versionCode >= 0x000000ff);
            }
        } catch (NameNotFoundException e) {
        }
        return false;
    }
}
