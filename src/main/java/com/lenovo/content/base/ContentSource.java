/*
 * Defines the contract for a provider of content: a subclass reports its path prefix and permits,
 * creates and looks up containers and items by ContentType and path, fills a container through
 * loadContainer and renders thumbnails. The constants and static helpers build relative path
 * strings such as "sdcard/items" or "albums/<id>".
 */
package com.lenovo.content.base;

import android.graphics.Bitmap;

import com.lenovo.anyshare.sdk.internal.bm;
import com.lenovo.anyshare.sdk.internal.bn;

import java.util.List;

/**
 * 表示一种内容的来源，通常表示某一内容提供方，可对应一个内容目录
 */
public abstract class ContentSource {

	public static final String PATH_ROOT = "/";

	public static final String PATH_ALL_ITEMS = "items";
	public static final String PATH_ALL_ALBUMS = "albums";
	public static final String PATH_ALL_ARTIST = "artists";

	public static final String PATH_STORE_APP_RECOMMEND_ALL_ITEMS = "recommend";

	public static final String PATH_APP_COMBO_CATEGORY = "combo";
	public static final String PATH_APP_SDCARD_COMBO_CATEGORY = "sdcard_combo";
	public static final String PATH_APP_SDCARD_CATEGORY = "sdcard";
	/**
	 * Built from the category name so the two stay in step, giving "sdcard/items"; the system and
	 * zip variants follow the same form, while the clone paths are written out in full.
	 */
	public static final String PATH_APP_SDCARD_ALL_ITEMS = PATH_APP_SDCARD_CATEGORY
			+ "/" + PATH_ALL_ITEMS;

	public static final String PATH_APP_SYSTEM_COMBO_CATEGORY = "system_combo";
	public static final String PATH_APP_SYSTEM_CATEGORY = "system";
	public static final String PATH_APP_SYSTEM_ALL_ITEMS = PATH_APP_SYSTEM_CATEGORY
			+ "/" + PATH_ALL_ITEMS;

	public static final String PATH_APP_ZIP_COMBO_CATEGORY = "zip_combo";
	public static final String PATH_APP_ZIP_CATEGORY = "zip";
	public static final String PATH_APP_ZIP_ALL_ITEMS = PATH_APP_ZIP_CATEGORY
			+ "/" + PATH_ALL_ITEMS;

	public static final String PATH_APP_LOCAL_CLONE_COMBO_CATEGORY = "local_clone_combo";
	public static final String PATH_APP_LOCAL_CLONE_ALL_ITEMS = "local_clone/items";

	public static final String PATH_APP_REMOTE_CLONE_COMBO_CATEGORY = "remote_clone_combo";
	public static final String PATH_APP_REMOTE_CLONE_ALL_ITEMS = "remote_clone/items";

	/**
	 * 获取某特定专辑在应用中提供的路径
	 * 
	 * @param albumId
	 *            专辑ID
	 */
	public static String getAlbumPathById(String albumId) {
		// Example: albumId "12" gives "albums/12"; a null id gives "albums/null" because %s
		// formats null that way.
		return String.format("albums/%s", albumId);
	}

	/**
	 * 获取当前应用的某特定cateoryId的所在位置
	 * 
	 * @param categoryIdPattern
	 *            categoryId占位字符串
	 * @param categoryId
	 *            父目录ID
	 */
	public static String getCategoryPathById(String categoryIdPattern,
			String categoryId) {
		return String.format("%s/%s", categoryIdPattern, categoryId);
	}

	/**
	 * 获取当前应用的某特定cateoryId的所在位置
	 * 
	 * @param categoryIdPattern
	 *            categoryId占位字符串
	 * @param categoryId
	 *            父目录ID
	 */
	public static String getCategoryPathById(String categoryIdPattern,
			int categoryId) {
		// Same result as the String overload, so ("cat", 3) gives "cat/3", without going through
		// String.format.
		return categoryIdPattern + "/" + categoryId;
	}

	/**
	 * 获得该内容目录的路径前缀
	 */
	public abstract String getPathPrefix();

	/**
	 * 返回该内容源允许获取的内容类型以及文件类型
	 */
	public abstract List<ContentPermit> getPermits();

	/**
	 * 创建一个容器，并返回该容器
	 * 
	 * @param path
	 *            容器路径
	 */
	public abstract ContentContainer createContainer(ContentType contentType,
			String path);

	/**
	 * 获取容器
	 * 
	 * @param path
	 *            容器路径
	 */
	public abstract ContentContainer getContainer(ContentType contentType,
			String path) throws bm;

	/**
	 * 获取对象
	 * 
	 * @param path
	 *            对象路径
	 */
	public abstract ContentItem getItem(ContentType contentType, String path)
			throws bm;

	/**
	 * 获得容器类型的下级目录信息
	 * 
	 * @param container
	 *            容器
	 */
	public abstract void loadContainer(ContentContainer container)
			throws bm;

	/**
	 * 加载对象的缩略图
	 */
	public abstract Bitmap loadThumbnail(ContentObject obj) throws bn;

	/**
	 * 加载对象缩略图，默认忽略宽高
	 */
	public Bitmap loadThumbnail(ContentObject obj, int width, int height)
			throws bn {
		// The default ignores the requested size and falls back to the one-argument form;
		// subclasses may override it to honour width and height.
		return this.loadThumbnail(obj);
	}
}
