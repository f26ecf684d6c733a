/*
 * Pairs a ContentType with a FileType and converts lists of such pairs to and from JSON shaped
 * like {"items":[{"type":"music","filetype":"raw"}]}, using the enums' labels as the strings.
 * Parsing skips bad entries one by one, while serialization drops permits that lack either type.
 */
package com.lenovo.content.base;

import com.lenovo.anyshare.sdk.internal.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容许可类
 */
public class ContentPermit {
	private ContentType contentType;
	private FileType fileType;

	public ContentPermit(ContentType contentType, FileType fileType) {
		this.contentType = contentType;
		this.fileType = fileType;
	}

	/**
	 * Labels match case-insensitively; an unknown label leaves the field null instead of throwing,
	 * while a missing key throws JSONException.
	 */
	public ContentPermit(JSONObject js) throws JSONException {
		contentType = ContentType.fromString(js.getString("type"));
		fileType = FileType.fromString(js.getString("filetype"));
	}

	/**
	 * 从JSON解析ContentPermit集合
	 */
	public static List<ContentPermit> fromJSON(JSONObject js) {
		try {
			List<ContentPermit> permits = new ArrayList<ContentPermit>();

			JSONArray items = js.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				// Entries that are not objects are skipped silently; an object missing a key is
				// logged and skipped, so one bad entry does not lose the rest.
				JSONObject item = items.optJSONObject(i);
				if (item != null) {
					try {
						permits.add(new ContentPermit(item));
					} catch (JSONException e) {
						Logger.d("ContentPermit", "fromJSON:" + e.toString());
					}
				}
			}

			return permits;
		} catch (JSONException e) {
			Logger.e("ContentPermit", "fromJSON:" + e.toString());
			// A missing "items" array gives null, whereas fromJSONString gives an empty list for
			// unparseable text, so callers can see either outcome.
			return null;
		}
	}

	/**
	 * 从JSON字符串解析ContentPermit集合
	 */
	public static List<ContentPermit> fromJSONString(String json) {
		try {
			JSONObject js = new JSONObject(json);
			return fromJSON(js);
		} catch (JSONException e) {
			Logger.e("ContentPermit", "fromJSON:" + e.toString());
			return new ArrayList<ContentPermit>();
		}
	}

	/**
	 * 转换ContentPermit集合为JSON
	 */
	public static JSONObject toJSON(List<ContentPermit> permitList) {
		try {
			JSONObject js = new JSONObject();
			JSONArray arr = new JSONArray();
			for (int i = 0; i < permitList.size(); i++) {
				JSONObject item = permitList.get(i).toJSON();
				if (item != null) {
					arr.put(item);
				}
			}
			js.put("items", arr);
			return js;
		} catch (JSONException e) {
			Logger.e("ContentPermit", "toJSON:" + e.toString());
			return null;
		}
	}

	/**
	 * 转换ContentPermit集合为Json字符串
	 */
	public static String toJSONString(List<ContentPermit> permitList) {
		JSONObject js = toJSON(permitList);
		return (js == null) ? "" : js.toString();
	}

	public ContentType getContentType() {
		return contentType;
	}

	public FileType getFileType() {
		return fileType;
	}

	public boolean isSame(ContentType contentType, FileType fileType) {
		return (this.contentType == contentType && this.fileType == fileType);
	}

	/**
	 * 转换成JSON
	 */
	public JSONObject toJSON() {
		try {
			// A permit parsed from an unknown label has a null type and is dropped here, so it
			// does not survive a round trip.
			if (contentType == null || fileType == null)
				return null;
			JSONObject js = new JSONObject();
			js.put("type", contentType.toString());
			js.put("filetype", fileType.toString());
			return js;
		} catch (JSONException e) {
			Logger.e("ContentPermit", "toJSON:" + e.toString());
			return null;
		}
	}
}
