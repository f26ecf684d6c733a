/*
 * Searches string arrays by exact or numeric match, rebuilds a JSONArray without one element, and
 * orders points by how far their coordinate sum lies from a width-plus-height target. Each search
 * returns the index of the first match or NOT_FINDED (-1), and contains builds on search.
 */
package com.renbenix.lib.util;

import android.graphics.Point;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

public class CollectionTools {
    public static boolean contains(String[] strs, String str) {
        if (search(strs, str) > NOT_FINDED) {
            return true;
        } else {
            return false;
        }
    }

    public static final int NOT_FINDED = -1;

    public static int search(String[] strs, String str) {
        if ((str == null) || (strs == null)) {
            return NOT_FINDED;
        }
        for (int i = 0; i < strs.length; i++) {
            if (str.equals(strs[i])) {
                return i;
            }
        }
        return NOT_FINDED;
    }

    /**
     * Tries exact text first, then numeric equality, so "2.0" finds "2" in {"1","2"} at index 1.
     */
    public static int searchAuto(String[] strs, String str) {
        int index = search(strs, str);
        if (index < 0) {
            index = searchNumber(strs, str);
        }
        return index;
    }

    public static int searchNumber(String[] strs, String str) {
        if ((str == null) || (strs == null)) {
            return NOT_FINDED;
        }
        // An entry that fails to parse throws out of the loop, so the search stops there and
        // returns NOT_FINDED even if a later entry matches. A non-numeric str gives NOT_FINDED at
        // once.
        try {
            float value = Float.parseFloat(str);
            for (int i = 0; i < strs.length; i++) {
                if ((strs[i] != null) && (value == Float.parseFloat(strs[i]))) {
                    return i;
                }
            }
            return NOT_FINDED;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return NOT_FINDED;
    }

    /**
     * Copies every element except the one at index into a new array, e.g. removing 1 from [a,b,c]
     * gives [a,c]. A negative index matches nothing and returns a full copy.
     */
    public static JSONArray remove(int index, JSONArray array) {
        if (index >= array.length()) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        JSONArray newArray = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (index == i) {
                continue;
            } else {
                try {
                    newArray.put(array.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return newArray;
    }

    static class PointDistanceComparator implements Comparator<Point>, Serializable {
        public PointDistanceComparator(int imageWidth, int imageHeight) {
            this.width = imageWidth;
            this.height = imageHeight;
        }

        @Override
        public int compare(Point lhs, Point rhs) {
            int x1 = lhs.x;
            int y1 = lhs.y;
            int x2 = rhs.x;
            int y2 = rhs.y;
            // Distance is |x+y - (width+height)|. With width 100 and height 50, (90,40) scores 20
            // and (10,10) scores 130, so (90,40) sorts first.
            int dist1 = Math.abs(x1 + y1 - width - height);
            int dist2 = Math.abs(x2 + y2 - width - height);
            if (dist1 == dist2) {
                return 0;
            } else if (dist1 > dist2) {
                return 1;
            } else {
                return -1;
            }
        }
        int width, height;
    }

}
