package com.ralvanex.util.io;

import java.io.File;
import java.util.Date;

import lombok.Getter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Polls a file's last modified time on a daemon thread and tells the listener of each change.
 *
 */
public class FileMonitor {

    private static final Logger log = LoggerFactory.getLogger(FileMonitor.class);

    @Getter
    private final File file;
    private final long intervalMillis;
    private final FileModificationListener listener;
    private volatile Thread thread;

    public FileMonitor(File file, long intervalMillis, FileModificationListener listener) {
        this.file = file;
        this.intervalMillis = intervalMillis;
        this.listener = listener;
    }

    /**
     * Starts polling; the file's current last modified time is the starting point.
     */
    public synchronized void start() {
        if (thread != null) {
            return;
        }
        Thread t = new Thread(this::poll, "FileMonitor-" + file.getName());
        t.setDaemon(true);
        thread = t;
        t.start();
    }

    /**
     * Stops polling.
     */
    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    private void poll() {
        long lastModified = file.lastModified();
        while (thread == Thread.currentThread()) {
            try {
                Thread.sleep(intervalMillis);
            } catch (InterruptedException e) {
                return;
            }
            long current = file.lastModified();
            // 0 means the file is gone, possibly only for the moment an editor rewrites it
            if (current != 0 && current != lastModified) {
                Date prev = lastModified != 0 ? new Date(lastModified) : null;
                lastModified = current;
                log.debug("{} modified, was {} now {}", file, prev, new Date(current));
                try {
                    listener.fileModified(this, prev, new Date(current));
                } catch (RuntimeException e) {
                    log.warn("Listener failed for modification of " + file, e);
                }
            }
        }
    }
}
