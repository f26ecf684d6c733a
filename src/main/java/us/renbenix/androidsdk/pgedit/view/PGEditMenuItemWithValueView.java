package us.renbenix.androidsdk.pgedit.view;

import android.content.Context;
import android.view.View;

import com.renbenix.ui.widget.MenuItemWithValueView;

import mineRio.Android.Camera360.R;

/**
 * The editor's menu item with a value: the widget library's MenuItemWithValueView, with the
 * underline of a chosen item and a background colour of its own.
 */
public class PGEditMenuItemWithValueView extends MenuItemWithValueView {

    public PGEditMenuItemWithValueView(Context context) {
        super(context);
    }

    public void showDownLine() {
        View downLine = findViewById(R.id.down_line);
        if (downLine != null) {
            downLine.setVisibility(View.VISIBLE);
        }
    }

    public void hideDownLine() {
        View downLine = findViewById(R.id.down_line);
        if (downLine != null) {
            downLine.setVisibility(View.GONE);
        }
    }

    public void setItemBg(int color) {
        setBackgroundColor(color);
    }
}
