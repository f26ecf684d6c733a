package mineRio.Android.Camera360.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import host.AppHost;

import mineRio.Android.Camera360.R;

/**
 * The camera as a user meets it under the host: started from the launcher, past the first-run
 * guide, with its preview surface laid out by the window (what the system does on a phone).
 */
public final class CameraRun {

    public final AppHost host;

    private CameraRun(AppHost host) {
        this.host = host;
    }

    public static CameraRun start() {
        return start(AppHost.start());
    }

    public static CameraRun start(AppHost host) {
        host.settle(300);
        if (host.find("guide_skip") != null) {
            host.tap("guide_skip");
        }
        return new CameraRun(host).showPreview();
    }

    /** The window gives the preview its surface, so the camera starts its preview; dismisses the effect tip. */
    public CameraRun showPreview() {
        host.showSurfaces().settle(300);
        View tip = host.find("id_effect_mode_prompt_root_view");
        if (tip != null && tip.getVisibility() == View.VISIBLE) {
            press(tip);
        }
        return this;
    }

    public void press(String idName) {
        press(host.find(idName));
    }

    public void press(View v) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        host.idle();
    }

    public CameraMainActivity activity() {
        return host.top(CameraMainActivity.class);
    }

    public Fragment fragmentIn(int containerId) {
        return activity().getSupportFragmentManager().findFragmentById(containerId);
    }

    public Fragment camera() {
        return fragmentIn(R.id.camera_container);
    }

    public boolean shown(String idName) {
        View v = host.find(idName);
        return v != null && v.isShown();
    }

    /** Ends every activity, as leaving the app does. */
    public void close() {
        for (Activity a : host.stack()) {
            a.finish();
        }
        host.idle();
    }
}
