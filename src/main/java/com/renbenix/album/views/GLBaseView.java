package com.renbenix.album.views;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.renbenix.album.opengles.GLESCanvas;

import java.util.ArrayList;

/**
 * Base of the GL view tree. A view has bounds in its parent's coordinates, children drawn and
 * touched in its own coordinates (less its scroll), and reaches the GL root (GLController) once
 * attached, to ask for frames, layouts and the render lock. Layout and touch dispatch run on the
 * UI thread under the render lock; render runs on the GL thread.
 */
public class GLBaseView {
    public static final int VISIBLE = 0;
    public static final int INVISIBLE = 1;

    /**
     * A tap on a GL view.
     */
    public interface OnClickListener {
        void onClick(GLBaseView v);
    }

    protected final Rect mBounds = new Rect();
    protected int mMeasuredWidth = 0;
    protected int mMeasuredHeight = 0;
    protected GLBaseView mMotionTarget;

    private GLController mGLController;
    private GLBaseView mParent;
    private ArrayList<GLBaseView> mComponents;
    private int mVisibility = VISIBLE;
    private float[] mBackgroundColor;
    private boolean mLayoutRequested;
    private int mScrollX = 0;
    private int mScrollY = 0;

    public void setVisibility(int visibility) {
        if (visibility == mVisibility) return;
        mVisibility = visibility;
        invalidate();
    }

    public int getVisibility() {
        return mVisibility;
    }

    public GLController getGLController() {
        return mGLController;
    }

    public GLBaseView getParent() {
        return mParent;
    }

    /**
     * Asks the root for a new frame; does nothing while detached.
     */
    public void invalidate() {
        GLController root = mGLController;
        if (root != null) root.requestRender();
    }

    public void requestLayout() {
        mLayoutRequested = true;
        if (mParent != null) {
            mParent.requestLayout();
        } else if (mGLController != null) {
            mGLController.requestLayoutContentPane();
        }
    }

    public boolean isLayoutRequested() {
        return mLayoutRequested;
    }

    public void lockRendering() {
        if (mGLController != null) mGLController.lockRenderThread();
    }

    public void unlockRendering() {
        if (mGLController != null) mGLController.unlockRenderThread();
    }

    public void onAttachToRoot(GLController root) {
        mGLController = root;
        for (int i = 0, n = getComponentCount(); i < n; i++) {
            getComponent(i).onAttachToRoot(root);
        }
    }

    public void detachFromRoot() {
        onDetachFromRoot();
    }

    public void onDetachFromRoot() {
        for (int i = 0, n = getComponentCount(); i < n; i++) {
            getComponent(i).detachFromRoot();
        }
        mGLController = null;
    }

    public void addComponent(GLBaseView component) {
        if (component.mParent != null) throw new IllegalStateException("already has a parent");
        if (mComponents == null) mComponents = new ArrayList<GLBaseView>();
        mComponents.add(component);
        component.mParent = this;
        if (mGLController != null) component.onAttachToRoot(mGLController);
    }

    public boolean removeComponent(GLBaseView component) {
        if (mComponents == null || !mComponents.remove(component)) return false;
        if (mMotionTarget == component) mMotionTarget = null;
        component.detachFromRoot();
        component.mParent = null;
        return true;
    }

    public void removeAllComponents() {
        while (getComponentCount() > 0) {
            removeComponent(mComponents.get(mComponents.size() - 1));
        }
    }

    public int getComponentCount() {
        return mComponents == null ? 0 : mComponents.size();
    }

    public GLBaseView getComponent(int index) {
        return mComponents.get(index);
    }

    public Rect bounds() {
        return mBounds;
    }

    public int getWidth() {
        return mBounds.right - mBounds.left;
    }

    public int getHeight() {
        return mBounds.bottom - mBounds.top;
    }

    public int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }

    public void layout(int left, int top, int right, int bottom) {
        boolean changed = left != mBounds.left || top != mBounds.top
                || right != mBounds.right || bottom != mBounds.bottom;
        mBounds.set(left, top, right, bottom);
        mLayoutRequested = false;
        onLayout(changed, left, top, right, bottom);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    protected int getScrollX() {
        return mScrollX;
    }

    protected int getScrollY() {
        return mScrollY;
    }

    protected void setScrollX(int scrollX) {
        mScrollX = scrollX;
    }

    protected void setScrollY(int scrollY) {
        mScrollY = scrollY;
    }

    /**
     * Whether the content shows its start; a pull-to-refresh parent only pulls then.
     */
    public boolean isBegin() {
        return true;
    }

    /**
     * Whether the content shows its end; a pull-to-refresh parent only pulls up then.
     */
    public boolean isEnd() {
        return true;
    }

    /**
     * The {a, r, g, b} colour renderBackground clears with; null clears nothing.
     */
    public void setBackgroundColor(float[] color) {
        mBackgroundColor = color;
    }

    public void render(GLESCanvas canvas) {
        renderBackground(canvas);
        for (int i = 0, n = getComponentCount(); i < n; i++) {
            renderChild(canvas, getComponent(i));
        }
    }

    protected void renderBackground(GLESCanvas canvas) {
        if (mBackgroundColor != null) {
            canvas.clearBuffer(mBackgroundColor);
        }
    }

    protected void renderChild(GLESCanvas canvas, GLBaseView component) {
        if (component.getVisibility() != VISIBLE) return;
        int x = component.mBounds.left - mScrollX;
        int y = component.mBounds.top - mScrollY;
        canvas.translate(x, y);
        component.render(canvas);
        canvas.translate(-x, -y);
    }

    protected boolean onTouch(MotionEvent event) {
        return false;
    }

    /**
     * Hands the event to one child, in that child's coordinates, when it falls in its bounds (or
     * always when checkBounds is false); the event is given back unchanged.
     */
    protected boolean dispatchTouchEvent(MotionEvent event, int x, int y,
            GLBaseView component, boolean checkBounds) {
        Rect rect = component.mBounds;
        int left = rect.left - mScrollX;
        int top = rect.top - mScrollY;
        if (checkBounds && !rect.contains(x + mScrollX, y + mScrollY)) {
            return false;
        }
        event.offsetLocation(-left, -top);
        boolean handled = component.dispatchTouchEvent(event);
        event.offsetLocation(left, top);
        return handled;
    }

    /**
     * A down goes to the topmost visible child under it that takes it, and that child gets the
     * rest of the gesture; otherwise the view's own onTouch handles the event.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        if (mMotionTarget != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                dispatchTouchEvent(cancel, x, y, mMotionTarget, false);
                cancel.recycle();
                mMotionTarget = null;
            } else {
                dispatchTouchEvent(event, x, y, mMotionTarget, false);
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    mMotionTarget = null;
                }
                return true;
            }
        }
        if (action == MotionEvent.ACTION_DOWN) {
            for (int i = getComponentCount() - 1; i >= 0; i--) {
                GLBaseView component = getComponent(i);
                if (component.getVisibility() != VISIBLE) continue;
                if (dispatchTouchEvent(event, x, y, component, true)) {
                    mMotionTarget = component;
                    return true;
                }
            }
        }
        return onTouch(event);
    }

    /**
     * The bounds of a descendant in this view's coordinates; false when it is not below this
     * view.
     */
    public boolean getBoundsOf(GLBaseView descendant, Rect out) {
        int x = 0;
        int y = 0;
        GLBaseView view = descendant;
        for (; view != this; view = view.mParent) {
            if (view == null) return false;
            Rect bounds = view.mBounds;
            x += bounds.left;
            y += bounds.top;
        }
        out.set(x, y, x + descendant.getWidth(), y + descendant.getHeight());
        return true;
    }
}
