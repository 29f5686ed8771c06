package com.fenbevel.print.printmanager.print;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs Robolectric's paused main looper (printer timers, Volley deliveries) while the network
 * threads work.
 */
public class MainLooper {

    /**
     * Advances the main looper 100 ms at a time, pausing 10 ms of real time between steps, until
     * done holds or 20 s of real time pass.
     */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
