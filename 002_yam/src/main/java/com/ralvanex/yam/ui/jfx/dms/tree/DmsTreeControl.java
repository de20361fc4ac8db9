package com.ralvanex.yam.ui.jfx.dms.tree;

import com.ralvanex.jfx.bind.BindModel;
import com.ralvanex.jfx.bind.BindingController;
import com.ralvanex.jfx.scene.control.FxmlVBoxControl;
import com.ralvanex.yam.model.Base;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.service.dms.pushpull.DmsEvents;
import com.ralvanex.yam.ui.jfx.dms.DmsResources;
import com.ralvanex.yam.ui.jfx.dms.action.NodeActionHandler;
import com.ralvanex.yam.ui.jfx.dms.action.NodeActionsMenu;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;
import com.ralvanex.yam.ui.jfx.user.UserContext;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.TreeView;
import javafx.util.Callback;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Control that presents a tree view of the DMS nodes (folders and documents).
 * 
 */
public class DmsTreeControl extends FxmlVBoxControl<DmsTreeControl.DmsTreeController> implements DmsEvents {
    
    private static final Logger log = LoggerFactory.getLogger(DmsTreeControl.class);
    
    /**
     * Bound into showDeletedChildren of every root item the controller creates, so it also applies
     * to roots built later.
     */
    public BooleanProperty showDeletedProperty()
    {
        return getController().showDeleted;
    }
    
    public DmsTreeControl() {
        super("/yam/dms/DmsTree.fxml", DmsTreeController.class, DmsResources.getBundle());
    }

    public ObjectProperty<NodeSelection> nodeSelectionProperty() {
        return getController().nodeSelection;
    }

    public ReadOnlyBooleanProperty treeFocusedProperty() {
        return getController().tree.focusedProperty();
    }

    /**
     * A folder equal to the current root reuses that root item and keeps its expanded children.
     * Any other folder rebuilds the tree.
     */
    public void setFolder(@NonNull Folder folder) {
        getController().model.setValue(folder);
    }
    
    /**
     * Selects the supplied folder in the tree
     * 
     * @param folder the folder to select 
     */
    public void setSelectedFolder(@NonNull Folder folder) {
        // Does nothing if the tree has no root yet or the folder is not found below it.
        getController().setSelectedFolder(folder);
    }

    public ObjectProperty<Folder> modelProperty() {
        return getController().model;
    }
            
    public ObjectProperty<Folder> selectedFolderProperty() {
        return getController().selectedFolder;
    }

    /**
     * Registers the handler responsible for handling various DMS node actions
     * such as open document, download, etc.
     *
     * @param handler
     */
    public void setNodeActionHandler(NodeActionHandler handler) {
        getController().contextMenu.getActions().setNodeActionHandler(handler);
    }

    @Override
    public <T extends Node> void nodesAdded(List<T> nodes) {
        // Each parent list of newly added nodes, needs refreshing since 
        // a node is being added to the folder node
        Set<Folder> parents = Node.getAllParents(nodes);
        // Only the parents are refreshed, because the new nodes have no tree items of their own
        // yet.
        for (Folder parent:parents) {
            update(parent.getId(), true, false);
        }
    }

    /**
     * Each of name, modified on, metadata, size can change for any of the
     * nodes
     * 
     * @param <T>
     * @param nodes 
     */
    @Override
    public <T extends Node> void nodesModified(List<T> nodes) {
        // Refreshes each modified item only. Parents keep their display.
        update(Base.getIdsList(nodes), true, false);
    }

    @Override
    public void nodesRemoved(List<Long> nodesRemoved) {
        // Each of the parent nodes need refreshing since their
        // sub-folder or document has gone
        update(nodesRemoved, false, true);
    }
    
    @Override
    public void nodesMoved(long newParentId, Map<Long, Long> oldParentIdAndId) {
        // The children of the new parent need updating
        update(newParentId, true, false);
        // The children of all the old parents need updating
        update(oldParentIdAndId.keySet(), true, false);
    }

    @Override
    public void nodesTrashed(List<Long> ids) {
        // Trashing changes both how the node looks and what its parent lists, so both are
        // refreshed.
        update(ids, true, true);
    }

    @Override
    public void nodeUntrashed(List<Long> ids) {
        update(ids, true, true);
    }
    
    /**
     * Updates a single node in the tree
     * 
     * @param nodeId
     * @param updateNode
     * @param updateParent 
     */
    private void update(Long nodeId, boolean updateNode, boolean updateParent) {
        update(Collections.singletonList(nodeId), updateNode, updateParent);
    }
    
    /**
     * Updates each of the supplied nodes in the tree
     * 
     * @param nodeIds
     * @param updateNode
     * @param updateParent 
     */
    private void update(Collection<Long> nodeIds, boolean updateNode, boolean updateParent) {
        // Before any folder is set the tree has no root, and events are ignored.
        FolderTreeItem root = getTreeRoot();
        if(root == null) {
            return; // nothing to update if the tree doesn't yet exist
        }
        
        // Find the corresponding tree item and refresh it to get the latest
        for(Long nodeId:nodeIds) {            
            // The lookup takes a primitive long, so a null id here fails on unboxing.
            NodeTreeItem nodeTreeItem = root.findTreeItem(nodeId);
            if (nodeTreeItem != null) {
                if(updateNode == true) {
                    // Updates the specific node id
                    nodeTreeItem.updateDisplay(false);
                }
                // If the the item has a parent, update it. This is needed when
                // children are being created/removed
                if(updateParent == true && nodeTreeItem.getParent() != null) {
                    // Updates the parent
                    ((NodeTreeItem) nodeTreeItem.getParent()).updateDisplay(false);
                } 
            } else {
                log.trace("could not update node id={} as item was not found in tree", nodeId);
            }        
        }
    }
    
    private FolderTreeItem getTreeRoot()
    {
        // The controller only ever sets a FolderTreeItem or null as root, so the cast holds.
        return (FolderTreeItem) getController().tree.getRoot();
    }

    
    /**
     * Dependent scope gives each tree control its own controller, selection and context menu.
     */
    @Dependent
    public static class DmsTreeController extends BindingController {

        private static final Logger log = LoggerFactory.getLogger(DmsTreeController.class);
        
        @FXML
        @Inject
        private UserContext userContext;
        
        @FXML
        private TreeView tree;

        @BindModel
        private final ObjectProperty<Folder> model = new SimpleObjectProperty<>();
        
        /**
         * This is the currently selected folder. If this is the root, it will
         * be identical to the model, but if it is a subfolder, it will be
         * the sub-folder. 
         */
        private final ObjectProperty<Folder> selectedFolder = new SimpleObjectProperty<>();
        
        /**
         * Contains the current selection. At the root, the parent will be
         * null, for a sub folder, the parent will be defined
         */
        private final ObjectProperty<NodeSelection> nodeSelection
                = new SimpleObjectProperty<>();

        private BooleanProperty showDeleted = new SimpleBooleanProperty();

        @Inject
        private NodeActionsMenu contextMenu;

        @Override
        protected void init() {
            log.debug("init");
            // Link the menu with the selecton
            contextMenu.getActions().nodeSelectionProperty()
                    .bind(nodeSelection);

            // Use a cell factory that can interact with the context menu
            tree.setCellFactory(new Callback() {

                @Override
                public Object call(Object param) {
                    return new NodeTreeCell(contextMenu);
                }
            });

            // Set up the nodeSelection when change the selected item
            tree.getSelectionModel()
                    .selectedItemProperty().addListener(new ChangeListener() {

                @Override
                public void changed(ObservableValue ov, Object oldValue,
                        Object newValue) {
                    updateSelection();
                }
            });

            // Runs once at start so nodeSelection is never null, even before anything is selected.
            updateSelection();
        }

        private void updateSelection() {
            NodeTreeItem selectedTreeItem = 
                    (NodeTreeItem) tree.getSelectionModel().getSelectedItem();

            if (selectedTreeItem != null) {
                Node selectedNode = selectedTreeItem.getEntity();
                // selectedFolder changes only when a folder is selected. Selecting a document
                // keeps the previous folder.
                if (selectedNode instanceof Folder) {
                    ((Folder) selectedNode).setLoggedInUser(userContext.getUser());
                    selectedFolder.setValue((Folder) selectedNode);
                }

                // Documents have no children, so any parent item is a folder item.
                FolderTreeItem parent = (FolderTreeItem) selectedTreeItem.getParent();
                Folder parentNode = parent != null ? parent.getEntity() : null;

                // Set the selection
                log.debug("Preparing tree node selection");
                NodeSelection ns = new NodeSelection(tree, parentNode, 
                        selectedNode);
                nodeSelection.set(ns);
            } else {
                // At a minimum, just pass through the tree so that this can be used
                NodeSelection ns = new NodeSelection(tree);
                nodeSelection.set(ns);
            }
        }

        @Override
        protected void postInit() {
            // Set the tree to reflect the model changes
            model.addListener(new InvalidationListener() {

                @Override
                public void invalidated(Observable o) {
                    // Set the logged in information
                    if (model.get() != null) {
                        model.get().setLoggedInUser(userContext.getUser());

                        FolderTreeItem root = (FolderTreeItem) tree.getRoot();

                        NodeTreeItem selectedItem;
                        // The root should match. Use the same root and update
                        // it so as to preserve the expanded state of children
                        if (root != null && Objects.equals(root.getEntity(),
                                model.get())) {
                            // The selection is captured before the refresh so the same item can be
                            // reselected afterwards.
                            selectedItem = (NodeTreeItem) tree.getSelectionModel()
                                    .getSelectedItem();
                            root.setEntity( model.get());
                            root.updateDisplay(true); // Force update of children
                        } else {
                            root = new FolderTreeItem(model.get());
                            selectedItem = root;
                            root.showDeletedChildrenProperty().bind(showDeleted);
                            tree.setRoot(root);
                        }

                        // Clearing first makes the selection change even when the same item is
                        // reselected, so updateSelection runs on the refreshed entity.
                        tree.getSelectionModel().clearSelection();
                        tree.getSelectionModel().select(selectedItem);
                    } else {
                        // No model, so clear the tree
                        tree.setRoot(null);
                        tree.getSelectionModel().clearSelection();
                    }
                }
            });
        }

        /**
         * Handles selection of a folder in the tree
         * 
         * @param folder Folder (which is part of the current model)
         */
        private void setSelectedFolder(Folder folder) {
            // The logged-in user is set on the folder even when it is not found in the tree.
            folder.setLoggedInUser(userContext.getUser());
            
            FolderTreeItem fti = (FolderTreeItem) tree.getRoot();
            if (fti != null) {
                // The folder is looked up by id through the root's model, so it must belong to the
                // current model.
                NodeTreeItem nti = fti.findTreeItem(folder.getId());
                if (nti != null) {
                    tree.getSelectionModel().select(nti);
                }
            }
        }
    }
}
