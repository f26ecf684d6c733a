package com.renbenix.album.data.download.entity;

/**
 * One photo of a timeline page: its key on the image host, id, size, whether it carries sound,
 * its average colour (RGB), checksum (hex) and upload time ("sp", seconds, also the page link).
 */
public class PhotoJson {
    public String key;
    public String id;
    public int w;
    public int h;
    public boolean hasAudio;
    public int avgColor = -1;
    public String crc32;
    public String sp;
}
