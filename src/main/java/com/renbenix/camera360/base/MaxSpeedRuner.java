/*
 * Runnable that runs maxRun at maximum thread priority, then sets the thread to normal priority
 * rather than back to the value it had before.
 */
package com.renbenix.camera360.base;

public abstract class MaxSpeedRuner implements Runnable {

    @Override
    public final void run() {

        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);


        maxRun();

        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

    }

    public abstract void maxRun();

}
