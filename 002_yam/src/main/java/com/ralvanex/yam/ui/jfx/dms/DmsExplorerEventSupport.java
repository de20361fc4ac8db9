/*
 * Receives pushed DMS node events, applies each change to the folder tree held by the explorer
 * controller, then notifies the controller's tree and table views and signals that an event
 * arrived. Events arrive through a dynamic proxy registered with the pull register under a
 * selector built from the selected folder. The proxy's handler first runs the matching method on
 * this object and then forwards the same call to an optional listener. Every lookup goes through
 * the controller's current root folder, so setController must be called before setSelectorFolder
 * or any event. Changes to nodes outside that tree are dropped or logged.
 */
package com.ralvanex.yam.ui.jfx.dms;

import com.ralvanex.yam.model.Base;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.FolderAccessor;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.NodeAccessor;
import com.ralvanex.yam.service.dms.DmsService;
import com.ralvanex.yam.service.dms.pushpull.DmsEvents;
import com.ralvanex.yam.service.dms.pushpull.ParentSelector;
import com.ralvanex.yam.tech.pull.PullRegister;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import javax.inject.Inject;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event support for the {@link DmsExplorer} controller.
 * <p>
 * Implements the {@link DmsEvents} interface allowing the controller to react to Node events (JMS) and updating the
 * underlying Folder model.
 *
 * @see DmsEvents
 *
 */
public class DmsExplorerEventSupport implements DmsEvents {
    private static final Logger log = LoggerFactory.getLogger(DmsExplorerEventSupport.class);

    @Inject
    private PullRegister pullRegister;

    private DmsExplorer.DmsExplorerController controller;

    @Inject
    private DmsService service;

    private DmsEvents listener;

    /**
     * Folder whose selector is currently registered, or null when nothing is subscribed; it also
     * appears in the log lines of incoming events.
     */
    private Folder selectorFolder;

    /**
     * The same proxy instance is passed to both register and unregister, so it is created once per
     * object and kept final.
     */
    private final DmsEvents proxy = (DmsEvents) Proxy.newProxyInstance(DmsEvents.class.getClassLoader(),
            new Class<?>[] {DmsEvents.class}, new InvocationHandlerImpl());
    
    /**
     * Switches the subscription to a new folder. An equal folder (including null when already
     * null) returns early. Otherwise any earlier registration is dropped and, for a non-null
     * folder, a new one is made with a selector string derived from that folder, so passing null
     * just unsubscribes.
     */
    void setSelectorFolder(Folder folder) {
        log.debug("setSelectorFolder(Folder {}) ", folder);
        if (Objects.equals(folder, selectorFolder)) {
            return;
        }

        pullRegister.unregister(proxy, DmsEvents.class);

        if (folder != null) {
            String selectorString = ParentSelector.newSelectorString(folder);
            log.debug("setSelectedFolder will use selector {}", selectorString);
            pullRegister.register(controller.getRoot(), proxy, DmsEvents.class, selectorString);
        }
        
        this.selectorFolder = folder;
    }
    
    /**
     * Only nodes already present in the tree are passed on. mergeNodes copies basic fields from
     * each incoming node onto the tree's own instance and returns those instances, so the views
     * see existing objects updated in place rather than the incoming copies.
     */
    @Override
    public <T extends Node> void nodesModified(List<T> nodes) {
        log.debug("nodesModified received: {} ", nodes);

        List<T> mergedList = mergeNodes(nodes);

        log.debug("nodesModified  merged: {} ", mergedList);
        controller.getTree().nodesModified(mergedList);
        controller.getTable().nodesModified(mergedList);
        controller.eventReceived();
    }

    @Override
    public void nodesTrashed(List<Long> ids) {

        List<Node> nodes = findNodes(ids);

        for (Node node : nodes) {
            NodeAccessor.trash(node);
        }

        ids = Base.getIdsList(nodes);

        controller.getTree().nodesTrashed(ids);
        controller.getTable().nodesTrashed(ids);
        controller.eventReceived();
    }

    @Override
    public void nodeUntrashed(List<Long> ids) {

        List<Node> nodes = findNodes(ids);

        for (Node node : nodes) {
            log.debug("Untrashing model:" + node);
            NodeAccessor.untrash(node);
        }

        ids = Base.getIdsList(nodes);

        controller.getTree().nodeUntrashed(ids);
        controller.getTable().nodeUntrashed(ids);
        controller.eventReceived();
    }

    /**
     * Attaches each node to its parent folder as found in the tree. Nodes whose parent is not
     * present are skipped with a warning and are not reported to the views.
     */
    @Override
    public <T extends Node> void nodesAdded(List<T> nodes) {
        List<T> nodesAdded = new ArrayList<>();
        for (T node : nodes) {

            // The cast requires that a node found as a parent is a Folder; any other type raises
            // ClassCastException here.
            Folder parentInTree = (Folder) findNode(node.getParent());

            if (parentInTree != null) {
                log.debug("Adding node {} to folder {}", node.getTitle(), parentInTree.getTitle());
                new FolderAccessor(parentInTree).addChild(node);
                nodesAdded.add(node);
            } else {
                log.warn("nodeAdded could not find parent {} while trying to add node {} to {}", node.getParent(), node, controller.getFolder());
            }
        }

        controller.getTree().nodesAdded(nodesAdded);
        controller.getTable().nodesAdded(nodesAdded);
        controller.eventReceived();
    }

    /**
     * Removes each known node from its parent folder and reports only the removed ids; unknown ids
     * are logged and skipped.
     */
    @Override
    public void nodesRemoved(List<Long> ids) {

        List<Long> nodesRemoved = new ArrayList<>();

        for (Long nodeId : ids) {

            Node nodeInTree = findNode(nodeId);

            if (nodeInTree != null) {

                Folder parentInTree = (Folder) findNode(nodeInTree.getParent());

                log.info("Adding node {} to folder {}", nodeInTree.getTitle(), nodeInTree.getTitle());
                new FolderAccessor(parentInTree).removeChild(nodeId);

                nodesRemoved.add(nodeInTree.getId());
            } else {
                log.warn("nodeRemoved could not remove node id {} as it was not found", nodeId);
            }

        }
        controller.getTree().nodesRemoved(nodesRemoved);
        controller.getTable().nodesRemoved(nodesRemoved);
        controller.eventReceived();
    }

    /**
     * Handles a batch move into newParentId. Each moved node is removed from its old parent when
     * that parent is in the tree, and added under the new parent when that parent is in the tree.
     * A moved node not found locally is fetched from the service so it can still be added.
     * Example: moving node 7 from folder 2 to folder 3 when only folder 3 is loaded leaves nothing
     * to remove, and since 7 is not found it is fetched and added to 3.
     */
    @Override
    public void nodesMoved(long newParentId, Map<Long, Long> nodeIdAndOldParentId) {
        log.debug("nodesMoved selectorFolder = {}, newParentId {}, nodeIdAndOldParentId {}", selectorFolder, newParentId, nodeIdAndOldParentId);

        List<Node> nodesToBeAdded = new ArrayList<>();
        Map<Long, Folder> nodesToBeRemoved = new HashMap<>();
        List<Long> nodesToBeFetched = new ArrayList<>();

        Folder newParent = (Folder) findNode(newParentId);

        for (Entry<Long, Long> entry : nodeIdAndOldParentId.entrySet()) {

            long nodeId = entry.getKey();
            long oldParentId = entry.getValue();

            Folder oldParent = (Folder) findNode(oldParentId);

            if (oldParent != null) {
                nodesToBeRemoved.put(nodeId, oldParent);
            }

            if (newParent != null) {
                Node node = findNode(nodeId);
                if (node != null) {
                    nodesToBeAdded.add(node);
                } else {
                    nodesToBeFetched.add(nodeId);
                }
            }
        }

        log.debug("removed={}, added={}, toBeFetched={}", nodesToBeRemoved, nodesToBeAdded, nodesToBeFetched);

        // One service call covers all missing nodes; a null result is treated as nothing fetched.
        if (!nodesToBeFetched.isEmpty()) {
            List<Node> fetchedNodes = service.findNodes(nodesToBeFetched);
            log.debug("fetchedNodes:{}", fetchedNodes);
            if (fetchedNodes != null) {
                nodesToBeAdded.addAll(fetchedNodes);
            }
        }

        // All removals run before any addition, so a node moved within the loaded tree is detached
        // from its old folder before being attached to the new one.
        for (Entry<Long, Folder> entry : nodesToBeRemoved.entrySet()) {
            new FolderAccessor(entry.getValue()).removeChild(entry.getKey());
        }

        for (Node node : nodesToBeAdded) {
            log.debug("Adding {} to {}", node, newParent);
            new FolderAccessor(newParent).addChild(node);
        }

        // The views get the removed ids first, then the added node objects, matching the order
        // already applied to the model.
        List nodeIdsRemoved = new ArrayList(nodesToBeRemoved.keySet());
        List nodeIdsAdded = new ArrayList(nodesToBeAdded);

        controller.getTree().nodesRemoved(nodeIdsRemoved);
        controller.getTable().nodesRemoved(nodeIdsRemoved);

        controller.getTree().nodesAdded(nodeIdsAdded);
        controller.getTable().nodesAdded(nodeIdsAdded);

        controller.eventReceived();
    }

    /**
     * Returns the tree's own instance for the node's id after copying basic fields onto it from
     * the incoming copy, or null when the id is not in the tree.
     */
    private <T extends Node> T mergeNode(T node) {
        T inTree = (T) findNode(node);
        if (inTree != null) {
            NodeAccessor.copyBasicFields(inTree, node);
        }
        return inTree;
    }

    private <T extends Node> List<T> mergeNodes(List<T> nodes) {
        List<T> found = new ArrayList<>();
        for (T node : nodes) {
            T inTree = mergeNode(node);
            if (inTree != null) {
                found.add(inTree);
            }
        }
        return found;
    }

    private Node findNode(@NonNull Node node) {
        return findNode(node.getId());
    }

    private List<Node> findNodes(List<Long> ids) {
        List<Node> l = new ArrayList<>();
        for (Long id : ids) {
            Node n = findNode(id);
            if (n != null) {
                l.add(n);
            }
        }
        return l;
    }

    /**
     * Every lookup searches under the controller's current folder. With no folder loaded, every
     * lookup yields null, so the views receive empty lists, though eventReceived is still called.
     */
    private Node findNode(long id) {

        Folder root = controller.getFolder();
        if (root != null) {
            return root.find(id);
        } else {
            return null;
        }

    }

    /**
     * Runs for every call on the proxy. It invokes the method on the enclosing object first, then
     * repeats it on the listener if one is set, and returns the enclosing object's result. An
     * exception from the first call comes back wrapped by reflection and stops the forward.
     */
    private class InvocationHandlerImpl implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            log.debug("JMS event received using selector {}, method {}, args {}", selectorFolder, method, Arrays.toString(args));

            Object ret = method.invoke(DmsExplorerEventSupport.this, args);

            if (listener != null) {
                method.invoke(listener, args); // forward to any delegate listener
            }

            return ret;
        }
    }

    public void setController(DmsExplorer.DmsExplorerController controller) {
        this.controller = controller;
    }

    /**
     * Optional delegate that receives every event after this object has handled it; null disables
     * forwarding.
     */
    public void setListener(DmsEvents listener) {
        this.listener = listener;
    }

}
