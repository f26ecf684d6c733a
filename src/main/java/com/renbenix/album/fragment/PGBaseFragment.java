/*
 * Gives album fragments their context services through the host. Action and bottom bars come from
 * the activity, cast to BaseActivity, and the thread pool and data manager come from the
 * application, cast to PGAlbumApp. Subclasses supply the GL controller. It keeps at most one toast
 * alive, cancelling the previous one before showing another and when the fragment is destroyed.
 */
package com.renbenix.album.fragment;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.PGAlbumContext;
import com.renbenix.album.activities.BaseActivity;
import com.renbenix.album.data.AlbumDataManager;
import com.renbenix.album.views.GLController;
import com.renbenix.album.views.PGAlbumActionBar;
import com.renbenix.album.views.PGAlbumBottomBar;

public abstract class PGBaseFragment extends Fragment implements PGAlbumContext{

    /**
     * Valid only while attached, since getActivity returns null once the fragment is detached.
     */
    public PGAlbumActionBar getPGAlbumActionBar() {
        return ((BaseActivity) getActivity()).getPGAlbumActionBar();
    }

    public PGAlbumBottomBar getPGAlbumBottomBar() {
        return ((BaseActivity) getActivity()).getPGAlbumBottomBar();
    }

    @Override
    public AlbumThreadPool getThreadPool() {
        return ((PGAlbumApp) getActivity().getApplication()).getAlbumThreadPool();
    }

    @Override
    public AlbumDataManager getDataManager() {
        return ((PGAlbumApp) getActivity().getApplication()).getAlbumDataManager();
    }

    public abstract GLController getGLController();

    @Override
    public Looper getMainLooper() {
        return getActivity().getMainLooper();
    }

    @Override
    public Context getAndroidContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * Built from PGBaseFragment.class, so it is always "PGBaseFragment", even in subclasses.
     */
    public static final String FRAGMENT_TAG_THUMBNAIL = PGBaseFragment.class.getSimpleName();
    private Toast mToast;

    @Override
    public void onDestroy() {
        // Cancelled here so a pending toast does not outlive the fragment.
        if(mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        super.onDestroy();
    }

    protected void showLongToast(int resId) {
        // A new message replaces the shown one at once instead of queuing behind it.
        if(mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG);
        mToast.show();
    }

    protected void showShortToast(int resId) {
        if(mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
