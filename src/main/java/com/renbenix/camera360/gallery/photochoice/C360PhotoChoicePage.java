/*
 * Shows one media set as a GL grid of thumbnails and lets the user tick photos one by one or a
 * whole group at once through its header tag. onCreate builds the views first and then the data
 * loader from the start bundle. onResume resumes the loader and renderer and asks for a sync until
 * one has succeeded. Taps pass through the slot view listener into checks that can refuse them
 * with a toast, and only then is the PhotoSelector toggled. The selector reports back through
 * onSlotSelectionChange and onBatchSlotSelectionChange, which forward each change to the
 * registered SelectedPhotosObservable components. mIsActive is shared by the tap handlers, the
 * sync callback and the file observer, which prunes deleted files while the page is inactive.
 */
package com.renbenix.camera360.gallery.photochoice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.FileObserver;
import android.text.TextUtils;

import com.renbenix.album.Future;
import com.renbenix.album.activities.PGAlbumActivity;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.utils.RelativePosition;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.GLBaseView;
import com.renbenix.album.views.GLController;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.gallery.ActivityState;
import com.renbenix.camera360.gallery.AlbumDataLoader;
import com.renbenix.camera360.gallery.LoadingListener;
import com.renbenix.camera360.gallery.UIConfig;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.data.MediaItem;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.temps.SandBox;
import com.renbenix.camera360.gallery.ui.AlbumSlotRenderer;
import com.renbenix.camera360.gallery.ui.IPhotoSelector;
import com.renbenix.camera360.gallery.ui.PhotoFallbackEffect;
import com.renbenix.camera360.gallery.ui.PhotoSelector;
import com.renbenix.camera360.gallery.ui.SlotView;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.save.processer.PhotoProcesserUtils;
import com.renbenix.lib.util.Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import mineRio.Android.Camera360.R;

/**
 * Gallery的图片选择页面，主要包含一个相册中的图片浏览和选择。 除重写的方法外，还添加了<code>registerSelectedPhotosComponent</code>和
 * <code>unregisterSelectedPhotosComponent</code>
 * 两个接口，为想要展示已选择的图片列表的UI组件提供注册/解注册功能，该类在选择状态改变时会通知其中。
 */

public class C360PhotoChoicePage extends ActivityState implements
        MediaSet.SyncListener,
        IPhotoSelector.SlotSelectionListener {

    /**
     * Bundle key for an int array giving the x and y of the point the opening scatter animation
     * spreads from; onCreate reads it only when the page is first created.
     */
    public static final String KEY_SET_CENTER = "set-center";

    // home界面的启动入口的标识
    public static final String KEY_START_ACTION = "action";

    /**
     * Key in the activity's transition store under which a PhotoFallbackEffect may be left for
     * this page to play on its next resume.
     */
    public static final String KEY_RESUME_ANIMATION = "resume_animation";

    private static final String TAG = "C360PhotoChoicePage";

    /**
     * Owns the selection state. initializeViews builds it already in selection mode, and it
     * reports every change back through this page's SlotSelectionListener methods.
     */
    protected PhotoSelector mPhotoSelector;

    /**
     * 底层的GLBaseView—root容器
     */
    private final GLBaseView mRootPane;

    /**
     * 相册中图片和标题显示的容器
     */
    private SlotView mSlotView;

    /**
     * 相册中图片和标题显示的渲染SlotRenderer
     */
    private AlbumSlotRenderer mAlbumSlotRenderer;

    /**
     * 相册中图片和标题的IDataProvider
     */
    protected AlbumDataLoader mAlbumDataLoader;

    /**
     * Flag bit ORed into mLoadingBits. It is set on resume and by the loader's start callback, and
     * cleared when the loader reports the load finished.
     */
    private static final int BIT_LOADING_RELOAD = 1;

    /**
     * Set while a media set sync is pending; cleared in onSyncDone, or in onPause when the task is
     * cancelled.
     */
    private static final int BIT_LOADING_SYNC = 2;

    /**
     * Request codes handled in onStateResult.
     */
    private static final int REQUEST_PHOTO = 2;

    private static final int REQUEST_DO_ANIMATION = 3;

    /**
     * Bit set of the BIT_LOADING_* flags; zero means neither a load nor a sync is pending.
     */
    private int mLoadingBits = 0;

    /**
     * 一种观察者，用来通知观察本类的外界一些事件的发生
     */
    private List<SelectedPhotosObservable> mSelectedPhotosObservable;

    /**
     * Watches the system photo directory for deletions from onCreate until onDestroy.
     */
    private C360PhotoObserver mFileObserver;

    /**
     * Gates taps and sync error toasts; set in onResume and cleared in onPause. The file observer
     * uses it the other way round and acts only while the page is inactive.
     */
    private boolean mIsActive = false; // true if this is the active page

    private MediaSet mMediaSet;

    /**
     * Cached on resume and refreshed under DataManager.LOCK when the loader finishes.
     */
    private int mMediaCount;

    private SlotView.Spec mSlotViewSpec;

    /**
     * Becomes true only after a successful sync, so later resumes stop requesting one. A cancelled
     * or failed sync leaves it false, and the next resume retries.
     */
    private boolean mInitialSynced;

    /**
     * Pending sync, held so onPause can cancel it; null when none is running.
     */
    private Future<Integer> mSyncTask;

    /**
     * Last toast from showToast. It is destroyed before a new one is shown, so at most one of
     * these is on screen.
     */
    private RotateTextToast mToast;

    /**
     * 打开页面时散开动画的中心
     */
    private RelativePosition mOpenCenter;

    /**
     * 返回本页时播放的回落动画
     */
    private PhotoFallbackEffect mResumeEffect;

    /**
     * 用户视觉距离照片的距离(3D效果)
     */
    private float mUserDistance; // in pixel

    /**
     * Converted to pixels in onCreate and used as the eye distance for the 3D view-point matrix.
     */
    private static final float USER_DISTANCE_METER = 0.3f;

    /**
     * 在使用完图片呈现留下的余辉，可以在GL渲染模块呈现一下动画，具体的位置参数由这个接口提供
     */
    private PhotoFallbackEffect.PositionProvider mPositionProvider;

    /**
     * Action string from the start bundle. One value turns on the puzzle rules: the nine-photo
     * limit, the size and ratio check, and the path ending check.
     */
    private String mStartAction;

    /**
     * Builds only the root pane and the position provider; views and data wait for onCreate, so
     * the callbacks defined here rely on that setup having run.
     */
    public C360PhotoChoicePage() {
        mInitialSynced = false;
        mSyncTask = null;

        mOpenCenter = new RelativePosition();

        mRootPane = new GLBaseView() {
            private final float[] mMatrix = new float[16];

            // 布局，屏幕发生变化之后的一些布局
            @Override
            protected void onLayout(boolean changed, int left, int top,
                    int right, int bottom) {
                // Sets the pane's top edge as the reference point for mOpenCenter, whose absolute
                // position comes from the start bundle in onCreate.
                mOpenCenter.setReferencePosition(0, top);
                // The slot view fills the pane minus the spec padding, with the header bar height
                // added to the top. For example, top 0, paddingTop 10 and a header of 50 put the
                // grid at y 60.
                mSlotView.layout(
                        left + mSlotViewSpec.paddingLeft,
                        top + mSlotViewSpec.paddingTop + mSlotViewSpec.header_bar_height,
                        right - mSlotViewSpec.paddingRight,
                        bottom - mSlotViewSpec.paddingBottom);

                // Rebuilt on every layout so the eye stays centered on the new width and height,
                // at mUserDistance from the screen.
                PGAlbumUtils.setViewPointMatrix(mMatrix, (right - left) / 2,
                        (bottom - top) / 2, -mUserDistance);
            }

            @Override
            public void render(GLESCanvas canvas) {
                // 保存当前的矩阵状态
                canvas.save(2);
                // The save before this and the restore at the end keep the view-point matrix from
                // applying to whatever the canvas draws after this pane.
                canvas.multiplyMatrix(mMatrix, 0);
                super.render(canvas);
                // The fallback effect is drawn after the children, so it lies over the grid. Once
                // draw returns false the effect is dropped; while it exists, invalidate keeps
                // frames coming.
                if (mResumeEffect != null) {
                    boolean more = mResumeEffect.draw(canvas);
                    if (!more) {
                        mResumeEffect = null;
                    }
                    // 进行动画的持续更新
                    invalidate();
                }
                canvas.restore();
            }

            /**
             * 清除背景
             */
            @Override
            protected void renderBackground(GLESCanvas view) {
                view.clearBuffer();
            }
        };

        // Lets the fallback effect find where a returning photo should land.
        mPositionProvider = new PhotoFallbackEffect.PositionProvider() {
            @Override
            public int getItemIndex(Path path) {
                // Only the visible slot range is scanned, skipping empty (null) slots, so a photo
                // scrolled out of view yields -1.
                int start = mSlotView.getVisibleSlotStart();
                int end = mSlotView.getVisibleSlotEnd();

                int index = -1;
                for (int i = start; i < end; ++i) {
                    MediaItem item = mAlbumDataLoader.get(i);
                    if (item != null && item.getPath().equals(path)) {
                        index = i;
                        break;
                    }
                }
                return index;
            }

            @Override
            public Rect getPosition(int index) {

                // The index is not used: every item maps to a 200x200 square centered on the slot
                // view and shifted by the left and top padding. For example, width 720 and
                // paddingLeft 0 give centerX 360 and a left edge of 260.
                int centerX = mSlotView.getWidth() / 2
                        + mSlotViewSpec.paddingLeft;

                int centerY = mSlotView.getHeight() / 2
                        + mSlotViewSpec.paddingTop;

                return new Rect(centerX - 100, centerY - 100, centerX + 100, centerY + 100);
            }
        };
    }

    /**
     * Connects loader callbacks to the page's loading flags and its empty-album handling.
     */
    private class MyLoadingListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
            setLoadingBit(BIT_LOADING_RELOAD);
        }

        // 当此次加载完成时的回调，在DataManager.LOCK下更新图片数量
        // 此次Loading结束时的统计
        @Override
        public void onLoadingFinished() {
            // 加载完成的一次统计
            synchronized (DataManager.LOCK) {
                // Read under DataManager.LOCK, then reused for the statistics call and the empty
                // check below.
                mMediaCount = mMediaSet.getMediaItemCount();
            }
            if (mMediaSet.getPath().getType() == DataManager.MEDIA_TYPE_C360_ALBUM) {
                UmengStatistics.Gallery.galleryMyGallerySum(mMediaCount);
            }
            clearLoadingBit(BIT_LOADING_RELOAD);
            // An empty set closes the page, except for the C360 album type. That album stays open
            // and shows the empty-album view instead, and a non-empty result hides the view again.
            if (mMediaCount <= 0
                    && mMediaSet.getPath().getType() != DataManager.MEDIA_TYPE_C360_ALBUM) {
                mActivity.getStateManager().finishState(C360PhotoChoicePage.this);
            } else {
                mActivity.setEmptyAlbumView(mMediaCount <= 0);
            }
        }
    }

    private void clearLoadingBit(int bit) {
        // Clears only the given bit. For example, bits 3 with bit 1 cleared leave 2, showing the
        // sync still pending.
        mLoadingBits &= ~bit;

    }

    /**
     * Must run after initializeViews, because it hands the media set to mPhotoSelector and the new
     * loader to mAlbumSlotRenderer. It reads the media type, path id and name from the start
     * bundle.
     */
    private void initializeData(Bundle data) {

        int mediaType = data.getInt("media-type");
        Path path = new Path(mediaType, data.getString("media-path-id"));
        String name = data.getString("media-name");

        mMediaSet = mActivity.getDataManager().getMediaSet(path, name);
        mPhotoSelector.setSourceMediaSet(mMediaSet);
        mAlbumDataLoader = new AlbumDataLoader(mActivity, mMediaSet);

        mAlbumDataLoader.setLoadingListener(new MyLoadingListener());
        mAlbumSlotRenderer.setModel(mAlbumDataLoader);
    }

    /**
     * 初始化GL中各容器，其中包括SlotView，并加入<code>GLBaseView</code>这个容器作为最底层的布局
     */
    private void initializeViews() {

        // Built already in selection mode, so every slot tap toggles a tick; this page receives
        // its change callbacks.
        mPhotoSelector = new PhotoSelector(mActivity, true);
        mPhotoSelector.enterSelectionMode();
        mPhotoSelector.setSelectionListener(this);
        UIConfig.AlbumPage config = UIConfig.AlbumPage.get(mActivity);

        // 加入滑动控件的向量Spec
        mSlotViewSpec = config.slotViewSpec;
        mSlotView = new SlotView(mActivity, mSlotViewSpec, SlotView.TYPE_ALBUM);

        // SlotRenderer实现类
        mAlbumSlotRenderer = new AlbumSlotRenderer(mActivity, mSlotView,
                mPhotoSelector, config.sortTagSpec);
        mSlotView.setSlotRenderer(mAlbumSlotRenderer);

        /** 加入<code>GLBaseView</code>这个容器作为最底层的布局 */
        mRootPane.addComponent(mSlotView);

        // 图片和分组标题的点击事件交给本页面处理
        mSlotView.setListener(new SlotView.SimpleListener() {
            // Slot taps and tag taps go to the page's private handlers, which apply the active
            // check and the puzzle rules.
            @Override
            public void onSingleTapUp(int index) {
                C360PhotoChoicePage.this.onSingleTapUp(index);
            }

            @Override
            public void onSingleTagTapUp(int index) {
                C360PhotoChoicePage.this.onSingleTagTapUp(index);
            }
        });
    }

    /**
     * Uses TextUtils.equals, so a null start action simply means this is not a puzzle pick.
     */
    private boolean pickForPuzzled() {
        return TextUtils.equals(mStartAction, "com.renbenix.camera360.gallery.pick_photos.puzzle");
    }

    /**
     * True only for puzzle picks where adding count photos would pass nine. For example, 8
     * selected plus 2 gives 10 and blocks, while 7 plus 2 gives 9 and passes. Other actions have
     * no limit.
     */
    private boolean isOverMaxPhotoLimit(int count) {
        int selected = count + mPhotoSelector.getSelectedCount();
        return TextUtils.equals(mStartAction, "com.renbenix.camera360.gallery.pick_photos.puzzle")
                && selected > 9;
    }

    /**
     * Matches on the path id's ending, lowercased with Locale.ENGLISH so the test does not vary
     * with the device locale.
     */
    private boolean isVideoSelected(Path path) {
        String pathId = path.getPathId().toLowerCase(Locale.ENGLISH);
        return pathId.endsWith("photo_org.jpg");
    }

    /**
     * Decodes only the image bounds, so no pixels are loaded. Unreadable bounds come back negative
     * and fail the size test, which runs before the ratio divisions. Ratios use integer division:
     * 900x300 gives 3 and is refused, while 800x300 gives 2 one way and 0 the other and is
     * accepted.
     */
    private boolean photoCanPuzzled(String pathId) {
        if (TextUtils.isEmpty(pathId)) {
            return false;
        }

        int width;
        int height;
        boolean canPuzzled = true;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathId, opts);
        width = opts.outWidth;
        height = opts.outHeight;

        // 尺寸过小或长宽比过大的图片不能拼图
        if (width < 100 || height < 100 || width / height >= 3 || height / width >= 3) {
            canPuzzled = false;
        }
        return canPuzzled;
    }

    /**
     * Turning a group on is checked first. Its unselected items are counted against the puzzle
     * limit, and for puzzle picks each one must exist and pass the size and ratio test. The first
     * failure shows a toast and changes nothing. Turning a group off is never refused.
     */
    private void onSingleTagTapUp(int index) {
        if (!mIsActive) {
            return;
        }

        if (mPhotoSelector.inSelectionMode()) {

            // The tag spans slots tag.index to tag.index + tag.count - 1; for example, index 10
            // with count 4 covers slots 10 to 13.
            MediaSet.SortTag tag = mSlotView.getSortTags().get(index);

            boolean isToggleOn = !tag.checked;

            if (isToggleOn) {

                int selectedCount = 0;
                int i, end;
                for (i = tag.index, end = tag.index + tag.count; i < end; ++i) {
                    if (!mPhotoSelector.isItemSelected(null, i)) {
                        selectedCount++;
                    }
                }

                // Only not-yet-selected items are counted, because already selected ones are
                // included in getSelectedCount.
                if (isOverMaxPhotoLimit(selectedCount)) {
                    showToast(R.string.album_puzzle_over_max_photo_limit);
                    return;
                }
                if (pickForPuzzled()) {
                    for (i = tag.index, end = tag.index + tag.count; i < end; ++i) {
                        if (!mPhotoSelector.isItemSelected(null, i)) {
                            MediaItem item = mAlbumDataLoader.get(i);
                            if (item == null || TextUtils.isEmpty(item.getPath().getPathId())) {
                                showToast(R.string.album_photo_not_exist);
                                return;
                            }
                            if (!photoCanPuzzled(item.getPath().getPathId())) {
                                showToast(R.string.album_photo_can_not_puzzled);
                                return;
                            }
                        }
                    }
                }
            }

            // Both the tag's own checked flag and the selector's slots are updated; invalidate
            // then redraws the ticks.
            tag.checked = isToggleOn;
            mPhotoSelector.toggleTag(index, isToggleOn);
            mSlotView.invalidate();
        }
    }

    // Called by SlotView's onSingleTapUp.
    private void onSingleTapUp(int slotIndex) {
        // Checks run in order, and the first failure shows its toast and returns: page active,
        // item loaded, file not still being produced, file present, puzzle limit, puzzle size and
        // ratio, path ending. Only after all of them is the slot toggled.
        if (!mIsActive) {
            return;
        }
        MediaItem item = mAlbumDataLoader.get(slotIndex);
        if (item == null) {
            return; // Item not ready yet, ignore the click
        }

        String filepath = item.getPath().getPathId();
        if (filepath != null) {
            // When getAvilidPath returns a different path for the share project type, the photo
            // counts as still being produced and the tap is refused.
            boolean isMaking = !PhotoProcesserUtils.getAvilidPath(SandBox.ProjectFileType.share,
                    filepath).equals(filepath);
            if (isMaking) {
                showToast(R.string.album_photo_in_making);
                return;
            }
        }

        if (!item.existOnStorage()) {
            showToast(R.string.album_photo_not_exist);
            return;
        }

        // An already selected slot skips the limit check, so tapping it to deselect is not blocked
        // by the count.
        if (!mPhotoSelector.isItemSelected(null, slotIndex)
                && isOverMaxPhotoLimit(1)) {
            showToast(R.string.album_puzzle_over_max_photo_limit);
            return;
        }
        if (pickForPuzzled() && !photoCanPuzzled(filepath)) {
            showToast(R.string.album_photo_can_not_puzzled);
            return;
        }
        if (pickForPuzzled() && isVideoSelected(item.getPath())) {
            showToast(R.string.puzzle_msg_not_support);
            return;
        }

        // 切换该图片的选中状态
        mPhotoSelector.toggleSlot(slotIndex);
        mSlotView.invalidate();
    }

    /**
     * ORs the bit in; setting a bit that is already set changes nothing.
     */
    private void setLoadingBit(int bit) {
        mLoadingBits |= bit;

    }

    /**
     * Order matters here. Views come before data because initializeData wires into the selector
     * and renderer, and the scatter animation needs mSlotView, so it runs after both.
     */
    @Override
    protected void onCreate(Bundle data, Bundle state) {

        mUserDistance = Util.meterToPixel(USER_DISTANCE_METER);

        // 统计：个人隐私界面进入相册次数的统计
        UmengStatistics.Personal.personalRegisterLayShow(6);
        mStartAction = data.getString(KEY_START_ACTION);

        initializeViews();
        initializeData(data);

        // 首次创建且传入了中心点时，从该点开始散开动画
        if (state == null && data != null) {
            // The scatter animation runs only on a first creation with a center supplied; a
            // restored state skips it.
            int center[] = data.getIntArray(KEY_SET_CENTER);
            if (center != null) {
                mOpenCenter.setAbsolutePosition(center[0], center[1]);
                mSlotView.startScatteringAnimation(mOpenCenter);
            }
        }

        // 监听系统拍照目录中的删除事件
        mFileObserver = new C360PhotoObserver(GAdapter.getSystemPhotoPath(),
                FileObserver.DELETE);
        // Watching starts here and stops in onDestroy, so deletions are seen across pause and
        // resume.
        mFileObserver.startWatching();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener keeps late loader callbacks from reaching the destroyed page.
        if (mAlbumDataLoader != null) {
            mAlbumDataLoader.setLoadingListener(null);
        }
        if (mFileObserver != null) {
            mFileObserver.stopWatching();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first, so taps and sync error toasts stop from this point on.
        mIsActive = false;
        mAlbumSlotRenderer.setSlotFilter(null);
        mAlbumDataLoader.pause();
        mAlbumSlotRenderer.pause();
        // Cancelling leaves mInitialSynced false, so the next onResume requests a new sync. The
        // sync bit is cleared here rather than in onSyncDone.
        if (mSyncTask != null) {
            mSyncTask.cancel();
            mSyncTask = null;
            clearLoadingBit(BIT_LOADING_SYNC);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActive = true;

        // A fallback effect left in the transition store gets the position provider before it
        // starts, so it can find the returning photo's slot.
        mResumeEffect = (PhotoFallbackEffect) mActivity.getTransitionStore().get(
                KEY_RESUME_ANIMATION);
        if (mResumeEffect != null) {
            mResumeEffect.setPositionProvider(mPositionProvider);
            mResumeEffect.start();
        }

        setContentPane(mRootPane);
        setContentPaneBackground(Utils.intColorToFloatARGBArray(mActivity.getResources().getColor(
                R.color.album_thumnail_background_color)));

        // 设置加载中的标识
        setLoadingBit(BIT_LOADING_RELOAD);
        // The reload bit is set before the loader resumes; MyLoadingListener clears it when the
        // load finishes.
        mAlbumDataLoader.resume();

        mAlbumSlotRenderer.resume();

        // 尚未完成首次同步时，请求同步
        if (!mInitialSynced) {
            // The task is kept so onPause can cancel it; onSyncDone clears the bit.
            setLoadingBit(BIT_LOADING_SYNC);
            mSyncTask = mMediaSet.requestSync(this);
        }

        // Read directly here, before any load finishes; onLoadingFinished refreshes it.
        mMediaCount = mMediaSet.getMediaItemCount();
    }

    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_PHOTO scrolls to the result's index hint, or to slot 0 when the hint is missing,
        // and a null result changes nothing. REQUEST_DO_ANIMATION plays the rising animation. The
        // third code opens PGAlbumActivity on RESULT_OK only.
        switch (requestCode) {
            case REQUEST_PHOTO:
                if (data == null) {
                    break;
                }
                int index = data.getIntExtra("return-index-hint", 0);
                mSlotView.makeSlotVisible(index);
                break;
            case REQUEST_DO_ANIMATION:
                mSlotView.startRisingAnimation();
                break;
            case 7070:
                if (Activity.RESULT_OK == resultCode) {
                    Intent i = new Intent();
                    i.setClass(mActivity, PGAlbumActivity.class);
                    mActivity.startActivity(i);
                }
                break;
        }
    }

    /**
     * 通过此接口来注册需显示已选择图片列表的UI组件，该类将通过该接口中的方法，通知注册的接口调用者相关已选择图片的变化。
     *
     * @param observable 需显示已选择图片列表的UI组件
     */
    public void registerSelectedPhotosComponent(SelectedPhotosObservable observable) {

        // The list is created lazily, and the contains check stops duplicates, so registering
        // twice still notifies once.
        if (mSelectedPhotosObservable == null) {
            mSelectedPhotosObservable = new LinkedList<SelectedPhotosObservable>();
        }

        if (mSelectedPhotosObservable.contains(observable)) {
            return;
        }

        mSelectedPhotosObservable.add(observable);
    }

    /**
     * @param observable 需显示已选择图片列表的UI组件
     */
    public void unregisterSelectedPhotosComponent(SelectedPhotosObservable observable) {
        // Unregistering before any registration does nothing.
        if (mSelectedPhotosObservable == null) {
            return;
        }
        mSelectedPhotosObservable.remove(observable);
    }

    public RotateTextToast showToast(int message) {
        return showToast(mActivity.getString(message));
    }

    public RotateTextToast showToast(String message) {
        // With empty text or no activity, nothing is shown and the previous toast is returned,
        // which may be null.
        if (mActivity == null || TextUtils.isEmpty(message)) {
            return mToast;
        }
        if (mToast != null) {
            mToast.destory();
        }
        // Shown for 1500 ms in the activity's current orientation.
        mToast = new RotateTextToast(mActivity, message, mActivity.getOrientation());
        mToast.show(1500);
        return mToast;
    }

    /**
     * Sends one selected slot, with a copied thumbnail and its path, to every observer. With no
     * observers nothing is copied, and if the thumbnail copy is null no observer is told.
     */
    private void onSelectPhoto(int index) {

        if (mSelectedPhotosObservable == null || mSelectedPhotosObservable.size() <= 0) {
            return;
        }

        SelectedPhotosObservable.PhotoSlotMetaData slotMetaData = new SelectedPhotosObservable.PhotoSlotMetaData();
        slotMetaData.slotIndex = index;
        slotMetaData.thumbnailBmp = mAlbumSlotRenderer.copyThumbnail(index);
        if (slotMetaData.thumbnailBmp == null) {
            return;
        }

        slotMetaData.path = mAlbumDataLoader.get(index).getPath();
        for (SelectedPhotosObservable observable : mSelectedPhotosObservable) {
            observable.add(slotMetaData);
        }
    }

    /**
     * Called by the selector for single-slot toggles; routes each one to the add or remove
     * notifier.
     */
    @Override
    public void onSlotSelectionChange(boolean isSelect, int index) {
        if (isSelect) {
            onSelectPhoto(index);
        } else {
            onDisSelectPhoto(index);
        }
    }

    /**
     * Observers are told by path only, looked up in the loader at the slot index.
     */
    private void onDisSelectPhoto(int slotIndex) {

        if (mSelectedPhotosObservable == null || mSelectedPhotosObservable.size() <= 0) {
            return;
        }

        for (SelectedPhotosObservable observable : mSelectedPhotosObservable) {
            observable.remove(mAlbumDataLoader.get(slotIndex).getPath());
        }
    }

    @Override
    public void onBatchSlotSelectionChange(boolean isSelect, List<Integer> indexes) {
        if (isSelect) {
            onBatchSelectPhoto(indexes);
        } else {
            onBatchDisSelectPhoto(indexes);
        }
    }

    /**
     * Items whose thumbnail cannot be copied are left out, but the batch is still sent even if
     * that leaves it empty. For example, indexes 3, 4 and 5 with no thumbnail for 4 send two
     * entries.
     */
    private void onBatchSelectPhoto(List<Integer> indexes) {

        if (mSelectedPhotosObservable == null || mSelectedPhotosObservable.size() <= 0) {
            return;
        }

        List<SelectedPhotosObservable.PhotoSlotMetaData> slotMetaDatas = new ArrayList<SelectedPhotosObservable.PhotoSlotMetaData>(indexes.size());

        for (Integer index : indexes) {
            // 生成slotData数据
            SelectedPhotosObservable.PhotoSlotMetaData slotMetaData = new SelectedPhotosObservable.PhotoSlotMetaData();
            slotMetaData.slotIndex = index;
            slotMetaData.thumbnailBmp = mAlbumSlotRenderer.copyThumbnail(index);
            if (slotMetaData.thumbnailBmp == null) {
                continue;
            }
            slotMetaData.path = mAlbumDataLoader.get(index).getPath();
            slotMetaDatas.add(slotMetaData);
        }

        for (SelectedPhotosObservable observable : mSelectedPhotosObservable) {
            observable.addBatch(slotMetaDatas);
        }
    }

    /**
     * Every index becomes a path with no thumbnail step, and all observers get the same list.
     */
    private void onBatchDisSelectPhoto(List<Integer> indexes) {
        if (mSelectedPhotosObservable == null || mSelectedPhotosObservable.size() <= 0) {
            return;
        }

        List<Path> paths = new ArrayList<Path>(indexes.size());
        for (Integer index : indexes) {
            paths.add(mAlbumDataLoader.get(index).getPath());
        }
        for (SelectedPhotosObservable observable : mSelectedPhotosObservable) {
            observable.removeBatch(paths);
        }
    }

    /**
     * Mode and whole-selection changes need nothing here; only the slot-level callbacks are
     * forwarded.
     */
    @Override
    public void onSelectionModeChange(int mode) {
    }

    @Override
    public void onSelectionChange() {
    }

    @Override
    public void onSyncDone(MediaSet mediaSet, final int resultCode) {
        // The work is posted to the UI thread and done with the GL render thread locked, so the
        // flag updates do not land in the middle of a frame.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                GLController root = mActivity.getGLRoot();
                root.lockRenderThread();
                try {

                    // 0: 同步成功
                    if (resultCode == MediaSet.SYNC_RESULT_SUCCESS) {
                        // Only success marks the initial sync done; any other result leaves it
                        // false so the next resume asks again.
                        mInitialSynced = true;
                    }
                    clearLoadingBit(BIT_LOADING_SYNC);
                    // 2: 同步出错
                    if (resultCode == MediaSet.SYNC_RESULT_ERROR && mIsActive) {
                        // The error toast shows only while the page is active and the loader still
                        // has no items.
                        if (mAlbumDataLoader.size() == 0) {
                            (new RotateTextToast(mActivity, R.string.sync_album_error,
                                    mActivity.getOrientation())).show();
                        }
                    }
                } finally {
                    root.unlockRenderThread();
                }
            }
        });
    }

    @Override
    public void invalidate() {
        // Redraws go through the root pane, which repaints the slot view and any running fallback
        // effect.
        mRootPane.invalidate();
    }

    /**
     * Reacts only to DELETE events in the watched directory; other events fall through the switch.
     */
    public class C360PhotoObserver extends FileObserver {

        public C360PhotoObserver(String path, int mask) {
            super(path, mask);
        }

        @Override
        public void onEvent(int event, String path) {
            switch (event) {
                case FileObserver.DELETE:
                    // The deleted file is removed from the set only while the page is inactive and
                    // the set is the C360 album type; deletions while active are ignored here.
                    // onEvent runs on the observer's own thread, not the UI thread.
                    if (!mIsActive
                            && mMediaSet.getPath().getType() == DataManager.MEDIA_TYPE_C360_ALBUM) {
                        mMediaSet.deleteByPath(path);
                    }
                    break;
            }
        }
    }

}
