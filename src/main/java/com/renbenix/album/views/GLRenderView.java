/*
 * Serves as its own renderer in RENDERMODE_WHEN_DIRTY, so a frame is drawn only after
 * requestRender, and repeated requests collapse into one until the next frame begins. UI-thread
 * work (touches, onLayout, setContentPane callers, views through lockRenderThread) and GL-thread
 * work (onSurfaceChanged, onDrawFrame) share the pane, the layout flag and the canvas under
 * mRenderLock. Each frame waits out a freeze, honours a cancel, lays out if asked, clears, starts
 * newly registered animations, draws the pane rotated by the orientation compensation, then runs
 * the idle listeners.
 */
package com.renbenix.album.views;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renbenix.album.animations.CanvasAnim;
import com.renbenix.album.common.OrientationSource;
import com.renbenix.album.opengles.GLESCanvas;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The GL root: a GLSurfaceView that draws one content pane (a GLBaseView tree) on request and
 * hands it the touches. The render lock keeps the UI thread's changes and the GL thread's frames
 * apart. The pane is laid out on the UI thread when the view gets its size or a new pane, and on
 * the GL thread when a layout was requested.
 */
public class GLRenderView extends GLSurfaceView implements GLController, GLSurfaceView.Renderer {
    /**
     * Reentrant, so a view that already holds it through lockRendering can call methods here that
     * take it again, such as requestLayoutContentPane.
     */
    private final ReentrantLock mRenderLock = new ReentrantLock();
    /**
     * Frames wait on this while mFreeze is set; unfreeze signals it.
     */
    private final Condition mFreezeCondition = mRenderLock.newCondition();
    /**
     * Animations registered since the last frame; the next frame gives them all its own start
     * time, so they begin on the first frame that draws them.
     */
    private final ArrayList<CanvasAnim> mAnimations = new ArrayList<CanvasAnim>();
    /**
     * Guarded by its own monitor rather than the render lock, both where listeners are added and
     * where they run.
     */
    private final ArrayList<OnGLIdleListener> mIdleListeners = new ArrayList<OnGLIdleListener>();
    /**
     * A rotation by mCompensation degrees about the view's centre, rebuilt by updateCompensation.
     */
    private final Matrix mCompensationMatrix = new Matrix();

    private GLBaseView mContentView;
    private GLESCanvas mCanvas;
    private OrientationSource mOrientationSource;
    private float[] mBackgroundColor;
    private boolean mFreeze;
    private boolean mLayoutRequested;
    /**
     * Volatile because callers' threads set it and the GL thread clears it; while true, further
     * requestRender calls return early.
     */
    private volatile boolean mRenderRequested;
    /**
     * Set by cancelNextRender and consumed by the next frame, which then draws nothing.
     */
    private boolean mCancelNextRender;
    private int mCompensation;
    private int mDisplayRotation;

    public GLRenderView(Context context) {
        this(context, null);
    }

    public GLRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundDrawable(null);
        // setRenderer starts the GL thread and has to come before setRenderMode; in dirty mode
        // frames come only from requestRender.
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public int getCompensation() {
        return mCompensation;
    }

    @Override
    public Matrix getCompensationMatrix() {
        return mCompensationMatrix;
    }

    @Override
    public int getDisplayRotation() {
        return mDisplayRotation;
    }

    @Override
    public void setOrientationSource(OrientationSource source) {
        mOrientationSource = source;
        updateCompensation();
    }

    /**
     * With no source the compensation and rotation are 0. The matrix pivots on the current centre,
     * so a 1080x1920 view rotates about (540, 960); layoutContentPane calls this again so the
     * pivot follows size changes.
     */
    private void updateCompensation() {
        OrientationSource source = mOrientationSource;
        mCompensation = source == null ? 0 : source.getCompensation();
        mDisplayRotation = source == null ? 0 : source.getDisplayRotation();
        mCompensationMatrix.setRotate(mCompensation, getWidth() / 2f, getHeight() / 2f);
    }

    public GLBaseView getContentPane() {
        return mContentView;
    }

    @Override
    public void setContentPane(GLBaseView content) {
        // Setting the same pane again skips the cancel and the relayout.
        if (mContentView == content) return;
        if (mContentView != null) {
            // The old pane gets an ACTION_CANCEL so a child holding a gesture as motion target
            // hears it end and is cleared before the tree detaches.
            MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
            mContentView.dispatchTouchEvent(cancel);
            cancel.recycle();
            mContentView.detachFromRoot();
        }
        mContentView = content;
        if (content != null) {
            content.onAttachToRoot(this);
            // Lays out at once if the size is known; otherwise onLayout or onSurfaceChanged does
            // it later.
            layoutContentPane();
        }
        requestRender();
    }

    @Override
    public void setContentPaneBackground(float[] color) {
        mBackgroundColor = color;
        requestRender();
    }

    /**
     * The request flag is cleared even when nothing can be laid out yet (no pane, or zero width or
     * height); a later onLayout or onSurfaceChanged lays it out.
     */
    private void layoutContentPane() {
        mLayoutRequested = false;
        int w = getWidth();
        int h = getHeight();
        if (mContentView != null && w > 0 && h > 0) {
            // Compensation is refreshed first so the matrix pivot matches the size being laid out.
            updateCompensation();
            mContentView.layout(0, 0, w, h);
        }
    }

    @Override
    public void requestLayoutContentPane() {
        mRenderLock.lock();
        try {
            // Only the first request between frames sets the flag and asks for a frame; the return
            // still unlocks in finally and skips requestRender.
            if (mContentView == null || mLayoutRequested) return;
            mLayoutRequested = true;
        } finally {
            mRenderLock.unlock();
        }
        requestRender();
    }

    @Override
    public void requestRender() {
        // The flag is cleared at the start of onDrawFrame, so a request made during a frame still
        // gets another frame.
        if (mRenderRequested) return;
        mRenderRequested = true;
        super.requestRender();
    }

    @Override
    public void cancelNextRender() {
        mCancelNextRender = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only when the view's own bounds changed; size changes also reach onSurfaceChanged on the
        // GL thread.
        if (changed) {
            mRenderLock.lock();
            try {
                layoutContentPane();
            } finally {
                mRenderLock.unlock();
            }
        }
    }

    @Override
    public void registerLaunchedAnimation(CanvasAnim animation) {
        mAnimations.add(animation);
    }

    @Override
    public void addOnGLIdleListener(OnGLIdleListener listener) {
        synchronized (mIdleListeners) {
            mIdleListeners.add(listener);
        }
        requestRender();
    }

    @Override
    public void lockRenderThread() {
        mRenderLock.lock();
    }

    @Override
    public void unlockRenderThread() {
        mRenderLock.unlock();
    }

    @Override
    public void freeze() {
        mRenderLock.lock();
        // A frame already running finishes; the next onDrawFrame waits until unfreeze.
        mFreeze = true;
        mRenderLock.unlock();
    }

    @Override
    public void unfreeze() {
        mRenderLock.lock();
        mFreeze = false;
        // Wakes the GL thread waiting in onDrawFrame.
        mFreezeCondition.signalAll();
        mRenderLock.unlock();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view reports the touch as unhandled.
        if (!isEnabled()) return false;
        mRenderLock.lock();
        try {
            // Dispatched under the lock so the tree cannot change in the middle of a frame; with
            // no pane the event is not handled.
            return mContentView != null && mContentView.dispatchTouchEvent(event);
        } finally {
            mRenderLock.unlock();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mRenderLock.lock();
        try {
            // A new canvas for each created surface, since the GL objects of an earlier context
            // are gone.
            mCanvas = new GLESCanvas((GL11) gl);
        } finally {
            mRenderLock.unlock();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mRenderLock.lock();
        try {
            // The canvas gets the size before layout; onSurfaceCreated must have run so mCanvas is
            // set.
            mCanvas.setSize(width, height);
            layoutContentPane();
        } finally {
            mRenderLock.unlock();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        mRenderLock.lock();
        try {
            // awaitUninterruptibly releases the lock while waiting so unfreeze can take it; the
            // loop rechecks the flag after each wakeup.
            while (mFreeze) {
                mFreezeCondition.awaitUninterruptibly();
            }
            // Cleared before drawing, so a requestRender from inside render or an idle listener
            // schedules another frame, and listeners see that in their second argument.
            mRenderRequested = false;
            // A cancelled frame skips layout, animations and idle listeners; they wait for the
            // next frame.
            if (mCancelNextRender) {
                mCancelNextRender = false;
                return;
            }
            if (mLayoutRequested) layoutContentPane();
            mCanvas.deleteRecycledResources();
            mCanvas.clearBuffer(mBackgroundColor);
            long now = SystemClock.uptimeMillis();
            for (CanvasAnim anim : mAnimations) {
                anim.setStartTime(now);
            }
            mAnimations.clear();
            if (mContentView != null) {
                mCanvas.save(GLESCanvas.SAVE_FLAG_ALL);
                // Rotates about the centre: move the origin there, turn around z, move back. save
                // and restore keep the rotation from leaking into later frames.
                if (mCompensation != 0) {
                    int cx = getWidth() / 2;
                    int cy = getHeight() / 2;
                    mCanvas.translate(cx, cy);
                    mCanvas.rotate(mCompensation, 0, 0, 1);
                    mCanvas.translate(-cx, -cy);
                }
                mContentView.render(mCanvas);
                mCanvas.restore();
            }
            // Idle listeners run after drawing, on the GL thread, still under the render lock.
            runIdleListeners();
        } finally {
            mRenderLock.unlock();
        }
    }

    private void runIdleListeners() {
        synchronized (mIdleListeners) {
            // Walks backwards so removing entry i does not shift the entries not yet visited; a
            // listener that returns false is dropped.
            for (int i = mIdleListeners.size() - 1; i >= 0; i--) {
                if (!mIdleListeners.get(i).onGLIdle(mCanvas, mRenderRequested)) {
                    mIdleListeners.remove(i);
                }
            }
        }
    }
}
