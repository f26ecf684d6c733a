/*
 * Checks the editor's slider, built in code inside a FrameLayout, with each listener callback
 * recorded as text. The first test sets values directly and checks snapping to the step, clamping
 * to the range, reset, and that repeats go unreported. The second lays the bar out and feeds touch
 * events, then compares the final value and the whole list of callbacks.
 */
package com.renbenix.ui.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's slider keeps its value in the range and on the step grid, reports every change with
 * the step, and follows a drag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SeekBarTest {

    private SeekBar mSeekBar;
    /**
     * Each callback as a line of text, and the tests compare the whole list at once.
     */
    private final List<String> mEvents = new ArrayList<String>();

    @Before
    public void setUp() {
        mSeekBar = new SeekBar(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(mSeekBar);
        mSeekBar.setOnSeekChangeListener(new SeekBar.OnSeekChangeListener() {
            @Override
            public void onSeekChanged(float value, float step) {
                // Only changes carry the step, so the step appears in the expected strings for
                // changes alone.
                mEvents.add("changed " + value + " " + step);
            }

            @Override
            public void onSeekStarted(float value, float step) {
                mEvents.add("started " + value);
            }

            @Override
            public void onSeekStopped(float value, float step) {
                mEvents.add("stopped " + value);
            }
        });
    }

    @Test
    public void valuesAreSnappedToTheStepAndKeptInRange() {
        // The range runs from -10 to 10 in steps of 0.5, as the clamped values and the reported
        // step show.
        mSeekBar.setSeekLength(-10, 10, 0, 0.5f);

        // 3.3 / 0.5 = 6.6, which rounds to 7 steps, so 3.5.
        mSeekBar.setValue(3.3f);
        assertEquals(3.5f, mSeekBar.getValue(), 0f);
        // 25 is past the top and clamps to 10; -30 clamps to -10.
        mSeekBar.setValue(25f);
        assertEquals(10f, mSeekBar.getValue(), 0f);
        mSeekBar.setValue(-30f);
        assertEquals(-10f, mSeekBar.getValue(), 0f);
        mSeekBar.setValue(-10f);
        // -10 was already set, so nothing is reported for it, and reset() then reports the move to
        // 0.
        mSeekBar.reset();
        assertEquals(0f, mSeekBar.getValue(), 0f);

        // an unchanged value is not reported again
        assertEquals("[changed 3.5 0.5, changed 10.0 0.5, changed -10.0 0.5, changed 0.0 0.5]", mEvents.toString());
    }

    @Test
    public void aDragSetsTheValueUnderTheFinger() {
        // The range runs from 0 to 100 in steps of 1.
        mSeekBar.setSeekLength(0, 100, 0, 1f);
        int margin = (int) mSeekBar.getResources().getDimension(R.dimen.seekbar_margin_left);
        // A width of 2*margin+400 leaves 400 px between the margins, so each px is a quarter of a
        // step.
        mSeekBar.layout(0, 0, 2 * margin + 400, 80);
        long t = SystemClock.uptimeMillis();

        // x = margin+100 is 100 of 400 px, a quarter of 100, so 25.
        mSeekBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, margin + 100, 40, 0));
        // x = margin+199 gives 199/400 * 100 = 49.75, which the step of 1 brings to 50.
        mSeekBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, margin + 199, 40, 0));
        // Lifting at the same point changes nothing, so only the stop is reported.
        mSeekBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, margin + 199, 40, 0));

        assertEquals(50f, mSeekBar.getValue(), 0f);
        // started reports the value before the finger moved it (0), and each later point then
        // reports a change.
        assertEquals("[started 0.0, changed 25.0 1.0, changed 50.0 1.0, stopped 50.0]", mEvents.toString());
    }
}
