/*
 * Poster template stored as a folder that holds a thumbnail and PuzzleInfo.xml. loadInternal has
 * the parser read the XML into this object through the add and set methods. It then decodes the
 * background image and loads each photo slot, image item and text item against this template's
 * path. release recycles the background, releases every item and then calls the base release,
 * which cancels a pending load task. The getters return the live lists, so callers' changes affect
 * the template.
 */
package com.renbenix.camera360.puzzle.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renbenix.camera360.puzzle.util.FileLoader;
import com.renbenix.camera360.puzzle.util.PosterPuzzleTemplateParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 海报编辑模板
 */
public class PosterPuzzleTemplate extends PuzzleTemplate {

    /**
     * Used for both the normal and the pressed icon, so the two states look the same.
     */
    private static final String THUMBNAIL_NAME = "thumbnail.post";
    private static final String XML_NAME = "PuzzleInfo.xml";

    /**
     * 背景色
     */
    private int bgColor = 0xffffffff;

    /**
     * The three item lists are filled by the parser during loadInternal and emptied by the clear
     * methods.
     */
    private ArrayList<PuzzleImageItem> imageItems;	// 图片项
    private ArrayList<PosterPuzzlePhotoItem> posterPuzzlePhotoItems = new ArrayList<PosterPuzzlePhotoItem>();// 拼图点
    private ArrayList<PuzzleTextItem> textItems;	// 文字项
    private String bgImagePath;
    private Bitmap bgBitmap;	// 背景图片
    /**
     * Only stored and returned here; how tiling is applied is up to whatever reads isBgTile.
     */
    private boolean isBgTile;

    private PosterPuzzleTemplateParser posterPuzzleTemplateParser;

    public PosterPuzzleTemplate() {
        super();
        imageItems = new ArrayList<PuzzleImageItem>();
        textItems = new ArrayList<PuzzleTextItem>();
        posterPuzzleTemplateParser = new PosterPuzzleTemplateParser();
    }

    public void addImageItem(PuzzleImageItem puzzleItem) {
        this.imageItems.add(puzzleItem);
    }

    public void addPuzzlePhotoItem(PosterPuzzlePhotoItem item) {
        posterPuzzlePhotoItems.add(item);
    }

    public void addTextItem(PuzzleTextItem textItem) {
        this.textItems.add(textItem);
    }

    public void clearImageItems() {
        this.imageItems.clear();
    }

    public void clearPuzzlePhotoItems() {
        this.posterPuzzlePhotoItems.clear();
    }


    public void clearTextItems() {
        this.textItems.clear();
    }

    public int getBgColor() {
        return bgColor;
    }

    public Bitmap getBgImageBitmap() {
        return bgBitmap;
    }

    public ArrayList<PuzzleImageItem> getImageItems() {
        return imageItems;
    }

    public ArrayList<PosterPuzzlePhotoItem> getPuzzlePhotoItems() {
        return posterPuzzlePhotoItems;
    }

    @Override
    public String getTemplateIconNormalPath() {
        return getTemplatePath() + File.separator + THUMBNAIL_NAME;
    }

    @Override
    public String getTemplateIconPressedPath() {
        return getTemplatePath() + File.separator + THUMBNAIL_NAME;
    }

    public String getTemplateXmlPath() {
        return getTemplatePath() + File.separator + XML_NAME;
    }

    public ArrayList<PuzzleTextItem> getTextItems() {
        return textItems;
    }

    public boolean isBgTile() {
        return isBgTile;
    }

    @Override
    protected void loadInternal() {

        // Parsing must come first: it sets bgImagePath and fills the item lists that the steps
        // below read.
        posterPuzzleTemplateParser.parse(this, getTemplateXmlPath());

        if (null != bgImagePath && bgImagePath.length() > 0) {
            String path = getTemplatePath() + File.separator + bgImagePath;
            try {
                InputStream inputStream = FileLoader.getInputStream(path);
                try {
                    // A decode failure or a printed IOException leaves bgBitmap null, which
                    // getBgImageBitmap then returns.
                    bgBitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    if (null != inputStream) {
                        inputStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Each item resolves its own files relative to getTemplatePath, so the template path must
        // be set before loading.
        for (PosterPuzzlePhotoItem item : posterPuzzlePhotoItems) {
            item.load(this);
        }

        for (PuzzleImageItem item : imageItems) {
            item.load(this);
        }

        for (PuzzleTextItem item : textItems) {
            item.load(this);
        }
    }

    @Override
    public void release() {

        // Item bitmaps are recycled too, so any bitmap taken from getBgImageBitmap or from an item
        // must not be drawn after this.
        if (null != bgBitmap) {
            bgBitmap.recycle();
            bgBitmap = null;
        }

        for (PosterPuzzlePhotoItem p : posterPuzzlePhotoItems) {
            p.release();
        }

        for (PuzzleImageItem p : imageItems) {
            p.release();
        }

        for (PuzzleTextItem t : textItems) {
            t.release();
        }

        // Called last, so the base class can cancel a pending background load task.
        super.release();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setBgImagePath(String imagePath) {
        this.bgImagePath = imagePath;
    }

    public void setBgTile(boolean isBgTile) {
        this.isBgTile = isBgTile;
    }

}
