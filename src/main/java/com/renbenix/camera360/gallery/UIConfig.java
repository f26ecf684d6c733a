/*
 * Builds, once per process, the layout values that the album grid and the album-set grid read.
 * Each nested class turns a group of integer and dimension resources into a SlotView.Spec plus a
 * renderer-specific spec, and keeps the result in a static field. get() creates the instance on
 * its first call and returns that same object afterwards. So the Context passed to the first call
 * decides which resources are read, and any later change to the public fields is seen by every
 * caller.
 */
package com.renbenix.camera360.gallery;

import android.content.Context;
import android.content.res.Resources;

import com.renbenix.camera360.gallery.ui.AlbumSetSlotRenderer;
import com.renbenix.camera360.gallery.ui.AlbumSlotRenderer;
import com.renbenix.camera360.gallery.ui.SlotView;

import mineRio.Android.Camera360.R;

public final class UIConfig {

    /**
     * Holds the grid spec and the date-tag spec for a single album's page; callers obtain it
     * through get() and read or change the public fields directly.
     */
    public static class AlbumPage {
        public SlotView.Spec slotViewSpec;
        public AlbumSlotRenderer.SortTagSpec sortTagSpec;

        /**
         * Shared cached instance; nothing here ever clears it, so resource values are not read
         * again after a configuration change.
         */
        private static AlbumPage sInstance;

        /**
         * Locking on the class makes concurrent first calls build only one instance; the context
         * argument is ignored once the instance exists.
         */
        public static AlbumPage get(Context context) {
            synchronized (AlbumPage.class) {
                if (sInstance == null) {
                    sInstance = new AlbumPage(context);
                }
                return sInstance;
            }
        }

        /**
         * Every value comes from the context's resources, and getDimensionPixelSize returns whole
         * pixels, so the spec fields already reflect the device density.
         */
        private AlbumPage(Context context) {
            Resources r = context.getResources();

            slotViewSpec = new SlotView.Spec();
            slotViewSpec.columsLand = r.getInteger(R.integer.album_rows_land);
            slotViewSpec.columsPort = r.getInteger(R.integer.album_rows_port);
            slotViewSpec.slotGap = r.getDimensionPixelSize(R.dimen.album_slot_gap);
            slotViewSpec.tagHeight = r.getDimensionPixelSize(R.dimen.album_tag_height);
            slotViewSpec.paddingLeft = r.getDimensionPixelSize(R.dimen.album_padding_left);
            slotViewSpec.paddingTop = r.getDimensionPixelSize(R.dimen.album_padding_top);
            slotViewSpec.paddingRight = r.getDimensionPixelSize(R.dimen.album_padding_right);
            slotViewSpec.paddingBottom = r.getDimensionPixelSize(R.dimen.album_padding_bottom);
            // The header and bottom bar heights come from the same resources that AlbumSetPage
            // uses, so both pages reserve equal bar space.
            slotViewSpec.header_bar_height = r.getDimensionPixelSize(R.dimen.album_header_bar_height);
            slotViewSpec.rooter_bar_height = r.getDimensionPixelSize(R.dimen.album_rooter_bar_height);


            // Sizes for the date tag text, the divider line and the music and video marks that
            // AlbumSlotRenderer draws.
            sortTagSpec = new AlbumSlotRenderer.SortTagSpec();
            sortTagSpec.dayFontSize = r.getDimensionPixelSize(R.dimen.album_day_font_size);
            sortTagSpec.monthFontSize = r.getDimensionPixelSize(R.dimen.album_month_font_size);
            sortTagSpec.dateFontSize = r.getDimensionPixelSize(R.dimen.album_date_font_size);
            sortTagSpec.dividerHeight = r.getDimensionPixelSize(R.dimen.album_divider_line_height);
            sortTagSpec.musicWidth = r.getDimensionPixelSize(R.dimen.album_music_sign_height);
            sortTagSpec.videoWidth = r.getDimensionPixelSize(R.dimen.album_video_sign_height);
        }
    }

    /**
     * Same lazy single-instance scheme as AlbumPage, but for the page that lists albums, with a
     * LabelSpec for each album's label.
     */
    public static class AlbumSetPage {
        public SlotView.Spec slotViewSpec;
        public AlbumSetSlotRenderer.LabelSpec labelSpec;

        private static AlbumSetPage sInstance;

        public static AlbumSetPage get(Context context) {
            synchronized (AlbumSetPage.class) {
                if (sInstance == null) {
                    sInstance = new AlbumSetPage(context);
                }
                return sInstance;
            }
        }

        private AlbumSetPage(Context context) {
            Resources r = context.getResources();

            slotViewSpec = new SlotView.Spec();
            slotViewSpec.columsLand = r.getInteger(R.integer.album_set_rows_land);
            slotViewSpec.columsPort = r.getInteger(R.integer.album_set_rows_port);
            slotViewSpec.slotGap = r.getDimensionPixelSize(R.dimen.album_set_slot_gap);
            // tagHeight and labelSpec.labelHeight read the same resource, so the grid leaves
            // exactly the label's height below each slot.
            slotViewSpec.tagHeight = r.getDimensionPixelSize(R.dimen.album_set_label_height);

            slotViewSpec.paddingLeft = r.getDimensionPixelSize(R.dimen.album_set_padding_left);
            slotViewSpec.paddingTop = r.getDimensionPixelSize(R.dimen.album_set_padding_top);
            slotViewSpec.paddingRight = r.getDimensionPixelSize(R.dimen.album_set_padding_right);
            slotViewSpec.paddingBottom = r.getDimensionPixelSize(R.dimen.album_set_padding_bottom);
            slotViewSpec.header_bar_height = r.getDimensionPixelSize(R.dimen.album_header_bar_height);
            slotViewSpec.rooter_bar_height = r.getDimensionPixelSize(R.dimen.album_rooter_bar_height);

            labelSpec = new AlbumSetSlotRenderer.LabelSpec();
            labelSpec.labelHeight = r.getDimensionPixelSize(R.dimen.album_set_label_height);
            labelSpec.titleOffset = r.getDimensionPixelSize(R.dimen.album_set_title_offset);

            labelSpec.countOffset = r.getDimensionPixelSize(R.dimen.album_set_count_offset);
            labelSpec.titleFontSize = r.getDimensionPixelSize(R.dimen.album_set_title_font_size);
            labelSpec.countFontSize = r.getDimensionPixelSize(R.dimen.album_set_count_font_size);
            labelSpec.iconSize = r.getDimensionPixelSize(R.dimen.album_set_icon_size);
            labelSpec.tagLineWidth = r.getDimensionPixelSize(R.dimen.album_tag_line_width);
            labelSpec.tagYearHeight = r.getDimensionPixelSize(R.dimen.album_tag_year_height);
            labelSpec.labelPadding = r.getDimensionPixelSize(R.dimen.album_set_slot_padding);
        }
    }
}
