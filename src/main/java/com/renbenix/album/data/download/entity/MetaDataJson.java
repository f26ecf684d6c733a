package com.renbenix.album.data.download.entity;

import java.util.ArrayList;

/**
 * A timeline answer: {status, message, data}, data holding the page.
 */
public class MetaDataJson {
    public int status;
    public String message;
    public ResultJson data;

    /**
     * A page of the timeline: its days, newest first, and whether more pages follow (1).
     */
    public static class ResultJson {
        public ArrayList<TagJson> albums = new ArrayList<TagJson>();
        public int hasMore;
    }
}
