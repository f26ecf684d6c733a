package com.renbenix.album.views.layout;

public class ThumbnailLayoutSpec {

    /*
     * support regular layout, a table like gridView which all columns have same width and all rows have same height.
     */

    public int placeholderColor;
    public boolean labelOverLay;
    public int labelHeight;
    public int rowsLand;
    public int rowsPort;
    public int thumbnailGap;
    public int header_bar_height;
    public int footer_height;

    /**
     * A value of -1 marks a field as unset. The column counts must be set to positive values
     * before a layout computes sizes from them.
     */
    public ThumbnailLayoutSpec() {
        placeholderColor = 0xff000000;
        labelOverLay = false;
        labelHeight = 0;
        rowsLand = -1;
        rowsPort = -1;
        thumbnailGap = -1;
        header_bar_height = -1;
        footer_height = -1;
    }
}
