/*
 * Drives FocusDistanceChecker with accelerometer readings sent through Robolectric's sensor
 * manager shadow, and counts how often it asks the listener to refocus. The one test runs a single
 * sequence against shared fields: mAllowed is what preCheck answers and mAsked counts
 * onDistanceChanged calls. Each assertion depends on the baseline left by the readings before it,
 * so the steps cannot be reordered.
 */
package com.renbenix.camera360.camera.focus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/** The refocus rule: a move above the threshold from the last focus asks once, if allowed now. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FocusDistanceCheckerTest {

    /**
     * Shadow of the application's sensor manager; move() pushes events through it to every
     * registered listener.
     */
    private ShadowSensorManager mSensors;
    private int mAsked;
    /**
     * What preCheck returns; it starts true so moves can ask, and the test flips it once to block
     * one.
     */
    private boolean mAllowed = true;

    @Before
    public void setUp() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        mSensors = shadowOf(manager);
        // Registers an accelerometer with the shadow so the readings sent in move() have a sensor
        // of that type behind them.
        mSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    private void move(float x, float y, float z) {
        // SensorEvent has no public constructor, so it is built reflectively with a values array
        // of length 3 for x, y and z.
        SensorEvent event = ReflectionHelpers.callConstructor(SensorEvent.class,
                ReflectionHelpers.ClassParameter.from(int.class, 3));
        event.values[0] = x;
        event.values[1] = y;
        event.values[2] = z;
        // Delivered synchronously on the test thread, so mAsked is already updated when the next
        // assertion runs.
        mSensors.sendSensorEventToListeners(event);
    }

    @Test
    public void asksForFocusOnceAMoveExceedsTheThresholdAndIsAllowed() {
        FocusDistanceChecker checker = new FocusDistanceChecker(RuntimeEnvironment.getApplication(),
                new FocusDistanceChecker.DistanceCheckerListener() {
                    @Override
                    public void onDistanceChanged() {
                        mAsked++;
                    }

                    @Override
                    public boolean preCheck() {
                        return mAllowed;
                    }
                });
        checker.register();
        // This first reading has nothing earlier to compare with and becomes the baseline.
        move(0f, 0f, 9.8f);
        move(0.5f, 0.5f, 9.8f);
        assertEquals("a small shake is no move", 0, mAsked);
        // x moves by 2 from the baseline (0, 0, 9.8), which is expected to count as a move.
        move(2f, 0f, 9.8f);
        assertEquals(1, mAsked);
        // Only 0.5 from the new baseline (2, 0, 9.8), though 2.5 from the first reading.
        move(2.5f, 0f, 9.8f);
        assertEquals("measured from the new baseline", 1, mAsked);
        mAllowed = false;
        // A jump of 4 on x while preCheck returns false must not ask.
        move(6f, 0f, 9.8f);
        assertEquals("not while the focus manager says no", 1, mAsked);
        mAllowed = true;
        checker.reset();
        // Differs by 12 on x from the previous reading, yet asks nothing.
        move(-6f, 0f, 9.8f);
        assertEquals("after reset the next reading is the baseline", 1, mAsked);
        checker.unRegister();
        // After unRegister the listener gets no events, so even a large jump leaves the count at
        // 1.
        move(6f, 0f, 9.8f);
        assertEquals(1, mAsked);
    }
}
