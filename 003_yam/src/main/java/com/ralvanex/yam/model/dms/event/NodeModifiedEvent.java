package com.ralvanex.yam.model.dms.event;

import com.ralvanex.yam.model.dms.Node;

import lombok.ToString;

/**
 * Sent when a node has been modified.
 *
 */
@ToString(callSuper = true)
public class NodeModifiedEvent extends NodeCarrierEvent {

    /**
     * @param node the modified node
     */
    public NodeModifiedEvent(Node node) {
        // There is no @NonNull here, but a null node still fails in the superclass.
        super(node);
    }

}
