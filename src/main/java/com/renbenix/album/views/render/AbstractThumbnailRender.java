/*
 * Draws the shared visuals of a thumbnail cell on a GL canvas. It builds textures for the pressed,
 * selected and preselected frames, plus two text labels that serve as tag checkboxes. Each frame
 * and label helper goes through drawFrame with zero margins, so the texture fills the given size
 * from the current canvas origin. drawContent fits and optionally rotates a cell image inside a
 * square. Subclasses move the canvas into place before calling these helpers.
 */
package com.renbenix.album.views.render;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.ResourceTexture;
import com.renbenix.album.opengles.StringTexture;
import com.renbenix.album.opengles.Texture;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.views.ThumbnailView;

import mineRio.Android.Camera360.R;

public abstract class AbstractThumbnailRender implements ThumbnailView.Renderer {

    protected final StringTexture mTagChecked;
    protected final StringTexture mTagUnChecked;
    private final ResourceTexture mFramePressed;
    private final ResourceTexture mFrameSelected;
    private final ResourceTexture mFramepPreSelected;

    protected AbstractThumbnailRender(Context context) {
        mFramePressed = new ResourceTexture(context, R.drawable.gg_grid_pressed);
        mFrameSelected = new ResourceTexture(context, R.drawable.albumset_selected);
        mFramepPreSelected = new ResourceTexture(context, R.drawable.albumset_preselected);
        int color = context.getResources().getColor(R.color.album_select_text_color);
        TextPaint paint = PGAlbumUtils.getTextPaint(context.getResources().getDimensionPixelSize(R.dimen.album_day_font_size), color, false);
        paint.setTextAlign(Paint.Align.LEFT);
        String checked = context.getResources().getString(R.string.album_enter_select);
        String unchecked = context.getResources().getString(R.string.album_unselect);
        // The assignments cross: the unchecked label gets the album_enter_select text and the
        // checked label gets album_unselect.
        mTagUnChecked = StringTexture.newInstance(checked, paint);
        mTagChecked = StringTexture.newInstance(unchecked, paint);
    }

    /**
     * Grows the rectangle outward by each margin before drawing. For example, margins (2,3,4,5)
     * applied to x=10, y=10, w=100, h=50 draw at (8,7) with size 106x58. Callers here pass
     * all-zero margins, so the rectangle is unchanged.
     */
    protected static void drawFrame(GLESCanvas canvas, Rect margins, Texture frame, int x, int y, int w, int h) {
        x -= margins.left;
        y -= margins.top;
        w += margins.left + margins.right;
        h += margins.top + margins.bottom;
        frame.draw(canvas, x, y, w, h);
    }

    protected void drawCheckedBox(GLESCanvas canvas) {
        Rect margins = new Rect(0, 0, 0, 0);
        int w = mTagChecked.getWidth();
        int h = mTagChecked.getHeight();
        drawFrame(canvas, margins, mTagChecked, 0, 0, w, h);
    }

    /**
     * Fits content into a square of side min(width, height) and keeps its aspect ratio. For l=200
     * and a 400x300 texture, the scales are 0.5 and 0.667; the smaller one wins, so the texture
     * draws at 200x150 from the top-left.
     */
    protected void drawContent(GLESCanvas canvas, Texture content, int width, int height, int rotation) {
        canvas.save(2);

        int l = Math.min(width, height);
        // Rotation turns about the square's centre: the canvas shifts to the centre, rotates
        // around z, then shifts back.
        if (rotation != 0) {
            canvas.translate(l / 2, l / 2);
            canvas.rotate(rotation, 0, 0, 1);
            canvas.translate(-l / 2, -l / 2);
        }

        float scalX = (float) l / content.getWidth();
        float scalY = (float) l / content.getHeight();

        float ratio = Math.min(scalX, scalY);
        canvas.scale(ratio, ratio, 1);
        content.draw(canvas, 0, 0);

        // Restoring undoes the rotation and scale, so later overlays draw in unscaled cell
        // coordinates.
        canvas.restore();
    }

    protected void drawPreSelectedFrame(GLESCanvas canvas, int width, int height) {
        Rect margins = new Rect(0, 0, 0, 0);
        drawFrame(canvas, margins, mFramepPreSelected, 0, 0, width, height);
    }

    protected void drawPressedFrame(GLESCanvas canvas, int width, int height) {
        Rect margins = new Rect(0, 0, 0, 0);
        drawFrame(canvas, margins, mFramePressed, 0, 0, width, height);
    }

    protected void drawSelectedFrame(GLESCanvas canvas, int width, int height) {
        Rect margins = new Rect(0, 0, 0, 0);
        drawFrame(canvas, margins, mFrameSelected, 0, 0, width, height);
    }

    protected void drawUncheckedBox(GLESCanvas canvas) {
        Rect margins = new Rect(0, 0, 0, 0);
        int w = mTagUnChecked.getWidth();
        int h = mTagUnChecked.getHeight();
        drawFrame(canvas, margins, mTagUnChecked, 0, 0, w, h);
    }

    /**
     * Returns true, so a pressed-up state ends on its first rendered frame unless a subclass
     * overrides this.
     */
    protected boolean isPressedUpFrameFinished() {
        return true;
    }

}
