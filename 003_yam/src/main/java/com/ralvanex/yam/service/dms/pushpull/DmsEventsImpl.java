/*
 * Turns every DmsEvents broadcast into one call of a single DmsEventCallable, dropping the node
 * lists, ids and parent ids. The callable runs on the caller's thread, so any exception it throws
 * reaches the broadcaster.
 */
package com.ralvanex.yam.service.dms.pushpull;

import com.ralvanex.yam.model.dms.Node;

import java.util.List;
import java.util.Map;

/**
 * Invokes the given callable on every DMS event.
 */
public class DmsEventsImpl implements DmsEvents {

    /**
     * Not checked for null, so a null callable fails only at the first event.
     */
    private final DmsEventCallable callable;

    public DmsEventsImpl(DmsEventCallable callable) {
        this.callable = callable;
    }

    @Override
    public <T extends Node> void nodesAdded(List<T> nodes) {
        // Called once per batch, even when the list is empty.
        callable.call();
    }

    @Override
    public <T extends Node> void nodesModified(List<T> nodes) {
        callable.call();
    }

    @Override
    public void nodesRemoved(List<Long> nodesRemoved) {
        callable.call();
    }

    @Override
    public void nodesMoved(long newParentId, Map<Long, Long> nodeIdAndOldParentId) {
        callable.call();
    }

    @Override
    public void nodesTrashed(List<Long> ids) {
        callable.call();
    }

    @Override
    public void nodeUntrashed(List<Long> ids) {
        callable.call();
    }

}
