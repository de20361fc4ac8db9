/*
 * Keeps reference data loaded in the background and exposes two shared observable user lists, one
 * with a leading null. Construction starts an asynchronous load and registers for admin events,
 * and a cache flush starts another load. Subclasses supply loadReferenceData, run inside the task,
 * and updateReferenceData, called on success. A failed load starts a new one. On the FX thread,
 * checkDataAvailable waits for a pending load in a nested event loop keyed on loadLock, and a
 * successful load exits that loop.
 */
package com.ralvanex.yam.tech.refdata;

import com.ralvanex.jfx.concurrent.ApplicationTask;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.admin.AdminEvents;
import com.ralvanex.yam.tech.ClientConfig;
import com.ralvanex.yam.tech.pull.PullRegister;
import com.sun.javafx.tk.Toolkit;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.annotation.PostConstruct;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public abstract class AbstractReferenceDataRepository<R> implements AdminEvents {

    private static final Logger log = LoggerFactory.getLogger(AbstractReferenceDataRepository.class);

    /**
     * Published to CDI as a singleton under RefData, so injection points share this instance and
     * see its in-place updates.
     */
    @Produces
    @RefData
    @Singleton
    protected final ObservableList<User> users = FXCollections.observableArrayList();

    /**
     * Like users, but filled by setAllWithNull, which puts null as the first element.
     */
    @Produces
    @RefDataWithNull
    @Singleton
    protected final ObservableList<User> usersWithNull = FXCollections.observableArrayList();

    /**
     * Non-null while a load is pending. succeeded clears it, failed replaces it through
     * loadAsynch, and checkDataAvailable reads it to decide whether to wait.
     */
    private ApplicationTask<R> loadTask;
    
    @Inject protected PullRegister pullRegister;
    
    @Inject protected ClientConfig clientConfig;
    /**
     * Used only as the key shared by enterNestedEventLoop and exitNestedEventLoop.
     */
    private final Object loadLock = new Object();

    @PostConstruct
    protected void initialize() {
        log.debug("ReferenceData initialize()");
        loadAsynch();
        pullRegister.register(this, true, AdminEvents.class);
    }

    protected abstract R loadReferenceData();

    protected abstract void updateReferenceData(R data);

    // blocks the FX thread in a nested event loop until a pending load has completed
    protected void checkDataAvailable() {
        // With no pending load this returns at once. Otherwise only the FX thread may wait, and
        // its nested loop keeps handling FX events until succeeded exits the loop with the same
        // key.
        if (loadTask != null) {
            if (!Platform.isFxApplicationThread()) {
                throw new RuntimeException("checkDataAvailable() only available to FX application thread");
            } else {
                log.debug("{} about to enter enterNestedEventLoop", Thread.currentThread().getName());
                Toolkit.getToolkit().enterNestedEventLoop(loadLock);
                log.debug("{} exited enterNestedEventLoop", Thread.currentThread().getName());
            }
        } 
    }

    /**
     * Loads the reference data in a background task, retrying on failure.
     */
    protected void loadAsynch() {
        log.debug("{} about to synchronize on loadAsynch.loadLock", Thread.currentThread().getName());
        // Each call replaces loadTask, so only the newest task publishes its data.
        loadTask = new ApplicationTask<R>() {
            @Override
            protected R call() throws Exception {
                updateTitle("Loading Reference Data");
                return loadReferenceData();
            }

            @Override
            protected void succeeded() {
                R data = super.getValue();
                // A task replaced by a later loadAsynch discards its result and leaves loadTask
                // and any waiting loop to the newer task.
                if (loadTask != this) {
                    // a newer load has replaced this one
                    return;
                }
                updateReferenceData(data);
                log.debug("{} application task about to call Toolkit.getToolkit().exitNestedEventLoop(loadLock, null);", Thread.currentThread().getName());
                try {
                    Toolkit.getToolkit().exitNestedEventLoop(loadLock, null);
                } catch (IllegalArgumentException ex) {
                    // no nested event loop was entered for loadLock
                }
                // Cleared only after the data has been applied, so later checkDataAvailable calls
                // return immediately.
                loadTask = null;
            }

            @Override
            protected void failed() {
                log.error("ReferenceData loading failed. Will retry", super.getException());
                // Starts a fresh task that replaces loadTask. A caller blocked in
                // checkDataAvailable stays blocked until some later load succeeds.
                loadAsynch();
            }
        };
        log.debug("loadAsynch l aunching loadTask");
        loadTask.launch();
    }

    @Deprecated
    protected static void setWithNull(ObservableList withoutNull, ObservableList withNull, List data) {
        setAllWithNull(withoutNull, withNull, data);
    }

    /**
     * Either list may be null and is then skipped. The second list gets null followed by the data,
     * so data [a, b] gives [null, a, b].
     */
    public static void setAllWithNull(ObservableList withoutNull, ObservableList withNull, List data) {
        if (withoutNull != null) {
            setAll(withoutNull, data);
         }
         if (withNull != null) {
            List l = new ArrayList();
            l.add(null);
            l.addAll(data);
            setAll(withNull, l);
        }
    }

    // modifies target contents, as opposed to target = new values (which recreates everything)
    public static void setAll(ObservableList target, List newValues) {
        // update common entities
        int index = -1;
        // Replaces each existing element with its equal object from newValues, at the same index,
        // so the list holds the new instances without reordering. Null entries are skipped.
        for (Object o : new ArrayList<>(target)) {
            index++;
            for (Object newValue : newValues) {
                if (o != null && o.equals(newValue)) {
                    target.set(index, newValue);
                    break;
                }
            }
        }

        // add new ones
        for (Object newValue : newValues) {
            // Appends any value not yet present, in newValues order, after the existing elements.
            if (!target.contains(newValue)) {
                target.add(newValue);
            }
        }

        // remove old ones
        for (Object o : new ArrayList<>(target)) {
            // Iterates a copy because remove changes target. Example: target [a, b] with newValues
            // [b, c] becomes [a, b] with the new b, then [a, b, c], then [b, c].
            if (!newValues.contains(o)) {
                target.remove(o);
            }
        }
    }

    @Override
    public void cacheFlushed() {
        // A cache flush announced through admin events triggers a fresh background load.
        loadAsynch();
    }

    public ObservableList<User> getUsers() {
        return users;
    }

    public ObservableList<User> getUsersWithNull() {
        return usersWithNull;
    }

}
