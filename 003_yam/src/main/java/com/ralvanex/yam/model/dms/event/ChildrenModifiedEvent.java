package com.ralvanex.yam.model.dms.event;

import lombok.ToString;

/**
 * Sent when a folder's children have been added or removed.
 */
@ToString(callSuper = true)
public class ChildrenModifiedEvent extends NodeEvent {

    /**
     * @param nodeId the folder's id
     */
    public ChildrenModifiedEvent(long nodeId) {
        // Carries only the folder id and extends NodeEvent directly, so it is not Compressable.
        super(nodeId);
    }
}
