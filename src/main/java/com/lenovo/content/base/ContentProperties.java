/*
 * Holds a loosely typed key-value bag of content attributes, with the nested interfaces supplying
 * the key strings grouped by kind of content. ObjectProps keys apply to every kind, and each
 * sub-interface inherits its parent's keys and adds those for items, files, media, contacts, apps,
 * folders, categories or store apps. Values go in untyped through add and come out through getters
 * that cast or convert them.
 */
package com.lenovo.content.base;

import java.util.HashMap;
import java.util.Map;

public final class ContentProperties {

	public interface ObjectProps {
		/*
		 * 以下属性值所有类型的Content都会涉及
		 */
		String KEY_ID = "id";

		String KEY_NAME = "name";

		String KEY_VER = "ver";

		String KEY_HAS_THUMBNAIL = "has_thumbnail";
	}

	public interface ContainerProps extends ObjectProps {

	}

	public interface ItemProps extends ObjectProps {
		String KEY_FILE_SIZE = "file_size";

		String KEY_FILE_PATH = "file_path";

		String KEY_IS_EXIST = "is_exist";

		// 缩略图路径
		String KEY_THUMBNAIL_PATH = "thumbnail_path";
	}

	public interface FileProps extends ItemProps {

		// 文件的最后一次修改日期
		String KEY_LAST_MODIFIED = "last_modified";
	}

	/**
	 * 媒体类文件内容共有的属性
	 */
	public interface MediaProps extends ItemProps {
		// 音频专辑名称
		String KEY_ALBUM_NAME = "album_name";

		// 音轨或者视频等的播放时间
		String KEY_DURATION = "duration";

		String KEY_MEDIA_ID = "media_id";

		// 音频艺术家名称
		String KEY_ARTIST_NAME = "artist_name";

		// 音频专辑ID
		String KEY_ALBUM_ID = "album_id";

		// 音频艺术家ID
		String KEY_ARTIST_ID = "artist_id";
	}

	public interface ContactProps extends ItemProps {

		String KEY_LOOKUP_KEY = "lookup_key";

		String KEY_CONTACT_ID = "contact_id";

		String KEY_SORT_KEY = "sort_key";

		// 联系人是否有电话
		String KEY_HAS_TEL_NUMBER = "has_tel_number";

		// 联系人电话号码
		String KEY_TEL_NUMBER = "tel_number";

		// 电话的属于的分类，例如 手机，办公..
		String KEY_TEL_TAG = "tel_tag";

	}

	public interface AppProps extends ItemProps {

		String KEY_PACKAGE_NAME = "package_name";

		String KEY_VERSION_CODE = "version_code";

		String KEY_VERSION_NAME = "version_name";
	}

	public interface FolderProps extends ContainerProps {
		// 是否根文件夹
		String KEY_IS_ROOT_FOLDER = "is_root_folder";

		// 是否卷文件夹
		String KEY_IS_VOLUME = "is_volume";

		/**
		 * Same "file_path" string as ItemProps.KEY_FILE_PATH, so folders and items share one key;
		 * FolderProps extends ContainerProps, not ItemProps, so it declares the key itself.
		 */
		String KEY_FILE_PATH = "file_path";
	}

	public interface CategoryProps extends ContainerProps {
		String KEY_CATEGORY_PATH = "category_path";

		String KEY_CATEGORY_ID = "category_id";

		String KEY_CATEGORY_LOCATION = "category_location";

		String KEY_CATEGORY_TYPE = "category_type";
	}

	public interface StoreAppProps extends AppProps {
		String KEY_RATING = "rating";

		String KEY_APP_TYPE = "app_type";

		String KEY_DOWNLOADS = "downloads";

		String KEY_TAG = "tag";
	}

	/**
	 * Unordered HashMap; add on an existing key replaces the value, and a stored null behaves like
	 * an absent key for every getter with a default.
	 */
	private Map<String, Object> values = new HashMap<String, Object>();

	public void add(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public Object get(String key, Object defaultValue) {
		Object o = values.get(key);
		return o != null ? o : defaultValue;
	}

	/**
	 * The typed getters cast without converting: the stored object must be exactly that boxed
	 * type, so an Integer stored under a key read with getLong throws ClassCastException.
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		Object o = values.get(key);
		return o != null ? (Boolean) o : defaultValue;
	}

	public float getFloat(String key, float defaultValue) {
		Object o = values.get(key);
		return o != null ? (Float) o : defaultValue;
	}

	public int getInt(String key, int defaultValue) {
		Object o = values.get(key);
		return o != null ? (Integer) o : defaultValue;
	}

	public long getLong(String key, long defaultValue) {
		Object o = values.get(key);
		return o != null ? (Long) o : defaultValue;
	}

	public Object getObject(String key) {
		return values.get(key);
	}

	public Object getObject(String key, Object defaultValue) {
		Object o = values.get(key);
		return o != null ? o : defaultValue;
	}

	/**
	 * Unlike the typed getters, any stored value is accepted and turned into text with
	 * String.valueOf, so an Integer 5 becomes "5".
	 */
	public String getString(String key) {
		Object o = values.get(key);
		return o != null ? String.valueOf(o) : null;
	}

	public String getString(String key, String defaultValue) {
		Object o = values.get(key);
		return o != null ? String.valueOf(o) : defaultValue;
	}

	public int size() {
		return values.size();
	}
}
