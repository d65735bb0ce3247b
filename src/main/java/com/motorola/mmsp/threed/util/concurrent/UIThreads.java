package com.motorola.mmsp.threed.util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class UIThreads {

    /**
     * Runs work off the UI thread, one task after the other in the order given.
     */
    public static final Executor executors = Executors.newSingleThreadExecutor();

    private UIThreads() {
    }
}
