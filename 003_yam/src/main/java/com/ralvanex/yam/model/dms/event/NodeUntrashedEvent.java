package com.ralvanex.yam.model.dms.event;

import com.ralvanex.yam.model.dms.Node;

import lombok.ToString;

/**
 * Sent when a node has been restored from the trash.
 */
@ToString(callSuper = true)
public class NodeUntrashedEvent extends NodeCarrierEvent {

    /**
     * Constructor.
     *
     * @param node the untrashed node
     */
    public NodeUntrashedEvent(Node node) {
        // Compressable through NodeCarrierEvent, so repeated events for one node may be delivered
        // once.
        super(node);
    }
}
