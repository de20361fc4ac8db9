/*
 * Forwards node changes in the document store to push clients. Each public method reduces its
 * nodes to copies (added, modified) or to id lists (removed, trashed, untrashed, moved), collects
 * the parent folders involved, and calls the matching DmsEvents method on a proxy that
 * PushProxyFactory builds for a selector over those folders' id paths. Varargs overloads wrap
 * their arguments with Arrays.asList and delegate to the list overloads. Each list overload, and
 * nodesMoved, returns early on empty input, so no proxy is created and no event is sent.
 */
package com.ralvanex.yam.service.dms.event.jms;

import com.ralvanex.util.jpa.JPAUtils;
import com.ralvanex.yam.domain.copy.CopyGroupProducer;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.service.dms.push.DmsEventPublisher;
import com.ralvanex.yam.service.dms.pushpull.DmsEvents;
import com.ralvanex.yam.tech.Yam;
import com.ralvanex.yam.tech.push.PushProxyFactory;
import com.ralvanex.yam.tech.push.PushSelector;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

 /**
 * Implementation of the DmsEventPublisher that triggers push notifications via the PushProxyFactory
 */
@Stateless
@LocalBean
public class PushDmsEventPublisher implements DmsEventPublisher {

    private static final Logger log = LoggerFactory.getLogger(PushDmsEventPublisher.class);

    @Inject private PushProxyFactory pushProxyFactory;

    @Inject private CopyGroupProducer copyGroupProducer;

    @Inject @Yam private EntityManager em;

    @Override
    public <T extends Node> void nodesAdded(T... nodes) {
        // Arrays.asList wraps the varargs array, so a call with no arguments reaches the empty
        // check and sends nothing.
        nodesAdded(Arrays.asList(nodes));
    }

    @Override
    public <T extends Node> void nodesAdded(List<T> nodes) {
        if (nodes.isEmpty()) {
            return;
        }
        // Added and modified events carry the nodes after JPAUtils.copy, while the removal-style
        // events below carry only ids.
        getDmsEvents(nodes).nodesAdded(copy(nodes));
    }

    @Override
    public <T extends Node> void nodesModified(T... nodes) {
        nodesModified(Arrays.asList(nodes));
    }

    @Override
    public <T extends Node> void nodesModified(List<T> nodes) {
        if (nodes.isEmpty()) {
            return;
        }
        getDmsEvents(nodes).nodesModified(copy(nodes));
    }

    @Override
    public <T extends Node> void nodesRemoved(T... nodes) {
        nodesRemoved(Arrays.asList(nodes));
    }

    @Override
    public <T extends Node> void nodesRemoved(List<T> nodes) {
        if (nodes.isEmpty()) {
            return;
        }
        // Only ids from Node.getIdsList are sent, but routing still uses the parents of the full
        // nodes.
        getDmsEvents(nodes).nodesRemoved(Node.getIdsList(nodes));
    }

    @Override
    public <T extends Node> void nodeMoved(Node node, Folder oldParent) {
        // The new parent is read from node.getParent(), so the node must already have its new
        // parent set when this is called.
        nodesMoved(node.getParent(), Collections.singletonMap(node, oldParent));
    }

    @Override
    public <T extends Node> void nodesMoved(Folder newParent, Map<Node, Folder> oldParentAndNode) {
        if (oldParentAndNode.isEmpty()) {
            return;
        }

        // Maps each node id to its old parent id; for example, node 7 moved out of folder 3
        // becomes 7 -> 3.
        Map<Long, Long> oldParentAndNodeIds = new HashMap<>();
        for (Map.Entry<Node, Folder> entry : oldParentAndNode.entrySet()) {
            oldParentAndNodeIds.put(entry.getKey().getId(), entry.getValue().getId());
        }
        // The HashSet merges repeated old parents, and adding newParent lets the selector match
        // both source and destination folders.
        Set<Folder> allFolders = new HashSet<>();
        allFolders.addAll(oldParentAndNode.values());
        allFolders.add(newParent);
        getDmsEventsForParents(allFolders).nodesMoved(newParent.getId(), oldParentAndNodeIds);
    }

    @Override
    public <T extends Node> void nodesTrashed(T... nodes) {
        nodesTrashed(Arrays.asList(nodes));
    }

    @Override
    public <T extends Node> void nodesTrashed(List<T> nodes) {
        if (nodes.isEmpty()) {
            return;
        }
        getDmsEvents(nodes).nodesTrashed(Node.getIdsList(nodes));
    }

    @Override
    public <T extends Node> void nodesUntrashed(T... nodes) {
        nodesUntrashed(Arrays.asList(nodes));
    }

    @Override
    public <T extends Node> void nodesUntrashed(List<T> nodes) {
        if (nodes.isEmpty()) {
            return;
        }
        getDmsEvents(nodes).nodeUntrashed(Node.getIdsList(nodes));
    }

    /**
     * Runs the nodes through JPAUtils.copy with the entity manager and the node copy group before
     * they go to the proxy.
     */
    private <T extends Node> List<T> copy(List<T> nodes){
        return JPAUtils.copy(em, copyGroupProducer.newNode(), nodes);
    }

    private <T extends Node> DmsEvents getDmsEvents(List<T> nodes){
        // Clients are selected through the folders holding the nodes, not through the nodes
        // themselves.
        Set<Folder> parents = Node.getAllParents(nodes);
        return getDmsEventsForParents(parents);
    }

    private DmsEvents getDmsEventsForParents(Collection<Folder> parents){
        // Joins id paths with ", " added only after the first entry; folders with paths A and B
        // give "A, B".
        StringBuilder selectorString = new StringBuilder();
        for (Folder folder : parents) {
            if (selectorString.length() > 0) {
                selectorString.append(", ");
            }
            selectorString.append(folder.getIdPath(true));
        }
        PushSelector selector = new PushSelector();
        // The whole list travels as one String value of the single PARENT selection.
        selector.addSelection("PARENT", String.class, selectorString.toString().trim());
        return pushProxyFactory.newProxy(DmsEvents.class, selector);
    }

}
