/*
 * Feeds a list view with one row per download task, built from the adapter's own copy of the list
 * given to set. Each getView reads the thumbnail from the shared CloudTaskBitmapCache and shows a
 * default picture while it is missing. When the cache calls onBitmapLoaded, the adapter redraws
 * all rows so the picture appears. A row's state text and progress bar follow the item's state and
 * byte counts.
 */
package com.renbenix.album.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbenix.album.data.download.PGImageDownloader;
import com.renbenix.album.data.image.CloudTaskBitmapCache;
import com.renbenix.album.data.image.CloudTaskItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mineRio.Android.Camera360.R;

/**
 * The rows of the download task list: each picture's thumbnail, file name, state and progress.
 */
public class CloudTaskAdapter extends BaseAdapter implements CloudTaskBitmapCache.OnBitmapLoadedListener {
    private final Context mContext;
    private final PGImageDownloader mDownloader;
    /**
     * The adapter's own copy, so later changes to the caller's list show only after another call
     * to set.
     */
    private final ArrayList<CloudTaskItem> mItems = new ArrayList<CloudTaskItem>();

    public CloudTaskAdapter(Context context) {
        mContext = context;
        mDownloader = new PGImageDownloader(context);
    }

    public void set(List<CloudTaskItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public CloudTaskItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever set changes the order of the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every view in the row is set again below, including hiding
        // the progress bar when it is not needed.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.album_cloud_task_item, parent, false);
        CloudTaskItem item = getItem(position);
        ImageView thumb = (ImageView) view.findViewById(R.id.iv_cloud_task_thumb);
        // Passes this adapter as the listener; a null result means the thumbnail is not in the
        // cache yet.
        Bitmap bitmap = CloudTaskBitmapCache.instance().get(mDownloader, item.mThumbnailKey, this);
        if (bitmap != null) {
            thumb.setImageBitmap(bitmap);
        } else {
            thumb.setImageResource(R.drawable.ab_cloud_task_thumb_default);
        }
        ((TextView) view.findViewById(R.id.tv_cloud_task_name)).setText(
                new File(item.mRequest.saveFilePath).getName());
        TextView state = (TextView) view.findViewById(R.id.tv_cloud_task_state);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.pb_cloud_task);
        switch (item.mDownloadingState) {
            case CloudTaskItem.STATE_FAILED:
                state.setText(R.string.cloud_task_state_failed);
                progress.setVisibility(View.GONE);
                break;
            case CloudTaskItem.STATE_DOWNLOADING:
                state.setText(R.string.cloud_task_state_downloading);
                progress.setVisibility(View.VISIBLE);
                // With an unknown size (mTotal of zero or less) the bar shows 0 of 100; otherwise
                // byte counts are used as they are, so 512 of 2048 fills a quarter.
                progress.setMax(item.mTotal > 0 ? item.mTotal : 100);
                progress.setProgress(item.mTotal > 0 ? item.mDownloaded : 0);
                break;
            // Every other state is shown as waiting.
            default:
                state.setText(R.string.cloud_task_state_waiting);
                progress.setVisibility(View.GONE);
                break;
        }
        return view;
    }

    @Override
    public void onBitmapLoaded(String key) {
        notifyDataSetChanged();
    }
}
