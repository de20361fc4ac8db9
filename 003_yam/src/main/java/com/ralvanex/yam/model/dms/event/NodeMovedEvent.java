package com.ralvanex.yam.model.dms.event;

import lombok.Getter;
import lombok.ToString;

/**
 * Sent when a node has been moved.
 * 
 */
@Getter
@ToString(callSuper = true)
public class NodeMovedEvent extends NodeEvent {
    
    /**
     * Both parents are kept because the children of both folders change; this event is not
     * Compressable.
     */
    private final long oldParentId;
    private final long newParentId;

    /**
     * @param nodeId the node's id
     * @param oldParentId the old parent's id
     * @param newParentId the new parent's id
     */
    public NodeMovedEvent(long nodeId, long oldParentId, long newParentId) {
        super(nodeId);
        this.oldParentId = oldParentId;
        this.newParentId = newParentId;
    }
}
