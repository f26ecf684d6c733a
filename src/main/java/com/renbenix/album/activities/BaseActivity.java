/*
 * Base activity for the album screens: it exposes the data manager and thread pool held by the
 * PGAlbumApp application, and builds this screen's orientation manager, control panel, action bar
 * and bottom bar in onCreate. The bars look up their container views by id, so subclasses set
 * their content view before calling super.onCreate, as both subclasses here do. onPause pauses the
 * orientation manager and data manager and empties the shared bitmap and byte buffer pools;
 * onResume resumes the data manager, then the orientation manager.
 */
package com.renbenix.album.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.OrientationManager;
import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.PGAlbumContext;
import com.renbenix.album.data.AlbumDataManager;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.utils.PGAlbumBitmapPool;
import com.renbenix.album.views.PGAlbumActionBar;
import com.renbenix.album.views.PGAlbumBottomBar;
import com.renbenix.album.views.PGAlbumControlPanel;

import mineRio.Android.Camera360.R;

public class BaseActivity extends FragmentActivity implements PGAlbumContext {

    private static final String TAG = BaseActivity.class.getSimpleName();

    private OrientationManager mOrientationManager;
    private FragmentManager mFragmentManager;

    private PGAlbumControlPanel mControlPanel;
    private PGAlbumActionBar mActionBar;
    private PGAlbumBottomBar mBottomBar;

    public static final String KEY_TYPE_BITS = "type-bits";

    public static final String KEY_MEDIA_PATH = "media-path";

    public static final String KEY_ALBUM_ID = "album_id";

    public static final String KEY_ALBUM_TITLE = "album_title";

    public static final String KEY_GET_CONTENT = "get-content";

    public Context getAndroidContext() {
        return this;
    }

    public AlbumDataManager getDataManager() {
        // The cast requires the application to be a PGAlbumApp; the data manager is shared by
        // every activity of the app, unlike the per-screen bars.
        return ((PGAlbumApp) getApplication()).getAlbumDataManager();
    }

    public AlbumThreadPool getThreadPool() {
        // Same application-wide instance for every activity.
        return ((PGAlbumApp) getApplication()).getAlbumThreadPool();
    }

    public OrientationManager getOrientationManager() {
        return mOrientationManager;
    }

    public PGAlbumActionBar getPGAlbumActionBar() {
        return mActionBar;
    }

    public PGAlbumBottomBar getPGAlbumBottomBar() {
        return mBottomBar;
    }

    public PGAlbumControlPanel getPGAlbumControlPanel() {
        return mControlPanel;
    }

    /**
     * Back first leaves selection mode when the action bar is in it, so one press clears the
     * selection and a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        final PGAlbumActionBar mActionBar = getPGAlbumActionBar();
        // mode 1: the action bar is in selection mode
        if (mActionBar.getActionBarMode() == 1) {
            mActionBar.exitSelection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrientationManager = new OrientationManager(this);
        mFragmentManager = getSupportFragmentManager();
        // The control panel works through the support fragment manager taken on the line before.
        mControlPanel = new PGAlbumControlPanel(mFragmentManager);
        mActionBar = new PGAlbumActionBar(this, (ViewGroup) this.findViewById(R.id.ab_action_top_bar));
        mBottomBar = new PGAlbumBottomBar(this, (ViewGroup) this.findViewById(R.id.bottom_bar));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pooled memory is released on every pause, not only on destroy, so it is freed whenever
        // another screen covers this one.
        mOrientationManager.pause();
        getDataManager().pause();
        PGAlbumBitmapPool.getInstance().clear();
        MediaItem.getBytesBufferPool().clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume runs in the reverse order of pause: data manager first, orientation manager last.
        getDataManager().resume();
        mOrientationManager.resume();
    }
}
