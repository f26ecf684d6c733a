/*
 * Queues camera pictures through three background workers (a preview maker, an image saver and an
 * effect editor) and then files the finished images into the sandbox database, the system gallery,
 * the app's own album and the cloud upload list. Clients bind to the service and call the public
 * make/save methods, which queue work under the service's monitor. Effect jobs are tracked in
 * mProcessInfoList under mLock, and an ongoing notification shows how many jobs are pending.
 * Shutdown runs in a fixed order: stop() finishes the preview maker, its completion finishes the
 * saver, the saver's completion finishes the editor, and the editor's completion starts cloud
 * upload and stops the service.
 */
package com.renbenix.camera360.save.processer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.cloud.CloudServiceManager;
import com.renbenix.camera360.cloud.service.CloudShareService;
import com.renbenix.camera360.gallery.data.model.C360Photo;
import com.renbenix.camera360.gallery.temps.GalleryUtil;
import com.renbenix.camera360.photoedit.PictureEditQueueThread;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.PreviewMakerQueueThread;
import com.renbenix.camera360.photoedit.callback.EffectCallback;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.photoedit.callback.IPreviewCallback;
import com.renbenix.camera360.save.IImageSaveStrategy;
import com.renbenix.camera360.save.ImageSaveStrategyFactory;
import com.renbenix.camera360.save.ImageSaver;
import com.renbenix.camera360.save.Storage;
import com.renbenix.camera360.save.sandbox.AudioSynCompressMp3;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.save.sandbox.SoundSandBoxInfo;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.Camera360Lib.utils.TimeUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.renbenix.cloudshare.support.HelperConsole;
import org.renbenix.richpicture.AudioInfo;
import org.renbenix.richpicture.RichPictureInterface;
import org.renbenix.richpicture.UUIDGenerator;

import mineRio.Android.Camera360.R;

/**
 * 本地图片处理服务类, 自动保存图片.
 *
 */
public class PhotoProcessService extends Service
        implements PictureEditQueueThread.EffectPictureCallback, PreviewMakerQueueThread.IPreviewMaker, ImageSaver.IImageSaver {

    private static final String TAG = "PhotoProcessService";
    private static final int REPORT_MSG = 0x01;

    /**
     * Returned from onBind so that a client in the same process can call getService and reach this
     * instance directly.
     */
    public class PhotoProcessBinder extends Binder {
        PhotoProcessService getService() {
            return PhotoProcessService.this;
        }
    }

    private final IBinder mBinder = new PhotoProcessBinder();
    /**
     * Pending effect jobs. It is guarded by mLock, filled by doMakeEffectPicture, shrunk by
     * makeEffectFinish, read by selecte and cleared in onDestroy. Its size is the count shown in
     * the notification.
     */
    private List<PictureInfo> mProcessInfoList = new ArrayList<PictureInfo>();
    private ImageSaver mPictureSaver;
    private final byte[] mLock = new byte[0];

    /*生成特效图与保存图同时处理的上限*/
    private static final int PREVIEW_PROCESS_LIMIT = 1;
    private static final int SAVE_PROCESS_LIMIT = 2;

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(fd, writer, args);
    }

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REPORT_MSG:
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        GLogger.i(TAG, "======= Photo Process Service Start =======");
        // The builder is created once and marked ongoing. showNotification reuses it and
        // overwrites its title and text each time the pending count changes.
        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(com.renbenix.ui.widget.R.drawable.ic_launcher)
                .setContentTitle(getString(com.renbenix.ui.widget.R.string.app_name))
                .setContentText(getString(com.renbenix.ui.widget.R.string.app_name))
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0));
        mBuilder.setOngoing(true);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        GLogger.i(TAG, "======= Photo Process Service End =======");
        synchronized (mLock) {
            if (mProcessInfoList != null) {
                mProcessInfoList.clear();
            }
        }
        super.onDestroy();
    }

    /**
     * saveCount, effectStartCount and effectFinishCount are only incremented and written to the
     * log.
     */
    private int saveCount = 0;
    private int finishCount = 0;
    private int effectStartCount = 0;
    private int effectFinishCount = 0;

    /**
     * 特效图生成后更新项目状态，并把结果图写入各个相册
     *
     * @param effectItem    processed item
     * @param success       whether the effect picture was made
     */
    private void dealAfter(final PhotoProcesserItem effectItem, boolean success) {
        String filePath = null;
        // The settings model records this outcome and returns a running failure count. A warning
        // notification that opens the camera is posted only when the count is exactly 2 or 6, so a
        // third failure in a row (count 3) stays silent.
        int failedCount = CameraBusinessSettingModel.instance().setPicEditCompatibilityModeFailedCount(success);
        if (!success) {
            effectItem.setProjectState("broken");
            filePath = effectItem.getSourcePath();

            if (failedCount == 2 ||
                    failedCount == 6) {

                Intent intent = PgCameraApplication.getStartCameraIntent(this);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(com.renbenix.ui.widget.R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.compatibility_mode_failed_title))
                        .setContentText(getString(R.string.compatibility_mode_failed_msg))
                        .setContentIntent(PendingIntent.getActivity(getApplication(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));

                builder.setAutoCancel(true);
                mNotificationManager.notify(R.id.photo_comp_mode_notification, builder.build());
            }

        } else {
            effectItem.setProjectState("finished");
            filePath = effectItem.getDestPath();
        }

        /*Update database for new state*/
        try {
            // If the database update fails, the error is only logged and the gallery steps below
            // still run.
            SandBoxSql.getInstance().update(effectItem);
        } catch (Exception e1) {
            GLogger.e(TAG, "Update database error.");
        }

        /*开始处理各个文件以及对应的特效与image信息*/
        final String finalFilePath = filePath;
        File file = new File(finalFilePath);
        int rotate = effectItem.getOrientation();
        // A picture whose effect type is 0 is filed with rotation 0, whatever orientation the item
        // records.
        if (effectItem.getEffectType() == 0) {
            rotate = 0;
        }

        /*处理各个存储图片的地方*/
        dealForGallery(effectItem, finalFilePath, rotate, file);
    }

    /**
     * Files one processed picture. If the project is no longer in the database, its files and
     * MediaStore rows are deleted. Otherwise the picture is added to the app album, the system
     * gallery and the cloud upload list.
     */
    private void dealForGallery(final PhotoProcesserItem effectItem, final String finalFilePath, int rotate, File file) {
        // 数据库中已没有该项目时删除对应的图片
        PhotoProcesserItem itemTmp = null;
        boolean undo = false;
        try {
            // A null result means the project was removed while it was being processed. If the
            // lookup throws, undo stays false, so the picture is kept and filed.
            itemTmp = SandBoxSql.getInstance().getPhotoProjectForTime(effectItem.getDateTaken());
            undo = itemTmp == null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (undo) {
            GLogger.i(TAG, " delete project ,because we cannot found it in DB");
            GalleryUtil.deleteProject(effectItem.getDateTaken(), effectItem.getDestPath());
            // MediaStore rows are matched on DATE_TAKEN equal to the item's taken time, so every
            // row with that same timestamp is removed.
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATE_TAKEN + " = ?", new String[]{String.valueOf(effectItem.getDateTaken())});
        } else {
            GLogger.i(TAG, " not delete project ,because we found it in DB");
            // 有编辑时间的扩展信息需要补充到camera360相册
            String jsonString = effectItem.getJSONExpand();
            try {
                GLogger.i(TAG, "check jsonString = " + jsonString);
                // The app album row is updated only when the expand JSON holds a non-zero "cet"
                // value. An empty string is skipped, and malformed JSON lands in the catch and is
                // only logged.
                if (jsonString != null && jsonString.length() > 0 && (new JSONObject(jsonString).optLong("cet", 0)) != 0) {
                    ContentResolver resolver = getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put("jsonExpand", jsonString);
                    GLogger.i(TAG, " update camera360 Album by ContentResolver");
                    resolver.update(C360Photo.CONTENT_URI, values, "effectPhotoSavePath=?", new String[]{effectItem.getDestPath()});
                }
            } catch (Exception e) {
                GLogger.w(TAG, "check jsonString : no json : " + jsonString);
                GLogger.w(TAG, e);
            }

            // 添加系统相册的操作
            if (202 == effectItem.getPhotoType()) {
                Storage.update(file, effectItem, this);
                GLogger.i(TAG, " update photo system Album by ContentResolver");
            } else {
                Storage.addImage(getApplicationContext().getContentResolver(), finalFilePath, effectItem.getDateTaken(), effectItem.getLocation(), rotate, file);
                GLogger.i(TAG, " insert photo system Album by ContentResolver");
            }

            //add to cloud upload list
            String strDate = TimeUtils.getStringDate(effectItem.getDateTaken(), "yyyy-MM-dd");
            String fromCamera = "100";
            try {
                if (effectItem.getExif() != null) {
                    // The source tag is "100" by default and becomes "104" whenever the item
                    // carries EXIF data.
                    fromCamera = "104";
                }
                // The taken time is integer-divided by 1000 before upload (for example 1500
                // becomes 1), and the file's CRC32 is computed here on every call.
                CloudShareService.CSS_addUploadData(finalFilePath, fromCamera, effectItem.getDateTaken() / 1000, HelperConsole.getCRC32forFile(finalFilePath), android.os.Build.MODEL, "normal", strDate, PgCameraApplication.getAppContext());

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    NotificationManager mNotificationManager;

    NotificationCompat.Builder mBuilder;

    private void dismissNotification() {
        mNotificationManager.cancel(R.id.photo_process_notification);
    }

    /**
     * Must be called while holding mLock, because it reads the list size. The count fills the
     * format string from resources.
     */
    private void showNotification() {
        int count = mProcessInfoList.size();
        String contentText = String.format(getString(R.string.photo_process_content), count);
        mBuilder.setContentText(contentText);
        mBuilder.setContentTitle(getString(R.string.photo_process_title));
        mNotificationManager.notify(R.id.photo_process_notification, mBuilder.build());
    }

    private PreviewMakerQueueThread mPreviewMaker;
    private PictureEditQueueThread mPictureEditor;

    /**
     * On the first start it builds the effect editor, requeues every unfinished project stored in
     * the sandbox database and then starts the thread. On later starts, any worker that still
     * exists gets cancelFinish so that it keeps accepting work after a pending finish. The preview
     * maker and saver are created lazily in the same way.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        GLogger.i(TAG, "PhotoProcessService onCreate , mPictureEditor = " + mPictureEditor);
        if (mPictureEditor == null) {
            List<PhotoProcesserItem> unFinishItems = null;
            try {
                unFinishItems = SandBoxSql.getInstance().getUnFinishItems();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            mPictureEditor = new PictureEditQueueThread();
            mPictureEditor.setEditCallback(this);
            if (unFinishItems != null) {
                for (int i = 0, length = unFinishItems.size(); i < length; i++) {
                    // Unfinished items are queued before start(), so they are ahead of any new
                    // picture and are counted in the notification.
                    doMakeEffectPicture(PhotoProcesserUtils.createPictureInfoFromItem(unFinishItems.get(i)));
                }
            }
            mPictureEditor.start();
        } else {
            mPictureEditor.cancelFinish();
        }

        GLogger.i("makePreview", "Pre create preview maker!");
        if (mPreviewMaker == null) {
            mPreviewMaker = new PreviewMakerQueueThread();
            mPreviewMaker.setListener(this);
            GLogger.i("makePreview", "Create preview maker finish! :" + this);
        } else {
            mPreviewMaker.cancelFinish();
        }
        if (mPictureSaver == null) {
            mPictureSaver = new ImageSaver(getContentResolver());
            mPictureSaver.setListener(this);
        } else {
            mPictureSaver.cancelFinish();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void makeEffectPicture(PictureInfo item) {
        doMakeEffectPicture(item);
    }


    public void makePreview(PictureInfo info, byte[] data,
                            IPreviewCallback cb, boolean hdrPhote, boolean xmasPhote) {
        doMakePreview(info, data, cb, hdrPhote, xmasPhote);
    }

    /**
     * Chains the two stages: once the preview is made, the original bitmap and the same raw bytes
     * go to doSave with the caller's save callback. The HDR and Xmas flags are always false on
     * this path.
     */
    public void makePreviewAndSave(PictureInfo info, final byte[] data, final IPictureSaveCallback cb) {
        GLogger.i(TAG, "makePreviewAndSave:" + info.getPicSize() + "/" + info.getEffect() + "/" + info.getEffectAlias());
        doMakePreview(info, data, new IPreviewCallback() {

            @Override
            public void onPreviewMaked(PictureInfo info, Bitmap originBmp, Bitmap effectBmp) {
                GLogger.i(TAG, "onPreview maked:" + info.getPicSize());
                doSave(info, data, originBmp, cb);
            }
        }, false, false);
    }

    /**
     * 注意：最终生成的图片不旋转
     */
    public void makePreviewNew(PictureInfo info, final byte[] data,
                               IPreviewCallback cb, boolean hdrPhoto, boolean xmasPhote) {
        // Rotation and frame are reset on the object returned by makeCopy, and that object is what
        // gets queued.
        PictureInfo copyInfo = info.makeCopy();
        copyInfo.setRotation(0);
        // When a frame was set, the picture size is re-read from the raw data before the frame is
        // cleared, so the size describes the unframed image.
        if (copyInfo.getPicFrame() != PictureInfo.PIC_FRAME_NONE) {
            copyInfo.setPicSize(BitmapUtils.getPictureSize(data));
        }
        copyInfo.setPicFrame(PictureInfo.PIC_FRAME_NONE);
        doMakePreview(copyInfo, data, cb, hdrPhoto, xmasPhote);
    }

    public void save(byte[] data, PictureInfo info, Bitmap bmp,
                     IPictureSaveCallback cb) {
        doSave(info, data, bmp, cb);
    }

    /**
     * Registers the job in the pending list and the notification, then queues it on the editor
     * under the service monitor. mPictureEditor must already exist, so this depends on
     * onStartCommand having run.
     */
    private void doMakeEffectPicture(PictureInfo info) {
        synchronized (PhotoProcessService.this) {
            synchronized (mLock) {
                if (mProcessInfoList != null) {
                    mProcessInfoList.add(info);
                    showNotification();
                }
            }

            effectStartCount++;
            GLogger.i(TAG, "Start make effect picture:" + effectStartCount);
            mPictureEditor.addImage(info, null, new EffectCallback() {

                @Override
                public void effectStart(PictureInfo info) {
                    GLogger.i(TAG, "on start");
                }

                @Override
                public void effectMaked(PictureInfo info, boolean bResult) {
                    boolean finalResult = bResult;
                    // For sound pictures the result is replaced by whether the audio could be
                    // embedded, but only when the stored sound info parses. Otherwise the editor's
                    // own result stands.
                    if (info.getPictureType() == PictureInfo.PIC_TYPE_SOUND) {
                        SoundSandBoxInfo sandBoxInfo = SoundSandBoxInfo.json2SoundInfo(info.getSoundInfo());
                        if (sandBoxInfo != null) {
                            finalResult = dealSoundPhoto(info, sandBoxInfo);
                        }
                    }
                    effectFinishCount++;
                    GLogger.i(TAG, "Make effect picture success:" + effectFinishCount);
                    /*effect threadwork完成*/
                    PhotoProcesserItem effectItem = PhotoProcesserUtils.createItemFromPictureInfo(info);

                    /*如果是属于文件损坏以及其他原因，则把状态设置成broken*/
                    dealAfter(effectItem, finalResult);
                }
            });
        }
    }

    /**
     * Embeds recorded audio into the effect picture. It first tries an existing sound.mp3 in the
     * sandbox directory and returns true as soon as that embed succeeds. If the mp3 is missing or
     * the embed throws, it falls back to sound.pcm, converts it to MP3, writes sound.mp3, embeds
     * the audio in the effect picture and, if present, in the system original. It returns false
     * when neither file exists or the conversion yields null.
     */
    private boolean dealSoundPhoto(PictureInfo info, SoundSandBoxInfo sandBoxInfo) {
        String sandBoxDir = sandBoxInfo.getSandboxDir();
        boolean result = false;
        File audioFile = new File(sandBoxDir + "/" + "sound.mp3");
        if (audioFile.exists()) {
            try {
                RichPictureInterface pictureInterface = new RichPictureInterface();
                AudioInfo audioInfo = new AudioInfo();
                audioInfo.setData(FileUtils.getFileData(new File(sandBoxDir + "/" + "sound.mp3")));
                audioInfo.setUuid(UUIDGenerator.getUUIDArray());
                audioInfo.setType(1);
                audioInfo.setFormatType(1);
                audioInfo.setSampleRate(sandBoxInfo.getSampleRate());
                audioInfo.setChannelConfig(sandBoxInfo.getChannel());
                audioInfo.setAudioFormat(sandBoxInfo.getAudioFormat());
                pictureInterface.setAudioInfoToFile(info.getEffectPath(), audioInfo);
                return true;
            } catch (Exception e1) {
                GLogger.e(TAG, e1);
            }
        }

        File audioPcmFile = new File(sandBoxDir + "/" + "sound.pcm");
        if (audioPcmFile.exists()) {
            GLogger.i(TAG, "processSoundPhoto, pcm file exists!");
            AudioSynCompressMp3 audioSynCompressMp3 = new AudioSynCompressMp3(sandBoxInfo, sandBoxDir + "/" + "sound.pcm", 0);
            byte[] bytes = audioSynCompressMp3.synPcm2Mp3();
            if (bytes != null) {
                try {
                    FileUtils.saveFile(bytes, sandBoxDir + "/" + "sound.mp3");

                    RichPictureInterface pictureInterface = new RichPictureInterface();
                    AudioInfo audioInfo = new AudioInfo();
                    audioInfo.setData(bytes);
                    audioInfo.setUuid(UUIDGenerator.getUUIDArray());
                    audioInfo.setType(1);
                    audioInfo.setFormatType(1);
                    audioInfo.setSampleRate(sandBoxInfo.getSampleRate());
                    audioInfo.setChannelConfig(sandBoxInfo.getChannel());
                    audioInfo.setAudioFormat(sandBoxInfo.getAudioFormat());
                    pictureInterface.setAudioInfoToFile(info.getEffectPath(), audioInfo);

                    //处理系统原图
                    String systemOrgPhotoPath = PhotoProcesserUtils.getSystemOrgPhoto(info.getEffectPath());
                    // The system original photo gets the same audio only if that file exists. Its
                    // absence does not affect the result.
                    if (new File(systemOrgPhotoPath).exists()) {
                        pictureInterface.setAudioInfoToFile(systemOrgPhotoPath, audioInfo);
                    }
                    result = true;
                } catch (Exception e) {
                    result = false;
                    GLogger.e(TAG, e);
                }
            }
        }
        return result;
    }

    private void doMakePreview(PictureInfo info, byte[] data,
                               IPreviewCallback cb, boolean needTwoPreview, boolean xmas) {
        // Throws once onAllPreviewMaked has cleared the preview maker, so callers must not queue
        // previews after stop() has finished the maker.
        synchronized (PhotoProcessService.this) {
            GLogger.i("makePreview", "Start process picture! :" + this + "/"
                    + info.getPicSize());
            if (mPreviewMaker == null) {
                throw new IllegalStateException("Preview maker already released!");
            }
            mPreviewMaker.makePreview(info, data, cb, needTwoPreview, xmas);
        }
    }

    private void doSave(PictureInfo info, byte[] data, Bitmap bmp,
                        IPictureSaveCallback cb) {
        synchronized (PhotoProcessService.this) {
            if (mPictureSaver == null) {
                throw new IllegalStateException("Picture saver already released!");
            }
            saveCount++;
            GLogger.i("makePreview", "Start saveFreePuzzlePic picture count:" + saveCount);

            String pictureSavePath;
            // Every type except replace-effect gets a new effect path built from the configured
            // save directory and the taken time. Replace-effect pictures keep the path they
            // already carry.
            if (info.getPictureType() != PictureInfo.PIC_TYPE_RPLACE_EFFECT) {
                pictureSavePath = CameraBusinessSettingModel.instance().getPictureSavePath();
                info.setEffectPath(SandBoxModel.getPictureSavePath(info.getTakenTime(), pictureSavePath));
            }
            // The save strategy is chosen by picture type and carries the caller's callback and
            // the preview bitmap into the saver queue.
            IImageSaveStrategy strategy = ImageSaveStrategyFactory.getImageSaveStrategy(info.getPictureType());
            strategy.setCallback(cb);

            strategy.setPreviewData(null, bmp);

            mPictureSaver.addImage(data, info, strategy);
        }
    }

    @Override
    public void makeEffectFinish(PictureInfo info) {
        synchronized (mLock) {
            if (mProcessInfoList != null) {
                // The job is removed using PictureInfo equality. When the list becomes empty the
                // notification is cancelled, otherwise it is refreshed with the new count.
                mProcessInfoList.remove(info);
                if (mProcessInfoList.size() == 0) {
                    dismissNotification();
                } else {
                    showNotification();
                }
            }
        }

    }

    @Override
    public void makeAllEffectFinish() {
        // This is the last step of the shutdown chain: cloud upload is started, the editor
        // reference is dropped so that the next onStartCommand rebuilds it, and the service stops
        // itself.
        CloudServiceManager.startCloudUpload(getApplicationContext());
        mPictureEditor = null;
        stopSelf();
    }

    @Override
    public void onAllPreviewMaked() {
        // With the maker gone, any later doMakePreview throws. Finishing the saver here lets it
        // drain its queue before onAllSaveFinish runs.
        mPreviewMaker = null;
        GLogger.i("makePreview", "All preview maked!");
        if (mPictureSaver != null) {
            GLogger.i("makePreview", "Stop image saver!");
            mPictureSaver.finish();
        }
    }

    @Override
    public void onItemSaveFinish(boolean success) {

    }

    @Override
    public void onAllSaveFinish() {
        // The saver is cleared before the editor is told to finish, so doSave throws from this
        // point on.
        mPictureSaver = null;
        GLogger.i("makePreview", "All picture saveFreePuzzlePic finished!");
        if (mPictureEditor != null) {
            GLogger.i("makePreview", "Stop picture editor!");
            mPictureEditor.finish();
        }
    }

    /**
     * 停止处理图片
     */
    public void stop() {
        if (mPreviewMaker != null) {
            GLogger.i("makePreview", "Stop preview maker!");
            mPreviewMaker.finish();
        }
    }

    /**
     * 服务器是否能接收待处理的图片
     *
     * @return true : can process picture false not receive anymore
     */
    public boolean canProcessPicture() {
        // A null worker never blocks. For example, with 0 previews and 2 saves queued, the saver
        // reaches SAVE_PROCESS_LIMIT and the method returns false.
        if ((mPreviewMaker != null && mPreviewMaker.getCount() >= PREVIEW_PROCESS_LIMIT) ||
                (mPictureSaver != null && mPictureSaver.getCount() >= SAVE_PROCESS_LIMIT)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 根据图片存储路径在队列中查询对应的拍摄时间
     *
     * @param effectPath effect picture path
     * @return taken time, or -1 if not found
     */
    public long selecte(String effectPath) {
        // Returns the taken time of the first pending job whose effect path equals effectPath, or
        // -1 if none matches. effectPath must be non-null, because equals is called on it.
        long takenTime = -1;
        synchronized (mLock) {
            if (mProcessInfoList != null) {
                for (PictureInfo info : mProcessInfoList) {
                    if (effectPath.equals(info.getEffectPath())) {
                        takenTime = info.getTakenTime();
                        break;
                    }
                }
            }
        }
        return takenTime;
    }
}
