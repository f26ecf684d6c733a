package qr.recognize.camera;

import com.google.zxing.LuminanceSource;

/**
 * The luminance of the framing rect of a YUV preview frame (NV21, NV16 or yuv420p: the Y plane
 * comes first), handed on to zxing core's own source with no horizontal flip.
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource {

    private final com.google.zxing.PlanarYUVLuminanceSource mSource;

    public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
            int width, int height) {
        this(new com.google.zxing.PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top,
                width, height, false));
    }

    private PlanarYUVLuminanceSource(com.google.zxing.PlanarYUVLuminanceSource source) {
        super(source.getWidth(), source.getHeight());
        mSource = source;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return mSource.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return mSource.getMatrix();
    }

    @Override
    public boolean isCropSupported() {
        return true;
    }

    @Override
    public LuminanceSource crop(int left, int top, int width, int height) {
        return mSource.crop(left, top, width, height);
    }
}
