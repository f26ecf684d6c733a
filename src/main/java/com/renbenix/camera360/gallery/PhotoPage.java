/*
 * Full-screen viewer for one MediaSet's items, running as a page in the StateManager stack.
 * onCreate resolves the set from the bundle and wires up the GL root pane (PhotoView plus info
 * icon), the PhotoPageControl and the delete button. onResume reloads the item list, closing the
 * page when it is empty, then shows the clamped current index. showPhoto hands the item to the
 * control and decodes a thumbnail on the thread pool, swapping the BitmapTexture while holding the
 * render lock; PhotoView draws it fitted and turns gestures into swipes, taps and long presses.
 * onBackPressed returns the index and leaves a fall-back effect for AlbumPage.
 */
package com.renbenix.camera360.gallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.Future;
import com.renbenix.album.SynchronizedHandler;
import com.renbenix.album.opengles.BitmapTexture;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.GLBaseView;
import com.renbenix.camera360.gallery.data.MediaItem;
import com.renbenix.camera360.gallery.data.MediaObject;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.mvc.PhotoPageControl;
import com.renbenix.camera360.gallery.ui.PhotoFallbackEffect;
import com.renbenix.camera360.gallery.ui.view.PhotoInfoIcon;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;

import java.util.ArrayList;

import mineRio.Android.Camera360.R;

/**
 * One photo of an album at a time, full screen: swipe for the next or previous one, tap to show
 * or hide the bars (a video plays instead), long press or the info icon for the info dialog. The
 * bottom bar (share, edit, delete) and the sound are PhotoPageControl's. Closing returns the
 * index shown ("return-index-hint") and lets the photo fall back into the grid.
 */
public class PhotoPage extends ActivityState {
    /**
     * Read in onCreate as the first index to show, defaulting to 0.
     */
    public static final String KEY_INDEX_HINT = "index-hint";
    public static final String KEY_RETURN_INDEX_HINT = "return-index-hint";
    public static final String KEY_OPEN_ANIMATION_RECT = "open-animation-rect";
    /**
     * The only message mHandler handles. onPause removes pending ones so a paused page is not
     * changed.
     */
    private static final int MSG_HIDE_BARS = 1;
    /**
     * Camera-mode index for which a single tap goes to the control's video button instead of
     * toggling the bars.
     */
    private static final int CAMERA_MODE_VIDEO = 14;

    private MediaSet mMediaSet;
    private ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();
    /**
     * May point past the list; getCurrentItem guards reads, and onResume and deleteItem clamp
     * before showing.
     */
    private int mCurrentIndex;
    private PhotoPageControl mControl;
    private SynchronizedHandler mHandler;
    private PhotoInfoIcon mInfoIcon;
    /**
     * Owned by this page: recycled when replaced and in onDestroy. PhotoView.render reads it.
     */
    private BitmapTexture mTexture;
    /**
     * The decode in flight, if any. It is cancelled by the next showPhoto or by onPause, and its
     * result is applied only while it is still this field.
     */
    private Future<Bitmap> mLoadTask;
    private boolean mShowBars = true;
    /**
     * Lets deleteItem skip reloading and showing when the page was paused before the dialog was
     * answered.
     */
    private boolean mIsActive;

    private final GLBaseView mRootPane = new GLBaseView() {
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            mPhotoView.layout(0, 0, right - left, bottom - top);
            // The icon gets a square of its width plus 16 on each side at the top right. Example:
            // 1080-wide pane and a 48 icon give size 80, laid at x 1000 to 1080, y 0 to 80.
            int size = mInfoIcon.getIconWidth() + 2 * 16;
            mInfoIcon.layout(right - left - size, 0, right - left, size);
        }

        @Override
        protected void renderBackground(GLESCanvas canvas) {
            canvas.clearBuffer(Utils.intColorToFloatARGBArray(0xFF000000));
        }
    };

    private final PhotoView mPhotoView = new PhotoView();

    @Override
    protected void onCreate(Bundle data, Bundle storedState) {
        // Missing hint means the first item; onResume clamps a hint that is out of range.
        mCurrentIndex = data.getInt(KEY_INDEX_HINT, 0);
        Path setPath = new Path(data.getInt("media-type"), data.getString("media-path-id"));
        mMediaSet = mActivity.getDataManager().getMediaSet(setPath, data.getString("media-name"));
        // Given to the control in create. Its handleMessage only hides the bars.
        mHandler = new SynchronizedHandler(mActivity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == MSG_HIDE_BARS) showBars(false);
            }
        };
        mControl = new PhotoPageControl();
        mControl.create(mActivity, data, mHandler);
        mInfoIcon = new PhotoInfoIcon(mActivity);
        mInfoIcon.setPadding(16);
        // The info icon does the same as a long press on the photo: both pass the current item to
        // the control's onLongPress.
        mInfoIcon.setOnClickListener(new GLBaseView.OnClickListener() {
            @Override
            public void onClick(GLBaseView view) {
                MediaItem item = getCurrentItem();
                if (item != null) mControl.onLongPress(item);
            }
        });
        mRootPane.addComponent(mPhotoView);
        mRootPane.addComponent(mInfoIcon);
        // The delete button lives in the activity's layout, not the GL pane; it always asks for
        // confirmation first.
        mActivity.findViewById(R.id.rooter_bar_single_delete).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete();
                    }
                });
    }

    public MediaItem getCurrentItem() {
        return mCurrentIndex >= 0 && mCurrentIndex < mItems.size() ? mItems.get(mCurrentIndex) : null;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Replaces the list whole with every item from 0 to the set's count after a reload.
     */
    private void reloadItems() {
        mMediaSet.reload();
        mItems = mMediaSet.getMediaItem(0, mMediaSet.getMediaItemCount());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActive = true;
        reloadItems();
        // Nothing to show, for example when every item went away while paused, so the page closes
        // before any view is set up.
        if (mItems.isEmpty()) {
            mActivity.getStateManager().finishState(this);
            return;
        }
        setContentPane(mRootPane);
        setPhotoPageViews(true);
        mControl.resume();
        // Example: index 9 with 5 items shows item 4.
        showPhoto(Utils.clamp(mCurrentIndex, 0, mItems.size() - 1));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActive = false;
        // Pending bar hiding, the control, the bottom bar swap and the decode are all undone here,
        // in reverse order of onResume's setup.
        mHandler.removeMessages(MSG_HIDE_BARS);
        mControl.pause();
        setPhotoPageViews(false);
        if (mLoadTask != null) {
            mLoadTask.cancel();
            mLoadTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The texture is recycled only here and when replaced, so it stays valid for the fall-back
        // effect made in onBackPressed.
        mControl.destroy();
        if (mTexture != null) mTexture.recycle();
    }

    /**
     * The photo page's bottom bar shows instead of the album's bars and tabs.
     */
    private void setPhotoPageViews(boolean photoPage) {
        int photo = photoPage ? View.VISIBLE : View.GONE;
        int album = photoPage ? View.GONE : View.VISIBLE;
        // The bottom bar is required in the layout; the action bar and tabs may be absent, so
        // those two are null-checked.
        mActivity.findViewById(R.id.panel_photo_edit_rooter).setVisibility(photo);
        View actionBar = mActivity.findViewById(R.id.album_action_bar);
        if (actionBar != null) actionBar.setVisibility(album);
        View tabs = mActivity.findViewById(R.id.gallery_tab_group);
        if (tabs != null) tabs.setVisibility(album);
        // This view is only hidden when leaving the page; showing it is left to others.
        if (!photoPage) mActivity.findViewById(R.id.big_picture_gramophone).setVisibility(View.GONE);
    }

    private void showBars(boolean show) {
        mShowBars = show;
        mActivity.findViewById(R.id.panel_photo_edit_rooter).setVisibility(
                show ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the icon laid out in place while hidden.
        mInfoIcon.setVisibility(show ? GLBaseView.VISIBLE : GLBaseView.INVISIBLE);
    }

    /**
     * Shows the photo at index: its path goes to the control (sound, bottom bar), its image is
     * decoded on the thread pool.
     */
    void showPhoto(int index) {
        // Stored before the null check, so an out-of-range index is still what getCurrentIndex and
        // the back result report.
        mCurrentIndex = index;
        final MediaItem item = getCurrentItem();
        if (item == null) return;
        mControl.onPhotoBrowsed(item.getPath().getPathId(), index);
        // Cancels the previous decode so rapid swipes do not queue stale work.
        if (mLoadTask != null) mLoadTask.cancel();
        mLoadTask = mActivity.getThreadPool().submit(item.requestImage(MediaItem.TYPE_THUMBNAIL),
                new AlbumThreadPool.FutureListener<Bitmap>() {
                    @Override
                    public void onFutureDone(final Future<Bitmap> future) {
                        // The decode finishes on a pool thread; the result is handled on the UI
                        // thread.
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Only the latest request that was not cancelled is applied;
                                // earlier or cancelled ones are dropped.
                                if (future != mLoadTask || future.isCancelled()) return;
                                mLoadTask = null;
                                Bitmap bitmap = future.get();
                                if (bitmap == null) return;
                                // Recycle and replace happen while holding the GL root's render
                                // lock, not in the middle of rendering with it.
                                mActivity.getGLRoot().lockRenderThread();
                                try {
                                    if (mTexture != null) mTexture.recycle();
                                    mTexture = new BitmapTexture(bitmap);
                                } finally {
                                    mActivity.getGLRoot().unlockRenderThread();
                                }
                                mRootPane.invalidate();
                            }
                        });
                    }
                });
        // Redraws at once with the previous texture while the new one decodes.
        mRootPane.invalidate();
    }

    private void onSwipe(boolean next) {
        int index = mCurrentIndex + (next ? 1 : -1);
        // No wrap-around: a forward swipe on the last item or a back swipe on the first does
        // nothing.
        if (index < 0 || index >= mItems.size()) return;
        showPhoto(index);
    }

    private void onSingleTap() {
        if (mControl.getCurrPhotoCameraModeIndex() == CAMERA_MODE_VIDEO) {
            mControl.onVideoButtonBlick();
            return;
        }
        showBars(!mShowBars);
    }

    private void confirmDelete() {
        final MediaItem item = getCurrentItem();
        if (item == null) return;
        // The confirm message is formatted with a count of 1, since this page deletes one item.
        new BSAlertDialog.Builder(mActivity)
                .setMessage(mActivity.getString(R.string.album_delete_confirm, 1))
                .setPositiveButton(R.string.album_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteItem(item);
                    }
                })
                .setNegativeButton(R.string.cancel_sync_photo, null).show();
    }

    private void deleteItem(MediaItem item) {
        // One-path batch removed from this set. The list is reloaded right after deleteBatch
        // returns; the listener callbacks do nothing.
        mActivity.getDataManager().deleteBatch(new Path[] {item.getPath()}, mMediaSet.getPath(),
                new MediaObject.SyncListener() {
                    public void onDelete(int index) {
                    }

                    public void onDeleteCancel() {
                    }
                }, true);
        // When paused, onResume reloads the list on return, so nothing more is needed here.
        if (!mIsActive) return;
        reloadItems();
        // Empty after the delete leaves through onBackPressed, so the album still gets a result.
        // Otherwise, example: deleting index 4 of 5 leaves 4 items and shows index 3.
        if (mItems.isEmpty()) {
            onBackPressed();
        } else {
            showPhoto(Utils.clamp(mCurrentIndex, 0, mItems.size() - 1));
        }
    }

    @Override
    protected void onBackPressed() {
        Intent result = new Intent();
        result.putExtra(KEY_RETURN_INDEX_HINT, mCurrentIndex);
        // The index goes back as the state result so the album page can scroll to it.
        setStateResult(Activity.RESULT_OK, result);
        MediaItem item = getCurrentItem();
        // The fall-back effect needs a decoded texture; it gets a copy of the drawn rect taken
        // from the last render.
        if (item != null && mTexture != null) {
            mActivity.getTransitionStore().put(AlbumPage.KEY_RESUME_ANIMATION,
                    new PhotoFallbackEffect(item.getPath(), mPhotoView.getPhotoRect(), mTexture));
        }
        mActivity.getStateManager().finishState(this);
    }

    /**
     * The photo fitted in the page, with the gestures of the page.
     */
    private class PhotoView extends GLBaseView {
        /**
         * Set on each render; getPhotoRect returns a copy so callers cannot change it.
         */
        private final Rect mPhotoRect = new Rect();
        private GestureDetector mDetector;

        Rect getPhotoRect() {
            return new Rect(mPhotoRect);
        }

        @Override
        protected boolean onTouch(MotionEvent event) {
            // Created on the first touch rather than at construction.
            if (mDetector == null) {
                mDetector = new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Every touch start is reported to the control before any gesture is
                        // recognised.
                        mControl.onTouchDown();
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        onSingleTap();
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        MediaItem item = getCurrentItem();
                        if (item != null) mControl.onLongPress(item);
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                        // Flings that are more vertical than horizontal, or equal, are ignored. A
                        // leftward fling means next; example: vx -1200, vy 300 gives next.
                        if (Math.abs(vx) <= Math.abs(vy)) return false;
                        onSwipe(vx < 0);
                        return true;
                    }
                });
            }
            mDetector.onTouchEvent(event);
            // Consumes every touch so nothing below the photo view receives it.
            return true;
        }

        @Override
        public void render(GLESCanvas canvas) {
            // Local copy so a texture swap during the frame cannot change it halfway through the
            // draw.
            BitmapTexture texture = mTexture;
            if (texture == null) return;
            int w = getWidth();
            int h = getHeight();
            // Uniform fit, centred. Example: 1080x1920 view and 4000x3000 texture give scale 0.27,
            // drawn 1080x810 with top 555.
            float scale = Math.min((float) w / texture.getWidth(), (float) h / texture.getHeight());
            int dw = Math.round(texture.getWidth() * scale);
            int dh = Math.round(texture.getHeight() * scale);
            mPhotoRect.set((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
            texture.draw(canvas, mPhotoRect.left, mPhotoRect.top, dw, dh);
        }
    }
}
