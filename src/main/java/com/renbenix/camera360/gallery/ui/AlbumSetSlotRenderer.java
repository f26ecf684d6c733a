/*
 * Renders one slot per album in the album list from AlbumSetDataLoader entries. The cover image
 * comes from SlotThumbnails, which loads covers for the remembered visible slot range, and the
 * album's name and count are drawn below it. When the loader's size changes, the slot view's count
 * is reset and the thumbnails are refreshed. Press state is kept here and animated over several
 * frames, and the selection frames follow the IPhotoSelector.
 */
package com.renbenix.camera360.gallery.ui;

import android.text.TextPaint;

import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.StringTexture;
import com.renbenix.album.opengles.Texture;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.camera360.gallery.AlbumActivity;
import com.renbenix.camera360.gallery.AlbumSetDataLoader;
import com.renbenix.camera360.gallery.data.MediaItem;

import mineRio.Android.Camera360.R;

/**
 * Draws the album list: each album's cover over its name and photo count, with the pressed and
 * selection frames.
 */
public class AlbumSetSlotRenderer extends AbstractSlotRenderer {

    /**
     * Sizes of the label under each album, in pixels.
     */
    public static class LabelSpec {
        public int labelHeight;
        public int titleOffset;
        public int countOffset;
        public int titleFontSize;
        public int countFontSize;
        public int iconSize;
        public int tagLineWidth;
        public int tagYearHeight;
        public int labelPadding;
    }

    private final SlotView mSlotView;
    private final IPhotoSelector mSelector;
    private final LabelSpec mSpec;
    private final SlotThumbnails mThumbnails;
    private final TextPaint mTitlePaint;
    private final TextPaint mCountPaint;
    private AlbumSetDataLoader mDataLoader;
    /**
     * -1 means no slot is pressed. While mAnimatePressedUp is set, the pressed slot draws the
     * release frame until that frame finishes.
     */
    private int mPressedIndex = -1;
    private boolean mAnimatePressedUp;
    private int mVisibleStart;
    private int mVisibleEnd;

    /**
     * Maps a slot index to its album's cover item. A missing loader or entry gives null for that
     * slot.
     */
    private final SlotThumbnails.ItemSource mItemSource = new SlotThumbnails.ItemSource() {
        @Override
        public MediaItem itemAt(int index) {
            AlbumSetDataLoader.Entry entry = mDataLoader == null ? null : mDataLoader.getEntry(index);
            return entry == null ? null : entry.cover;
        }
    };

    public AlbumSetSlotRenderer(AlbumActivity activity, SlotView slotView, IPhotoSelector selector,
            LabelSpec spec) {
        super(activity.getAndroidContext());
        mSlotView = slotView;
        mSelector = selector;
        mSpec = spec;
        mThumbnails = new SlotThumbnails(activity, slotView);
        int color = activity.getResources().getColor(R.color.album_tag_text_color);
        mTitlePaint = PGAlbumUtils.getTextPaint(spec.titleFontSize, color, false);
        mCountPaint = PGAlbumUtils.getTextPaint(spec.countFontSize, color, false);
    }

    public void setModel(AlbumSetDataLoader model) {
        mDataLoader = model;
        if (model != null) {
            model.setDataListener(new AlbumSetDataLoader.DataListener() {
                @Override
                public void onSizeChanged(int size) {
                    // Album lists have no section headers, so null sort tags are passed.
                    mSlotView.setSlotCount(size, null);
                    mThumbnails.update(mVisibleStart, mVisibleEnd, mItemSource);
                    mSlotView.invalidate();
                }
            });
        }
    }

    public void setPressedIndex(int index) {
        if (mPressedIndex == index) return;
        // Pressing a new index cancels any release animation still running on the previous one.
        mPressedIndex = index;
        mAnimatePressedUp = false;
        mSlotView.invalidate();
    }

    public void setPressedUp() {
        // Ignored when nothing is pressed. Otherwise the following renderSlot passes draw the
        // release frame instead of the pressed frame.
        if (mPressedIndex == -1) return;
        mAnimatePressedUp = true;
        mSlotView.invalidate();
    }

    public void resume() {
        mThumbnails.resume();
        // After SlotThumbnails resumes, thumbnails are requested again for the last visible range
        // that was remembered.
        mThumbnails.update(mVisibleStart, mVisibleEnd, mItemSource);
    }

    public void pause() {
        mThumbnails.pause();
    }

    @Override
    public void prepareDrawing() {
    }

    @Override
    public void onVisibleSlotRangeChanged(int visibleStart, int visibleEnd) {
        // The range is remembered so that size changes and resume can refresh the same slots.
        mVisibleStart = visibleStart;
        mVisibleEnd = visibleEnd;
        mThumbnails.update(visibleStart, visibleEnd, mItemSource);
    }

    @Override
    public void onSlotSizeChanged(int width, int height) {
    }

    @Override
    public void renderSortTag(GLESCanvas canvas, int tagIndex, int width, int height) {
    }

    @Override
    public int renderSlot(GLESCanvas canvas, int index, int pass, int width, int height) {
        AlbumSetDataLoader.Entry entry = mDataLoader == null ? null : mDataLoader.getEntry(index);
        // The label strip takes the bottom labelHeight pixels, and the cover and frames use the
        // rest. For example, a 300-pixel slot with a 60-pixel label gives a 240-pixel cover.
        int coverHeight = height - mSpec.labelHeight;
        drawAlbumSetFrameBg(canvas, width, coverHeight);
        Texture content = mThumbnails.getTexture(index);
        // Until the cover is loaded, the waiting texture is drawn in its place.
        if (content == null) content = mWaitLoadingTexture;
        drawContent(canvas, content, width, coverHeight,
                entry == null || entry.cover == null ? 0 : entry.cover.getRotation(), 0);
        if (entry != null) {
            // The name and count textures are built and recycled on every draw of each slot;
            // offsets are measured from the top of the label strip.
            StringTexture title = StringTexture.newInstance(entry.set.getName(), mTitlePaint);
            title.draw(canvas, mSpec.labelPadding, coverHeight + mSpec.titleOffset);
            title.recycle();
            StringTexture count = StringTexture.newInstance(String.valueOf(entry.count), mCountPaint);
            count.draw(canvas, mSpec.labelPadding, coverHeight + mSpec.countOffset);
            count.recycle();
        }
        int requestFlags = 0;
        if (mPressedIndex == index) {
            if (mAnimatePressedUp) {
                drawPressedUpFrame(canvas, width, coverHeight);
                // Request flag 1 is returned while the release frame plays. Once it finishes, the
                // press is cleared, so later draws show no press frame.
                requestFlags = 1;
                if (isPressedUpFrameFinished()) {
                    mAnimatePressedUp = false;
                    mPressedIndex = -1;
                }
            } else {
                drawPressedFrame(canvas, width, coverHeight);
            }
        }
        // Selection frames need an entry, because selection is checked by the album's path
        // together with the slot index.
        if (mSelector.inSelectionMode() && entry != null) {
            if (mSelector.isItemSelected(entry.set.getPath(), index)) {
                drawAlbumSetSelectedFrame(canvas, width, coverHeight);
            } else {
                drawAlbumSetPreSelectedFrame(canvas, width, coverHeight);
            }
        }
        return requestFlags;
    }
}
