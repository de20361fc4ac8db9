package com.ralvanex.yam.model.dms.event;

import lombok.Getter;
import lombok.ToString;

/**
 * Sent when a node has been removed.
 * 
 */
@Getter
@ToString(callSuper = true)
public class NodeRemovedEvent extends NodeEvent {
    /**
     * The node itself is not carried, only its id and its former parent's id.
     */
    private final long parentId;

    /**
     * @param nodeId the node's id
     * @param parentId the removed node's parent's id
     */
    public NodeRemovedEvent(long nodeId, long parentId) {
        super(nodeId);
        this.parentId = parentId;
    }
}
