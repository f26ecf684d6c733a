/*
 * Supplies the grid item views for the selected-photo strip, showing each slot's thumbnail with a
 * delete control. The constructor passes the observable's list to the base adapter through set,
 * and getItem reads entries by position from there. A delete click hands that position to the
 * hosting PhotoChoiceActivity's disSelectPhoto.
 */
package com.renbenix.camera360.gallery.photochoice;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renbenix.camera360.base.BaseArrayAdapter;

import mineRio.Android.Camera360.R;

public class SelectedPhotosAdapter extends BaseArrayAdapter<SelectedPhotosObservable.PhotoSlotMetaData> {

    private static final String TAG = "SelectedPhotosAdapter";

    /**
     * Supplies the layout inflater, and must be a PhotoChoiceActivity, because delete clicks cast
     * it to that type.
     */
    private Activity mActivity;

    private class ViewHolder {
        ImageView photoIV;
        View deleteBtn;
    }

    public SelectedPhotosAdapter(Activity activity, SelectedPhotosObservable selectedPhotosObservable) {
        super();
        this.mActivity = activity;
        set(selectedPhotosObservable.getMetaDatas());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated once and its two view lookups are cached in the tag; a recycled
        // row reuses that holder instead of calling findViewById again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mActivity.getLayoutInflater().inflate(R.layout.album_gv_item_choice_photo, null);
            holder.photoIV = (ImageView) convertView.findViewById(R.id.iv_album_gv_item_choice_photo);
            holder.deleteBtn = convertView.findViewById(R.id.iv_album_gv_item_choice_photo_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SelectedPhotosObservable.PhotoSlotMetaData photoSlotMetaData = getItem(position);
        holder.photoIV.setImageBitmap(photoSlotMetaData.thumbnailBmp);
        // The listener is set again on every bind, so a recycled row deletes the position it now
        // shows rather than the one it was first built for.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhotoChoiceActivity) mActivity).disSelectPhoto(position);
            }
        });

        return convertView;
    }
}
