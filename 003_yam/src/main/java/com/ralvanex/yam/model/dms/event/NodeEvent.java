package com.ralvanex.yam.model.dms.event;

import java.io.Serializable;

import lombok.Getter;
import lombok.ToString;

/**
 * Root class of all Node related Yam EventBus events
 *
 */
@Getter
@ToString
public abstract class NodeEvent implements Serializable {
    /**
     * Together with the event class, this id decides which Compressable events count as
     * duplicates.
     */
    private final long nodeId;

    /**
     * Constructor
     * @param nodeId the node's id
     */
    protected NodeEvent(long nodeId) {
        this.nodeId = nodeId;
    }
}
