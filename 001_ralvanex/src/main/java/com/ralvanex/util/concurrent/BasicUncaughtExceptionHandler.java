package com.ralvanex.util.concurrent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs uncaught exceptions at ERROR level with the logger of the owning class.
 *
 */
public class BasicUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Logger log;

    public BasicUncaughtExceptionHandler(Class<?> owner) {
        this.log = LoggerFactory.getLogger(owner);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        log.error("Uncaught exception in thread " + t.getName(), e);
    }
}
