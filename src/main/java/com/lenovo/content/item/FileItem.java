/*
 * Represents a plain file content item, adding its last modified time to the shared content fields
 * read from properties and to the JSON form.
 */
package com.lenovo.content.item;

import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentProperties;
import com.lenovo.content.base.ContentType;

import org.json.JSONException;
import org.json.JSONObject;

public class FileItem
  extends ContentItem
{
  protected long lastModifiedTime;
  
  public FileItem(ContentProperties properties)
  {
    super(ContentType.FILE, properties);
  }
  
  public FileItem(JSONObject object)
    throws JSONException
  {
    super(ContentType.FILE, object);
  }
  
  @Override
  protected void readProperties(ContentProperties properties)
  {
    super.readProperties(properties);
    // A missing property falls back to 0; note that the property key differs from the JSON key
    // last_time.
    this.lastModifiedTime = properties.getLong("last_modified", 0L);
  }
  
  @Override
  protected void writeJson(JSONObject object)
    throws JSONException
  {
    super.writeJson(object);
    object.put("last_time", this.lastModifiedTime);
  }
  
  @Override
  protected void readJson(JSONObject object)
    throws JSONException
  {
    super.readJson(object);
    // Unlike the properties path this has no default: getLong throws JSONException when last_time
    // is absent.
    this.lastModifiedTime = object.getLong("last_time");
  }
  
  public long lastModified()
  {
    return this.lastModifiedTime;
  }
}
