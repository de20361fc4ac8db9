package com.ralvanex.yam.tech.pull;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * The PullRegister keeps this reference to a listener instance.
 *
 * If the listener is garbage collected, it will not be strongly reachable anymore and will get enqueued on the 
 * PullRegister reference queue. The value of the reference will return null.
 *
 * The pull instance is also held here, so that when the listener is garbage collected, the PullRegister can
 * do a delayed close on the pull as it processes the reference queue
 */
public class ListenerReference<T> extends WeakReference<T> {
    
    /**
     * Strong reference to the pull, so the pull stays reachable after the listener is collected
     * and can still be closed when this reference is taken off the queue.
     */
    private final Pull<T> pull;

    /**
     * The queue receives this reference once the referent is collected.
     */
    ListenerReference(T referent, ReferenceQueue q, Pull<T> pull) {
        super(referent, q);
        this.pull = pull;
    }
    
    public Class<T> getInterfaceType() {
        return pull.getInterfaceType();
    }

    @Override
    public String toString() {
        return "ListenerReference{pull=" + pull + '}';
    }

    public Pull<T> getPull() {
        return pull;
    }
    
    
}
