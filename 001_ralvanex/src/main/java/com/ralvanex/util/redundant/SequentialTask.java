package com.ralvanex.util.redundant;

import com.ralvanex.util.progress.ProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tries redundant sources one after another (e.g. each mirror, then a direct download) until one
 * gives a result. It is itself the progress listener handed to each attempt, and passes the
 * progress on.
 *
 * @param <T> the result type
 */
public class SequentialTask<T> implements ProgressListener {

    private static final Logger log = LoggerFactory.getLogger(SequentialTask.class);

    private final ExecutorService executorService;
    private final ProgressListener progressListener;
    private final List<Callable<T>> callables = new ArrayList<>();

    public SequentialTask(ExecutorService executorService, ProgressListener progressListener) {
        this.executorService = executorService;
        this.progressListener = progressListener;
    }

    public void addCallable(Callable<T> callable) {
        callables.add(callable);
    }

    @Override
    public void progress(double progress) {
        progressListener.progress(progress);
    }

    /**
     * Runs the callables in the order added, each on the executor, and returns the first non-null
     * result. A failed callable is logged and the next one tried. Returns null when no callable
     * failed but none gave a result. If the calling thread is interrupted, the running callable is
     * cancelled and the interrupt flag kept.
     *
     * @param message the message of the exception thrown when no result could be had
     * @throws RuntimeException when no callable gave a result and at least one failed (the last
     * failure is the cause, the others are suppressed), or when interrupted
     */
    public T getOrFail(String message) {
        List<Throwable> failures = new ArrayList<>();
        for (int i = 0; i < callables.size(); i++) {
            Future<T> future = executorService.submit(callables.get(i));
            try {
                T ret = future.get();
                if (ret != null) {
                    return ret;
                }
                log.debug("Source {} of {} gave no result", i + 1, callables.size());
            } catch (InterruptedException e) {
                future.cancel(true);
                Thread.currentThread().interrupt();
                throw new RuntimeException(message + ": interrupted", e);
            } catch (ExecutionException e) {
                log.debug("Source " + (i + 1) + " of " + callables.size() + " failed", e.getCause());
                failures.add(e.getCause());
            }
        }
        if (failures.isEmpty()) {
            return null;
        }
        RuntimeException ex = new RuntimeException(message, failures.get(failures.size() - 1));
        for (int i = 0; i < failures.size() - 1; i++) {
            ex.addSuppressed(failures.get(i));
        }
        throw ex;
    }
}
