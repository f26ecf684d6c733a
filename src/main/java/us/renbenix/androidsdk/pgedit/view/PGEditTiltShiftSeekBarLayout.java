/*
 * Tilt-shift seekbar layout whose init fills the view by inflating the resource that
 * PGEditTools.getLayout returns for a fixed name.
 */
package us.renbenix.androidsdk.pgedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import us.renbenix.androidsdk.pgedit.PGEditTools;

public class PGEditTiltShiftSeekBarLayout extends PGEditSeekbarLayout {

    public PGEditTiltShiftSeekBarLayout(Context context) {
        super(context);
    }

    public PGEditTiltShiftSeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        // Passing true attaches the inflated views as children of this layout.
        LayoutInflater.from(getContext().getApplicationContext()).inflate(PGEditTools.getLayout(getContext(),"pg_sdk_edit_tiltshift_seekbar_layout"), this, true);
    }
}
