/*
 * A fixed puzzle template that owns its photo cells. loadInternal has the parser read the template
 * at getTemplatePath(), then calls load on each cell in the list, which builds its path and mask.
 * release frees every cell before the base class releases itself.
 */
package com.renbenix.camera360.puzzle.model;

import com.renbenix.camera360.puzzle.util.FixedPuzzleTemplateParser;

import java.util.ArrayList;

public class FixedPuzzleTemplate extends PuzzleTemplate {
    private ArrayList<FixedPuzzlePhotoItem> fixedPuzzlePhotoItems = new ArrayList<FixedPuzzlePhotoItem>();
    /**
     * Each template has its own parser instance.
     */
    private FixedPuzzleTemplateParser fixedPuzzleTemplateParser = new FixedPuzzleTemplateParser();

    public void addPuzzlePhotoItem(FixedPuzzlePhotoItem item) {
        fixedPuzzlePhotoItems.add(item);
    }

    public void clearPuzzlePhotoItems() {
        fixedPuzzlePhotoItems.clear();
    }

    /**
     * Returns the live list, so changes made by callers change the template's cells.
     */
    public ArrayList<FixedPuzzlePhotoItem> getPuzzlePhotoItems() {
        return fixedPuzzlePhotoItems;
    }

    @Override
    protected void loadInternal() {
        fixedPuzzleTemplateParser.parse(this, getTemplatePath());
        for (FixedPuzzlePhotoItem fixedPuzzlePhotoItem : fixedPuzzlePhotoItems) {
            fixedPuzzlePhotoItem.load(this);
        }
    }

    @Override
    public void release() {
        for (FixedPuzzlePhotoItem item : fixedPuzzlePhotoItems) {
            item.release();
        }
        super.release();
    }
}
