package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A SurfaceView's surface (Robolectric's holder gives no canvas), for the start and every test: the
 * holder's lockCanvas gives a canvas on a surface of the view's size, and the frame last posted shows
 * where the view is when its window is drawn (under the views drawn after it, as the window's hole
 * shows the surface). AppHost.showSurfaces gives and takes the surface, as the window does.
 * GLSurfaceViews keep Robolectric's part for them (Gl), on top of this one.
 */
@Implements(SurfaceView.class)
public class DeviceSurfaceShadow extends ShadowSurfaceView {

    @RealObject
    private SurfaceView mView;
    private final Holder mHolder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return mHolder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return mHolder;
    }

    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        if (mHolder.mPosted != null) {
            canvas.drawBitmap(mHolder.mPosted, 0, 0, null);
        }
        reflector(SurfaceViewReflector.class, mView).dispatchDraw(canvas);
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void dispatchDraw(Canvas canvas);
    }

    private final class Holder extends FakeSurfaceHolder {
        private Bitmap mSurface;
        private Bitmap mPosted;

        @Override
        public Canvas lockCanvas() {
            int width = Math.max(1, mView.getWidth());
            int height = Math.max(1, mView.getHeight());
            if (mSurface == null || mSurface.getWidth() != width || mSurface.getHeight() != height) {
                mSurface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(mSurface);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            mPosted = mSurface;
        }
    }

    /**
     * A GLSurfaceView, as Robolectric's ShadowGLSurfaceView takes it (which stands on Robolectric's
     * SurfaceView shadow, not this one): no GL thread runs on pause and resume, and the GL threads
     * of the views of earlier tests end when a new test's phone starts (AppHost.boot).
     */
    @Implements(GLSurfaceView.class)
    public static class Gl extends DeviceSurfaceShadow {

        private static final Queue<WeakReference<GLSurfaceView>> sViews = new ConcurrentLinkedQueue<WeakReference<GLSurfaceView>>();

        @RealObject
        private GLSurfaceView mGlView;

        @Implementation
        protected void __constructor__(Context context) {
            sViews.add(new WeakReference<GLSurfaceView>(mGlView));
        }

        @Implementation
        protected void __constructor__(Context context, AttributeSet attrs) {
            sViews.add(new WeakReference<GLSurfaceView>(mGlView));
        }

        @Implementation
        protected void onPause() {
        }

        @Implementation
        protected void onResume() {
        }

        public static void reset() {
            WeakReference<GLSurfaceView> ref;
            while ((ref = sViews.poll()) != null) {
                Object thread = ref.get() == null ? null : ReflectionHelpers.getField(ref.get(), "mGLThread");
                if (thread != null) {
                    ReflectionHelpers.callInstanceMethod(thread, "requestExitAndWait");
                }
            }
        }
    }
}
