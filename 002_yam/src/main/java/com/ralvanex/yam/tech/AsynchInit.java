package com.ralvanex.yam.tech;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allows init on a separate daemon thread using a repeated attempt strategy
 */
public class AsynchInit {

    private static final Logger log = LoggerFactory.getLogger(AsynchInit.class);
    private boolean initialised = false;
    private final Initializable initializable;
    private String name;

    private final long retryPeriod = 3 * 1000L;

    private int attemptCount = 0;

    public AsynchInit(@NonNull final String name, @NonNull final Initializable initializable) {
        this.initializable = initializable;
        this.name = name + "AsynchInitThread";
        log.debug("firing thread {} for initializable {} ", this.name, this.initializable);
        launchInitThread();
    }

    private void launchInitThread() {
        Thread t = new Thread(name) {
            @Override
            public void run() {
                while (true) {
                    try {
                        init();
                        return;
                    } catch (Throwable t) {
                        log.warn(name + " got exception on initialise. Will retry again in " + retryPeriod + "ms. . Attempts so far: " + attemptCount, t);
                    }
                    try {
                        Thread.sleep(retryPeriod);
                    } catch (Exception e) {
                    }
                }
            }

        };

        t.setDaemon(true);
        t.start();
    }

    public synchronized boolean isInitialised() {
        return initialised;
    }

    /**
     * This method checks if the initializable is initialized, if it is not
     * initialized, then it is initialized on the spot. This is for cases where
     * the caller needs immediate interaction with the initializable
     *
     * @throws RuntimeException if the initializable could not be initialized
     */
    public synchronized void checkInitialised() throws RuntimeException {
        if (initialised) {
            return;
        }
        try {
            init();
        } catch (Exception e) {
            log.warn("Exception initialising " + name, e);
            throw new RuntimeException(e);
        }
    }

    private synchronized void init() throws Exception {
        if (initialised) {
            return;
        }
        attemptCount++;
        log.debug("initialising {} {} on attempt {}", name, initializable, attemptCount);
        initializable.initialize();
        log.debug("{} {} initialised ok on attempt {}", name, initializable, attemptCount);
        initialised = true;
    }
}
