/*
 * Draws the model's offset-0 texture, scaled to fit and centred, on the GL thread, and turns
 * touches into taps and swipes through an Android GestureDetector. Touches arrive through onTouch
 * from the GLBaseView dispatch; a fling past the threshold calls the model's moveTo and invalidate
 * asks the root for a frame. Nothing is drawn until resume has set the active flag and a model is
 * set. Film mode is only a flag here: setting it tells the listener and redraws.
 */
package com.renbenix.album.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.fragment.PGBaseFragment;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.Texture;

/**
 * Shows one photo of a set at a time, fitted to the view; a horizontal swipe moves to the next or
 * the previous one, a tap is told to the listener.
 */
public class FullImageView extends GLBaseView {
    /**
     * Least horizontal travel, in raw pixels, between the fling's down and its last event; shorter
     * flings leave the photo unchanged.
     */
    private static final int SWIPE_MIN_DISTANCE = 60;

    /**
     * The photos around the current one: offset 0 is the photo shown, -1 and 1 its neighbours.
     */
    public interface Model {
        public MediaItem getMediaItem(int offset);

        public Texture getImage(int offset);

        public int getCurrentIndex();

        public int getCount();

        public void moveTo(int index);
    }

    /**
     * Of these callbacks, the view itself calls onSingleTapConfirmed, onFilmModeChanged and
     * onCurrentImageUpdated.
     */
    public interface Listener {
        public void onSingleTapConfirmed(int x, int y);

        public void onFullScreenChanged(boolean full);

        public void onDeleteImage(MediaPath path, int offset);

        public void onCommitDeleteImage();

        public void onCurrentImageUpdated();

        public void onFilmModeChanged(boolean enabled);

        public void onPictureCenter(boolean fullscreen);
    }

    private final GestureDetector mGestureDetector;
    private Model mModel;
    private Listener mListener;
    private boolean mFilmMode;
    private boolean mActive;

    public FullImageView(PGBaseFragment fragment) {
        mGestureDetector = new GestureDetector(fragment.getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (mListener != null) {
                            mListener.onSingleTapConfirmed((int) e.getX(), (int) e.getY());
                        }
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                        // e1 can be null when the detector did not see the down; with no model or
                        // no start point there is nothing to swipe.
                        if (mModel == null || e1 == null) return false;
                        float dx = e2.getX() - e1.getX();
                        if (Math.abs(dx) < SWIPE_MIN_DISTANCE) return false;
                        // A leftward swipe (negative dx) goes forward and a rightward one goes
                        // back: from index 4, dx -120 gives 5 and dx 80 gives 3. At either end the
                        // move is dropped, but the fling is still reported as handled.
                        int next = mModel.getCurrentIndex() + (dx < 0 ? 1 : -1);
                        if (next >= 0 && next < mModel.getCount()) {
                            mModel.moveTo(next);
                            // The model now reports another photo at offset 0; if its texture is
                            // not ready, render draws nothing until notifyImageChange brings a new
                            // frame.
                            invalidate();
                        }
                        return true;
                    }
                });
    }

    public void setModel(Model model) {
        mModel = model;
        invalidate();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public boolean getFilmMode() {
        return mFilmMode;
    }

    public void setFilmMode(boolean enabled) {
        // An unchanged mode neither notifies the listener nor redraws.
        if (mFilmMode == enabled) return;
        mFilmMode = enabled;
        if (mListener != null) mListener.onFilmModeChanged(enabled);
        invalidate();
    }

    public void resume() {
        mActive = true;
        invalidate();
    }

    public void pause() {
        // No frame is requested, so the last frame stays on screen until something else
        // invalidates.
        mActive = false;
    }

    /**
     * The model's current photo arrived: a new frame, and the listener hears of it.
     */
    public void notifyImageChange() {
        invalidate();
        if (mListener != null) mListener.onCurrentImageUpdated();
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        // Every event is consumed, so the parent keeps this view as its motion target for the
        // whole gesture.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void render(GLESCanvas canvas) {
        // The base class clears the background and draws any children first, so the photo lands on
        // top.
        super.render(canvas);
        if (!mActive || mModel == null) return;
        Texture texture = mModel.getImage(0);
        if (texture == null) return;
        int w = getWidth();
        int h = getHeight();
        // One scale for both axes, picking the tighter fit: a 4000x3000 texture in a 1080x1920
        // view gives min(0.27, 0.64) = 0.27, so it is drawn 1080x810 at (0, 555).
        float scale = Math.min((float) w / texture.getWidth(), (float) h / texture.getHeight());
        int dw = Math.round(texture.getWidth() * scale);
        int dh = Math.round(texture.getHeight() * scale);
        texture.draw(canvas, (w - dw) / 2, (h - dh) / 2, dw, dh);
    }
}
