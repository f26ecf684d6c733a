package com.renbenix.album.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The GL root lays its pane out on the UI thread and routes touches down the GL view tree: the
 * gallery's taps on slots rest on this, since GL itself does not draw here. A plain application
 * is enough for this framework-only check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GLRenderViewTest {

    private static class Recorder extends GLBaseView {
        final List<String> events = new ArrayList<String>();
        final String name;

        Recorder(String name) {
            this.name = name;
        }

        @Override
        protected boolean onTouch(MotionEvent event) {
            events.add(name + ":" + event.getAction() + "@" + (int) event.getX() + "," + (int) event.getY());
            return true;
        }
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void paneIsLaidOutAndTouchesReachTheChildUnderThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GLRenderView root = new GLRenderView(activity);
        final Recorder left = new Recorder("left");
        final Recorder right = new Recorder("right");
        GLBaseView pane = new GLBaseView() {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                left.layout(0, 0, (r - l) / 2, b - t);
                right.layout((r - l) / 2, 0, r - l, b - t);
            }
        };
        pane.addComponent(left);
        pane.addComponent(right);
        root.setContentPane(pane);
        root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 200, 100);

        assertEquals(200, pane.getWidth());
        assertEquals(100, right.getHeight());
        assertTrue(root.onTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 10)));
        // Once a child took the down, the rest of the gesture goes to it even outside its bounds.
        root.onTouchEvent(event(MotionEvent.ACTION_UP, 20, 10));
        assertTrue(left.events.isEmpty());
        assertEquals("right:0@50,10", right.events.get(0));
        assertEquals("right:1@-80,10", right.events.get(1));

        right.setVisibility(GLBaseView.INVISIBLE);
        root.onTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 10));
        assertEquals(2, right.events.size());
    }
}
