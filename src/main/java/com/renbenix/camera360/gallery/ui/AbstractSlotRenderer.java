/*
 * Shared base for the slot renderers of the OpenGL gallery grid. The constructor loads every
 * texture once: frames for the pressed, preselected and selected states, album-set variants of
 * these, a loading placeholder, a divider, and two text labels. Each frame helper stretches one
 * texture over a box that starts at the canvas origin, so subclasses translate to a slot before
 * calling them. The pressed-up fade is kept in a lazily created texture that
 * isPressedUpFrameFinished drops once it is done. drawContent rotates a thumbnail and scales it to
 * fit its slot without changing its aspect ratio.
 */
package com.renbenix.camera360.gallery.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.renbenix.album.opengles.FadeOutTexture;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.NinePatchTexture;
import com.renbenix.album.opengles.ResourceTexture;
import com.renbenix.album.opengles.StringTexture;
import com.renbenix.album.opengles.Texture;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.camera360.gallery.UIConfig;

import mineRio.Android.Camera360.R;

public abstract class AbstractSlotRenderer implements SlotView.SlotRenderer{

    @SuppressWarnings("unused")
    private static final String TAG = "AbstractSlotRenderer";

    private static final int FONT_COLOR_SELECT = 0xFF4BBA5C;
    private final NinePatchTexture mDividerLine;

    private final ResourceTexture mFramePressed;
    private final ResourceTexture mFramePreSelected;
    private final ResourceTexture mFrameSelected;
    protected final ResourceTexture mAlbumSetPreSelected;
    protected final ResourceTexture mAlbumSetSelected;
    protected final ResourceTexture mAlbumSetFrameBg;

    /**
     * Created on the first pressed-up draw and set back to null by isPressedUpFrameFinished when
     * its fade ends, so each release starts a fresh fade.
     */
    private FadeOutTexture mFramePressedUp;

    protected final ResourceTexture mWaitLoadingTexture;

    protected final StringTexture mTagChecked;
    protected final StringTexture mTagUnChecked;

    protected AbstractSlotRenderer(Context context) {
        mDividerLine = new NinePatchTexture(context,R.drawable.bs_divider_line);
        mWaitLoadingTexture = new ResourceTexture(context, R.drawable.gg_album_default_thumnail);

        mFramePressed = new ResourceTexture(context ,R.drawable.gg_grid_pressed);
        mFramePreSelected = new ResourceTexture(context ,R.drawable.gg_grid_preselected);
        mFrameSelected = new ResourceTexture(context ,R.drawable.gg_grid_selected);
        mAlbumSetPreSelected = new ResourceTexture(context, R.drawable.albumset_preselected);
        mAlbumSetSelected = new ResourceTexture(context, R.drawable.albumset_selected);

        // The label text size comes from the album page's sort-tag spec, so the select labels
        // follow that setting.
        AlbumSlotRenderer.SortTagSpec  dateConfig = UIConfig.AlbumPage.get(context).sortTagSpec;
        TextPaint textPaint = PGAlbumUtils.getTextPaint(dateConfig.dateFontSize,context.getResources().getColor(R.color.album_select_text_color), false);
        textPaint.setTextAlign(Paint.Align.LEFT);
        final String text1 = context.getResources().getString(R.string.album_enter_select);
        final String text2 = context.getResources().getString(R.string.album_unselect);

        // The unchecked tag holds the album_enter_select string and the checked tag holds the
        // album_unselect string. Both are drawn once here with the same left-aligned paint.
        mTagUnChecked = StringTexture.newInstance(text1,textPaint);
        mTagChecked = StringTexture.newInstance(text2
                , textPaint);
        mAlbumSetFrameBg = new ResourceTexture(context,R.drawable.gg_album_set_sendcond_view);
    }

    /**
     * Hook for subclasses. The base version draws nothing and returns 0.
     */
    protected int renderExpand(GLESCanvas canvas, int index, int pass) {
        return 0;
    }

    protected static void drawBox(GLESCanvas canvas, Rect rect, Texture texture, int x, int y, int offset, int height) {
        texture.draw(canvas, x, y, offset, height);
    }

    /**
     * Stretches the texture over the given box. The helpers below all pass (0,0), so the caller
     * must already have translated the canvas to the slot.
     */
    protected static void drawFrame(GLESCanvas canvas, Texture texture, int x, int y, int width, int height) {
        texture.draw(canvas,x,y,width,height);
    }

    protected void drawPressedFrame(GLESCanvas canvas, int width, int height) {
        drawFrame(canvas, mFramePressed, 0, 0, width, height);
    }

    protected void drawAlbumSetFrameBg(GLESCanvas canvas,int width,int height){
        if(mAlbumSetFrameBg!=null){
            drawFrame(canvas, mAlbumSetFrameBg, 0, 0, width, height);
        }
    }

    protected void drawPreSelectedFrame(GLESCanvas canvas, int width, int height) {
        drawFrame(canvas, mFramePreSelected, 0, 0, width, height);
    }

    protected void drawAlbumSetPreSelectedFrame(GLESCanvas canvas, int width, int height) {
        drawFrame(canvas, mAlbumSetPreSelected, 0, 0, width, height);
    }

    protected void drawAlbumSetSelectedFrame(GLESCanvas canvas, int width, int height) {
        drawFrame(canvas, mAlbumSetSelected, 0, 0, width, height);
    }

    protected void drawCheckedBox(GLESCanvas canvas, int width, int height) {
        drawFrame(canvas, mTagChecked, 0, 0, width, height);
    }

    protected void drawUncheckedBox(GLESCanvas canvas, int width, int height) {
        drawFrame(canvas, mTagUnChecked, 0, 0, width, height);
    }

    protected void drawSelectedFrame(GLESCanvas canvas, int width, int height) {
        drawFrame(canvas, mFrameSelected, 0, 0, width, height);
    }
    protected void drawDividerLine(GLESCanvas canvas, int width, int height){
        drawFrame(canvas, mDividerLine, 0, 0, width, height);
    }

    /**
     * Wraps the pressed texture so that, on release, the pressed frame fades out instead of
     * vanishing at once.
     */
    protected void drawPressedUpFrame(GLESCanvas canvas, int width, int height) {
        if (mFramePressedUp == null) {
            mFramePressedUp = new FadeOutTexture(mFramePressed);
        }
        drawFrame(canvas, mFramePressedUp, 0, 0, width, height);
    }

    /**
     * Returns false while the fade is running. Once it has ended, or if none was started, it drops
     * the texture and returns true, so callers keep redrawing until this returns true.
     */
    protected boolean isPressedUpFrameFinished() {
        if (mFramePressedUp != null) {
            if (mFramePressedUp.isAnimating()) {
                return false;
            } else {
                mFramePressedUp = null;
            }
        }
        return true;
    }

    protected void drawContent(GLESCanvas canvas, Texture content,
                               int width, int height, int rotation, int borderSize) {
        // The saved state is restored at the end, so the translate, rotate and scale done here do
        // not carry over to later drawing.
        canvas.save(2);

        // Fit the content into the box
        if (rotation != 0) {
            int cx = width / 2;
            int cy = height / 2;

            // rotate around the box center
            cx = Math.min(cx, cy) + borderSize / 2;
            canvas.translate(cx, cx);
            canvas.rotate(rotation, 0, 0, 1);
            cx = cx - borderSize / 2;
            canvas.translate(-cx, -cx);

            //swap width & height
            if((rotation / 90 & 1) != 0) {
                int tmp = width;
                width = height;
                height = tmp;
            }
        } else if (borderSize > 0) {
            canvas.translate(borderSize / 2, borderSize / 2);
        }

        float scalex = (float)width / content.getWidth();
        float scaley = (float)height / content.getHeight();
        // Taking the smaller factor fits the whole content into the box without distortion.
        // Content of 400x200 in a 200x200 box gets min(0.5, 1.0) = 0.5 and is drawn 200x100 from
        // the top-left corner.
        float scale = Math.min(scalex, scaley);
        canvas.scale(scale, scale, scale);
        int x = 0;
        int y = 0;
        content.draw(canvas, x, y);
        canvas.restore();
    }
}
