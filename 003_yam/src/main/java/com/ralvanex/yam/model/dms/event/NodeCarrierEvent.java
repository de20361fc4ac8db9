package com.ralvanex.yam.model.dms.event;

import com.ralvanex.yam.model.dms.Node;

import lombok.NonNull;

/**
 * An abstract superclass for events carrying nodes
 *
 */
public abstract class NodeCarrierEvent extends NodeEvent implements Compressable {

    private final Node node;
    
    /**
     * Constructor
     * @param node the node carried by the event
     */
    protected NodeCarrierEvent(@NonNull Node node) {
        // The id is copied once, so later changes to the node's id do not change nodeId.
        super(node.getId());
        this.node = node;
    }

    public Node getNode() {
        return node;
    }
    
}
