/*
 * Declares callbacks for single-node changes in the DMS node tree.
 */
package com.ralvanex.yam.service.dms.pushpull;

import com.ralvanex.yam.model.dms.Node;

public interface DmsEventListener {

    void nodeAdded(Node node);

    void nodeModified(Node node);

    /**
     * Removal and move pass only ids, not the node itself.
     */
    void nodeRemoved(long nodeId, long oldParentId);
    
    void nodeMoved(long nodeId, long oldParentId, long newParentId);

    void nodeTrashed(Node node);

    void nodeUntrashed(Node node);
}
