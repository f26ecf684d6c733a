/*
 * A fixed picture placed on a template. load decodes imagePath relative to the template folder,
 * draw blits the bitmap at the first corner, and release recycles it.
 */
package com.renbenix.camera360.puzzle.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.renbenix.camera360.puzzle.util.FileLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PuzzleImageItem extends PuzzleItem {

    public String imagePath;
    public int type;

    private Bitmap imageBitmap;

    public void draw(Canvas c) {
        // The bitmap is drawn unscaled at the top-left corner; the other corners don't size it.
        // Needs a successful load before it is called.
        c.drawBitmap(imageBitmap, posPoints.get(0).x, posPoints.get(0).y, null);
    }

    @Override
    void load(PuzzleTemplate template) {

        if (null != imagePath && imagePath.length() > 0) {

            String path = template.getTemplatePath() + File.separator + imagePath;
            // try-with-resources closes the stream even if decoding throws. A failed decode or a
            // printed IOException leaves imageBitmap unset.
            try (InputStream inputStream = FileLoader.getInputStream(path)) {
                imageBitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    void release() {

        if (null != imageBitmap) {
            imageBitmap.recycle();
            imageBitmap = null;
        }

        super.release();
    }

}
