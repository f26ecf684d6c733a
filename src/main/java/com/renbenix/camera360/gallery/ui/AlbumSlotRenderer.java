/*
 * Renders the photo grid from AlbumDataLoader items and the loader's sort tags. On each size
 * change it passes the count and tags to the slot view, gives the slot view's tags and slot
 * positions to the selector, and refreshes thumbnails for the visible range. renderSlot draws one
 * photo with its press and selection frames. renderSortTag draws a header's label, a divider and,
 * in selection mode, a check box on month headers.
 */
package com.renbenix.camera360.gallery.ui;

import android.graphics.Bitmap;
import android.text.TextPaint;

import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.StringTexture;
import com.renbenix.album.opengles.Texture;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.camera360.gallery.AlbumActivity;
import com.renbenix.camera360.gallery.AlbumDataLoader;
import com.renbenix.camera360.gallery.data.MediaItem;
import com.renbenix.camera360.gallery.data.MediaSet;

import java.util.ArrayList;
import java.util.HashMap;

import mineRio.Android.Camera360.R;

/**
 * Draws the photo grid: each photo's small image (a placeholder until it is decoded), the
 * pressed and selection frames, and the section headers with their select box in selection
 * mode. It also hands new data to the slot view and the selector.
 */
public class AlbumSlotRenderer extends AbstractSlotRenderer {

    /**
     * Text and mark sizes of the section headers, in pixels.
     */
    public static class SortTagSpec {
        public int dayFontSize;
        public int monthFontSize;
        public int dateFontSize;
        public int dividerHeight;
        public int musicWidth;
        public int videoWidth;
    }

    /**
     * Picks the slots to draw; null draws all.
     */
    public interface SlotFilter {
        public boolean acceptSlot(int index);
    }

    private final SlotView mSlotView;
    private final IPhotoSelector mSelector;
    private final SortTagSpec mSpec;
    private final SlotThumbnails mThumbnails;
    private final TextPaint mTagPaint;
    /**
     * Header label textures keyed by the text shown, so headers with equal text share one texture.
     */
    private final HashMap<String, StringTexture> mTagTextures = new HashMap<String, StringTexture>();
    private AlbumDataLoader mDataLoader;
    private SlotFilter mSlotFilter;
    private int mPressedIndex = -1;
    private boolean mAnimatePressedUp;
    private int mVisibleStart;
    private int mVisibleEnd;

    private final SlotThumbnails.ItemSource mItemSource = new SlotThumbnails.ItemSource() {
        @Override
        public MediaItem itemAt(int index) {
            return mDataLoader == null ? null : mDataLoader.get(index);
        }
    };

    public AlbumSlotRenderer(AlbumActivity activity, SlotView slotView, IPhotoSelector selector,
            SortTagSpec spec) {
        super(activity.getAndroidContext());
        mSlotView = slotView;
        mSelector = selector;
        mSpec = spec;
        mThumbnails = new SlotThumbnails(activity, slotView);
        mTagPaint = PGAlbumUtils.getTextPaint(spec.monthFontSize,
                activity.getResources().getColor(R.color.album_tag_text_color), false);
    }

    public void setModel(AlbumDataLoader model) {
        // The old loader's listener is cleared first, so that loader no longer resizes this view.
        if (mDataLoader != null) mDataLoader.setDataListener(null);
        mDataLoader = model;
        if (model != null) {
            model.setDataListener(new AlbumDataLoader.DataListener() {
                @Override
                public void onSizeChanged(int size) {
                    mSlotView.setSlotCount(size, mDataLoader.getSortTags());
                    // This must follow setSlotCount, because the tags and positions are read back
                    // from the slot view that call has just rebuilt.
                    mSelector.setTagsAndSlotPos(mSlotView.getSortTags(), mSlotView.getSlotPos());
                    mThumbnails.update(mVisibleStart, mVisibleEnd, mItemSource);
                    mSlotView.invalidate();
                }
            });
        }
    }

    public void setPressedIndex(int index) {
        if (mPressedIndex == index) return;
        mPressedIndex = index;
        mAnimatePressedUp = false;
        mSlotView.invalidate();
    }

    public void setPressedUp() {
        if (mPressedIndex == -1) return;
        mAnimatePressedUp = true;
        mSlotView.invalidate();
    }

    public int getPressedIndex() {
        return mPressedIndex;
    }

    public void setSlotFilter(SlotFilter slotFilter) {
        mSlotFilter = slotFilter;
    }

    public void resume() {
        mThumbnails.resume();
        mThumbnails.update(mVisibleStart, mVisibleEnd, mItemSource);
    }

    public void pause() {
        mThumbnails.pause();
    }

    /**
     * A copy of the slot's small image (the collage picker shows it), or null before it loaded.
     */
    public Bitmap copyThumbnail(int index) {
        // The ARGB_8888 immutable copy stays valid after the slot's own bitmap is recycled. A
        // missing or already recycled bitmap gives null.
        Bitmap bitmap = mThumbnails.getBitmap(index);
        return bitmap == null || bitmap.isRecycled() ? null
                : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    public void prepareDrawing() {
    }

    @Override
    public void onVisibleSlotRangeChanged(int visibleStart, int visibleEnd) {
        mVisibleStart = visibleStart;
        mVisibleEnd = visibleEnd;
        mThumbnails.update(visibleStart, visibleEnd, mItemSource);
    }

    @Override
    public void onSlotSizeChanged(int width, int height) {
    }

    @Override
    public int renderSlot(GLESCanvas canvas, int index, int pass, int width, int height) {
        // Slots the filter rejects draw nothing and return 0.
        if (mSlotFilter != null && !mSlotFilter.acceptSlot(index)) return 0;
        MediaItem item = mItemSource.itemAt(index);
        Texture content = mThumbnails.getTexture(index);
        if (content == null) content = mWaitLoadingTexture;
        // A missing item draws with rotation 0.
        drawContent(canvas, content, width, height, item == null ? 0 : item.getRotation(), 0);
        int requestFlags = 0;
        if (mPressedIndex == index) {
            if (mAnimatePressedUp) {
                drawPressedUpFrame(canvas, width, height);
                // Flag 1 is returned while the release frame plays. When it finishes, the press is
                // cleared, so later draws of this slot show no press frame.
                requestFlags = 1;
                if (isPressedUpFrameFinished()) {
                    mAnimatePressedUp = false;
                    mPressedIndex = -1;
                }
            } else {
                drawPressedFrame(canvas, width, height);
            }
        }
        // In selection mode every accepted slot gets a selected or preselected frame. A null item
        // passes a null path along with the index.
        if (mSelector.inSelectionMode()) {
            if (mSelector.isItemSelected(item == null ? null : item.getPath(), index)) {
                drawSelectedFrame(canvas, width, height);
            } else {
                drawPreSelectedFrame(canvas, width, height);
            }
        }
        return requestFlags;
    }

    private StringTexture tagTexture(MediaSet.SortTag tag) {
        // Year headers show only the first four characters of the time, so a nine-character time
        // is cut to four. Times shorter than four characters are shown whole, and a null time
        // becomes an empty label.
        String text = tag.isYearTag && tag.time != null && tag.time.length() >= 4
                ? tag.time.substring(0, 4) : tag.time;
        if (text == null) text = "";
        StringTexture texture = mTagTextures.get(text);
        if (texture == null) {
            texture = StringTexture.newInstance(text, mTagPaint);
            mTagTextures.put(text, texture);
        }
        return texture;
    }

    @Override
    public void renderSortTag(GLESCanvas canvas, int tagIndex, int width, int height) {
        ArrayList<MediaSet.SortTag> tags = mSlotView.getSortTags();
        // A tag index past the slot view's tag list draws nothing.
        if (tagIndex >= tags.size()) return;
        MediaSet.SortTag tag = tags.get(tagIndex);
        StringTexture text = tagTexture(tag);
        // The label is centred vertically with integer division. For example, height 80 and text
        // height 30 give y 25.
        text.draw(canvas, 0, (height - text.getHeight()) / 2);
        // Moves down to the bottom dividerHeight pixels for the divider, then back up, so the
        // check box below is placed from the header's top.
        canvas.translate(0, height - mSpec.dividerHeight);
        drawDividerLine(canvas, width, mSpec.dividerHeight);
        canvas.translate(0, -(height - mSpec.dividerHeight));
        // Only month headers get a check box. Year headers, which share their index with the first
        // month header, get none.
        if (mSelector.inSelectionMode() && !tag.isYearTag) {
            Texture box = tag.checked ? mTagChecked : mTagUnChecked;
            // The box is right-aligned and vertically centred, and its size comes from the checked
            // or unchecked texture.
            int x = width - box.getWidth();
            int y = (height - box.getHeight()) / 2;
            canvas.translate(x, y);
            if (tag.checked) {
                drawCheckedBox(canvas, box.getWidth(), box.getHeight());
            } else {
                drawUncheckedBox(canvas, box.getWidth(), box.getHeight());
            }
            canvas.translate(-x, -y);
        }
    }
}
