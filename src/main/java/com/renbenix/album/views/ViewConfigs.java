/*
 * Gathers layout and rendering settings read from Android resources. The nested AlbumPage reads
 * the album grid spec, side paddings, sort tag font sizes and placeholder color from dimension,
 * integer and color resources. It keeps one shared instance, so every caller sees the same values.
 */
package com.renbenix.album.views;

import android.content.Context;
import android.content.res.Resources;

import com.renbenix.album.views.layout.ThumbnailLayoutSpec;
import com.renbenix.album.views.render.ThumbnailRenderer;

import mineRio.Android.Camera360.R;

public final class ViewConfigs {
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;

    public ThumbnailLayoutSpec albumSetSpec;

    public static class AlbumPage {
        public ThumbnailLayoutSpec albumSpec;
        public int paddingLeft;
        public int paddingRight;
        public ThumbnailRenderer.SortTagSpec sortTagSpec;
        public int placeholderColor;

        /**
         * Created lazily by get and never replaced, so the values reflect the resources as they
         * were at the first call.
         */
        private static AlbumPage sInstance;

        /**
         * Private, so instances come only from get; getDimensionPixelSize turns each dimension
         * into a whole number of pixels.
         */
        private AlbumPage(Context context) {
            Resources r = context.getResources();
            placeholderColor = r.getColor(R.color.album_placeholder);
            albumSpec = new ThumbnailLayoutSpec();
            albumSpec.rowsLand = r.getInteger(R.integer.pgalbum_rows_land);
            albumSpec.rowsPort = r.getInteger(R.integer.pgalbum_rows_port);
            albumSpec.thumbnailGap = r.getDimensionPixelSize(R.dimen.pgalbum_thumbnail_gap);
            albumSpec.labelHeight = r.getDimensionPixelSize(R.dimen.pgalbum_thumbnail_label_height);
            albumSpec.header_bar_height = r.getDimensionPixelSize(R.dimen.pgalbum_action_bar_height);
            albumSpec.footer_height = r.getDimensionPixelSize(R.dimen.pgalbum_footer_height);
            paddingLeft = r.getDimensionPixelSize(R.dimen.pgalbum_padding_left);
            paddingRight = r.getDimensionPixelSize(R.dimen.pgalbum_padding_right);

            sortTagSpec = new ThumbnailRenderer.SortTagSpec();
            sortTagSpec.yearFontSize = r.getDimensionPixelSize(R.dimen.pgalbum_thumbnail_year_font_size);
            sortTagSpec.labelFontSize = r.getDimensionPixelSize(R.dimen.pgalbum_thumbnail_label_font_size);
            sortTagSpec.dividerHeight = r.getDimensionPixelSize(R.dimen.pgalbum_thumbnail_divider_line_height);
        }

        /**
         * Locking on the class makes the null check and the creation one atomic step, so
         * concurrent first calls build a single instance. The context is read only on that first
         * call and is ignored afterwards.
         */
        public static AlbumPage get(Context context) {
            synchronized (AlbumPage.class) {
                if (sInstance == null) {
                    sInstance = new AlbumPage(context);
                }
                return sInstance;
            }
        }
    }
}
