/*
 * Hosts a three-tab collage editor. It decodes the photos named in the launching intent on a
 * background task and shares the drawables with whichever tab fragment is showing. It then saves
 * that fragment's result into the album. launch builds the intent with a "paths" extra and an
 * optional "rotations" extra. onCreate builds the tabs and title bar, then asyncLoadPhotos locks
 * the tabs and shows the progress layer until loading ends and the current fragment gets
 * onPhotoLoadSuccess. Saving either takes a bitmap from the fragment and writes it on a worker
 * thread through PuzzleBitmapSaver, or hands the splice tab a TaskResult to answer. Workers report
 * back through IncomingHandler, which onDestroy detaches before it releases the drawables.
 */
package com.renbenix.camera360.puzzle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.renbenix.Camera360Lib.task.TaskResult;
import com.renbenix.album.common.ApiHelper;
import com.renbenix.album.data.utils.BitmapUtils;
import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.base.BaseActivity;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.gallery.data.Image;
import com.renbenix.camera360.gallery.data.MediaObject;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.puzzle.model.PuzzleDrawableFactory;
import com.renbenix.camera360.puzzle.view.PuzzlePhotoDrawable;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.camera360.save.processer.PhotoProcesserUtils;
import com.renbenix.camera360.ui.TextTitleView;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.os.AsyncTask;
import com.renbenix.lib.util.FileTool;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mineRio.Android.Camera360.R;

public class PuzzleMainActivity extends BaseActivity {

    /**
     * Decode target used on API 11+ when the screen is at least 600 px wide; other devices decode
     * to 600x800, which has the same 3:4 ratio as 900x1200.
     */
    private static final int PUZZLE_DEF_H = 1200;
    private static final int PUZZLE_DEF_W = 900;
    public static final int MSG_SHOW_PROGRESS_LAYER = 101;
    public static final int MSG_HIDE_PROGRESS_LAYER = 102;
    public static final int MSG_TIP_SAVE_FAILED_AND_CLOSE_DIALOG = 110;

    private TextTitleView mTextTitleView;
    private FragmentTabHost mTabHost;
    /**
     * Assigned by the loading task and read by fragments through getPuzzlePhotos; it is null
     * before loading ends and after onDestroy.
     */
    List<PuzzlePhotoDrawable> mPuzzlePhotos;
    /**
     * Index-parallel with mTextArray and mTabItemViews: entry i of each array belongs to tab i.
     */
    private Class[] mFragmentArray = new Class[]{
            FixedPuzzleFragment.class,
            FreePuzzleFragment.class,
            SplicePuzzleFragment.class
    };
    /**
     * The resource ids also become the tab tags, as decimal strings, and getCurFragment finds the
     * fragment by that tag.
     */
    private int[] mTextArray = new int[]{
            R.string.puzzle_title_template,
            R.string.puzzle_title_free,
            R.string.puzzle_title_splice
    };
    private View[] mTabItemViews = new View[3];
    private View mProgressLayer;
    private View mProgressLayerWithBackground;

    private IncomingHandler mHandler;
    /**
     * Taken from the intent's path list before decoding starts, so it is known even while
     * mPuzzlePhotos is still null; it is used for statistics.
     */
    private int mPhotosCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.puzzle_act_main);
        mHandler = new IncomingHandler(this);
        initTab();
        initView();
        asyncLoadPhotos();
    }

    private void asyncLoadPhotos() {
        // Expects a non-null "paths" extra, because size() is called on it. "rotations" can be
        // null when launch left it out.
        final ArrayList<String> pathIds = getIntent().getStringArrayListExtra("paths");
        final ArrayList<Integer> rotations = getIntent().getIntegerArrayListExtra("rotations");
        mPhotosCount = pathIds.size();

        // 加载选中图片
        showProgressBar();
        // Tabs stay locked until onPostExecute, so no fragment can be switched in while the shared
        // list is still unassigned.
        disableTabChange();
        // Read on the UI thread before the task starts; the value is in pixels.
        final int screenW = getResources().getDisplayMetrics().widthPixels;
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Integer doInBackground(Object... params) {
                if (ApiHelper.AT_LEAST_11 && screenW >= 600) {
                    mPuzzlePhotos = PuzzleDrawableFactory.getPuzzlePhotoDrawables(pathIds, rotations, PUZZLE_DEF_W, PUZZLE_DEF_H);
                } else {
                    mPuzzlePhotos = PuzzleDrawableFactory.getPuzzlePhotoDrawables(pathIds, rotations, 600, 800);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object rst) {
                // A null handler means onDestroy already ran, so the decoded drawables belong to
                // nobody and are freed here instead of reaching a fragment.
                if (null == mHandler) {
                    // Destroyed while loading: onDestroy may have run before the list was assigned.
                    if (null != mPuzzlePhotos) {
                        for (PuzzlePhotoDrawable puzzlePhoto : mPuzzlePhotos) {
                            puzzlePhoto.release();
                        }
                        mPuzzlePhotos = null;
                    }
                    return;
                }
                dismissProgressBar();
                enableTabChange();

                // Only the visible fragment is notified. SplicePuzzleFragment, for one, reads the
                // list again in onResume, so a tab opened later still gets the photos.
                PuzzleFragment mCur = getCurFragment();
                if (null != mCur) mCur.onPhotoLoadSuccess();
            }
        }.execute();
    }

    private void disableTabChange() {
        for (int i = 0; i < mTabItemViews.length; i++) {
            View tabItem = mTabItemViews[i];
            if (null != tabItem) {
                tabItem.setClickable(false);
                tabItem.setFocusable(false);
            }
        }
    }

    final void enableTabChange() {
        for (int i = 0; i < mTabItemViews.length; i++) {
            View tabItem = mTabItemViews[i];
            if (null != tabItem) {
                tabItem.setClickable(true);
                tabItem.setFocusable(true);
            }
        }
    }

    /**
     * Returns null when no fragment with the current tag has been added yet. The cast assumes that
     * every tab fragment extends PuzzleFragment.
     */
    final PuzzleFragment getCurFragment() {
        Fragment mCur = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
        return null != mCur ? (PuzzleFragment) mCur : null;
    }

    private View getTabItemView(int index) {
        // Inflated without a parent because the tab host attaches it as the indicator.
        View view = LayoutInflater.from(this).inflate(R.layout.puzzle_tab_item, null);
        TextView mTextView = (TextView) view.findViewById(R.id.tab_tv);
        mTextView.setText(mTextArray[index]);

        // Kept so that disableTabChange and enableTabChange can switch the indicator's
        // clickability.
        mTabItemViews[index] = view;

        return view;
    }

    private void initTab() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        int count = mFragmentArray.length;
        for (int i = 0; i < count; i++) {
            // The tag is String.valueOf of the title resource id, and getCurFragment looks the
            // fragment up by this same string.
            TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(mTextArray[i])).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, mFragmentArray[i], null);
        }
    }

    private void initView() {
        mProgressLayerWithBackground = this.findViewById(R.id.common_progress_bar_with_background);
        mProgressLayer = this.findViewById(R.id.common_progress_bar_parent);
        // Only the two layer views are shown or hidden later on; this inner view is set invisible
        // once, here.
        findViewById(R.id.common_progress_bar).setVisibility(View.INVISIBLE);
        dismissProgressBar();

        mTextTitleView = TextTitleView.findMeByDefault(this);
        mTextTitleView.setLeftBtnText(R.string.pic_save_path_custom_cancle);
        mTextTitleView
                .setOnTitleViewClickListener(new TextTitleView.OnTextTitleClickListener() {

                    @Override
                    public void onLeftClick() {
                        finish();
                    }

                    @Override
                    public void onRightClick() {
                        save();
                    }
                });

        ((TextView) findViewById(R.id.title_text_title)).setText(R.string.album_tab_tools_puzzle);
        mTextTitleView.setRightBtnText(R.string.str_picture_preview_save);
    }

    /**
     * Skips null paths. Rotations are gathered while every resolved media object is an Image. The
     * first non-Image stops collection, and the extra is then left out. For example, [image
     * rotated 90, video] gives rotations [90] with add4Rotation false, so only "paths" is sent. A
     * path whose object cannot be resolved adds an id but no rotation.
     */
    public static void launch(Activity act, ArrayList<Path> paths) {
        Intent intent = new Intent(act, PuzzleMainActivity.class);
        ArrayList<String> pathIds = new ArrayList<String>();
        ArrayList<Integer> rotations = new ArrayList<Integer>();
        boolean add4Rotation = true;
        for (Path path : paths) {
            if (null == path) continue;
            pathIds.add(path.getPathId());
            if (add4Rotation) {
                MediaObject mediaObject = path.getObject();
                if (null == mediaObject) {
                    // Falls back to the data manager when the path holds no cached media object.
                    mediaObject = PgCameraApplication.getAppInstance().getDataManager()
                            .getMediaObject(path, "");
                }
                if (null != mediaObject) {
                    if (mediaObject instanceof Image) {
                        Image image = (Image) mediaObject;
                        rotations.add(image.getRotation());
                    } else {
                        add4Rotation = false;
                    }
                }

            }
        }

        intent.putStringArrayListExtra("paths", pathIds);
        if (add4Rotation) intent.putIntegerArrayListExtra("rotations", rotations);

        act.startActivity(intent);
    }

    private void save() {
        // A visible progress layer doubles as a busy flag, so taps on save during loading or
        // during a save are ignored.
        if (!isProgressBarShowing()) {
            PuzzleFragment mCur = getCurFragment();
            if (mCur == null) {
                finish();
                return;
            }
            // 拼接
            if (!(mCur instanceof SplicePuzzleFragment)) {
                // 海报, 排图
                final Bitmap saveBitmap = mCur.save();
                if (null != saveBitmap) {
                    showProgressBar();

                    // The saver runs on its own thread because it blocks while it waits for the
                    // album callbacks.
                    new Thread() {
                        @Override
                        public void run() {
                            new PuzzleBitmapSaver(saveBitmap).run();
                        };
                    }.start();
                } else {
                    finish();
                }
            } else {
                showProgressBar();
                // Kept here: onDestroy nulls mHandler while the saver thread may still report.
                final IncomingHandler handler = mHandler;
                ((SplicePuzzleFragment) mCur).saveSplicePuzzle2File(new TaskResult<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if (aBoolean) {
                            UmengStatistics.Gallery.gallerySpliceSave(mPhotosCount);
                            handler.sendEmptyMessage(MSG_HIDE_PROGRESS_LAYER);
                            GalleryActivity.launchWithPhotoPage(PuzzleMainActivity.this, 0);
                        } else {
                            handler.sendEmptyMessage(MSG_TIP_SAVE_FAILED_AND_CLOSE_DIALOG);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        handler.sendEmptyMessage(MSG_TIP_SAVE_FAILED_AND_CLOSE_DIALOG);
                    }
                });

            }
        }
    }

    /**
     * Checks only mProgressLayer; both layers are always toggled together.
     */
    protected boolean isProgressBarShowing() {
        if (mProgressLayer.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    protected void showProgressBar() {
        mProgressLayer.setVisibility(View.VISIBLE);
        mProgressLayerWithBackground.setVisibility(View.VISIBLE);
    }

    protected void dismissProgressBar() {
        mProgressLayer.setVisibility(View.INVISIBLE);
        mProgressLayerWithBackground.setVisibility(View.INVISIBLE);
    }

    /**
     * Created in onCreate on the UI thread, so its messages run on the main looper. The weak
     * reference lets a finished activity be collected, and messages that arrive after onDestroy
     * clears it are dropped.
     */
    static class IncomingHandler extends Handler {
        private final WeakReference<PuzzleMainActivity> mActivity;

        IncomingHandler(PuzzleMainActivity activity) {
            mActivity = new WeakReference<PuzzleMainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PuzzleMainActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_PROGRESS_LAYER:
                    activity.showProgressBar();
                    break;
                case MSG_HIDE_PROGRESS_LAYER:
                    activity.dismissProgressBar();
                    break;
                case MSG_TIP_SAVE_FAILED_AND_CLOSE_DIALOG:
                    activity.showToastShort(R.string.common_photo_save_fail);
                    activity.dismissProgressBar();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // Dropping queued show or hide messages here keeps a late message from acting on a screen
        // that is closing.
        mHandler.removeCallbacksAndMessages(null); // 防止显示进度对话框，destory对话框
        super.finish();
    }

    /**
     * Runs on a worker thread. It writes the bitmap as a quality 95 JPEG to
     * TEMP_PUZZLE_TEMPLATE_SAVED, recycles it, inserts the file into the album, and blocks until
     * the thumbnail callback or a failed save arrives.
     */
    private class PuzzleBitmapSaver implements Runnable {

        private static final String TAG = "BitmapSaver";
        private Bitmap saveBitmap;
        // Set with notifyAll, so a callback that comes before the wait below is not lost.
        private boolean mThumbSaved;
        // A failed save sends no thumbnail, only onPictureSaved(false).
        private boolean mSaveFailed;

        public PuzzleBitmapSaver(Bitmap saveBitmap) {
            this.saveBitmap = saveBitmap;
        }

        @Override
        public void run() {
            // The raised priority covers the whole save and is reset in the finally block, because
            // this thread is a plain worker.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // Copied once at the start, because onDestroy may null the field while this thread
            // waits; the null checks below cover a destroy that came before the thread started.
            final IncomingHandler handler = mHandler;

            GLogger.i(TAG, "-----  start saveFreePuzzlePic photo :");

            try {
                // 将bitmap保存到文件, 删除缓存的bitmap
                GLogger.i(TAG, "-----  >> 5. saveFreePuzzlePic bitmap to file");
                // The bitmap is recycled as soon as it is compressed, so its pixels are freed
                // before the album insert and the wait.
                BitmapUtils.compress(saveBitmap, FileTool.TEMP_PUZZLE_TEMPLATE_SAVED, 95);
                if (null != saveBitmap) {
                    saveBitmap.recycle();
                    saveBitmap = null;
                }

                // 将照片插入到相册
                GLogger.i(TAG, "-----  >> 6. insert project");
                PictureInfo info = PhotoProcesserUtils.createForPuzzle(FileTool.TEMP_PUZZLE_TEMPLATE_SAVED,
                        true);
                PhotoProcesser.getInstance()
                        .save(info, null, null, new IPictureSaveCallback() {

                            @Override
                            public void onPictureSaved(PictureInfo pictureInfo, boolean isAdd2Album) {
                                if (!isAdd2Album) {
                                    synchronized (PuzzleBitmapSaver.this) {
                                        mSaveFailed = true;
                                        PuzzleBitmapSaver.this.notifyAll();
                                    }
                                }
                            }

                            @Override
                            public void onThumbNailSaved(Bitmap thumbBmp) {
                                GLogger.i(TAG, "-----  >> 6.2 insert project finish");
                                synchronized (PuzzleBitmapSaver.this) {
                                    mThumbSaved = true;
                                    PuzzleBitmapSaver.this.notifyAll();
                                }
                            }
                        });
                // Blocks this worker until onThumbNailSaved or a failed onPictureSaved calls
                // notifyAll.
                synchronized (this) {
                    GLogger.i(TAG, "-----  >> 6.1 insert project, waiting");
                    // The loop guards against spurious wakeups. Both flags are read under the same
                    // monitor the callbacks use to write them.
                    while (!mThumbSaved && !mSaveFailed) {
                        PuzzleBitmapSaver.this.wait();
                    }
                }
                // A failed insert is turned into an exception so that the catch block does the
                // cleanup and shows the failure toast.
                if (mSaveFailed) {
                    throw new IllegalStateException("Saving the collage failed");
                }

                GLogger.i(TAG, "-----  >> 7. cleaSystem.gc() method");

                // 删除缓存文件
                deleteCacheFile();

                GLogger.i(TAG, "-----  >> 9. perpare project for jump");
                // The statistic counts the loaded drawables, not the intent's path total.
                UmengStatistics.Gallery.galleryTemplateSavePicSum(getPuzzlePhotos().size());
                if (null != handler) handler.sendEmptyMessage(MSG_HIDE_PROGRESS_LAYER);
                // Opens the gallery from this worker thread, with the activity as the context.
                GalleryActivity.launchWithPhotoPage(PuzzleMainActivity.this, 0);

            } catch (Exception e) {
                e.printStackTrace();
                deleteCacheFile();
                if (null != handler) handler.sendEmptyMessage(MSG_TIP_SAVE_FAILED_AND_CLOSE_DIALOG);
                GLogger.e(TAG, "-----  saveFreePuzzlePic photo err , see the stop logs to know more details.");
            } finally {
                Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
            }
        }

        /**
         * Removes the TEMP_PUZZLE_TEMPLATE_PREV file. The JPEG written to
         * TEMP_PUZZLE_TEMPLATE_SAVED is not touched here. Called on both the success path and the
         * failure path.
         */
        public void deleteCacheFile() {
            File f = new File(FileTool.TEMP_PUZZLE_TEMPLATE_PREV);
            if (f.exists()) {
                f.delete();
                GLogger.i(TAG, "-----  >> **. delete the cache file : " + f.getAbsolutePath());
            } else {
                GLogger.i(TAG, "-----  >> **. the cache file not exists");
            }
        }

    }

    /**
     * Returns null before decoding finishes and after onDestroy, so callers must check;
     * SplicePuzzleFragment does.
     */
    public List<PuzzlePhotoDrawable> getPuzzlePhotos() {
        return mPuzzlePhotos;
    }

    public int getPuzzlePhotosCount() {
        return mPhotosCount;
    }

    @Override
    protected void onDestroy() {
        // Clearing the weak reference makes any queued message a no-op. Nulling the field tells a
        // still-running load task to release its drawables itself.
        if (null != mHandler) {
            mHandler.mActivity.clear();
            mHandler = null;
        }

        // Frees the decoded drawables if loading already finished; otherwise onPostExecute frees
        // the list it assigns.
        if (null != mPuzzlePhotos) {
            for (PuzzlePhotoDrawable puzzlePhoto : mPuzzlePhotos) {
                puzzlePhoto.release();
            }
            mPuzzlePhotos = null;
        }
        super.onDestroy();
    }
}
