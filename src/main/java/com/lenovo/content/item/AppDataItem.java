/*
 * Describes an app item that can also carry the app's system data and its SD card data, with a bit
 * mask recording which parts are included. The constructors and the setSystemData/setSDCardData
 * setters turn bits on, the has* checks read them, and writeJson/readJson use the same bits to
 * decide which size and path keys appear in the JSON form. The existence checks combine a flag set
 * from outside with a live check of the stored path on disk.
 */
package com.lenovo.content.item;

import com.lenovo.anyshare.sdk.internal.Logger;
import com.lenovo.content.base.ContentProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDataItem
  extends AppItem
{
  /**
   * Bits combine by OR: 1 alone is the bare app, 3 adds system data, 5 adds SD card data and 7
   * holds all three.
   */
  public static final int APP_MASK_APP_ENTITY = 1;
  public static final int APP_MASK_SDCARD_DATA = 4;
  public static final int APP_MASK_SYSTEM_DATA = 2;
  private int appMask;
  private boolean sdCardDataExist;
  private List<String> sdCardDataPaths;
  private long sdCardDataSize;
  private boolean systemDataExist;
  private String systemDataPath;
  private long systemDataSize;
  
  public AppDataItem(ContentProperties properties)
  {
    super(properties);
    this.appMask = 1;
  }
  
  public AppDataItem(AppItem item)
  {
    super(item);
    this.appMask = 1;
  }
  
  /**
   * Takes the mask as given, so the caller must keep its bits consistent with which sizes and
   * paths are supplied.
   */
  public AppDataItem(AppItem item, int appMask, long systemDataSize, String systemDataPath, long sdCardDataSize, List<String> sdCardDataPaths)
  {
    super(item);
    this.appMask = appMask;
    this.systemDataSize = systemDataSize;
    this.systemDataPath = systemDataPath;
    this.sdCardDataSize = sdCardDataSize;
    this.sdCardDataPaths = sdCardDataPaths;
  }
  
  public AppDataItem(AppItem item, long systemDataSize, String systemDataPath)
  {
    super(item);
    // app entity plus system data
    this.appMask = 3;
    this.systemDataSize = systemDataSize;
    this.systemDataPath = systemDataPath;
  }
  
  public AppDataItem(AppItem item, long sdCardDataSize, List<String> sdCardDataPaths)
  {
    super(item);
    // app entity plus SD card data
    this.appMask = 5;
    this.sdCardDataSize = sdCardDataSize;
    this.sdCardDataPaths = sdCardDataPaths;
  }
  
  public AppDataItem(JSONObject object)
    throws JSONException
  {
    super(object);
  }
  
  @Override
  protected void writeJson(JSONObject object)
    throws JSONException
  {
    super.writeJson(object);
    // The mask is always written, but each size/path pair is written only when its bit is set, so
    // mask 5 emits the SD card keys and no system data keys.
    object.put("appmask", this.appMask);
    if (hasSystemData())
    {
      object.put("systemdatasize", this.systemDataSize);
      object.put("systemdatapath", this.systemDataPath);
    }
    if (hasSDCardData())
    {
      object.put("sdcarddatasize", this.sdCardDataSize);
      object.put("sdcarddatapaths", new JSONArray(this.sdCardDataPaths));
    }
  }
  
  @Override
  protected void readJson(JSONObject object)
    throws JSONException
  {
    super.readJson(object);
    // JSON without a mask is read as a bare app entity, mask 1.
    if (object.has("appmask")) {
      this.appMask = object.getInt("appmask");
    } else {
      this.appMask = 1;
    }
    // Keys for a set bit are required, since getLong and getString throw JSONException when they
    // are missing; a clear bit resets the fields to 0 and an empty path.
    if (hasSystemData())
    {
      this.systemDataSize = object.getLong("systemdatasize");
      this.systemDataPath = object.getString("systemdatapath");
    }
    else
    {
      this.systemDataSize = 0L;
      this.systemDataPath = "";
    }
    if (hasSDCardData())
    {
      this.sdCardDataSize = object.getLong("sdcarddatasize");
      this.sdCardDataPaths = new ArrayList<>();
      try
      {
        // A missing or non-array paths entry is only logged, which leaves an empty list rather
        // than failing the whole read.
        JSONArray jsonArray = object.getJSONArray("sdcarddatapaths");
        int i = 0;
        while (i < jsonArray.length())
        {
          String path = jsonArray.optString(i);
          if (path != null) {
            this.sdCardDataPaths.add(path);
          }
          i += 1;
        }
      }
      catch (JSONException e)
      {
        Logger.logException("AppDataItem", e);
      }
      // Returns early so that the reset below, which nulls the list, runs only when the SD card
      // bit is clear.
      return;
    }
    this.sdCardDataSize = 0L;
    this.sdCardDataPaths = null;
  }
  
  public List<String> getSDCardDataPaths()
  {
    return this.sdCardDataPaths;
  }
  
  public long getSDCardDataSize()
  {
    return this.sdCardDataSize;
  }
  
  public String getSystemDataPath()
  {
    return this.systemDataPath;
  }
  
  public long getSystemDataSize()
  {
    return this.systemDataSize;
  }
  
  public boolean hasAppEntity()
  {
    return (this.appMask & 0x1) != 0;
  }
  
  public boolean hasSDCardData()
  {
    return (this.appMask & 0x4) != 0;
  }
  
  public boolean hasSystemData()
  {
    return (this.appMask & 0x2) != 0;
  }
  
  public final boolean isSDCardDataExist()
  {
    // With no recorded paths only the flag counts; otherwise the first path must also exist on
    // disk.
    if ((this.sdCardDataPaths == null) || (this.sdCardDataPaths.isEmpty())) {
      return this.sdCardDataExist;
    }
    File file = new File(this.sdCardDataPaths.get(0));
    return (this.sdCardDataExist) && (file.exists());
  }
  
  public final boolean isSystemDataExist()
  {
    // True only when the flag set from outside is on and the system data path currently exists.
    File file = new File(this.systemDataPath);
    return (this.systemDataExist) && (file.exists());
  }
  
  public final void setIsSDCardDataExist(boolean exist)
  {
    this.sdCardDataExist = exist;
  }
  
  public final void setIsSystemDataExist(boolean exist)
  {
    this.systemDataExist = exist;
  }
  
  public void setSDCardData(long size, List<String> paths)
  {
    // ORing keeps the bits already set, so calling this on mask 3 gives 7.
    this.appMask |= 0x4;
    this.sdCardDataSize = size;
    this.sdCardDataPaths = paths;
  }
  
  public void setSystemData(long size, String path)
  {
    this.appMask |= 0x2;
    this.systemDataSize = size;
    this.systemDataPath = path;
  }
  
  public void setSystemDataPath(String path)
  {
    // Changes only the path and leaves the mask as it is, so the path is serialized only if the
    // system data bit is already set.
    this.systemDataPath = path;
  }
}
