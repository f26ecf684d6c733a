/*
 * Confirms and carries out deleting media items from a dialog. The positive button takes the paths
 * to delete from the progress listener and starts a background task, while cancel or any other
 * button reports false back to the listener. The task sends the item identities to the remote
 * delete API off the main thread. Only on a 200 status does it remove the same paths from the
 * local data manager for the source set. A blocking progress dialog shows while it runs, and at
 * the end the listener is told true, whether or not the delete worked.
 */
package com.renbenix.album.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renbenix.album.data.AlbumDataManager;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.data.download.ApiDeletePhoto;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;

import java.util.List;

import mineRio.Android.Camera360.R;

public class DeleteMediaListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    Context mContext;

    AlbumDataManager manager;

    MediaSet mSourceMediaSet;

    DeleteMediaProgressListener progressListener;

    /**
     * The activity is stored as a plain Context and is used later to build the progress dialog and
     * the failure toast.
     */
    public DeleteMediaListener(Activity context, AlbumDataManager data, MediaSet source
            , DeleteMediaProgressListener listener) {
        progressListener = listener;
        mContext = context;
        manager = data;
        mSourceMediaSet = source;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (progressListener != null) {
            progressListener.onConfirmDialogDismissed(false);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With an empty path list nothing starts and the dialog stays open.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            List<MediaPath> list = progressListener.getDeletePaths();
            if (list.size() > 0) {
                new DeleteMeidaTask(list).execute();
                dialog.dismiss();
            }
        } else {
            if (progressListener != null) {
                progressListener.onConfirmDialogDismissed(false);
            }
            return;
        }
    }

    /**
     * Callback that supplies the paths at confirm time and hears when the flow ends; confirmed is
     * true only after the delete task finishes.
     */
    public interface DeleteMediaProgressListener {
        public void onConfirmDialogDismissed(boolean confirmed);

        public List<MediaPath> getDeletePaths();
    }

    private class DeleteMeidaTask extends AsyncTask<Void, Void, Integer> {

        BSProgressDialog mDialog;

        /**
         * 删除图片列表
         */
        private List<MediaPath> mDeletePaths;

        public DeleteMeidaTask(List<MediaPath> delelePaths) {
            this.mDeletePaths = delelePaths;
        }


        @Override
        protected Integer doInBackground(Void... params) {
            // The array keeps list order, so photoIds[i] matches paths[i] for both the API call
            // and the local delete.
            MediaPath[] paths = new MediaPath[mDeletePaths.size()];
            mDeletePaths.toArray(paths);

            String[] photoIds = new String[paths.length];
            int i = 0;
            for (MediaPath p : paths) {
                photoIds[i++] = p.getIdentity();
            }

            ApiDeletePhoto api = new ApiDeletePhoto(mContext, photoIds);
            ApiDeletePhoto.Response response = null;
            try {
                // The request runs synchronously on this worker thread; any exception is turned
                // into the -1 failure code.
                response = api.get();
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }

            // Local records are removed only after the server confirms, so a 500 response returns
            // -1, keeps local data and shows the fail toast.
            if (response != null && response.status == 200) {
                manager.delete(paths, mSourceMediaSet);
                return response.status;
            }

            return -1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new BSProgressDialog(mContext);
            mDialog.setProgressStyle(6);
            mDialog.show();
            // Made non-cancelable so the user cannot dismiss it while the task runs.
            mDialog.setCancelable(false);
            mDialog.setOrientation(0, false);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);
            // 删除失败提示
            if (resultCode == -1) {
                if (mContext != null) {
                    Toast.makeText(
                            mContext,
                            mContext.getString(R.string.pgcommon_delete_fail),
                            Toast.LENGTH_SHORT).show();
                }
            }
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }

            // Reported true even after a failure, so the listener should reload rather than assume
            // the items are gone.
            if (progressListener != null) {
                progressListener.onConfirmDialogDismissed(true);
            }
        }
    }

}
