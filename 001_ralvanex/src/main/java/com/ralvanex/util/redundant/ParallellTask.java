package com.ralvanex.util.redundant;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the same operation against several redundant targets at once (e.g. one callable per
 * mirror). The operation succeeds when at least one of them succeeds.
 *
 * @param <T> the result type
 */
public class ParallellTask<T> {

    private static final Logger log = LoggerFactory.getLogger(ParallellTask.class);

    private final ExecutorService executorService;
    private final List<Callable<T>> callables = new ArrayList<>();
    private List<Future<T>> futures;

    public ParallellTask(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public void addCallable(Callable<T> callable) {
        callables.add(callable);
    }

    /**
     * Submits every callable without waiting; a failure is only logged.
     */
    public synchronized void start() {
        if (futures != null) {
            return;
        }
        futures = new ArrayList<>();
        for (Callable<T> c : callables) {
            futures.add(executorService.submit(() -> {
                try {
                    return c.call();
                } catch (Exception e) {
                    log.warn("A redundant task failed", e);
                    throw e;
                }
            }));
        }
    }

    /**
     * Runs every callable at once and waits for all of them. Returns the result of the first
     * callable (in the order added) that succeeded.
     *
     * @param message the message of the exception thrown when every callable failed
     * @throws IOException when every callable failed (the first failure is the cause, the others
     * are suppressed), or InterruptedIOException when the calling thread is interrupted (the
     * callables still running are then cancelled)
     */
    public T getOrFail(String message) throws IOException {
        start();
        T ret = null;
        boolean succeeded = false;
        IOException failure = null;
        for (int i = 0; i < futures.size(); i++) {
            try {
                T result = futures.get(i).get();
                if (!succeeded) {
                    ret = result;
                    succeeded = true;
                }
            } catch (InterruptedException e) {
                for (Future<T> f : futures) {
                    f.cancel(true);
                }
                Thread.currentThread().interrupt();
                InterruptedIOException iioe = new InterruptedIOException(message + ": interrupted");
                iioe.initCause(e);
                throw iioe;
            } catch (ExecutionException e) {
                if (failure == null) {
                    failure = new IOException(message, e.getCause());
                } else {
                    failure.addSuppressed(e.getCause());
                }
            }
        }
        if (!succeeded) {
            throw failure != null ? failure : new IOException(message + ": nothing to run");
        }
        return ret;
    }
}
