/*
 * Base gallery activity that hosts a GL root view and routes lifecycle, back, configuration and
 * activity-result events to a lazily created StateManager. Each state call except the
 * configuration change holds the GL render-thread lock; the configuration change synchronizes on
 * the activity instead. Subclasses must call setContentView with a layout holding the GL root,
 * cover, empty, progress and top-tip views before the lifecycle methods run, since those fields
 * are only assigned there. A storage broadcast receiver restarts the gallery when media mounts and
 * closes the activity when storage goes away. States reach the transition store, data manager,
 * thread pool and orientation manager through the getters.
 */
package com.renbenix.camera360.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.views.GLController;
import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.base.BaseActivity;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.data.MediaItem;
import com.renbenix.camera360.gallery.ui.AlbumActionBar;
import com.renbenix.camera360.gallery.ui.GLRootView;

import mineRio.Android.Camera360.R;

public abstract class RootActivity extends BaseActivity implements AlbumActivity {

    @SuppressWarnings("unused")
    private static final String TAG = "RootActivity";

    /**
     * Assigned only in setContentView, yet onPause, onResume, onStop, onDestroy and
     * onSaveInstanceState all dereference it, so setContentView has to run before them.
     */
    private GLRootView mGLRootView;
    private View mGLCoverView;
    private View mEnterCameraView;
    private IntentFilter mMountFilter;
    private OrientationManager mOrientationManager;
    private StateManager mStateManager;
    private View mRoot;
    private View mEmptyView;
    private View mLoadingDialog;
    private ViewGroup mTopTip;
    private View mBottomTip;
    protected AlbumActionBar mAlbumActionBar;

    private TransitionStore mTransitionStore = new TransitionStore();
    /**
     * Only two groups of actions do anything: a mount starts GalleryActivity and finishes this
     * one, while shared, removed, unmounted, unmountable or badly removed storage hides the GL
     * view behind the cover view and finishes. Scanner start and finish actions match neither
     * branch and are ignored.
     */
    private BroadcastReceiver mMountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                Intent newInt = new Intent(context, GalleryActivity.class);
                startActivity(newInt);
                finish();
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_SHARED)
                    || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                    || intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)
                    || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTABLE)
                    || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                mGLCoverView.setVisibility(View.VISIBLE);
                mGLRootView.setVisibility(View.GONE);
                finish();
            }
        }
    };
    /**
     * Read once in onCreate, so setShowActionBar has effect only when called before
     * super.onCreate; when false, mAlbumActionBar stays null, the pause and resume paths skip it,
     * and getTopActionBar returns null.
     */
    private boolean showActionBar = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // a successful result for request 1000 is not passed on to the states
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // ToolsPage starts its puzzle photo pick with this same request code.
            return;
        }

        // The state call runs with the render-thread lock held, and the finally block releases it
        // even when a state throws, so the lock is never left held.
        mGLRootView.lockRenderThread();
        try {
            getStateManager().notifyActivityResult(
                    requestCode, resultCode, data);
        } finally {
            mGLRootView.unlockRenderThread();
        }
    }

    @Override
    public void onBackPressed() {
        // send the back event to the top sub-state
        GLController root = getGLRoot();
        root.lockRenderThread();
        try {
            getStateManager().onBackPressed();
        } finally {
            root.unlockRenderThread();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        mRoot.invalidate();
        // Uses the same monitor as getStateManager rather than the render-thread lock.
        synchronized (this) {
            mStateManager.onConfigurationChange(config);
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (showActionBar) {
            mAlbumActionBar = new AlbumActionBar(this);
        }

        mOrientationManager = new OrientationManager(this);
        getWindow().setBackgroundDrawable(null);
        mMountFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        mMountFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        mMountFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        mMountFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mMountFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mMountFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // With a data scheme added, the filter matches only intents whose data uses the file
        // scheme.
        mMountFilter.addDataScheme("file");
        registerReceiver(mMountReceiver, mMountFilter);
    }

    @Override
    protected void onDestroy() {
        // The empty-view click listener captures this activity, so it is detached before the
        // activity is destroyed.
        if (mEnterCameraView != null) {
            mEnterCameraView.setOnClickListener(null);
        }
        mGLRootView.lockRenderThread();
        try {
            // State teardown runs before super.onDestroy, under the same render-thread lock as the
            // other state calls.
            getStateManager().destroy();
        } finally {
            mGLRootView.unlockRenderThread();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLRootView.lockRenderThread();
        try {
            getStateManager().pause();
        } finally {
            mGLRootView.unlockRenderThread();
        }
        mOrientationManager.pause();
        // The shared MediaItem thumbnail and byte-buffer pools are emptied on every pause, so
        // their cached memory is not held while the activity is in the background.
        MediaItem.getMicroThumbPool().clear();
        MediaItem.getThumbPool().clear();
        MediaItem.getBytesBufferPool().clear();
        if (mAlbumActionBar != null) {
            mAlbumActionBar.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLRootView.lockRenderThread();
        try {
            getStateManager().resume();
        } finally {
            mGLRootView.unlockRenderThread();
        }
        // The GL view resumes only after the states have resumed under the lock; it is paused in
        // onStop rather than in onPause.
        mGLRootView.onResume();
        mOrientationManager.resume();
        if (mAlbumActionBar != null) {
            mAlbumActionBar.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mGLRootView.lockRenderThread();
        try {
            // The framework fills the bundle first, and the state manager then adds its own
            // entries to the same bundle.
            super.onSaveInstanceState(outState);
            getStateManager().saveState(outState);
        } finally {
            mGLRootView.unlockRenderThread();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(mMountReceiver, mMountFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGLRootView.onPause();
        // Each onStop follows an onStart, whose registration this removes; the receiver is kept, so
        // the next onStart registers it again.
        unregisterReceiver(mMountReceiver);
    }

    @Override
    public TransitionStore getTransitionStore() {
        return mTransitionStore;
    }

    @Override
    public GLController getGLRoot() {
        return mGLRootView;
    }

    @Override
    public DataManager getDataManager() {
        return ((PgCameraApplication) getApplication()).getDataManager();
    }

    @Override
    public AlbumThreadPool getThreadPool() {
        return ((PgCameraApplication) getApplication()).getAlbumThreadPool();
    }

    @Override
    public Context getAndroidContext() {
        return this;
    }

    @Override
    public OrientationManager getOrientationManager() {
        return mOrientationManager;
    }

    @Override
    public AlbumActionBar getTopActionBar() {
        return mAlbumActionBar;
    }

    public ViewGroup getTopTip() {
        return mTopTip;
    }

    @Override
    public void setContentView(int resId) {
        // Inflated without a parent so the root can be kept in mRoot and invalidated on
        // configuration changes.
        mRoot = LayoutInflater.from(this).inflate(resId, null);
        super.setContentView(mRoot);
        // These lookups depend on the layout defining each id; a missing id leaves the matching
        // field null.
        mGLRootView = (GLRootView) findViewById(R.id.gl_root_view);
        mGLCoverView = findViewById(R.id.gl_root_cover);
        mEmptyView = findViewById(R.id.empty_view);
        mLoadingDialog = findViewById(R.id.album_progress_bar);
        mTopTip = (ViewGroup) findViewById(R.id.album_tip_info_top);
    }

    public void setEmptyAlbumView(boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.GONE;
        // The progress bar is hidden in both cases; showing the empty view also wires its camera
        // icon, if present, to close the gallery and open the camera.
        mEmptyView.setVisibility(visibility);
        mLoadingDialog.setVisibility(View.GONE);
        if (isShow) {
            mEnterCameraView = mEmptyView.findViewById(R.id.enter_camera_icon);
            if (mEnterCameraView != null) {
                mEnterCameraView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        PgCameraApplication.startCameraActivity(RootActivity.this);
                    }
                });
            }
        }
    }

    public void setProgressBar(boolean show) {
        mLoadingDialog.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    protected void setShowActionBar(boolean showActionBar) {
        this.showActionBar = showActionBar;
    }

    @Override
    public StateManager getStateManager() {
        // Lazily creates the single StateManager under the activity's monitor, so concurrent first
        // calls share one instance.
        synchronized (this) {
            if (mStateManager == null) {
                mStateManager = new StateManager(this);
            }
            return mStateManager;
        }
    }
}
