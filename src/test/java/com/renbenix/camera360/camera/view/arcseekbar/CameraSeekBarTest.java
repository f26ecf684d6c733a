/*
 * Checks two touch-driven bars under Robolectric: ArcSeekBar fed a five-scale adapter, and
 * PGSeekBar set with setOrientation(false). Each test lays the view out at a fixed size and sends
 * synthetic touch events through dispatchTouchEvent. Listener calls are recorded in a list, so the
 * assertions cover both the values that are reported and their order, and show that a value set in
 * code is not reported.
 */
package com.renbenix.camera360.camera.view.arcseekbar;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renbenix.camera360.lib.camera.widget.PGSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The camera's drag bars: where a finger is decides the value, and only changes are told. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CameraSeekBarTest {

    /**
     * Builds a single-pointer event whose down time and event time are both now, and recycles it
     * after dispatch because obtain() takes it from the MotionEvent pool.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * EXACTLY specs and a layout at the origin make the view exactly w by h, so the touch
     * coordinates below are in these bounds.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    @Test
    public void dragAlongTheArcPicksTheScaleUnderTheFinger() {
        ArcSeekBar bar = new ArcSeekBar(RuntimeEnvironment.getApplication());
        // Five text-only scales named s0 to s4; getDrawable returns null for each.
        bar.setScaleAdapter(new ScaleAdapter() {
            @Override
            public int getScaleCount() {
                return 5;
            }

            @Override
            public int getScaleViewCount() {
                return 5;
            }

            @Override
            public Scale getScale(final int position) {
                return new Scale() {
                    @Override
                    public String getText() {
                        return "s" + position;
                    }

                    @Override
                    public Drawable getDrawable() {
                        return null;
                    }
                };
            }
        });
        final List<String> told = new ArrayList<String>();
        bar.setOnScaleChangedListener(new ArcSeekBar.OnScaleChangedListener() {
            @Override
            public void onScaleChanged(int oldPosition, int newPosition) {
                told.add(oldPosition + ">" + newPosition);
            }
        });
        bar.setOnScrollingListener(new ArcSeekBar.OnScrollingListener() {
            @Override
            public void onStartScrolling(ArcSeekBar arcSeekbar) {
                told.add("start");
            }

            @Override
            public void onStopScrolling(ArcSeekBar arcSeekbar) {
                told.add("stop");
            }
        });
        // Starting at scale 2 before layout means the first reported change begins at 2.
        bar.setCurrentScaleItem(2);
        layout(bar, 500, 60);
        // Down at the middle of the 500-pixel bar; the expected log has start first and no change
        // for scale 2.
        touch(bar, MotionEvent.ACTION_DOWN, 250, 30);
        // Near the right end the finger lands on the last scale, reported as 2>4; the next move to
        // 495 stays on scale 4 and adds nothing, because only changes are reported.
        touch(bar, MotionEvent.ACTION_MOVE, 490, 40);
        touch(bar, MotionEvent.ACTION_MOVE, 495, 40);
        // Lifting near the left edge picks scale 0, reported as 4>0 just before stop.
        touch(bar, MotionEvent.ACTION_UP, 10, 40);
        assertEquals("[start, 2>4, 4>0, stop]", told.toString());
    }

    @Test
    public void seekBarTellsUserMovesButNotValuesSetInCode() {
        PGSeekBar bar = new PGSeekBar(RuntimeEnvironment.getApplication());
        bar.setOrientation(false);
        final List<Float> told = new ArrayList<Float>();
        bar.setOnSeekChangedListener(new PGSeekBar.OnSeekChangedListener() {
            @Override
            public void onSeekValueChanged(float value) {
                told.add(value);
            }
        });
        layout(bar, 220, 40);
        // Set in code: progress moves to 100, but the single reported value checked below shows
        // this call is not reported.
        bar.setCurrentSeekValue(1.7f);
        assertEquals(100, bar.getProgress());
        // 8 dp converted to pixels with the display density and rounded; a press at that x is
        // expected to give value 0 and progress 0.
        int r = Math.round(8 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
        // Down and up at one point with no move between them still reports exactly one value.
        touch(bar, MotionEvent.ACTION_DOWN, r, 10);
        touch(bar, MotionEvent.ACTION_UP, r, 10);
        assertEquals(1, told.size());
        assertEquals(0f, told.get(0), 0.001f);
        assertEquals(0, bar.getProgress());
    }
}
