/*
 * Loads a source image file into the renderer's input slot 0 and, after rendering, writes the
 * result as a JPEG to a destination path, reporting the outcome to the action listener. When EXIF
 * bytes are supplied, the render goes to a temporary path first and writeExif then copies it, with
 * the EXIF block, to the real destination. Callers set the paths, quality, listener and optional
 * EXIF before the renderer calls inputResources and later outputResources.
 */
package us.renbenix.androidsdk.pgedit.rendererMethod;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.image.Exif;

import java.io.File;
import java.io.IOException;

public class InputPathRendererMethodProxy extends BaseRendererMethod.BaseRendererMethodProxy {
    private static final String TAG = InputPathRendererMethodProxy.class.getSimpleName();

    /**
     * JPEG quality passed to getMakedImage2JpegFile; it stays 0 unless setPhotoQuality is called.
     */
    protected int mQuality;
    protected String mSrcPath;
    protected String mDstPath;
    /**
     * When non-null, output is redirected to mExifTempPath and the EXIF bytes are merged in
     * afterwards.
     */
    protected byte[] mExif;
    protected String mExifTempPath;

    @Override
    public boolean inputResources() {
        if (!mBaseRendererMethod.setImageFromPath(0, mSrcPath)) {
            if(mActionListener != null) {
                mActionListener.fail();
            }
            GLogger.i(TAG, "setImageFromPath fail, mPath = " + mSrcPath);
            return false;
        }
        return true;
    }

    @Override
    public void outputResources() {
        String dstPath;
        // With EXIF the renderer writes to the temp file, which is the source that writeExif reads
        // from, so mDstPath itself is only produced by the EXIF copy.
        if(mExif == null) {
            dstPath = mDstPath;
        }else {
            dstPath = mExifTempPath;
        }
        File dstFile = new File(dstPath);
        // getParentFile returns null for a bare file name, so the path is expected to include a
        // directory.
        File parentFile = dstFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (!mBaseRendererMethod.getMakedImage2JpegFile(dstPath, mQuality)) {
            if(mActionListener != null) {
                mActionListener.fail();
            }
            GLogger.i(TAG, "getMakedImage2JpegFile fail");
        } else {
            if(mExif != null) {
                try {
                    // Arguments follow writeExif's order: the final destination first, then the
                    // temp file just written.
                    writeExif(mDstPath, dstPath, mExif);
                } catch (IOException e) {
                    e.printStackTrace();
                    if(mActionListener != null) {
                        mActionListener.fail();
                    }
                    GLogger.i(TAG, "exifToJpegFile fail");
                    return;
                }
            }
            // The cast requires the listener set here to be an OutputRendererMethodActionListener,
            // since success() exists only on that type; fail() is on the base type.
            if(mActionListener != null) {
                ((BaseRendererMethod.OutputRendererMethodActionListener) mActionListener).success();
            }
        }
    }

    public void setPhotoQuality(int photoQuality) {
        this.mQuality = photoQuality;
    }

    @Override
    public void setActionListener(BaseRendererMethod.BaseRendererMethodActionListener actionListener) {
        this.mActionListener = actionListener;
    }

    public void setSrcDstPath(String srcPath, String dstPath) {
        this.mSrcPath = srcPath;
        this.mDstPath = dstPath;
    }

    /**
     * Creates the destination directory if needed, then Exif.exifToJpegFile reads the JPEG at
     * exifTempPath and writes it with the given EXIF bytes to dstPath; any IOException goes to the
     * caller.
     */
    protected void writeExif(String dstPath, String exifTempPath, byte[] exif) throws IOException {
        File dstFile = new File(dstPath);
        File parentFile = dstFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        Exif.exifToJpegFile(exifTempPath, dstPath, exif);
    }

    public void setExif(byte[] exif, String exifTempPath) {
        this.mExif = exif;
        this.mExifTempPath = exifTempPath;
    }
}
