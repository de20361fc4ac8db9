package com.ralvanex.yam.model.dms.event;

import com.ralvanex.yam.model.dms.Node;

import lombok.NonNull;
import lombok.ToString;

/**
 * Sent when a node has been added.
 */
@ToString(callSuper = true)
public class NodeAddedEvent extends NodeCarrierEvent {

    /**
     * @param node the new node
     */
    public NodeAddedEvent(@NonNull Node node) {
        // A null node is rejected with a NullPointerException before the event is built.
        super(node);
    }

}
