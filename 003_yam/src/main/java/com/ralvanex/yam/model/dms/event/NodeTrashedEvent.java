package com.ralvanex.yam.model.dms.event;

import com.ralvanex.yam.model.dms.Node;

import lombok.ToString;

/**
 * Sent when a node has been trashed.
 */
@ToString(callSuper = true)
public class NodeTrashedEvent extends NodeCarrierEvent {

    /**
     * Constructor
     * @param node the trashed node
     */
    public NodeTrashedEvent(Node node) {
        // Compressable through NodeCarrierEvent, so repeated events for one node may be delivered
        // once.
        super(node);
    }

}
