/*
 * Reuses PGEditSeekbarLayout but overrides its init to inflate the face third bottom layout,
 * looked up by name, into this view.
 */
package us.renbenix.androidsdk.pgedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import us.renbenix.androidsdk.pgedit.PGEditTools;

public class PGEditFaceThirdButtomLayout extends PGEditSeekbarLayout {
    public PGEditFaceThirdButtomLayout(Context context) {
        super(context);
    }

    public PGEditFaceThirdButtomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        // Passing attachToRoot as true adds the inflated views as children of this layout.
        LayoutInflater.from(this.getContext().getApplicationContext()).inflate(PGEditTools.getLayout(this.getContext(),"pg_sdk_edit_face_third_buttom_layout"), this, true);
    }
}
