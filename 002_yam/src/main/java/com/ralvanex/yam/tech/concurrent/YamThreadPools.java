package com.ralvanex.yam.tech.concurrent;

import com.ralvanex.util.concurrent.BasicUncaughtExceptionHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class with a central YAM shared thread pool.
 *
 */
public class YamThreadPools {

    /**
     * Threads made by DAEMONS are daemon threads, so they never keep the JVM alive. The cached
     * pool starts a new thread whenever none is idle, so each long-running task holds its own
     * thread.
     */
    private static final Logger log = LoggerFactory.getLogger(YamThreadPools.class);

    /**
     * Executor service meant to be used for long running daemon threads.
     * A daemon is a thread that is scheduled once and runs in the background
     * i.e. Main mail message loop , event bus, message bus polling etc.
     */
    public static final ExecutorService DAEMONS = Executors.newCachedThreadPool(new BasicThreadFactory.Builder()
            .namingPattern("YamDaemon-%s")
            .priority(Thread.NORM_PRIORITY)
            .daemon(true)
            .uncaughtExceptionHandler(new BasicUncaughtExceptionHandler(YamThreadPools.class))
            .build());
}
