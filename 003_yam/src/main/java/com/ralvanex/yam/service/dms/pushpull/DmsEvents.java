package com.ralvanex.yam.service.dms.pushpull;

import com.ralvanex.yam.model.dms.Node;

import java.util.List;
import java.util.Map;

/**
 * Broadcasts are made once per batch. In nodesMoved the map goes from each node id to its old
 * parent id. nodeUntrashed has a singular name but takes a list, and implementations must override
 * it under that exact name.
 */
public interface DmsEvents {

    /**
     * Broadcast nodes added to other devices
     * 
     * @param nodesAdded Nodes added
     */
    <T extends Node> void nodesAdded(List<T> nodesAdded);

    /**
     * Broadcast nodes modified to other devices
     *
     * @param nodesModified Nodes modified
     */
    <T extends Node> void nodesModified(List<T> nodesModified);

    /**
     * Broadcast nodes removed to other devices
     *
     * @param nodeIdsRemoved IDs of the nodes to be removed
     */
    void nodesRemoved(List<Long> nodeIdsRemoved);

    /**
     * Broadcast nodes moved to other devices
     *
     * @param newParentId ID of the destination folder
     * @param nodeIdAndOldParentId IDs of the nodes to be moved
     */
    void nodesMoved(long newParentId, Map<Long, Long> nodeIdAndOldParentId);

    /**
     * Broadcast nodes trashed to other devices
     *
     * @param nodeIds IDs of the nodes to be trashed
     */
    void nodesTrashed(List<Long> nodeIds);
    
    /**
     * Broadcast nodes untrashed to other devices
     *
     * @param nodeIds IDs of the nodes to be untrashed
     */
    void nodeUntrashed(List<Long> nodeIds);

}
