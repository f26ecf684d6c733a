/*
 * Binds a grid of SceneTemplate items to thumbnail cells, setting their badges and loading each
 * cover image. getView reuses cells through ViewHolder and sizes the icon square to pictureSize.
 * It shows the local JPG through ImageLoader when SceneTemplateInstall reports it present. When
 * the JPG is missing, an ImagesLoaderAsyncTask downloads the cover through SceneTemplateModel on a
 * thread pool, records the new path and length in the adapter's list, and displays it on the UI
 * thread. mSceneTemplateDownloadList, shared by all running tasks under a lock, allows one
 * download per template key at a time.
 */
package com.renbenix.camera360.scenetemplate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.camera360.adapter.AdapterBase;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mineRio.Android.Camera360.R;

public class SceneItemAdapter extends AdapterBase {
	private static final String TAG = "SceneTemplateAdapter"; //$NON-NLS-1$
	private static final String YES = "Yes";
	private static final String NO = "No";
	private SceneTemplateModel mSceneTemplateModel;
	private ArrayList<SceneTemplate> mSceneTemplateDownloadList = new ArrayList<SceneTemplate>();
	/**
	 * Static, so each constructor overwrites it and the latest adapter's thumbnail size applies to
	 * every instance.
	 */
	private static int pictureSize = 150;
	public SceneItemAdapter(Context context, List<SceneTemplate> list,
			int childThumbnailSize,SceneTemplateModel sceneTemplateModel) {
		super(context, list);
		pictureSize = childThumbnailSize;
		mSceneTemplateModel = sceneTemplateModel;
	}

	// 获取缩略图选择的用户选择key
	private String getSceneSelectKey(Context mContext) {
		return "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(
					R.layout.scene_template_grid_item, null);
			holder = new ViewHolder();
			holder.layMain = (RelativeLayout) convertView
					.findViewById(R.id.lay_scene_template_item_main);
			holder.layContainer = (RelativeLayout) convertView
					.findViewById(R.id.lay_scene_item_container);
			holder.ivSceneDownload = (ImageView) convertView
					.findViewById(R.id.iv_scene_download);
			holder.ivSceneNew = (ImageView) convertView
					.findViewById(R.id.iv_scene_new);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.ivSceneIcon = (ImageView) convertView
				.findViewById(R.id.iv_scene_template_icon);
		ViewGroup.LayoutParams childLp = holder.ivSceneIcon.getLayoutParams();
		childLp.height = pictureSize;
		childLp.width = pictureSize;
		holder.ivSceneIcon.setLayoutParams(childLp);

		SceneTemplate sceneTemplate = (SceneTemplate) this.getList().get(
				position);
		// 处理云模板的的new标识
		if (sceneTemplate.getIsNew() != null
				&& sceneTemplate.getIsNew().equals(YES)
				&& sceneTemplate.getLocationType() != 3
				&& sceneTemplate.getLocationType() != 2) {
			// The badge shows only when isNew is exactly "Yes" and locationType is neither 2 nor
			// 3; templates built by SceneLocalParser carry type 2, so they never show it.
			holder.ivSceneNew.setVisibility(View.VISIBLE);
		} else {
			holder.ivSceneNew.setVisibility(View.GONE);
		}

		// 处理模板下载标识
		if (sceneTemplate.getLocationType() == 4
				|| sceneTemplate.getLocationType() == 5) {
			holder.ivSceneDownload.setVisibility(View.VISIBLE);
		} else {
			holder.ivSceneDownload.setVisibility(View.GONE);
		}

		if (getSceneSelectKey(getContext()).equals(sceneTemplate.getKey())) {
			holder.layContainer.setBackgroundResource(R.drawable.camera_bg_effect_child_selected);
		} else {
			holder.layContainer.setBackgroundResource(R.drawable.camera_bg_effect_child_normal);
		}

		// The placeholder is set before any load so a recycled cell does not keep the previous
		// item's picture while the new one loads.
		holder.ivSceneIcon.setImageResource(R.drawable.scene_defaut);
		holder.ivSceneDownload.setTag(position);
		// This id tag lets onPostExecute tell whether the view still shows the same item after
		// recycling.
		holder.ivSceneIcon.setTag(Long.valueOf(sceneTemplate.getId()));
		if (!SceneTemplateInstall.isJpgFileLost(sceneTemplate)) {
			ImageLoader
					.getInstance()
					.displayImage(
							"file://" + sceneTemplate.getSceneJpgFile(),
							holder.ivSceneIcon, displayImageOptions);
		} else {
			ImagesLoaderAsyncTask loader = new ImagesLoaderAsyncTask();
			loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					sceneTemplate, holder.ivSceneIcon);
		}
		return convertView;
	}

	private class ImagesLoaderAsyncTask extends
			AsyncTask<Object, Object[], Object[]> {
		@Override
		protected Object[] doInBackground(Object... params) {
			SceneTemplate sceneTemplate = (SceneTemplate) params[0];
			ImageView imgView = (ImageView) params[1];
			// 是否已关闭
			if (NO.equals(sceneTemplate.getClosed())) {
				boolean added;
				synchronized (mSceneTemplateDownloadList) {
					// contains relies on SceneTemplate.equals, which compares only keys, so items
					// with the same key share one download. The check and the add run under one
					// lock, so two tasks cannot both add the same key.
					added = !mSceneTemplateDownloadList.contains(sceneTemplate);
					if (added) {
						// 添加下载列表
						mSceneTemplateDownloadList.add(sceneTemplate);
					}
				}
				// 判断是否添加到下载列表
				if (added) {
					GLogger.i(TAG, "Download:" + sceneTemplate.toString()); //$NON-NLS-1$
					// Runs outside the lock so other tasks are not blocked during the network
					// call; afterwards the entry is removed whatever the result.
					long result = mSceneTemplateModel.downloadCover(sceneTemplate);
					// 下载完成后移除模板列表
					synchronized (mSceneTemplateDownloadList) {
						mSceneTemplateDownloadList.remove(sceneTemplate);
					}
					if (result != HttpDownloader.DOWNLOAD_ERROR) {
						List sceneTemplateList = SceneItemAdapter.this.getList();
						if(sceneTemplateList != null){
							// indexOf also matches by key, so the entry updated is the list's item
							// with that key, which may be a different object from the one passed
							// in.
							int index = sceneTemplateList.indexOf(sceneTemplate);
							if ((index != -1) && index < sceneTemplateList.size()) {
								SceneTemplate sceneTemplateNew = (SceneTemplate) sceneTemplateList.get(index);
								// Example: key 123 gives LOCAL_TEMPLATE_PATH/123.jpg, and the
								// value returned by downloadCover is stored as the JPG length.
								sceneTemplateNew.setSceneJpgFile(SceneTemplateUtil.LOCAL_TEMPLATE_PATH+ File.separator+ sceneTemplate.getKey() + ".jpg");
								sceneTemplateNew.setSceneJpgFileLength(result);
								Object[] object = new Object[2];
								object[0] = sceneTemplate;
								object[1] = imgView;
								return object;
							}
						}
					}
				}
			}
			// Null for closed templates, keys already downloading, failed downloads or items no
			// longer in the list; onPostExecute then leaves the placeholder.
			return null;
		}

		@Override
		protected void onPostExecute(Object... params) {
			if (params != null) {
				SceneTemplate sceneTemplate = (SceneTemplate) params[0];
				ImageView imgView = (ImageView) params[1];
				Long imgId = (Long) imgView.getTag();
				// Skips the display if the view has been bound to another template since the task
				// started, comparing against the id tag set in getView.
				if (sceneTemplate.getId() == imgId.longValue()) {
					ImageLoader.getInstance().displayImage(
							"file://" + sceneTemplate.getSceneJpgFile(), imgView,
							displayImageOptions);
				}
			}
		}
	}

	static class ViewHolder {
		RelativeLayout layMain;
		RelativeLayout layContainer;
		ImageView ivSceneIcon;
		ImageView ivSceneDownload;
		ImageView ivSceneNew;
	}

	/**
	 * Covers are cached in memory only; a failed load or an empty URI shows the default scene
	 * picture.
	 */
	private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(false)
	.showImageOnFail(R.drawable.scene_defaut)
	.showImageForEmptyUri(R.drawable.scene_defaut)
	.build();
}
