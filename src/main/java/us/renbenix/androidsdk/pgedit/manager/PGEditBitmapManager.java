/*
 * Holds two bitmaps in public fields that callers read and assign directly.
 */
package us.renbenix.androidsdk.pgedit.manager;

import android.graphics.Bitmap;

public class PGEditBitmapManager {
    public Bitmap orgBitmap;
    public Bitmap showBitmap;
}
