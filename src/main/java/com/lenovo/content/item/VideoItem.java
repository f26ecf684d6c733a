/*
 * Represents a video item, adding a duration to both the properties-based form and the JSON form.
 */
package com.lenovo.content.item;

import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentProperties;
import com.lenovo.content.base.ContentType;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoItem
  extends ContentItem
{
  protected long duration;
  
  public VideoItem(ContentProperties properties)
  {
    super(ContentType.VIDEO, properties);
  }
  
  public VideoItem(JSONObject object)
    throws JSONException
  {
    super(ContentType.VIDEO, object);
  }
  
  @Override
  protected void readProperties(ContentProperties properties)
  {
    super.readProperties(properties);
    // A missing duration property defaults to 0.
    this.duration = properties.getLong("duration", 0L);
  }
  
  @Override
  protected void writeJson(JSONObject object)
    throws JSONException
  {
    super.writeJson(object);
    object.put("duration", this.duration);
  }
  
  @Override
  protected void readJson(JSONObject object)
    throws JSONException
  {
    super.readJson(object);
    // No default here: getLong throws JSONException if the duration key is absent, which fails the
    // JSON read.
    this.duration = object.getLong("duration");
  }
  
  public long getDuration()
  {
    return this.duration;
  }
  
  public int getMediaId()
  {
    // Parses the content id as an int and throws NumberFormatException for a non-numeric id.
    return Integer.parseInt(super.getId());
  }
}
