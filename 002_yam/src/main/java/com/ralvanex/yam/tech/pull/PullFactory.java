/*
 * Creates an opened-or-opening Pull whose listener reference enqueues on the given queue.
 */
package com.ralvanex.yam.tech.pull;

import java.lang.ref.ReferenceQueue;

public interface PullFactory {
    
    <T> Pull<T> newPull(T listener, ReferenceQueue<ListenerReference> listenerReferenceQueue, boolean fxThread, Class<T> interfaceType, String... selectors) throws Exception;
    
}
