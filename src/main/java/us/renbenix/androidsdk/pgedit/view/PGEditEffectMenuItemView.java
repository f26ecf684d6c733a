package us.renbenix.androidsdk.pgedit.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renbenix.ui.widget.MenuItemView;

/**
 * An effect (or effect type) in the editor's strips: icon loaded from the effect's url, name on a
 * band of the effect type's colour, and the scroll or check mark of the chosen item.
 */
public class PGEditEffectMenuItemView extends MenuItemView {

    public PGEditEffectMenuItemView(Context context) {
        super(context);
    }

    public PGEditEffectMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNameBackgroundColor(int color) {
        if (mNameTextView != null) {
            mNameTextView.setBackgroundColor(color);
        }
    }
}
