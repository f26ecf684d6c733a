/*
 * Runs the splice tab. It shows the activity's shared drawables in a SplicePuzzleView and, on
 * request, stitches them into one image through GPhotoJNI on a worker thread. It then imports the
 * file into the album and reports a Boolean through the TaskResult given to saveSplicePuzzle2File.
 * save returns null here; the activity calls saveSplicePuzzle2File for this tab instead. onResume
 * starts and binds the PhotoProcesser, and onPause unbinds it.
 */
package com.renbenix.camera360.puzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.Camera360Lib.task.TaskResult;
import com.renbenix.camera360.base.MaxSpeedRuner;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.puzzle.view.PuzzlePhotoDrawable;
import com.renbenix.camera360.puzzle.view.SplicePuzzleView;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.camera360.save.processer.PhotoProcesserUtils;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import mineRio.Android.Camera360.R;
import mineRio.Android.GPhoto.GPhotoJNI;

public class SplicePuzzleFragment extends PuzzleFragment {
    private static final String TAG = "SplicePuzzleFragment";
    private SplicePuzzleView mSplicePuzzleView;
    /**
     * Holds the callback of the latest save request; a second call replaces it before the earlier
     * thread reports.
     */
    private TaskResult<Boolean> mSplicePuzzleSaveResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.puzzle_fragment_splice, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSplicePuzzleView = (SplicePuzzleView) view.findViewById(R.id.splice_puzzle_view);
    }

    @Override
    public Bitmap save() {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        PhotoProcesser.getInstance().unBind(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the view whenever the tab returns, which covers loading that finished while
        // another tab was showing.
        onPhotoLoadSuccess();
        PhotoProcesser.getInstance().start(getActivity());
        PhotoProcesser.getInstance().bind(getActivity());
    }

    @Override
    public void onPhotoLoadSuccess() {
        // The fragment may already be detached when the activity's load task calls in.
        if (getActivity() == null) {
            return;
        }
        List<PuzzlePhotoDrawable> drawelables = ((PuzzleMainActivity) getActivity()).getPuzzlePhotos();
        if (drawelables == null) {
            return;
        }
        mSplicePuzzleView.setPuzzlePhotos(drawelables);
    }

    /**
     * Returns at once; the result arrives later on the new thread through the given TaskResult,
     * never on the UI thread.
     */
    public void saveSplicePuzzle2File(TaskResult<Boolean> taskResult) {
        mSplicePuzzleSaveResult = taskResult;
        new Thread(new SaveRuner()).start();
    }

    private class SaveRuner extends MaxSpeedRuner {
        /**
         * The output width is passed to makeSpliceImage. The margin goes to both SetParams and
         * makeSpliceImage.
         */
        private static final int PUZZLE_SPLICE_PIC_WIDTH = 550; // 拼接图的宽度
        private static final int SPLICE_PIC_MARGIN = 6; // 拼接图分割线宽度
        public final String SPLICE_TEMP_PATH = FileTool.TEMP_PUZZLE_SPLICE;

        private GPhotoJNI mGPhotoJNI = null;
        // Set with notifyAll, so a callback that comes before the wait below is not lost.
        private boolean mThumbSaved;
        // A failed save sends no thumbnail, only onPictureSaved(false).
        private boolean mSaveFailed;

        /**
         * Encodes at full JPEG quality into memory, because the native side takes encoded bytes
         * plus their length.
         */
        private byte[] Bitmap2Bytes(Bitmap bm) { // bitmap转二进制图片
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            return baos.toByteArray();
        }

        /**
         * Feeds each drawable's bitmap to the native side, then has it write the stitched image to
         * SPLICE_TEMP_PATH. The count passed is the list size, including entries whose bitmap was
         * null and skipped.
         */
        private void doOrgPic() {
            List<PuzzlePhotoDrawable> drawelables = ((PuzzleMainActivity) getActivity())
                    .getPuzzlePhotos();
            mGPhotoJNI = new GPhotoJNI();
            doSplicePic(drawelables);
            mGPhotoJNI.makeSpliceImage(drawelables.size(), PUZZLE_SPLICE_PIC_WIDTH, SPLICE_TEMP_PATH,
                    SPLICE_PIC_MARGIN);
        }

        private void doSplicePic(List<PuzzlePhotoDrawable> data) {
            Bitmap bitmap = null;
            mGPhotoJNI = new GPhotoJNI();
            // The loop index is the grid slot, so slots follow list order even when a null bitmap
            // leaves a slot unset.
            for (int i = 0; i < data.size(); i++) {
                bitmap = data.get(i).bitmap;
                if (bitmap != null) {
                    byte[] bData = Bitmap2Bytes(bitmap);
                    mGPhotoJNI.SetParams(90, true, false, SPLICE_PIC_MARGIN, 0);
                    mGPhotoJNI.setGridImage(i, bData, bData.length, 0);
                }

            }
        }

        /**
         * Success means only that SPLICE_TEMP_PATH exists after the native call.
         */
        private boolean isOrgPicMaked() {
            doOrgPic();
            File tempSplice = new File(SPLICE_TEMP_PATH);
            return tempSplice.exists();
        }

        @Override
        public void maxRun() {
            // A failed stitch is reported through onSuccess(false), not onError, so the activity
            // shows the failure toast either way.
            if (!isOrgPicMaked()) {
                if (mSplicePuzzleSaveResult != null)
                    mSplicePuzzleSaveResult.onSuccess(false);
                return;
            }
            boolean saved = false;
            try {
                // 将照片插入到相册
                PhotoProcesserItem item = PhotoProcesserUtils.obtainEmptyForImport();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode reads the file's width and height without loading any
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(SPLICE_TEMP_PATH, options);
                item.setWidth(options.outWidth);
                item.setHeight(options.outHeight);
                Thread.sleep(100);
                PictureInfo info = PhotoProcesserUtils.createForPuzzle(SPLICE_TEMP_PATH, false);
                PhotoProcesser.getInstance()
                        .save(info, null, null, new IPictureSaveCallback() {

                            @Override
                            public void onPictureSaved(PictureInfo pictureInfo, boolean isAdd2Album) {
                                if (!isAdd2Album) {
                                    synchronized (SaveRuner.this) {
                                        mSaveFailed = true;
                                        SaveRuner.this.notifyAll();
                                    }
                                }
                            }

                            @Override
                            public void onThumbNailSaved(Bitmap thumbBmp) {
                                GLogger.i(TAG, "-----  >> 8.2 insert project finish");
                                synchronized (SaveRuner.this) {
                                    mThumbSaved = true;
                                    SaveRuner.this.notifyAll();
                                }
                            }
                        });
                // Waits like PuzzleBitmapSaver until the thumbnail callback or a failed insert
                // sets a flag under this monitor.
                synchronized (this) {
                    GLogger.i(TAG, "-----  >> 8.1 insert project, waiting");
                    while (!mThumbSaved && !mSaveFailed) {
                        SaveRuner.this.wait();
                    }
                }
                // True only when the thumbnail arrived and no failure was flagged.
                saved = !mSaveFailed;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Reports once on this path, including after an exception or an interrupted wait,
                // where saved stays false.
                if (mSplicePuzzleSaveResult != null) {
                    mSplicePuzzleSaveResult.onSuccess(saved);
                }
            }

        }
    }

}
