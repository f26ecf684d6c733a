/*
 * Steps a fill-in color slot cyclically through 0 to 3 and maps each slot to an RGB color, with
 * POSITION_DISABLE and any unknown slot falling back to green.
 */
package com.renbenix.camera360.camera.adapter;

import android.graphics.Color;

public class FillInColorAdapter
{
    public static final int POSITION_PRINK = 0;
    public static final int POSITION_GREEN = 1;
    public static final int POSITION_PURPLE = 2;
    public static final int POSITION_DISABLE = 3;

    public static final int COLOR_PURPLE = Color.rgb(218, 165, 255);
    public static final int COLOR_PRINK = Color.rgb(255, 179, 179);
    public static final int COLOR_GREEN = Color.rgb(166, 255, 161);

    public static int nextPosition(int position)
    {
        // Wraps after POSITION_DISABLE: 2 goes to 3, and 3 goes to 0.
        return position + 1 > POSITION_DISABLE ? POSITION_PRINK : position + 1;
    }

    public static int posToColor(int position)
    {
        switch (position)
        {
            case POSITION_PRINK:
                return COLOR_PRINK;
            case POSITION_GREEN:
                return COLOR_GREEN;
            case POSITION_PURPLE:
                return COLOR_PURPLE;
            // Slot 3 and out-of-range values share the green color.
            default:
                return COLOR_GREEN;
        }
    }
}
