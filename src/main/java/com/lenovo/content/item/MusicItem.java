/*
 * Represents a music track with duration, album and artist details taken from properties. Only the
 * duration, plus the artist name when it is non-empty, goes into JSON. Reading JSON back therefore
 * restores duration and artist but leaves the album id, album name and artist id at their unknown
 * defaults.
 */
package com.lenovo.content.item;

import android.text.TextUtils;

import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentProperties;
import com.lenovo.content.base.ContentType;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicItem
  extends ContentItem
{
  protected int albumId;
  protected String albumName;
  protected int artistId;
  protected String artistName;
  protected long duration;
  
  public MusicItem(ContentProperties properties)
  {
    super(ContentType.MUSIC, properties);
  }
  
  public MusicItem(JSONObject object)
    throws JSONException
  {
    super(ContentType.MUSIC, object);
  }
  
  @Override
  protected void readProperties(ContentProperties properties)
  {
    super.readProperties(properties);
    this.duration = properties.getLong("duration", 0L);
    // -1 marks an unknown id and an empty string marks an unknown name.
    this.albumId = properties.getInt("album_id", -1);
    this.albumName = properties.getString("album_name", "");
    this.artistId = properties.getInt("artist_id", -1);
    this.artistName = properties.getString("artist_name", "");
  }
  
  @Override
  protected void writeJson(JSONObject object)
    throws JSONException
  {
    super.writeJson(object);
    object.put("duration", this.duration);
    // An empty artist name is omitted; readJson maps the absent key back to an empty string.
    if (!TextUtils.isEmpty(this.artistName)) {
      object.put("artist", this.artistName);
    }
  }
  
  @Override
  protected void readJson(JSONObject object)
    throws JSONException
  {
    super.readJson(object);
    this.duration = object.getLong("duration");
    // Ids and album name are not part of the JSON form, so they are reset to unknown here rather
    // than kept from any earlier state.
    this.artistId = -1;
    if (object.has("artist")) {
      this.artistName = object.getString("artist");
    } else {
      this.artistName = "";
    }
    this.albumId = -1;
    this.albumName = "";
  }
  
  public int getAlbumId()
  {
    return this.albumId;
  }
  
  public String getAlbumName()
  {
    return this.albumName;
  }
  
  public int getArtistId()
  {
    return this.artistId;
  }
  
  public String getArtistName()
  {
    return this.artistName;
  }
  
  public long getDuration()
  {
    return this.duration;
  }
  
  public int getMediaId()
  {
    // Expects the content id to be a decimal integer string; otherwise Integer.parseInt throws
    // NumberFormatException.
    return Integer.parseInt(super.getId());
  }
}
