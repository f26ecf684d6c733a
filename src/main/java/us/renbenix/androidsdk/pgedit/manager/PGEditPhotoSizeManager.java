/*
 * Fits a photo into the editor's center area between the top and bottom bars. The constructor
 * derives the center area and a maximum display box from screen metrics and dimension resources.
 * countPhotoSize fits a given photo size into that box and stores the shown size and the offsets
 * that center it, which the getters expose. getShowPhotoSize runs the same fit but only returns
 * the size, leaving every stored field unchanged.
 */
package us.renbenix.androidsdk.pgedit.manager;

import android.content.Context;
import android.util.DisplayMetrics;

import us.renbenix.androidsdk.pgedit.PGEditTools;

public class PGEditPhotoSizeManager {
    /**
     * The photo fields are set only by countPhotoSize and stay zero until it is first called.
     */
    private float offsetX;
    private float offsetY;
    private int photoHorizontalWidth;
    private int photoVerticalHeight;
    private int photoHorizontalHeight;
    private int photoVerticalWidth;
    private int photoShowWidth;
    private int photoShowHeight;
    private int showMaxWidth;
    private int showMaxHeight;
    private int centerHeight;
    private int centerWidth;
    private int maxSize;

    private DisplayMetrics mDisplayMetrics;

    public PGEditPhotoSizeManager(DisplayMetrics displayMetrics, Context context) {
        this.mDisplayMetrics = displayMetrics;

        float edit_top_height = context.getResources().getDimension(PGEditTools.getDimen(context, "pg_sdk_edit_top_height"));
        float edit_bottom_height = context.getResources().getDimension(PGEditTools.getDimen(context, "pg_sdk_edit_bottom_height"));
        float edit_center_margin_top = context.getResources().getDimension(PGEditTools.getDimen(context, "pg_sdk_edit_center_margin_top"));
        float edit_center_margin_bottom = context.getResources().getDimension(PGEditTools.getDimen(context, "pg_sdk_edit_center_margin_bottom"));
        float edit_center_margin_left_right = context.getResources().getDimension(PGEditTools.getDimen(
                context, "pg_sdk_edit_center_margin_left_right"));

        // The center area is the screen height minus the top and bottom bars, at full screen
        // width. The show box also removes the center margins: top and bottom for height, and
        // twice the side margin for width.
        centerHeight = Math.round(displayMetrics.heightPixels - edit_top_height - edit_bottom_height);
        centerWidth = displayMetrics.widthPixels;

        showMaxHeight = Math.round(displayMetrics.heightPixels - edit_top_height - edit_bottom_height - edit_center_margin_top - edit_center_margin_bottom);
        showMaxWidth = displayMetrics.widthPixels - Math.round(2 * edit_center_margin_left_right);
        // maxSize is the larger of the full screen width and the show box height.
        maxSize = Math.max(displayMetrics.widthPixels, showMaxHeight);
    }

    /**
     * Computes two aspect-preserving candidates, one filling the box height and one filling the
     * box width. For a 1000x800 box, a 3000x4000 photo gives 600x800 when height-filled and
     * 1000x1333 when width-filled.
     */
    public void countPhotoSize(int width, int height) {
        this.photoVerticalHeight = showMaxHeight;
        this.photoVerticalWidth = Math.round(((float) width) * photoVerticalHeight / height);
        this.photoHorizontalWidth = showMaxWidth;
        this.photoHorizontalHeight = Math.round(((float) height) * photoHorizontalWidth / width);
        // Each orientation tries its natural fit first and falls back to the other if it overflows
        // the box. In the example, the photo is portrait and 600 <= 1000, so it shows at 600x800.
        if (height >= width) {
            if (this.photoVerticalWidth <= this.photoHorizontalWidth) {
                this.photoShowHeight = this.photoVerticalHeight;
                this.photoShowWidth = this.photoVerticalWidth;
            } else {
                this.photoShowHeight = this.photoHorizontalHeight;
                this.photoShowWidth = this.photoHorizontalWidth;
            }
        } else {
            if (this.photoHorizontalHeight <= this.photoVerticalHeight) {
                this.photoShowHeight = this.photoHorizontalHeight;
                this.photoShowWidth = this.photoHorizontalWidth;
            } else {
                this.photoShowHeight = this.photoVerticalHeight;
                this.photoShowWidth = this.photoVerticalWidth;
            }
        }

        // The offsets center the photo in the center area rather than the show box. With a
        // 1080x1000 center area and a 600x800 photo, offsetX is 240 and offsetY is 100.
        this.offsetY = (centerHeight - photoShowHeight) / 2.0f;
        this.offsetX = (centerWidth - photoShowWidth) / 2.0f;

    }

    /**
     * Returns {width, height} from the same fit as countPhotoSize, computed in locals that shadow
     * the fields.
     */
    public int[] getShowPhotoSize(int width, int height) {
        int[] result = new int[2];
        int photoVerticalHeight = showMaxHeight;
        int photoVerticalWidth = Math.round(((float) width) * photoVerticalHeight / height);
        int photoHorizontalWidth = showMaxWidth;
        int photoHorizontalHeight = Math.round(((float) height) * photoHorizontalWidth / width);
        if (height >= width) {
            if (photoVerticalWidth <= photoHorizontalWidth) {
                result[1] = photoVerticalHeight;
                result[0] = photoVerticalWidth;
            } else {
                result[1] = photoHorizontalHeight;
                result[0] = photoHorizontalWidth;
            }
        } else {
            if (photoHorizontalHeight <= photoVerticalHeight) {
                result[1] = photoHorizontalHeight;
                result[0] = photoHorizontalWidth;
            } else {
                result[1] = photoVerticalHeight;
                result[0] = photoVerticalWidth;
            }
        }
        return result;
    }

    /**
     * @return the centerHeight
     */
    public int getCenterHeight() {
        return centerHeight;
    }

    /**
     * @return the centerWidth
     */
    public int getCenterWidth() {
        return centerWidth;
    }

    /**
     * @return the mDisplayMetrics
     */
    public DisplayMetrics getDisplayMetrics() {
        return mDisplayMetrics;
    }

    /**
     * @return the showMaxHeight
     */
    public int getMaxHeight() {
        return showMaxHeight;
    }

    /**
     * @return the maxSize
     */
    public int getMaxSize() {
        return maxSize;
    }

    /**
     * @return the showMaxWidth
     */
    public int getMaxWidth() {
        return showMaxWidth;
    }

    /**
     * @return the offsetX
     */
    public float getOffsetX() {
        return offsetX;
    }

    /**
     * @return the offsetY
     */
    public float getOffsetY() {
        return offsetY;
    }

    /**
     * @return the photoHorizontalHeight
     */
    public int getPhotoHorizontalHeight() {
        return photoHorizontalHeight;
    }

    /**
     * @return the photoHorizontalWidth
     */
    public int getPhotoHorizontalWidth() {
        return photoHorizontalWidth;
    }

    /**
     * @return the photoShowHeight
     */
    public int getPhotoShowHeight() {
        return photoShowHeight;
    }

    /**
     * @return the photoShowWidth
     */
    public int getPhotoShowWidth() {
        return photoShowWidth;
    }

    /**
     * @return the photoVerticalHeight
     */
    public int getPhotoVerticalHeight() {
        return photoVerticalHeight;
    }

    /**
     * @return the photoVerticalWidth
     */
    public int getPhotoVerticalWidth() {
        return photoVerticalWidth;
    }

}
