/*
 * Runs a photo-editing screen. It reads the input and output paths from the launching intent and
 * binds the layout's views. Once the GL surface exists, it decodes the input photo on a
 * single-thread executor, stores it as the first step, and hands the bitmaps to mHandler for the
 * UI work. Tapping a first-level menu builds a feature menu controller that shares the views and
 * managers and takes over the back key and effect saving until it reports finished. Undo and redo
 * move through the step manager on the executor, and saving either renders the current step to the
 * output path or broadcasts a cancel. setActivity must run before onCreate.
 */
package us.renbenix.androidsdk.pgedit.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.camera360.scenetemplate.ImageCache;
import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.image.PGExifInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.opengles.GL10;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.androidsdk.pgedit.PGEditApi;
import us.renbenix.androidsdk.pgedit.PGEditClearCacheService;
import us.renbenix.androidsdk.pgedit.PGEditConstants;
import us.renbenix.androidsdk.pgedit.PGEditCountManager;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum;
import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.PGSDKLog;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;
import us.renbenix.androidsdk.pgedit.manager.PGEditBitmapManager;
import us.renbenix.androidsdk.pgedit.manager.PGEditEffectDataManager;
import us.renbenix.androidsdk.pgedit.manager.PGEditPhotoSizeManager;
import us.renbenix.androidsdk.pgedit.manager.PGEditSDKManager;
import us.renbenix.androidsdk.pgedit.manager.PGEditStepManager;
import us.renbenix.androidsdk.pgedit.menu.PGEditBaseMenuController;
import us.renbenix.androidsdk.pgedit.menu.PGEditCropMenuController;
import us.renbenix.androidsdk.pgedit.menu.PGEditEffectMenuController;
import us.renbenix.androidsdk.pgedit.menu.PGEditFaceMenuController;
import us.renbenix.androidsdk.pgedit.menu.PGEditFrameMenuController;
import us.renbenix.androidsdk.pgedit.menu.PGEditHSLMenuController;
import us.renbenix.androidsdk.pgedit.menu.PGEditLightingMenuController;
import us.renbenix.androidsdk.pgedit.menu.PGEditLightzoneMenuController;
import us.renbenix.androidsdk.pgedit.menu.PGEditRotateMenuController;
import us.renbenix.androidsdk.pgedit.menu.PGEditTiltShiftMenuController;
import us.renbenix.androidsdk.pgedit.menu.PGEditTintMenuController;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod;
import us.renbenix.androidsdk.pgedit.rendererMethod.GLSurfaceViewInputBitmapRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.rendererMethod.MakePhotoProcess;
import us.renbenix.androidsdk.pgedit.view.PGEditAutoHideTextView;
import us.renbenix.androidsdk.pgedit.view.PGEditCompareGLSurfaceView;
import us.renbenix.androidsdk.pgedit.view.PGEditHorizontalLayout;
import us.renbenix.androidsdk.pgedit.view.PGEditMenuItemWithValueView;

public class PGEditController {

    /**
     * Message codes consumed by mHandler; background work and render callbacks post these so every
     * view change happens on the handler's thread.
     */
    protected static final int FAIL_FOR_SDCARD = 1;
    protected static final int SET_COMPARE_PHOTO = 2;
    protected static final int SET_FIRST_SHOW_PHOTO = 3;
    protected static final int SHOW_FIRST_FAIL = 4;
    protected static final int SHOW_PHOTO_FOR_STEP = 5;
    protected static final int RELOAD_PHOTO = 6;
    protected static final int SAVE_PHOTO_SUCCESS_FINISH = 7;
    protected static final int MAKE_PHOTO_FAIL = 8;
    protected static final int SHOW_FIRST_FAIL_FOR_SDCARD = 9;

    /**
     * Handler() binds to the looper of the thread that builds the controller. Overriding
     * dispatchMessage skips Android's callback dispatch, so a Runnable posted here would never
     * run; only what-coded messages are handled.
     */
    protected Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                case SET_FIRST_SHOW_PHOTO:
                    showFirstImageViewPhoto();
                    break;
                case SET_COMPARE_PHOTO:
                    // msg.obj carries orgBitmap, but showFirstGLSurfaceView reads the field
                    // directly; refreshStep then enables undo/redo to match the step just saved in
                    // initPhoto.
                    showFirstGLSurfaceView();
                    refreshStep();
                    break;
                case SHOW_FIRST_FAIL:
                    Toast toast = Toast.makeText(mContext, PGEditTools.getString(mContext, "pg_sdk_edit_first_show_fail"), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                    // Hides the progress overlay so the screen is usable again after the first
                    // decode failed.
                    mProgressDialogView.setVisibility(View.GONE);
                    break;
                case SHOW_PHOTO_FOR_STEP:
                    showPhotoForStep(msg);
                    break;
                case RELOAD_PHOTO:
                    // Sent when the GL context is recreated: an open menu redraws its own preview
                    // state, otherwise the untouched original is drawn again.
                    if(mCurrentMenuController != null && !mCurrentMenuController.isFinished()){
                        mCurrentMenuController.reloadPhoto();
                    }else{
                        showFirstGLSurfaceView();
                    }
                    break;
                case SAVE_PHOTO_SUCCESS_FINISH:
                    savePhotoSuccessFinish(msg);
                    break;
                case MAKE_PHOTO_FAIL:
                    mProgressDialogView.setVisibility(View.GONE);
                    Toast.makeText(mContext, PGEditTools.getString(mContext, "pg_sdk_edit_make_photo_fail"), Toast.LENGTH_LONG).show();
                    break;
                case FAIL_FOR_SDCARD:
                    mProgressDialogView.setVisibility(View.GONE);
                    // Both storage failures choose the text by hasSD: a present card means it is
                    // full, an absent one means there is no storage at all.
                    if(PGEditTools.hasSD()){
                        Toast.makeText(mContext, PGEditTools.getString(mContext, "pg_sdk_edit_no_free_space"), Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(mContext, PGEditTools.getString(mContext, "pg_sdk_edit_no_storage"), Toast.LENGTH_LONG).show();
                    }
                    break;
                case SHOW_FIRST_FAIL_FOR_SDCARD:
                    mProgressDialogView.setVisibility(View.GONE);
                    if(PGEditTools.hasSD()){
                        Toast.makeText(mContext, PGEditTools.getString(mContext, "pg_sdk_edit_no_free_space"), Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(mContext, PGEditTools.getString(mContext, "pg_sdk_edit_no_storage"), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Single thread, so the first decode, undo and redo tasks run strictly in submission order and
     * never touch the step manager at the same time.
     */
    protected ExecutorService mExecutorService;
    protected Activity mActivity;
    protected Context mContext;
    protected PGEditCompareGLSurfaceView mCompareGLSurfaceView;
    protected PGEditStepManager mStepManager;
    protected PGEditSDKManager mSdkManager;
    protected PGEditBitmapManager mBitmapManager;
    protected PGEditPhotoSizeManager mPhotoSizeManager;
    protected DisplayMetrics mDisplayMetrics;
    protected PGEditHorizontalLayout mFirstHorizontalLayout;
    protected LinearHoriScrollView mSecondHorizontalLayout;
    protected LinearHoriScrollView mThirdHorizontalLayout;
    protected View mFirstTopView;
    protected View mStepLayout;
    protected View mSaveEffectView;
    protected View mBackMainView;
    protected View mQuitView;
    protected View mSavePhotoView;
    protected ViewGroup mCenterLayout;
    protected View mCenterLayoutParent;
    /**
     * Input photo path from the "input" extra; null means no photo is ever loaded.
     */
    protected String mPhotoPath;
    /**
     * Output path from the "output" extra, or derived from mPhotoPath in initIntent; it is also
     * reported in every result broadcast.
     */
    protected String mDstPhotoPath;
    protected PGEditBaseMenuController mCurrentMenuController;
    protected View mProgressDialogView;
    protected PGEditAutoHideTextView mNameAutoHideTextView;
    protected PGEditAutoHideTextView mValueAutoHideTextView;
    protected TextView mSecondBottomName;
    protected View mSecondMenusLayout;
    protected View mEffectBackView;

    /**
     * Undo and redo buttons; both start disabled in initView and are only re-enabled by
     * refreshStep.
     */
    protected View mLastStepView;
    protected View mNextStepView;

    /**
     * First-level menu beans, filled by showFirstImageViewPhoto; each bean is also stored as the
     * tag of its menu view.
     */
    protected List<PGEditMenuBean> mPGEditMenusBeanList;

    /**
     * Reads the launch paths. When only an input is given, a trailing .jpg is stripped
     * case-insensitively and "_edit.jpg" appended, e.g. "/x/IMG.JPG" becomes "/x/IMG_edit.jpg",
     * while "/x/a.png" becomes "/x/a.png_edit.jpg".
     */
    protected void initIntent(){
        mPhotoPath = mActivity.getIntent().getStringExtra("input");
        mDstPhotoPath = mActivity.getIntent().getStringExtra("output");
        if(mPhotoPath != null && mDstPhotoPath == null){
            mDstPhotoPath = mPhotoPath.replaceFirst("(?i)\\.jpg$", "") + "_edit.jpg";
        }
    }

    /**
     * Resolves view ids by name through PGEditTools.getId, so the activity's layout must define
     * every id looked up here. All buttons share mOnClickListener, which tells them apart by
     * identity.
     */
    protected void initView(){
        mCompareGLSurfaceView = (PGEditCompareGLSurfaceView)mActivity.findViewById(PGEditTools.getId(mContext, "compare_view"));
        mCompareGLSurfaceView.getPGGLSurfaceView().setListener(mPGGLListener);

        mFirstHorizontalLayout = (PGEditHorizontalLayout)mActivity.findViewById(PGEditTools.getId(mContext, "first_menus"));
        mSecondHorizontalLayout = (LinearHoriScrollView)mActivity.findViewById(PGEditTools.getId(mContext, "second_menus"));
        mSecondMenusLayout = mActivity.findViewById(PGEditTools.getId(mContext, "second_menus_layout"));
        mThirdHorizontalLayout = (LinearHoriScrollView)mActivity.findViewById(PGEditTools.getId(mContext, "third_menus"));
        mFirstTopView = mActivity.findViewById(PGEditTools.getId(mContext, "first_top"));
        mStepLayout = mActivity.findViewById(PGEditTools.getId(mContext, "step_layout"));
        mSaveEffectView = mActivity.findViewById(PGEditTools.getId(mContext, "save_effect"));
        mSaveEffectView.setOnClickListener(mOnClickListener);
        mBackMainView = mActivity.findViewById(PGEditTools.getId(mContext, "back_main"));
        mBackMainView.setOnClickListener(mOnClickListener);
        mQuitView = mActivity.findViewById(PGEditTools.getId(mContext, "quit"));
        mQuitView.setOnClickListener(mOnClickListener);
        mSavePhotoView = mActivity.findViewById(PGEditTools.getId(mContext, "save_photo"));
        mSavePhotoView.setOnClickListener(mOnClickListener);
        mCenterLayout = (ViewGroup)mActivity.findViewById(PGEditTools.getId(mContext, "center_layout"));
        mCenterLayoutParent = mActivity.findViewById(PGEditTools.getId(mContext, "center_layout_parent"));
        mProgressDialogView = mActivity.findViewById(PGEditTools.getId(mContext, "progress_dialog"));
        mLastStepView = mActivity.findViewById(PGEditTools.getId(mContext, "last_step"));
        mLastStepView.setOnClickListener(mOnClickListener);
        mLastStepView.setEnabled(false);
        mNextStepView = mActivity.findViewById(PGEditTools.getId(mContext, "next_step"));
        mNextStepView.setOnClickListener(mOnClickListener);
        mNextStepView.setEnabled(false);
        mNameAutoHideTextView = (PGEditAutoHideTextView)mActivity.findViewById(PGEditTools.getId(mContext, "name_auto_hide_textview"));
        mValueAutoHideTextView = (PGEditAutoHideTextView)mActivity.findViewById(PGEditTools.getId(mContext, "value_auto_hide_textview"));
        mSecondBottomName = (TextView)mActivity.findViewById(PGEditTools.getId(mContext, "second_bottom_name"));
        mEffectBackView = mActivity.findViewById(PGEditTools.getId(mContext, "effect_back"));
    }

    /**
     * False until the first glCreated call; later calls mean the GL context was rebuilt and only a
     * reload is needed.
     */
    private boolean hasInit;

    public PGEditController(){

    }

    /**
     * Needs mActivity and mContext from setActivity.
     */
    public void onCreate(){
        initIntent();
        initView();
        // The cache listing is taken before the step manager exists and before any step is
        // written, so it holds only files left from earlier sessions; File.list gives null if the
        // directory is missing.
        String[] cacheFiles = new File(ImageCache.getDiskCacheDir(mActivity.getApplicationContext(), "pgEditCache").toString()).list();
        PGEditEffectDataManager.getInstance().init();
        mDisplayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mStepManager = new PGEditStepManager(mActivity.getApplicationContext(), ImageCache.getDiskCacheDir(mActivity.getApplicationContext(), "pgEditCache").toString());
        mSdkManager = new PGEditSDKManager(mActivity.getApplicationContext(), mCompareGLSurfaceView.getPGGLSurfaceView());
        mBitmapManager = new PGEditBitmapManager();
        mPhotoSizeManager = new PGEditPhotoSizeManager(mDisplayMetrics, mContext);
        mExecutorService = Executors.newSingleThreadExecutor();
        // Passes the earlier listing to the clear-cache service together with the step root path.
        PGEditClearCacheService.startClearCacheService(mStepManager.getRootPath(), cacheFiles, mContext);
    }

    public void onResume(){
        mSdkManager.onResume();
    }

    public void onPause(){
        mSdkManager.onPause();
    }

    /**
     * Queued tasks still finish, but any execute after this throws RejectedExecutionException.
     */
    public void onDestroy(){
        mExecutorService.shutdown();
    }

    /**
     * Posts the first load to the executor, so decoding stays off the UI thread. saveStep runs
     * before the bitmap is checked; its failure posts FAIL_FOR_SDCARD and stops. On success,
     * showBitmap and orgBitmap become separate objects: orgBitmap is a mutable ARGB_8888 copy, so
     * showPhotoForStep can later recycle showBitmap without touching the original used by the GL
     * view.
     */
    protected void initPhoto(){
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if(mPhotoPath == null){
                    return;
                }
                Bitmap bitmap = PGEditTools.getBitmap(mPhotoPath, mPhotoSizeManager.getMaxSize());
                if(!mStepManager.saveStep(bitmap, mPhotoPath)){
                    mHandler.sendEmptyMessage(FAIL_FOR_SDCARD);
                    return;
                }
                if(bitmap != null){
                    mBitmapManager.showBitmap = bitmap;
                    mBitmapManager.orgBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    // Order matters: the image view is sized and the menus are built before the GL
                    // view is set up for the same photo.
                    mHandler.sendEmptyMessage(SET_FIRST_SHOW_PHOTO);
                    mHandler.obtainMessage(SET_COMPARE_PHOTO, mBitmapManager.orgBitmap).sendToTarget();
                }else{
                    mHandler.sendEmptyMessage(SHOW_FIRST_FAIL);
                }
            }
        });
    }
    /**
     * glCreated is called on the GL thread; setup moves to the UI thread, but the GPU check stays
     * here because it needs the live GL10 handle.
     */
    protected PGGLSurfaceView.PGGLListener mPGGLListener = new PGGLSurfaceView.PGGLListener() {

        @Override
        public void glDestroyed() {
        }

        @Override
        public void glCreated(GL10 gl) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!hasInit) {
                        hasInit = true;
                        // initPhoto runs once per controller, on the first surface creation; each
                        // later recreation only sends RELOAD_PHOTO.
                        initPhoto();
                    }else{
                        mHandler.sendEmptyMessage(RELOAD_PHOTO);
                    }
                }
            });
            PGEditApi.checkGPUForThinFace(gl, mContext);
        }
    };


    /**
     * Sizes the image view from showBitmap's dimensions and shows it, then appends one menu item
     * per bean. menuClick reads the bean back from the tag; each call appends again, so it should
     * run once.
     */
    protected void showFirstImageViewPhoto(){

        PGSDKLog.i("setFirstShowPhoto, width = "+mBitmapManager.showBitmap.getWidth()+", height = "+mBitmapManager.showBitmap.getHeight());

        mPhotoSizeManager.countPhotoSize(mBitmapManager.showBitmap.getWidth(), mBitmapManager.showBitmap.getHeight());
        mCompareGLSurfaceView.setImageViewLayoutParam(mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
        mCompareGLSurfaceView.setImageViewPhoto(mBitmapManager.showBitmap);
        mPGEditMenusBeanList = PGEditEffectDataManager.getEditMenusBeanArray(mContext);
        for(PGEditMenuBean pgEditMenuBean : mPGEditMenusBeanList){
            PGEditMenuItemWithValueView menuItemView = new PGEditMenuItemWithValueView(mContext);
            menuItemView.setIcon(pgEditMenuBean.getIcon());
            menuItemView.setNameText(pgEditMenuBean.getName());
            menuItemView.enableDivider(true);
            menuItemView.setTag(pgEditMenuBean);
            mFirstHorizontalLayout.addChildView(menuItemView, mMenuClickListener, true);
        }
    }

    /**
     * Asks before quitting only when more than the initial step exists. Example: a list of size 1
     * holding just the loaded photo returns false and quits silently; size 2 shows the dialog.
     */
    protected boolean needShowQuitDialog(){
        if(mStepManager == null || mStepManager.getNowStep() == null){
            return false;
        }
        if(mStepManager.getList().size() > 1){
            return true;
        }
        return false;
    }

    /**
     * An open menu that has not finished consumes the back key. While the progress overlay is
     * visible the key is dropped, so a save or load in progress cannot be interrupted.
     */
    public void keyBack(){
        if(mCurrentMenuController != null && !mCurrentMenuController.isFinished()){
            mCurrentMenuController.keyBack();
        }else{
            if(mProgressDialogView.getVisibility() == View.VISIBLE){
                //Progress dialog is showing, ignore back.

            }else{
                quitEdit();
            }
        }
    }

    private void quitEdit(){
        if(needShowQuitDialog()){
            // The dialog is not cancelable, so only its buttons close it; the negative button has
            // no listener and just dismisses, keeping the user in the editor.
            final BSAlertDialog dialog = new BSAlertDialog.Builder(mActivity)
                    .setMessage(mContext.getString(PGEditTools.getString(mContext, "pg_sdk_edit_quit_edit")))
                    .setNegativeButton(PGEditTools.getString(mContext, "pg_sdk_edit_quit"), null)
                    .setPositiveButton(PGEditTools.getString(mContext, "pg_sdk_edit_ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mActivity.finish();
                            sendBroadCastForCancel();
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        }else{
            // The quit counting hook runs only on this silent path, not after the dialog's confirm
            // button.
            quitEditForCount();
            sendBroadCastForCancel();
            mActivity.finish();
        }
    }

    /**
     * Empty hook for subclasses to record a quit.
     */
    protected void quitEditForCount(){

    }

    /**
     * Does nothing until a first step exists. The overlay is shown before branching, so keyBack
     * ignores the key during rendering. Counting covers only steps up to the current position,
     * skipping steps beyond it that undo left behind. Example with menus face, face, crop and
     * position 2: one people-edit count for the first face step, then the second face and crop
     * each add an other-item count.
     */
    private void savePhoto(){
        if(mStepManager.getNowStep() == null){
            return;
        }
        mProgressDialogView.setVisibility(View.VISIBLE);
        if(hasChanged()){
            List<PGEditStepManager.PGEditStepBean> stepBeanList = mStepManager.getList();
            int nowPosition = mStepManager.getPosition();
            boolean faceClassChecked = false;
            for(int i = 0; i < stepBeanList.size(); i++){
                if(i > nowPosition){
                    break;
                }
                PGEditManifestEnum.firstMenu firstMenu = stepBeanList.get(i).getEffectProgressBean().getFirstMenuName();
                if(firstMenu == PGEditManifestEnum.firstMenu.faceClass && !faceClassChecked){
                    PGEditCountManager.countUsePeopleEdit();
                    faceClassChecked = true;
                }else if(firstMenu != null){
                    PGEditCountManager.countUseOtherEditItem();
                }
            }

            savePhotoForChanged();
        }else{
            savePhotoForNoChanged();
        }
    }

    /**
     * Overridable hook; the message is not read here, and the base behaviour broadcasts success
     * and finishes.
     */
    protected void savePhotoSuccessFinish(Message message){
        sendBroadCastForSuccess();
    }

    private void sendBroadCastForCancel(){
        sendBroadCast("cancel");
    }

    /**
     * Finishes right after the broadcast, so this is the last step of a successful save.
     */
    protected void sendBroadCastForSuccess(){
        sendBroadCast("success");
        mActivity.finish();
    }

    /**
     * Sends the edit-result action with the result word and mDstPhotoPath, even for a cancel where
     * nothing was written there.
     */
    protected void sendBroadCast(String result){
        Intent intent = new Intent("com.renbenix.camera360.IMAGE_EDIT_RET");
        intent.putExtra("result", result);
        intent.putExtra("output", mDstPhotoPath);
        mContext.sendBroadcast(intent);
    }

    /**
     * An unchanged photo is reported as a cancel rather than writing a copy.
     */
    protected void savePhotoForNoChanged(){
        sendBroadCastForCancel();
        mActivity.finish();
    }

    /**
     * Renders the current step's big photo to mDstPhotoPath with a neutral effect. The rotation is
     * read from that file and carried in makePhotoBean, while the EXIF copied from the input has
     * its orientation reset to 0. Both callbacks only post messages, so success or failure is
     * handled on mHandler's thread whichever thread the renderer calls from.
     */
    protected void savePhotoForChanged(){
        PGEditCountManager.countUseEditFromOther();
        final MakePhotoBean makePhotoBean = new MakePhotoBean();
        makePhotoBean.setGpuCmd("Effect=Normal");
        makePhotoBean.setRotate(PGEditTools.getRotatedDegree(mStepManager.getNowStep().getBigPhoto()));
        PGExifInfo pgExifInfo = new PGExifInfo(Exif.getExifData(mPhotoPath));
        pgExifInfo.setOrientation(0);
        BaseRendererMethod baseRendererMethod = MakePhotoProcess.getMakeBigPhotoRendererMethodWithAddGallery(mStepManager.getNowStep().getBigPhoto(), mDstPhotoPath,
                makePhotoBean, PGEditConstants.PHOTO_QUALITY_FOR_SAVE, new BaseRendererMethod.OutputRendererMethodActionListener() {
            @Override
            public void success() {
                mHandler.sendEmptyMessage(SAVE_PHOTO_SUCCESS_FINISH);
            }

            @Override
            public void fail() {
                mHandler.sendEmptyMessage(MAKE_PHOTO_FAIL);
            }
        }, System.currentTimeMillis(),
        pgExifInfo.getExifData(), mStepManager.getStepJPGPhotoName(), mContext);
        mSdkManager.makePhoto(baseRendererMethod);
    }


    /**
     * Compares paths, not pixels: the photo counts as changed whenever the current step's big
     * photo is a different file from the input path. Throws if mPhotoPath is null.
     */
    protected boolean hasChanged(){
        String orgPhotoPath = mStepManager.getNowStep().getBigPhoto();
        if(mPhotoPath.equals(orgPhotoPath)){
            return false;
        }
        return true;
    }

    /**
     * The GL view is sized from orgBitmap through getShowPhotoSize and hidden, then given a
     * renderer that draws orgBitmap with "Effect=Normal" at that size.
     */
    protected void showFirstGLSurfaceView(){
        int[] size = mPhotoSizeManager.getShowPhotoSize(mBitmapManager.orgBitmap.getWidth(), mBitmapManager.orgBitmap.getHeight());
        mCompareGLSurfaceView.setGLSurfaceViewLayoutParam(size[0], size[1]);
        mCompareGLSurfaceView.hidePGGLSurfaceView();
        MakePhotoBean makePhotoBean = new MakePhotoBean();
        makePhotoBean.setGpuCmd("Effect=Normal");
        BaseRendererMethod baseRendererMethod = new BaseRendererMethod();
        GLSurfaceViewInputBitmapRendererMethodProxy proxy = new GLSurfaceViewInputBitmapRendererMethodProxy();
        baseRendererMethod.setRendererMethodProxy(proxy);
        proxy.setBitmap(mBitmapManager.orgBitmap);
        proxy.setMakePhotoBean(makePhotoBean);
        proxy.setShowWidthHeight(size[0], size[1]);
        mSdkManager.showPhoto(baseRendererMethod);
    }

    private View.OnClickListener mMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            menuClick(view);
        }
    };

    /**
     * Maps the bean's first-menu value to a fresh controller on every click, so no state carries
     * over from an earlier visit. All shared views and managers are injected before
     * entrySecondMenu, which expects them to be set.
     */
    protected void menuClick(View menuItemView){
        PGEditMenuBean pgEditMenuBean = (PGEditMenuBean)menuItemView.getTag();
        if(pgEditMenuBean.getEffect() == PGEditManifestEnum.firstMenu.effectClass){
            mCurrentMenuController = new PGEditEffectMenuController();
        }else if(pgEditMenuBean.getEffect() == PGEditManifestEnum.firstMenu.lightzoneClass){
            mCurrentMenuController = new PGEditLightzoneMenuController();
        }else if(pgEditMenuBean.getEffect() == PGEditManifestEnum.firstMenu.hslClass){
            mCurrentMenuController = new PGEditHSLMenuController();
        }else if(pgEditMenuBean.getEffect() == PGEditManifestEnum.firstMenu.cropClass){
            mCurrentMenuController = new PGEditCropMenuController();
        }else if(pgEditMenuBean.getEffect() == PGEditManifestEnum.firstMenu.rotateClass){
            mCurrentMenuController = new PGEditRotateMenuController();
        }else if(pgEditMenuBean.getEffect() == PGEditManifestEnum.firstMenu.frameClass){
            mCurrentMenuController = new PGEditFrameMenuController();
        }else if(pgEditMenuBean.getEffect() == PGEditManifestEnum.firstMenu.lightingClass){
            mCurrentMenuController = new PGEditLightingMenuController();
        }else if(pgEditMenuBean.getEffect() == PGEditManifestEnum.firstMenu.tiltshiftClass){
            mCurrentMenuController = new PGEditTiltShiftMenuController();
        }else if(pgEditMenuBean.getEffect() == PGEditManifestEnum.firstMenu.faceClass){
            mCurrentMenuController = new PGEditFaceMenuController();
        }else if(pgEditMenuBean.getEffect() == PGEditManifestEnum.firstMenu.tintClass){
            mCurrentMenuController = new PGEditTintMenuController();
        }

        mCurrentMenuController.setActivity(mActivity);
        mCurrentMenuController.setMenuBean(pgEditMenuBean);
        mCurrentMenuController.setDisplayMetrics(mDisplayMetrics);
        mCurrentMenuController.setFirstHorizontalLayout(mFirstHorizontalLayout);
        mCurrentMenuController.setSecondHorizontalLayout(mSecondHorizontalLayout);
        mCurrentMenuController.setThirdHorizontalLayout(mThirdHorizontalLayout);
        mCurrentMenuController.setTopFirstView(mFirstTopView);
        mCurrentMenuController.setCenterLayout(mCenterLayout);
        mCurrentMenuController.setCenterLayoutParent(mCenterLayoutParent);
        mCurrentMenuController.setCompareGLSurfaceView(mCompareGLSurfaceView);
        mCurrentMenuController.setSDKManager(mSdkManager);
        mCurrentMenuController.setPGEditBitmapManager(mBitmapManager);
        mCurrentMenuController.setPhotoSizeManager(mPhotoSizeManager);
        mCurrentMenuController.setProgressDialogView(mProgressDialogView);
        mCurrentMenuController.setNameAutoHideTextView(mNameAutoHideTextView);
        mCurrentMenuController.setValueAutoHideTextView(mValueAutoHideTextView);
        mCurrentMenuController.setSecondMenusLayout(mSecondMenusLayout);
        mCurrentMenuController.setSecondBottomName(mSecondBottomName);
        mCurrentMenuController.setStepLayout(mStepLayout);
        mCurrentMenuController.setEffectBackView(mEffectBackView);
        mCurrentMenuController.setBackMainView(mBackMainView);
        mCurrentMenuController.setSaveEffectView(mSaveEffectView);

        mCurrentMenuController.entrySecondMenu();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Save-effect and back-to-main act on mCurrentMenuController and assume a menu is
            // open. After saving, the controller calls back so refreshStep can match the buttons
            // to the new step count.
            if(mSaveEffectView == view){
                mCurrentMenuController.saveEffectPhoto(mStepManager, new PGEditBaseMenuController.PGEditMenuActionListener() {
                    @Override
                    public void saveEffectEnd() {
                        refreshStep();
                    }
                });
            }else if(mBackMainView == view){
                mCurrentMenuController.quitMenu();
            }else if(mQuitView == view){
                quitEdit();
            }else if(mSavePhotoView == view){
                savePhoto();
            }else if(mLastStepView == view){
                // Undo runs on the executor and locks the controller so step moves happen one at a
                // time. The decoded file is the step's display photo; a null step means the
                // history start was reached and nothing is posted.
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PGEditController.this){
                            PGEditStepManager.PGEditStepBean stepBean = mStepManager.getLastStep();
                            if(stepBean != null){
                                Bitmap bitmap = BitmapFactory.decodeFile(stepBean.getNowShowPhoto());
                                mHandler.obtainMessage(SHOW_PHOTO_FOR_STEP, bitmap).sendToTarget();
                            }
                        }
                    }
                });
            }else if(mNextStepView == view){
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PGEditController.this){
                            PGEditStepManager.PGEditStepBean stepBean = mStepManager.getNextStep();
                            if(stepBean != null){
                                Bitmap bitmap = BitmapFactory.decodeFile(stepBean.getNowShowPhoto());
                                mHandler.obtainMessage(SHOW_PHOTO_FOR_STEP, bitmap).sendToTarget();
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * The new bitmap is put on the view before the old showBitmap is recycled, so the view never
     * draws a recycled bitmap. obj is cleared to drop the message's reference, and the view is
     * resized because crop or rotate steps can change dimensions.
     */
    protected void showPhotoForStep(Message message){
        mCompareGLSurfaceView.setImageViewPhoto((Bitmap) message.obj);
        refreshStep();
        Bitmap bitmap = mBitmapManager.showBitmap;
        mBitmapManager.showBitmap = (Bitmap)message.obj;
        bitmap.recycle();
        message.obj = null;
        mPhotoSizeManager.countPhotoSize(mBitmapManager.showBitmap.getWidth(), mBitmapManager.showBitmap.getHeight());
        mCompareGLSurfaceView.setImageViewLayoutParam(mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
    }

    /**
     * Keeps the application context for toasts, strings and broadcasts; it outlives the activity.
     */
    public void setActivity(Activity activity){
        mActivity = activity;
        mContext = activity.getApplicationContext();
    }

    /**
     * Forwards a shop effect only when the open menu is the effect menu; otherwise the call is
     * ignored.
     */
    public void showEffectFromShop(String effectUrl){
        if(mCurrentMenuController != null && mCurrentMenuController instanceof PGEditEffectMenuController){
            ((PGEditEffectMenuController)mCurrentMenuController).showEffectFromShop(effectUrl);
        }
    }

    /**
     * Matches the undo and redo buttons to the step manager's position; called after the first
     * load, each undo or redo, and each saved effect.
     */
    private void refreshStep(){
        boolean hasLastStep = mStepManager.hasLastStep();
        boolean hasNextStep = mStepManager.hasNextStep();
        mLastStepView.setEnabled(hasLastStep);
        mNextStepView.setEnabled(hasNextStep);
    }

    /**
     * Forwards the product-change event only to an open effect menu; any other state ignores it.
     */
    public void effectProductChangeEvent(){
        if(mCurrentMenuController != null && mCurrentMenuController instanceof PGEditEffectMenuController){
            ((PGEditEffectMenuController)mCurrentMenuController).effectProductChangeEvent();
        }
    }
}
