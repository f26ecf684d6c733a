package com.renbenix.album.opengles;

import android.content.Context;

/**
 * A nine-patch resource (dividers, frames). It is drawn stretched over the box it is given.
 */
public class NinePatchTexture extends ResourceTexture {
    public NinePatchTexture(Context context, int resId) {
        super(context, resId);
    }
}
