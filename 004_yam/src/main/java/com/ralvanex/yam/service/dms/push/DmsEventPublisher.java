/*
 * Declares the events announced when document-management nodes are added, modified, removed,
 * moved, trashed or untrashed. Each event has a varargs overload and a List overload.
 */
package com.ralvanex.yam.service.dms.push;

import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.Node;

import java.util.List;
import java.util.Map;

public interface DmsEventPublisher {

    <T extends Node> void nodesAdded(T... newNodes);

    <T extends Node> void nodesAdded(List<T> newNodes);

    <T extends Node> void nodesModified(T... nodes);

    <T extends Node> void nodesModified(List<T> nodes);

    <T extends Node> void nodesRemoved(T... nodes);

    <T extends Node> void nodesRemoved(List<T> node);

    <T extends Node> void nodeMoved(Node node, Folder newParent);

    <T extends Node> void nodesMoved(Folder oldParent, Map<Node, Folder> newParentsAndNodes);

    <T extends Node> void nodesTrashed(T... nodes);

    <T extends Node> void nodesTrashed(List<T> nodes);

    <T extends Node> void nodesUntrashed(T... nodes);

    <T extends Node> void nodesUntrashed(List<T> nodes);

}
