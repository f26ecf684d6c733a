/*
 * Declares getters through which code that holds only this interface reaches the shared objects of
 * its host, such as the GL root, thread pool and managers. It also reaches Android basics like
 * resources, context and the main looper. It defines no behaviour or call order.
 */
package com.renbenix.camera360.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.views.GLController;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.ui.AlbumActionBar;

public interface AlbumActivity {
    public GLController getGLRoot();
    public DataManager getDataManager();
    public AlbumThreadPool getThreadPool();
    public StateManager getStateManager();
    public OrientationManager getOrientationManager();
    public AlbumActionBar getTopActionBar();
    public Resources getResources();
    public Context getAndroidContext();
    public TransitionStore getTransitionStore();
    public Looper getMainLooper();
}
