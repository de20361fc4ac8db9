package com.ralvanex.jfx.concurrent;

import com.ralvanex.util.progress.ProgressListener;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A background task of the application. {@link #launch()} runs it on its own daemon thread and
 * lists it in {@link #getRunningTasks()} until it ends. It also serves as a ProgressListener,
 * launched or not.
 */
public abstract class ApplicationTask<V> extends Task<V> implements ProgressListener {

    private static final Logger log = LoggerFactory.getLogger(ApplicationTask.class);

    private static final ObservableList<ApplicationTask<?>> RUNNING = FXCollections.observableArrayList();

    private static final ObservableList<ApplicationTask<?>> RUNNING_VIEW = FXCollections.unmodifiableObservableList(RUNNING);

    private static final AtomicInteger COUNT = new AtomicInteger();

    /**
     * The launched tasks that have not ended yet, in launch order. Changed on the FX thread only.
     */
    public static ObservableList<ApplicationTask<?>> getRunningTasks() {
        return RUNNING_VIEW;
    }

    /**
     * Starts the task on a new daemon thread. May be called from any thread.
     */
    public void launch() {
        stateProperty().addListener((o, old, state) -> {
            if (state == State.SUCCEEDED || state == State.FAILED || state == State.CANCELLED) {
                RUNNING.remove(this);
            }
        });
        // Queued before the thread starts, so it runs before any state change the task posts
        Runnable register = () -> RUNNING.add(this);
        if (Platform.isFxApplicationThread()) {
            register.run();
        } else {
            Platform.runLater(register);
        }
        Thread t = new Thread(this, "ApplicationTask-" + COUNT.incrementAndGet());
        t.setDaemon(true);
        t.start();
    }

    /**
     * Reports progress as a fraction from 0 to 1; a negative value means indeterminate.
     */
    @Override
    public void progress(double progress) {
        updateProgress(progress < 0 ? -1 : progress, 1);
    }

    /**
     * Logs the failure; tasks that handle their failures override this. Not at ERROR level: that
     * would report the failure of an error-lodging task as a new error, and so on.
     */
    @Override
    protected void failed() {
        log.warn("Task '" + getTitle() + "' failed", getException());
    }
}
