/*
 * Represents a photo with an optional album id and name. writeJson leaves out album fields still
 * at their defaults (-1 and empty), and readJson restores those defaults when the keys are
 * missing, so the values survive a round trip. When the JSON carries no name, one is derived from
 * the file path.
 */
package com.lenovo.content.item;

import android.text.TextUtils;

import com.lenovo.anyshare.sdk.internal.FileUtils;
import com.lenovo.anyshare.sdk.internal.StringUtils;
import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentProperties;
import com.lenovo.content.base.ContentType;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoItem
  extends ContentItem
{
  protected int albumId;
  protected String albumName;
  
  public PhotoItem(ContentProperties properties)
  {
    super(ContentType.PHOTO, properties);
  }
  
  public PhotoItem(JSONObject object)
    throws JSONException
  {
    super(ContentType.PHOTO, object);
  }
  
  @Override
  protected void readProperties(ContentProperties properties)
  {
    super.readProperties(properties);
    this.albumId = properties.getInt("album_id", -1);
    this.albumName = properties.getString("album_name", "");
  }
  
  @Override
  protected void writeJson(JSONObject object)
    throws JSONException
  {
    super.writeJson(object);
    // -1 means no album, so the key is skipped and readJson later maps its absence back to -1.
    if (this.albumId != -1) {
      object.put("albumid", this.albumId);
    }
    if (!StringUtils.isEmpty(this.albumName)) {
      object.put("albumname", this.albumName);
    }
  }
  
  @Override
  protected void readJson(JSONObject object)
    throws JSONException
  {
    super.readJson(object);
    // derive a missing name from the file path
    if (TextUtils.isEmpty(super.getName()))
    {
      String filePath = super.getFilePath();
      // Falls back to the filename key only when no file path is available from the base item.
      if ((TextUtils.isEmpty(filePath)) && (object.has("filename"))) {
        filePath = object.getString("filename");
      }
      super.setName(FileUtils.getFileName(filePath));
    }
    if (object.has("albumid")) {
      this.albumId = object.getInt("albumid");
    } else {
      this.albumId = -1;
    }
    // An absent key yields an empty name, matching the writeJson rule that skips empty names.
    if (object.has("albumname")) {
      this.albumName = object.getString("albumname");
    } else {
      this.albumName = "";
    }
  }
  
  public int getAlbumId()
  {
    return this.albumId;
  }
  
  public String getAlbumName()
  {
    return this.albumName;
  }
  
  public int getMediaId()
  {
    // Requires a numeric content id; Integer.parseInt throws NumberFormatException otherwise.
    return Integer.parseInt(super.getId());
  }
}
