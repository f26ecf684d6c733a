/*
 * Draws each album grid cell and each date header for ThumbnailView. A cell gets its image, an
 * audio badge, and a pressed, highlight or selection frame. A header gets its date texture plus
 * either a select checkbox or a weekday or today label. setModel wires a ThumbnailDataLoader into
 * a ThumbnailDataWindow that caches textures, the view's visible-range callbacks steer that
 * window, and MyDataListener feeds size and tag changes back to the view and selector. setModel
 * must run with a non-null model before renderThumbnail, pause or resume, because they use the
 * window without a null check; prepareDrawing caches the selection mode for the draw calls that
 * follow.
 */
package com.renbenix.album.views.render;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.renbenix.album.adapters.ThumbnailDataWindow;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.data.image.CloudMediaItem;
import com.renbenix.album.data.loader.ThumbnailDataLoader;
import com.renbenix.album.fragment.PGBaseFragment;
import com.renbenix.album.opengles.BitmapTexture;
import com.renbenix.album.opengles.ColorTexture;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.StringTexture;
import com.renbenix.album.opengles.Texture;
import com.renbenix.album.selectors.PhotoSelector;
import com.renbenix.album.views.ThumbnailView;
import com.renbenix.album.views.ViewConfigs;
import com.renbenix.album.views.layout.ThumbnailLayoutSpec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import mineRio.Android.Camera360.R;

public class ThumbnailRenderer extends AbstractThumbnailRender {
    private static final String TAG = "ThumbnailViewRender";

    private static final boolean ENABLE_COLORFUL_DEFAULT_TEXTURE = true;

    private StringTexture mTodayTexture;
    private StringTexture[] mWeeksTexture;
    protected final SortTagSpec mSortTagSpec;
    private int mTagWidth;
    private String mTodayString;
    private final ColorTexture mWaitLoadingDefaultTexture;
    private ThumbnailDataLoader mData;
    private ThumbnailDataWindow mDataWindow;
    private boolean mInSelectionMode;
    private int mAudioIconWith = 0;

    /**
     * Compared by reference, not with equals, both in setHighlightItemPath and in renderOverlay.
     */
    private MediaPath mHighlightItemPath = null;
    /**
     * A value of -1 means no cell is pressed. Together with mAnimatePressedUp, this tracks a press
     * from setPressedIndex until its release is rendered.
     */
    private int mPressedIndex = -1;
    private boolean mAnimatePressedUp;
    private ThumbnailFilter mThumbnailFilter;

    private PhotoSelector mMediaSelector;
    private PGBaseFragment mFragment;
    private ThumbnailView mThumbnailView;

    public static interface ThumbnailFilter {
        public boolean acceptThumbnail(int index);
    }

    /**
     * Capacity passed to ThumbnailDataWindow when a model is set.
     */
    private static final int CACHE_SIZE = 96;

    public static class SortTagSpec {
        public int labelFontSize;
        public int yearFontSize;
        public int dividerHeight;
    }

    /**
     * Opaque gray shown while a cell's bitmap is not loaded and no usable average color exists.
     */
    private static final int WAIT_LOADING_DEFAULT_COLOR = 0xFF9E9F9F;
    private static final int FONT_COLOR_WEEK = 0xFFB5BABF;

    public ThumbnailRenderer(PGBaseFragment fragment, ThumbnailView thumbnailView,
                             PhotoSelector photoSelector, SortTagSpec sortTagSpec) {
        super(fragment.getActivity());

        mFragment = fragment;
        mThumbnailView = thumbnailView;
        mMediaSelector = photoSelector;

        mWaitLoadingDefaultTexture = new ColorTexture(WAIT_LOADING_DEFAULT_COLOR);

        mAudioIconWith = Math.round(mFragment.getResources().getDimension(R.dimen.album_music_sign_height));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        mPhotoSound = new BitmapTexture(BitmapFactory.decodeResource(fragment.getResources(), R.drawable.sound_on, options));

        mSortTagSpec = sortTagSpec;

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(mSortTagSpec.labelFontSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(FONT_COLOR_WEEK);
        textPaint.setFilterBitmap(true);

        mTodayTexture = StringTexture.newInstance(fragment.getActivity().getString(
                R.string.pgcommon_today), textPaint);
        Resources res = fragment.getActivity().getResources();
        String[] weeks = res.getStringArray(R.array.pgcommon_week);
        mWeeksTexture = new StringTexture[weeks.length];
        for (int i = 0; i < weeks.length; i++) {
            String week = weeks[i];
            mWeeksTexture[i] = StringTexture.newInstance(week, textPaint);
        }
        // Today's date is fixed when the renderer is built. It uses the yyyyMMdd form that
        // getRelateWeekTexture compares against tag.beginTime.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        mTodayString = format.format(new Date());
    }

    /**
     * The today label applies only when the tag spans a single day equal to mTodayString.
     * Otherwise week must be exactly one character that parses as an integer, and it picks a
     * weekday label modulo the array length; with seven labels, "7" maps to index 0. Longer
     * strings, non-digits, or a null or empty week give null, and no label is drawn.
     */
    private StringTexture getRelateWeekTexture(MediaSet.SortTag tag) {
        boolean istoday = mTodayString != null && mTodayString.equals(tag.beginTime) && tag.beginTime.equals(tag.endTime);
        if (istoday) {
            return mTodayTexture;
        } else if (tag.week != null && tag.week.length() > 0) {
            try {
                if (tag.week.length() != 1) {
                    return null;
                }
                int week = Integer.parseInt(tag.week);
                return mWeeksTexture[week % mWeeksTexture.length];
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Horizontal start of header content; it stays 0 in this class.
     */
    private int mSortTagOffsetX = 0;
    private final BitmapTexture mPhotoSound;

    /**
     * Returns render-request flags for the cell. A pressed cell shows the pressed frame until
     * setPressedUp is called. After that it returns flag 2 without drawing, and once
     * isPressedUpFrameFinished is true it clears the press. Otherwise the highlighted path is
     * checked first, then the selection state, to choose the frame; outside selection mode no
     * frame is drawn.
     */
    private int renderOverlay(GLESCanvas canvas, int index, ThumbnailDataWindow.AlbumEntry entry, int width,
                              int height) {
        if (mPressedIndex == index) {
            if (!mAnimatePressedUp) {
                drawPressedFrame(canvas, width, height);
                return 0;
            } else {
                int i = 0;
                i |= 2;
                if (isPressedUpFrameFinished()) {
                    mAnimatePressedUp = false;
                    mPressedIndex = -1;
                }
                return i;
            }
        } else if (entry.path != null && mHighlightItemPath == entry.path) {
            drawSelectedFrame(canvas, width, height);
            return 0;
        } else if (mInSelectionMode) {
            if (mMediaSelector.isItemSelected(entry.path, index)) {
                drawSelectedFrame(canvas, width, height);
                return 0;
            } else {
                drawPreSelectedFrame(canvas, width, height);
                return 0;
            }
        } else {
            return 0;
        }
    }

    protected void drawPhotoSound(GLESCanvas canvas, int w, int h) {
        if (mPhotoSound == null)
            return;
        Rect margins = new Rect(0, 0, 0, 0);
        drawFrame(canvas, margins, mPhotoSound, 0, 0, w, h);
    }

    @Override
    public void onThumbnailSizeChanged(int width, int height) {
    }

    @Override
    public void onVisibleRangeChanged(int visibleStart, int visibleEnd) {
        if (mDataWindow != null) {
            mDataWindow.setActiveWindow(visibleStart, visibleEnd);
        }
    }

    @Override
    public void onVisibleTagRangeChanged(int startTag, int endTag) {
        if (mDataWindow != null) {
            mDataWindow.setActiveTagWindow(startTag, endTag);
        }
    }

    public void pause() {
        mDataWindow.pause();
    }

    @Override
    public void prepareDrawing() {
        mInSelectionMode = mMediaSelector.inSelectionMode();
    }

    /**
     * Places the audio icon at the cell's bottom-right. With a 40px icon, ex is 48, so the icon
     * spans w-48 to w-8, leaving an 8px gap (a fifth of the icon size) to each edge.
     */
    protected int renderExpand(GLESCanvas canvas, int w, int h) {
        canvas.save(2);

        int ex = 6 * mAudioIconWith / 5;
        canvas.translate(w - ex, h - ex);
        drawPhotoSound(canvas, mAudioIconWith, mAudioIconWith);

        canvas.restore();
        return 0;
    }

    @Override
    public int renderSortTag(GLESCanvas canvas, int index, int width, int height) {
        if (mDataWindow == null) {
            return 0;
        }

        ThumbnailDataWindow.SortTagEntry tagEntry = mDataWindow.getSortTagEntry(index);
        if (tagEntry == null) {
            return 0;
        }

        Texture content = tagEntry.bitmapTexture;

        MediaSet.SortTag tag = mDataWindow.getSortTag(index);
        // Year headers are centred horizontally using the tag width from setModel and pushed down
        // a quarter of the row height. Every header's content is centred vertically at
        // mSortTagOffsetX.
        if (content != null) {
            if (tag.isYearTag) {
                canvas.translate(((mThumbnailView.getWidth()) - mTagWidth) / 2, height / 4);
            }
            int content_h = content.getHeight();
            content.draw(canvas, mSortTagOffsetX, (height - content_h) / 2);
        }

        // Year headers end here, with no checkbox and no weekday label.
        if (tag.isYearTag) {
            return 0;
        }

        // In selection mode, the checked or unchecked label is right-aligned to the view width and
        // centred vertically in the row. Otherwise a weekday or today label is right-aligned at
        // the tag's drawBeginPos.
        if (mInSelectionMode) {
            if (tag.checked) {
                canvas.translate(mThumbnailView.getWidth() - mTagChecked.getWidth(),
                        (height - mTagChecked.getHeight()) / 2);
                drawCheckedBox(canvas);
            } else {
                canvas.translate(mThumbnailView.getWidth() - mTagUnChecked.getWidth(),
                        (height - mTagUnChecked.getHeight()) / 2);
                drawUncheckedBox(canvas);
            }
        } else {
            StringTexture week = getRelateWeekTexture(tag);
            if (week != null) {
                canvas.translate(mThumbnailView.getWidth() - week.getWidth(), tag.drawBeginPos);
                week.draw(canvas, 0, 0);
            }
        }
        return 0;
    }

    @Override
    public int renderThumbnail(GLESCanvas canvas, int index, int pass, int width, int height) {
        // Cells rejected by the filter draw nothing, not even a placeholder.
        if (mThumbnailFilter != null && !mThumbnailFilter.acceptThumbnail(index)) {
            return 0;
        }
        ThumbnailDataWindow.AlbumEntry entry = mDataWindow.get(index);
        if (entry == null) {
            return 0;
        }

        Texture content = entry.bitmapTexture;
        // Fallback while the bitmap is missing: a cloud item's average color if usable, otherwise
        // the shared gray texture.
        if (content == null) {
            if (entry.item instanceof CloudMediaItem) {
                int color = ((CloudMediaItem) entry.item).avgColor;
                // Negative ints have the top bit set (alpha of at least 0x80) and are skipped, so
                // they fall back to gray. A value no larger than 0xFFFFFF has no alpha byte and is
                // made opaque; for example, 0x336699 becomes 0xFF336699. Values from 0x01000000 up
                // keep their own alpha.
                if (color >= 0) {
                    // RGB without alpha: make it opaque
                    if (color <= 0xFFFFFF) {
                        color |= 0xFF000000;
                    }
                    content = new ColorTexture(color);
                }
            }
            if (content == null) {
                content = mWaitLoadingDefaultTexture;
            }
            // Color textures are sized to the cell, so the shared gray texture is resized on each
            // use.
            if (content instanceof ColorTexture) {
                ((ColorTexture) content).setSize(width, height);
            }
        }

        drawContent(canvas, content, width, height, entry.rotation);

        // The audio check reads the item from the loader model, not from the window entry.
        if (mData != null) {
            MediaItem item = mData.get(index);
            if (item != null && item.hasAudio()) {
                renderExpand(canvas, width, height);
            }
        }
        int renderRequestFlags = 0;
        renderRequestFlags |= renderOverlay(canvas, index, entry, width, height);

        return renderRequestFlags;
    }

    public void resume() {
        mDataWindow.resume();
    }

    public void setHighlightItemPath(MediaPath path) {
        // Uses reference comparison and redraws only when the path changes.
        if (mHighlightItemPath == path) {
            return;
        }
        mHighlightItemPath = path;
        mThumbnailView.invalidate();
    }

    /**
     * The old window is detached and the view emptied before any new window exists, so a null
     * model leaves the view with no cells.
     */
    public void setModel(ThumbnailDataLoader model) {
        if (mDataWindow != null) {
            mDataWindow.setListener(null);
            mThumbnailView.setThumbnailCount(0);
            mDataWindow = null;
        }
        if (model != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            mFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ThumbnailLayoutSpec spec = ViewConfigs.AlbumPage.get(mFragment.getActivity()).albumSpec;

            // Tag width is the screen width minus the album page's side paddings, capped by the
            // screen height. For example, 1080x1920 with 20px on each side gives min(1040, 1920) =
            // 1040.
            mTagWidth = Math.min(metrics.widthPixels
                    - ViewConfigs.AlbumPage.get(mFragment.getActivity()).paddingRight
                    - ViewConfigs.AlbumPage.get(mFragment.getActivity()).paddingLeft, metrics.heightPixels);

            mDataWindow = new ThumbnailDataWindow(mFragment, model, CACHE_SIZE, mSortTagSpec, mTagWidth, spec.labelHeight);
            mDataWindow.setListener(new MyDataListener());
            mThumbnailView.setThumbnailCount(model.size());
            mData = model;
        }
    }

    public void setPressedIndex(int index) {
        if (mPressedIndex == index) {
            return;
        }
        mPressedIndex = index;
        mThumbnailView.invalidate();
    }

    /**
     * Ignored when nothing is pressed. Otherwise, the next render of that cell ends the press
     * through renderOverlay.
     */
    public void setPressedUp() {
        if (mPressedIndex == -1)
            return;
        mAnimatePressedUp = true;
        mThumbnailView.invalidate();
    }

    public void setThumbnailFilter(ThumbnailFilter filter) {
        mThumbnailFilter = filter;
    }

    private class MyDataListener implements ThumbnailDataWindow.DataListener {

        @Override
        public void onContentChanged() {
            mThumbnailView.invalidate();
        }

        /**
         * Tags and count go to the view first, because the selector is then given the view's own
         * tags and positions. An explicit redraw is requested only when the list becomes empty.
         */
        @Override
        public void onSizeChanged(int size, ArrayList<MediaSet.SortTag> tag) {
            mThumbnailView.setSortTags(tag);
            mThumbnailView.setThumbnailCount(size);
            mMediaSelector.setTagsAndSlotPos(mThumbnailView.getSortTags(), mThumbnailView.getThumbnailPos());
            if (size == 0) {
                mThumbnailView.invalidate();
            }
        }
    }

}
