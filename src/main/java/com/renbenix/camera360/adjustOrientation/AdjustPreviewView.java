/*
 * Holds a plain SurfaceView and a GL PGGLSurfaceView from its layout, and sizes whichever is
 * visible to the camera preview size. The preview width and height are applied swapped, so a
 * landscape frame fills a portrait view. The frame is scaled to cover the view and centred,
 * cropping the overflow. setPreViewSize stores the size and requests a new layout; until a size is
 * set, both surfaces fill the view.
 */
package com.renbenix.camera360.adjustOrientation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;

import us.renbenix.androidsdk.PGGLSurfaceView;

import mineRio.Android.Camera360.R;

public class AdjustPreviewView extends RelativeLayout {
    private PGGLSurfaceView mRenderSurfaceView;
    private SurfaceView mSurfaceView;

    public PGGLSurfaceView getRenderSurfaceView() {
        return mRenderSurfaceView;
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    private SizeInfo mPreviewSize;

    public AdjustPreviewView(Context context) {
        this(context, null);
    }

    public AdjustPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AdjustPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both lookups expect these ids among the inflated children, and onLayout uses the fields
        // without a null check.
        mSurfaceView = (SurfaceView) findViewById(R.id.sur_camera);

        mRenderSurfaceView = (PGGLSurfaceView) findViewById(R.id.gls_camera);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int previewHeight = 0;
        int previewWidth = 0;
        if (mPreviewSize != null) {
            previewHeight = mPreviewSize.getHeight();
            previewWidth = mPreviewSize.getWidth();
        }
        if (previewHeight != 0 && previewWidth != 0) {
            float scale = 1.0f;
            float xOffset = 0f;
            float yOffset = 0f;
            // Compares aspect ratios by cross-multiplying. For example, a 640x480 preview in a
            // 1080x1920 view gives 480*1920 > 640*1080, so scale is 1920/640 = 3. The frame is
            // then 1440 wide by 1920 tall, and xOffset is (1080-1440)/2 = -180, cropping 180
            // pixels on each side.
            if (previewHeight * height > previewWidth * width) {    // preview超出浏览框的宽, 按高缩放
                scale = height / (float) previewWidth;
                xOffset = (width - previewHeight * scale) * 0.5f;
            } else {                            // preview超出浏览框的高, 按宽缩放
                // For example, a 640x480 preview in a 1080x1200 view gives scale 1080/480 = 2.25.
                // The frame is 1080 by 1440, and yOffset is -120.
                scale = width / (float) previewHeight;
                yOffset = (height - previewWidth * scale) * 0.5f;
            }

            int frameHeight = (int) (scale * previewHeight);
            int frameWidth = (int) (scale * previewWidth);

            // Only visible surfaces are positioned. Because of the swap, frameHeight sets the
            // horizontal extent and frameWidth the vertical one.
            if (mSurfaceView.getVisibility() == VISIBLE) {
                mSurfaceView.layout((int) xOffset, (int) yOffset, (int) (xOffset + frameHeight), (int) (yOffset + frameWidth));
            }
            if (mRenderSurfaceView.getVisibility() == VISIBLE) {
                mRenderSurfaceView.layout((int) xOffset, (int) yOffset, (int) (xOffset + frameHeight), (int) (yOffset + frameWidth));
            }
        } else {
            // With no size yet, or a zero dimension, both visible surfaces fill the view.
            if (mSurfaceView.getVisibility() == VISIBLE) {
                mSurfaceView.layout(0, 0, width, height);
            }
            if (mRenderSurfaceView.getVisibility() == VISIBLE) {
                mRenderSurfaceView.layout(0, 0, width, height);
            }
        }
    }

    public void setPreViewSize(SizeInfo sizeInfo) {
        mPreviewSize = sizeInfo;
        requestLayout();
    }
}
