/*
 * Base class for a remote subscription tied to a listener object that is held only weakly, through
 * a ListenerReference bound to a reference queue. init records the listener, then open runs the
 * subclass's doOpen on the DAEMONS pool and waits up to 3 s; if that times out, a monitor task
 * keeps waiting in 3 s steps. invoke delivers each incoming Rpc to the live listener, on the FX
 * thread when fxThread is set. close waits for any pending open, then retries doClose. The
 * opening/open/closing/closed flags are shared across these threads and are guarded by openLock.
 */
package com.ralvanex.yam.tech.pull;

import com.ralvanex.util.transport.rpc.Rpc;
import com.ralvanex.yam.tech.concurrent.YamThreadPools;

import java.lang.ref.ReferenceQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.application.Platform;

import lombok.NonNull;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a pull which is closed when its listener is no longer reachable.
 * 
 * Interface specifies the listener interface the pull is to be applied.
 */
public abstract class Pull<T> {
    
    private static final Logger log = LoggerFactory.getLogger(Pull.class);

    /**
     * Reference to the listener
     */
    protected ListenerReference<T> listenerReference;

    /**
     * The listener interface this pull is registered to.
     */
    protected Class<T> interfaceType;
    
    /**
     * Snapshots taken in init, so toString and the logs can still identify the listener after it
     * has been collected.
     */
    protected String listenerToString;
    protected int listenerIdentity;
    /**
     * Whether the remote methods should be executed on the JavaFX application thread.
     */
    protected boolean fxThread;
    
    /**
     * Lifecycle flags, read and written under openLock except in toString. They move from opening
     * to open, and from either of those through closing to closed. Once closing or closed is set,
     * open() throws.
     */
    protected boolean open;
    protected boolean opening;
    
    private boolean closed;
    private boolean closing;
    
    /**
     * Set once by open(). close() only reaches openTask.get() after open() has run, because a pull
     * that was never opening or open is marked closed without a closer task.
     */
    private Future openTask;
    private long openTaskStartTime;
    private final Object openLock = new Object();

    /**
     * Must be called exactly once before any other method. The selectors parameter is accepted
     * here but not stored.
     */
    protected void init(@NonNull T listener, ReferenceQueue queue, boolean fxThread, @NonNull Class<T> interfaceType, String... selectors) throws Exception {
        Validate.isTrue(listenerReference == null, "already initialised");
        // The reference keeps a strong pointer back to this pull, so when the listener is
        // collected, the queue consumer can still reach the pull and close it.
        this.listenerReference = new ListenerReference(listener, queue, this);
        this.interfaceType = interfaceType;
        this.listenerToString = listener.toString();
        this.listenerIdentity = System.identityHashCode(listener);
        this.fxThread = fxThread;
    }

    // <editor-fold defaultstate="collapsed" desc="listener">
    /**
     * The instance of the listener in our VM that will get resolved remote
     * external call-backs
     * @return the listener.
     */
    public T getListener() {
        // Returns null once the listener has been collected. In that case close() is called from
        // whichever thread asked, so the pull shuts itself down the first time anyone asks for the
        // listener.
        T ret = listenerReference.get();
        if (ret == null) {
            log.debug("Listener value has been garbage collected, closing pull {} on separate thread", this);
            close();
            return null;
        }
        return ret;
    }
    
    // </editor-fold>
    
    protected void invoke(final Rpc rpc) {
        // isClosed is also true while closing, so RPCs are dropped as soon as a close has started.
        if (isClosed()) {
            log.debug("Got invoke when pull was closed \n\t{} \n\t{} ", this, rpc);
            return;
        }
        T listener = null;
        String listenerToStringNow = null;
        try {
            log.trace("Deserialized Rpc {} ", rpc);
        
            listener = getListener();

            if (listener == null) {
                log.warn("listener was null. Ignoring invoke for rpc {} {}", this, rpc);
                return;
            }
            listenerToStringNow = listener.toString();
            
            // Holding the listener in a final local keeps it strongly reachable until the task
            // below has run.
            final T _l = listener;
            
            log.debug("Submitting Runnable to invoke Rpc {} on target {} fxThread = {} pull= {}", rpc, _l, fxThread);
            
            Future f = YamThreadPools.DAEMONS.submit(new Runnable() {
                @Override
                public void run() {
                    // Closed state is checked again at each hop (pool thread, then FX thread),
                    // because close() may run between submission and execution.
                    if (isClosed()) {
                        log.debug("invoke runnable when pull was closed {} {}", Pull.this, rpc);
                        return;
                    }
                    log.debug("Invoking Rpc {} on target {} on separate thread ", rpc, _l);
                    if (fxThread) {
                        Platform.runLater(new Runnable() {

                            @Override
                            public void run() {
                                if (isClosed()) {
                                    log.debug("invoke inside runnable when pull was closed {} {}", Pull.this, rpc);
                                    return;
                                }
                                try {
                                    rpc.invoke(_l);
                                } catch (Exception e) {
                                    // Failures inside the FX-thread callback are only logged here.
                                    // They never reach f.get() or the outer catch.
                                    log.error(Pull.this + " got exception Invoking Rpc " + rpc + " on target " + _l + " on fx thread", this, e);
                                }
                            }
                        });
                    } else {
                        try {
                            rpc.invoke(_l);
                        } catch (Exception e) {
                            log.error(Pull.this + " Invoking Rpc " + rpc + " on target " + _l + " on non fx thread", e);
                        }
                    }
                }
            });
            // Blocks the caller until the pool task finishes. With fxThread set, that happens once
            // the callback has been posted to the FX thread, not once the Rpc has run on it.
            f.get();
            log.debug("Runnable to invoke Rpc {} on target {} fxThread = {} finished {} ", rpc, _l, fxThread, this);
        } catch (Exception e) {
            log.error(this + " got Exception invoking RPC " + rpc + " on listener " + listenerToStringNow, e);
        }
    }
    
    protected abstract void doOpen() throws Exception;

    /**
     * Can only succeed once per instance, since every other state throws. The whole method,
     * including the up-to-3 s wait, holds openLock, so isClosed, isOpening and close block on
     * other threads during that wait.
     */
    public void open() {
        synchronized(openLock) {
                
            if (opening) {
                throw new IllegalStateException("Pull already opening " + this);
            }

            if (open) {
                throw new IllegalStateException("Pull already open " + this);
            }

            if (closing) {
                throw new IllegalStateException("Pull already closing " + this);
            }

            if (closed) {
                throw new IllegalStateException("Pull already closed " + this);
            }

            // Set before submitting the task, so a close() arriving during the wait sees opening
            // and takes the closer-thread path.
            opening = true;

            this.openTaskStartTime = System.currentTimeMillis();

            log.trace("submitting openTask to thread pool {}", this);

            //create a task to open the pull
            openTask = YamThreadPools.DAEMONS.submit(new Callable() {
                @Override
                public Object call() throws Exception {
                    // Measures queueing delay in the pool, separately from the time doOpen itself
                    // takes.
                    long ts1 = System.currentTimeMillis() - openTaskStartTime;
                    log.trace("{} ms for openTask call() to start. Calling doOpen {}", ts1, Pull.this);
                    long ts = System.currentTimeMillis();
                    doOpen();
                    ts = System.currentTimeMillis() - ts;
                    log.trace("openTask doOpen() completed ok in {} ms {}", ts, Pull.this);
                    return true;
                }
            });

            log.trace("submitted openTask to thread pool {}", this);

            try {
                long ts = System.currentTimeMillis();
                // A fast doOpen completes here and the pull becomes open before open() returns. A
                // doOpen exception surfaces as ExecutionException and goes to the catch that calls
                // processOpenFailed.
                openTask.get(3, TimeUnit.SECONDS);
                ts = System.currentTimeMillis() - ts;
                log.debug("openTask completed in {} ms (within ui transactional period) {}", ts, this);
                processOpenOk();
            } catch (TimeoutException e) {
                // open() returns while the pull is still opening. The monitor decides the final
                // state later.
                log.warn("openTask timed out. Firing openTaskMonitor {}", this);
                //if first attempt timed out we fire the monitor task, which keeps waiting in 3 second steps.
                fireOpenTaskMonitor();
            }catch (Exception e) {
                log.error("Pull got exception while waiting for the pull to open in the configured period: " + this, e);
                processOpenFailed();
            }
        }
    }
    
    /**
     * Has no upper time limit: it loops until openTask either completes or throws, and it waits
     * without holding openLock.
     */
    private void fireOpenTaskMonitor() {
        Runnable openTaskMonitor = new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        openTask.get(3, TimeUnit.SECONDS);
                        // Whole seconds by integer division: 7,500 ms since open() started logs as
                        // 7.
                        long ellapsed = (System.currentTimeMillis() - openTaskStartTime) / 1000;
                        log.warn("openTask completed in {} seconds. Detected by openTaskMonitor {}", ellapsed, Pull.this);
                        processOpenOk();
                        return;
                    } catch (TimeoutException e) {
                        long ellapsed = (System.currentTimeMillis() - openTaskStartTime) / 1000;
                        log.warn("openTask still running after {} seconds. Detected by openTaskMonitor {}", ellapsed, Pull.this);
                    } catch (Exception e) {
                        long ellapsed = (System.currentTimeMillis() - openTaskStartTime) / 1000;
                        log.error("openTask failed after " + ellapsed + " seconds. calling processOpenFailed() " + Pull.this, e);
                        processOpenFailed();
                        return;
                    }
                }
            }

        };
        YamThreadPools.DAEMONS.submit(openTaskMonitor);
    }

    /**
     * If a close began while opening, the flags are left for the closer thread to settle, and the
     * pull never becomes open.
     */
    private void processOpenOk() {
        synchronized (openLock) {
            if (closing || closed) {
                return;
            }
            opening = false;
            open = true;
        }
    }

    /**
     * opening and open are cleared first, so the close() call below takes the "not opening or
     * open" branch and only marks the pull closed, without running doClose. The lock is
     * re-entrant, so calling it from open() on the same thread is allowed.
     */
    private void processOpenFailed() {
        synchronized (openLock) {
            opening = false;
            open = false;
            if (!closing) {
                close();
            }
        }
    }
    
    public boolean isOpening() {
        synchronized (openLock) {
            return opening;
        }
    }
    
    protected abstract void doClose() throws Exception;
    
    /**
     * Returns at once. The actual doClose runs on a DAEMONS thread, and closing stays true until
     * that thread finishes.
     */
    public void close() {
        synchronized(openLock) {
            if (closing) {
                log.warn("already closing, ignoring close() {}", this);
                return;
            }
            
            if (closed) {
                log.warn("already closed , ignoring close() {}", this);
                return;
            }
            
            // Covers a pull that was never opened, and one whose open already failed: there is
            // nothing remote to release.
            if (!opening && !open) {
                log.warn("not opening or open, skipping doClose() and just setting closed=true {}", this);
                closed = true;
                return;
            }
            
            closing = true;
            
            log.debug("{} calling doClose on separate thread", this);
            //delegate the close() invocation to a separate thread
            YamThreadPools.DAEMONS.submit(() -> {
                //It the pull is still opening we will wait until it finishes opening or fails.
                log.debug("Closer thread will check if in opening status and if opening it will wait until it finishes opening {}", this);
                try {
                    // Waits with no timeout. If open already succeeded this returns immediately;
                    // if the open task is still running, the closer waits for it, so doClose never
                    // runs alongside doOpen.
                    openTask.get();
                } catch (Exception e) {
                    //if exception then pull open failed and we don't need to do anything else
                    log.debug("Closer thread detected that open had failed, skipping doClose() and just setting closed = true " + this, e);
                    synchronized (openLock) {
                        closed = true;
                        closing = false;
                    }
                    return;
                }
                // Up to 10 attempts, with a 2 s sleep after each failure, including the last one,
                // so a pull that never closes takes about 20 s of sleeping plus the doClose time.
                int attemps = 10;
                for (int i = 0; i < attemps; i++) {
                    try {
                        long ts = System.currentTimeMillis();
                        doClose();
                        ts = System.currentTimeMillis() - ts;
                        log.debug("closer thread doClose() suceeded in {} ms. {} on attempt {}", ts, i + 1, this);
                        synchronized (openLock) {
                            opening = false;
                            open = false;
                            closed = true;
                            closing = false;
                        }
                        return;
                    } catch (Exception e) {
                        log.warn("Exception closing pull on attempt " + (i+1) + " " + this, e);
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e1) {
                            // Restores the interrupt flag and stops retrying. Control falls
                            // through to the final block, which marks the pull closed anyway.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                // Reached only when every attempt failed or the retries were interrupted. The pull
                // is still marked closed, so no later close() retries it.
                synchronized (openLock) {
                    opening = false;
                    open = false;
                    closed = true;
                    closing = false;
                }
                log.error("Could not close {} after {} attempt ", this, attemps);
            });
        }
    }
    
    public boolean isClosed() {
        synchronized(openLock) {
            return closing || closed;
        }
    }

    @Override
    public String toString() {
        // Reads the flags without openLock and may print a null listener after collection.
        return getClass().getSimpleName() + "{ opening=" + opening + " open=" + open + " closed=" + closed + " closing=" + closing + " listenerReference=" + listenerReference.get() + ", interfaceType=" + interfaceType + ", listenerToString=" + listenerToString + ", listenerIdentity=" + listenerIdentity + ", fxThread=" + fxThread + '}' + "";
    }

    public Class<T> getInterfaceType() {
        return interfaceType;
    }

    

   
    
}
