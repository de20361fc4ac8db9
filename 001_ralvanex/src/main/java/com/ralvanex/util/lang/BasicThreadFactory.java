/*
 * Creates threads named with the prefix and a running number, each given the daemon flag and
 * priority fixed at construction.
 */
package com.ralvanex.util.lang;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory that names its threads "prefix-n" and sets their daemon flag and priority.
 *
 */
public class BasicThreadFactory implements ThreadFactory {

    private final String namePrefix;
    private final boolean daemon;
    private final int priority;
    private final AtomicInteger count = new AtomicInteger();

    public BasicThreadFactory(String namePrefix, boolean daemon, int priority) {
        this.namePrefix = namePrefix;
        this.daemon = daemon;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The atomic counter keeps numbers unique when threads are made concurrently; the first
        // thread gets 1, so prefix "worker" gives "worker-1".
        Thread t = new Thread(r, namePrefix + "-" + count.incrementAndGet());
        t.setDaemon(daemon);
        t.setPriority(priority);
        return t;
    }
}
