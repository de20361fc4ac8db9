package com.ralvanex.jfx;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Runs test code on the JavaFX application thread (needs a display, e.g. Xvfb).
 */
public final class Fx {

    private Fx() {
    }

    private static boolean started;

    /**
     * Starts the JavaFX toolkit once per JVM.
     */
    public static synchronized void start() throws InterruptedException {
        if (started) {
            return;
        }
        CountDownLatch up = new CountDownLatch(1);
        Platform.startup(up::countDown);
        if (!up.await(20, TimeUnit.SECONDS)) {
            throw new IllegalStateException("JavaFX did not start: is DISPLAY set (e.g. Xvfb)?");
        }
        // Tests that show and close dialogs must not end the toolkit for the tests after them
        Platform.setImplicitExit(false);
        started = true;
    }

    /**
     * Runs the code on the FX thread after everything queued before it, and returns its result.
     */
    public static <T> T call(Callable<T> code) throws Exception {
        FutureTask<T> task = new FutureTask<>(code);
        Platform.runLater(task);
        try {
            return task.get(20, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    public static void run(Runnable code) throws Exception {
        call(() -> {
            code.run();
            return null;
        });
    }
}
