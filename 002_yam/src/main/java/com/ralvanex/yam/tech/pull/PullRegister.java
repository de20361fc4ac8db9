/*
 * Application-scoped registry of live pulls, keyed by listener identity and interface type.
 * register asks the PullFactory for a new pull bound to the shared reference queue, and adds it to
 * pulls. unregister and preDestroy close pulls explicitly. A daemon thread started in initialize
 * closes pulls whose listeners have been garbage collected. The Node overload links registration
 * to the node's visibility, disabled state and scene. Public mutators and close are synchronized
 * on this instance.
 */
package com.ralvanex.yam.tech.pull;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Scene;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers listener pulls and closes them when their listeners are
 * unregistered or garbage collected.
 */
@ApplicationScoped
public class PullRegister {

    private static final Logger log = LoggerFactory.getLogger(PullRegister.class);
    
    @Inject
    private PullFactory pullFactory;
    
    /**
     * Every pull's ListenerReference enqueues here once its listener is collected. The factory
     * receives it cast through the raw type.
     */
    private final ReferenceQueue<Pull<?>> listenerReferenceQueue = new ReferenceQueue();
    
    /**
     * Membership decides isRegistered. close removes entries, and register adds them.
     */
    private final Set<Pull<?>> pulls = Collections.synchronizedSet(new HashSet<>());
    
    @PostConstruct
    private void initialize() {
        // The loop never exits. remove() blocks until a reference is enqueued, and exceptions are
        // logged so that one failing close doesn't stop the thread. Daemon status keeps it from
        // holding the JVM open.
        Thread t = new Thread("PullCloserThread") {
            @Override
            public void run() {
                while (true) {
                    try {
                        ListenerReference ref = (ListenerReference) listenerReferenceQueue.remove();
                        log.debug("{} got garbage collected, closing pull", ref);
                        // ListenerReference still holds the pull strongly, so it can be closed
                        // even though the listener is gone.
                        close(ref.getPull());
                    } catch (Exception e) {
                        log.warn("Exception closing pull for garbage collected listener", e);
                    }
                }
            }
        };
        t.setDaemon(true);
        log.debug("Launching {}", t);
        t.start();
    }
    
   
    /**
     * Also drops any pull whose listener was collected, because getPull calls getListener, which
     * closes such pulls.
     */
    public <T> boolean isRegistered(T listener, Class<T> interfaceType) {
        return getPull(listener, interfaceType) != null;
    }
    
    
    /**
     * Registers listener and registers or unregisters it as the node's visibility,
     * disabled state and scene change.
     */
    public <T> void register(Node node, @NonNull T listener, @NonNull Class<T> interfaceType, String... selectors) {
      
        log.debug("registering javafx node {} as listener {}, interfaceType={}, selectors={}", node, listener, interfaceType, selectors);

        // Each change listener captures the listener strongly. While the node retains these, the
        // listener stays reachable, and the weak-reference path only applies once the node itself
        // is unreachable. Re-registering an already registered listener is harmless, because the
        // second register only logs a warning.
        node.visibleProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
                log.debug("visibleProperty changed from {} to {} on node {} listener {}, interfaceType={}, selectors={}", t, t1, node, listener, interfaceType, selectors);
                if (t1) {
                    register(listener, true, interfaceType, selectors);
                } else {
                    unregister(listener, interfaceType);
                }
            }
        });
        
        // When a component is disabled we will unregister it.
        
        node.disableProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
                log.debug("disableProperty changed from {} to {} on node {} listener {}, interfaceType={}, selectors={}", t, t1, node, listener, interfaceType, selectors);
                if (!t1) {
                    register(listener, true, interfaceType, selectors);
                } else {
                    unregister(listener, interfaceType);
                }
            }
        });

        node.sceneProperty().addListener(new ChangeListener<Scene>() {
            @Override
            public void changed(ObservableValue<? extends Scene> ov, Scene t, Scene t1) {
                log.debug("sceneProperty changed from {} to {} on node {} listener {}, interfaceType={}, selectors={}", t, t1, node, listener, interfaceType, selectors);
                if (t1 != null) {
                    register(listener, true, interfaceType, selectors);
                } else {
                    unregister(listener, interfaceType);
                }
            }
        });
        
        // Registers at once, whatever the node's current visibility, disabled state or scene.
        register(listener, true, interfaceType, selectors);
        
    }
    
    /**
     * The duplicate check and the add happen under one monitor, so concurrent calls cannot create
     * two pulls for the same listener and type.
     */
    public synchronized <T> void register(@NonNull T listener, boolean fxThread, @NonNull Class<T> interfaceType, String... selectors) {
        if (isRegistered(listener, interfaceType)) {
            log.warn("listener already registerd {}", listener);
            return;
        }
        log.debug("registering listener {}, fxThread={} interfaceType={}, selectors={}", listener, fxThread, interfaceType, selectors);
        try {
            Pull<T> pull = pullFactory.newPull(listener, (ReferenceQueue<ListenerReference>) (ReferenceQueue) listenerReferenceQueue, fxThread, interfaceType, selectors);
            pulls.add(pull);
            log.debug("successfully registered {}", pull);
        } catch (Exception ex) {
            log.warn("Exception registering listener " + listener + " interfaceType: " + interfaceType, ex);
            // Factory failures reach the caller unchecked, and nothing is added to pulls.
            throw new RuntimeException(ex);
        }
    }
    
    
    public synchronized <T> void unregister(@NonNull T listener, Class<T> interfaceType) {
        log.debug("Unregistering listener {} ", listener);
        Pull<T> p = getPull(listener, interfaceType);
        if (p != null) {
            close(p);
        } else {
            log.warn("listener not registered {}", listener);
        }
    }
    
    @PreDestroy
    private synchronized void preDestroy() {
        log.debug("preDestroy closing all pulls");
        // close removes from pulls, so iterating over a copy avoids modifying the set while
        // looping over it.
        List<Pull<?>> copy = new ArrayList<>(pulls);
        for (Pull ref : copy) {
            close(ref);
        }
    }
    
   
    /**
     * The pull is removed from the set even if pull.close throws. Pull.close itself returns before
     * doClose runs, so removal does not wait for the remote close.
     */
    private synchronized void close(@NonNull Pull pull) {
        if (pull != null) {
            try {
                log.debug("Closing pull {} ", pull);
                pull.close();
                log.debug("Pull closed {}", pull);
            } catch (Exception e) {
                log.warn("Exception unregistering listener " + pull, e);
            }

            log.debug("Before removing {} ref: {} open listeners: {}", pull, pulls.size(), pulls);
            pulls.remove(pull);
            log.debug("After removing {} ref: {} open listeners: {}", pull, pulls.size(), pulls);
        }
    }

    /**
     * Uses identity comparison for the listener, so equal-but-distinct listener objects each get
     * their own pull. The same listener registered for two interface types has two pulls.
     */
    private synchronized <T> Pull<T> getPull(@NonNull T listener, Class<T> interfaceType) {
        for (Pull pull : pulls) {
            if (pull.getListener() == listener && pull.getInterfaceType().equals(interfaceType)) {
                return pull;
            }
        }
        return null;
    }
    
    
}
