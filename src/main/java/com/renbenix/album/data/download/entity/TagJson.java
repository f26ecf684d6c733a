package com.renbenix.album.data.download.entity;

import java.util.ArrayList;

/**
 * One day of a timeline page: the date ("yyyy-MM-dd"), the weekday digit (0 Sunday) and its
 * photos, newest first.
 */
public class TagJson {
    public String date;
    public String week;
    public ArrayList<PhotoJson> pictures = new ArrayList<PhotoJson>();
}
