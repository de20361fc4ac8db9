/*
 * Builds a document-management explorer panel: a toolbar plus a split pane holding a folder tree,
 * a document table and a preview, loaded from FXML and driven by an inner controller. The outer
 * control only delegates to the controller, exposing its toggle-button and table-column properties
 * directly. Inside the controller, data flows along one chain: the root folder in `model` feeds
 * the tree, the tree's selected folder feeds the table, and the table's selection feeds the
 * preview. Node actions follow whichever of tree or table last gained focus. The toggle buttons
 * add or remove panes and reset divider positions, and refresh reloads the root folder through the
 * service.
 */
package com.ralvanex.yam.ui.jfx.dms;

import com.ralvanex.jfx.bind.Bind;
import com.ralvanex.jfx.bind.BindModel;
import com.ralvanex.jfx.bind.BindingController;
import com.ralvanex.jfx.bind.converter.string.ByteCountDisplaySizeConverter;
import com.ralvanex.jfx.bind.nodemodel.NodeModelFactory;
import com.ralvanex.jfx.scene.control.FxmlVBoxControl;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.Folder_mm;
import com.ralvanex.yam.model.dms.Node_mm;
import com.ralvanex.yam.service.dms.DmsService;
import com.ralvanex.yam.service.dms.pushpull.DmsEvents;
import com.ralvanex.yam.ui.jfx.dms.action.NodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeActionComponent;
import com.ralvanex.yam.ui.jfx.dms.action.NodeActionComponentEvent;
import com.ralvanex.yam.ui.jfx.dms.action.NodeActionHandler;
import com.ralvanex.yam.ui.jfx.dms.action.NodeActions;
import com.ralvanex.yam.ui.jfx.dms.action.NodeActionsBar;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;
import com.ralvanex.yam.ui.jfx.dms.action.spi.OpenFolderAction;
import com.ralvanex.yam.ui.jfx.dms.preview.DmsPreviewControl;
import com.ralvanex.yam.ui.jfx.dms.table.DmsTableControl;
import com.ralvanex.yam.ui.jfx.dms.tree.DmsTreeControl;
import com.ralvanex.yam.ui.jfx.images.GenericImages;
import com.ralvanex.yam.ui.jfx.user.UserContext;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each visibility property returned below is a live property of a toolbar button or table column,
 * not a copy, so binding or setting it has the same effect as the user clicking in the UI.
 */
public class DmsExplorer extends FxmlVBoxControl<DmsExplorer.DmsExplorerController> {

    static {
        // Runs once when the class loads, before any instance exists, mapping this control type to
        // `DmsExplorerNodeModel` in the shared factory.
        NodeModelFactory.registerNodeModel(DmsExplorer.class, DmsExplorerNodeModel.class);
    }

    public DmsExplorer() {
        // Every `getController()` call in this class depends on the controller of type
        // `DmsExplorerController` that this constructor names.
        super("/yam/dms/DmsExplorer.fxml", DmsExplorerController.class, DmsResources.getBundle());
    }

    /**
     * Assigning a folder changes the controller's `model`, which triggers the invalidation
     * listener set up in `init()` and rebinds both tree and table.
     */
    public void setFolder(Folder folder) {
        getController().setFolder(folder);
    }

    public Folder getFolder() {
        return getController().getFolder();
    }

    /**
     * This is the toggle button's own selected property, so setting it runs that button's
     * listener, which inserts the preview pane into the split pane or removes it.
     */
    public BooleanProperty previewVisibleProperty() {
        return getController().showPreviewButton.selectedProperty();
    }

    public boolean isPreviewVisible() {
        return previewVisibleProperty().get();

    }

    public void setPreviewVisible(boolean value) {
        previewVisibleProperty().set(value);
    }

    /**
     * Setting this property adds the tree at index 0 of the split pane or removes it, through the
     * listener on the tree button.
     */
    public BooleanProperty treeVisibleProperty() {
        return getController().showTreeButton.selectedProperty();
    }

    public boolean isTreeVisible() {
        return treeVisibleProperty().get();
    }

    public void setTreeVisible(boolean b) {
        treeVisibleProperty().set(b);
    }

    /**
     * Setting this property inserts the table after the tree, or at index 0 when the tree is
     * hidden, or removes it, through the listener on the table button.
     */
    public BooleanProperty tableVisibleProperty() {
        return getController().showTableButton.selectedProperty();
    }

    /**
     * All column accessors below go through this helper, so they need the nested table control's
     * controller to exist already.
     */
    private DmsTableControl.DmsTableController getTableController() {
        return getController().table.getController();
    }

    /**
     * Hiding a column here only changes its `visibleProperty`; the column stays in the table.
     */
    public BooleanProperty nameColumnVisibleProperty() {
        return getTableController().getName().visibleProperty();
    }

    public void setNameColumnVisible(boolean value) {
        nameColumnVisibleProperty().set(value);
    }

    public boolean isNameColumnVisible() {
        return nameColumnVisibleProperty().get();
    }

    public BooleanProperty typeColumnVisibleProperty() {
        return getTableController().getType().visibleProperty();
    }

    public void setTypeColumnVisible(boolean value) {
        getTableController().getType().visibleProperty().set(value);
    }

    public boolean isTypeColumnVisible() {
        return typeColumnVisibleProperty().get();
    }

    public BooleanProperty sizeColumnVisibleProperty() {
        return getTableController().getSize().visibleProperty();
    }

    public void setSizeColumnVisible(boolean value) {
        getTableController().getSize().visibleProperty().set(value);
    }

    public boolean isSizeColumnVisible() {
        return sizeColumnVisibleProperty().get();
    }

    public BooleanProperty revisionColumnVisibleProperty() {
        return getTableController().getRevision().visibleProperty();
    }

    public void setRevisionColumnVisible(boolean value) {
        getTableController().getRevision().visibleProperty().set(value);
    }

    public boolean isRevisionColumnVisible() {
        return revisionColumnVisibleProperty().get();
    }

    public BooleanProperty editStatusColumnVisibleProperty() {
        return getTableController().getEditStatus().visibleProperty();
    }

    public void setEditStatusColumnVisible(boolean value) {
        getTableController().getEditStatus().visibleProperty().set(value);
    }

    public boolean isEditStatusColumnVisible() {
        return editStatusColumnVisibleProperty().get();
    }

    public BooleanProperty modifiedOnColumnVisibleProperty() {
        return getTableController().getModifiedOn().visibleProperty();
    }

    public void setModifiedOnColumnVisible(boolean value) {
        getTableController().getModifiedOn().visibleProperty().set(value);
    }

    public boolean isModifiedOnColumnVisible() {
        return modifiedOnColumnVisibleProperty().get();
    }

    public BooleanProperty modifiedByColumnVisibleProperty() {
        return getTableController().getModifiedBy().visibleProperty();
    }

    public void setModifiedByColumnVisible(boolean value) {
        getTableController().getModifiedBy().visibleProperty().set(value);
    }

    public boolean isModifiedByColumnVisible() {
        return modifiedByColumnVisibleProperty().get();
    }

    public BooleanProperty createdOnColumnVisibleProperty() {
        return getTableController().getCreatedOn().visibleProperty();
    }

    public void setCreatedOnColumnVisible(boolean value) {
        getTableController().getCreatedOn().visibleProperty().set(value);
    }

    public boolean isCreatedOnColumnVisible() {
        return createdOnColumnVisibleProperty().get();
    }

    public BooleanProperty createdByColumnVisibleProperty() {
        return getTableController().getCreatedBy().visibleProperty();
    }

    public void setCreatedByColumnVisible(boolean value) {
        getTableController().getCreatedBy().visibleProperty().set(value);
    }

    public boolean isCreatedByColumnVisible() {
        return createdByColumnVisibleProperty().get();
    }

    public BooleanProperty uploadStatusColumnVisibleProperty() {
        return getTableController().getUploadStatus().visibleProperty();
    }

    public void setUploadStatusColumnVisible(boolean value) {
        getTableController().getUploadStatus().visibleProperty().set(value);
    }

    public boolean isUploadStatusColumnVisible() {
        return uploadStatusColumnVisibleProperty().get();
    }

    public BooleanProperty notesColumnVisibleProperty() {
        return getTableController().getNotes().visibleProperty();
    }

    public void setNotesColumnVisible(boolean value) {
        getTableController().getNotes().visibleProperty().set(value);
    }

    public boolean isNotesColumnVisible() {
        return notesColumnVisibleProperty().get();
    }

    /**
     * The index is passed to the table controller unchanged.
     */
    public void addColumn(TableColumn column, int index) {
        getTableController().addColumn(column, index);
    }

    /**
     * Returns the table controller's folder property, which can differ from `nodeModelProperty()`:
     * after `postInit()` the table shows the folder selected in the tree, not the root folder.
     */
    public ObjectProperty<Folder> getTableModel() {
        return getTableController().getModel();
    }

    public void refresh() {
        getController().refresh();
    }

    /**
     * The root folder property itself; setting it fires the same listener as `setFolder`, but does
     * not assign the logged-in user beforehand.
     */
    public ObjectProperty<Folder> nodeModelProperty() {
        return getController().model;
    }

    public void setDmsEventListener(DmsEvents listener) {
        getController().getEventSupport().setListener(listener);
    }

    /**
     * After `init()` this property is bound to the table's or the tree's selection, so calling
     * `set` on it throws in JavaFX; observe it or rebind it instead.
     */
    public ObjectProperty<NodeSelection> nodeSelectionProperty() {
        return getController().nodeActions.nodeSelectionProperty();
    }

    public <T extends NodeAction> List<NodeActionComponent> findActionComponents(Class<T> actionType) {
        return getController().nodeActions.findActionComponents(actionType);
    }

    @Dependent
    public static class DmsExplorerController extends BindingController implements NodeActionHandler {

        private static final Logger log = LoggerFactory.getLogger(DmsExplorerController.class);

        @Inject
        private UserContext userContext;
        
        @FXML
        private VBox root;

        @FXML
        private HBox toolBar;

        @FXML
        private ToggleButton showDeletedButton;

        @FXML
        private Button refreshButton;
        
        @FXML
        private ToolBar nodeActionsBox;
        
        @FXML
        private ToggleButton showTreeButton;

        @FXML
        private ToggleButton showTableButton;

        @FXML
        private ToggleButton showPreviewButton;

        @FXML
        private SplitPane splitPane;
        
        @FXML
        private DmsTreeControl tree;

        @FXML
        private DmsTableControl table;
        
        @FXML
        private DmsPreviewControl preview;
        
        
        /**
         * The id "tree" ties this label to `treeSelection`, so it shows the title path of the
         * folder selected in the tree, not that of the root folder.
         */
        @FXML
        @Bind(id = "tree", property = Node_mm.titlePath.class)
        private Label fullPath;
        
        /**
         * The byte count of the folder selected in the tree, formatted by the converter for
         * display.
         */
        @FXML
        @Bind(id = "tree", property = Node_mm.size.class, 
                converter = ByteCountDisplaySizeConverter.class)
        private Label size;

        @FXML
        private HBox remainingQuotaHBox;
        
        @FXML
        @Bind(id = "tree", property = Folder_mm.effectiveRemainingQuota.class)
        private ObjectProperty remainingQuota = new SimpleObjectProperty();
        
        @FXML
        @Bind(id = "tree", property = Folder_mm.effectiveRemainingQuota.class, 
                converter = ByteCountDisplaySizeConverter.class)
        private Label remainingQuotaLabel;  


        @BindModel(id="tree")
        private final ObjectProperty<Folder> treeSelection = new SimpleObjectProperty<Folder>();
        
        /**
         * The root folder shown by the explorer; it is the default bind model because it has no
         * id. While it is null, the whole panel and the refresh button are disabled.
         */
        @BindModel
        private final ObjectProperty<Folder> model = new SimpleObjectProperty<Folder>();
        
        /**
         * One flag shared by the toolbar button (two-way binding), the tree and the table (one-way
         * bindings), so each of these sees the same value.
         */
        private final BooleanProperty showDeleted = new SimpleBooleanProperty();
        
        @Inject
        private DmsService service;

        @Inject
        private DmsExplorerEventSupport eventSupport;

        @Inject
        private NodeActions nodeActions;

        /**
         * Runs after FXML injection; `postInit()` connects the model chain later. The listeners
         * registered here are what make the visibility properties of the outer class work.
         */
        @Override
        protected void init() {
            log.debug("init().");
            root.disableProperty().bind(model.isNull());
            tree.setNodeActionHandler(this);
            table.setNodeActionHandler(this);
            nodeActions.setNodeActionHandler(this);

            showDeletedButton.setGraphic(GenericImages.getShowDeletedIcon());
            refreshButton.setGraphic(GenericImages.getRefreshIcon());
            refreshButton.disableProperty().bind(model.isNull());
            
            // The two-way binding lets code set `showDeleted` and have the button state follow,
            // and the reverse.
            Bindings.bindBidirectional(showDeleted, showDeletedButton.selectedProperty());
            tree.showDeletedProperty().bind(showDeleted);
            table.showDeletedProperty().bind(showDeleted);
            eventSupport.setController(this);
            
            treeSelection.bind(tree.selectedFolderProperty());
            
            NodeActionsBar.init(nodeActions, nodeActionsBox.getItems());
            nodeActions.setNodeSelection(table.nodeSelectionProperty().get());


            // Node actions follow the selection of whichever view last gained focus
            table.tableFocusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    // Only gaining focus rebinds; losing focus leaves the binding in place, so
                    // actions keep following the last focused view. `bind` replaces the previous
                    // binding, so no explicit unbind is needed.
                    if (newValue) {
                        log.debug("Binding nodeActions selection to table");
                        nodeActions.nodeSelectionProperty().bind(table.nodeSelectionProperty());
                    }
                }
            });

            tree.treeFocusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    if (newValue) {
                        log.debug("Binding nodeActions selection to tree");
                        nodeActions.nodeSelectionProperty().bind(tree.nodeSelectionProperty());
                    }
                }
            });

            nodeActions.nodeSelectionProperty().bind(table.nodeSelectionProperty());
            // The preview always follows the table's selection, even while the actions follow the
            // tree.
            preview.nodeSelectionProperty().bind(table.nodeSelectionProperty());

            
            showTreeButton.setGraphic(GenericImages.getIcon(GenericImages.TREE));
            showTreeButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

                    // Which panes are present is checked before the tree is added or removed,
                    // because the divider indices depend on it.
                    boolean previewPresent = splitPane.getItems().contains(preview);
                    boolean tablePresent = splitPane.getItems().contains(table);
                    if (newValue) {
                        splitPane.getItems().add(0, tree);
                        // With the tree at index 0, divider 0 separates it from the next pane.
                        // Only when table and preview are both present is there a second divider
                        // to place.
                        splitPane.setDividerPosition(0, 0.25d);
                        if (tablePresent && previewPresent) {
                            splitPane.setDividerPosition(1, 0.75d);
                        }

                    } else {
                        splitPane.getItems().remove(tree);
                        if (tablePresent && previewPresent) {
                            // After the tree is removed, table and preview are items 0 and 1, so
                            // the divider between them is index 0, placed at 0.75.
                            splitPane.setDividerPosition(0, 0.75d);
                        }
                    }
                }
            });
            

            
            showTableButton.setGraphic(GenericImages.getIcon(GenericImages.TABLE));
            showTableButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    if (newValue) {
                        boolean treePresent = splitPane.getItems().contains(tree);
                        boolean previewPresent = splitPane.getItems().contains(preview);
                        // For example, with the tree shown the table goes to index 1, between the
                        // tree and any preview; without the tree it goes first.
                        splitPane.getItems().add(treePresent ? 1:0, table);
                        
                        if (treePresent) {
                            splitPane.setDividerPosition(0, 0.25d);
                        }
                        if (previewPresent) {
                            // `size - 2` is the index of the divider just before the preview, the
                            // last item. With tree, table and preview it is 3 - 2 = 1; with only
                            // table and preview it is 2 - 2 = 0.
                            splitPane.setDividerPosition(splitPane.getItems().size() -2, 0.75d);
                        }
                    } else {
                        splitPane.getItems().remove(table);
                    }
                }
            });

            showPreviewButton.setGraphic(GenericImages.getIcon(GenericImages.PREVIEW));
            showPreviewButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    if (newValue) {
                        // The preview is always appended last, so divider positions are computed
                        // from the panes present after the add.
                        splitPane.getItems().add(preview);
                        boolean treePresent = splitPane.getItems().contains(tree);
                        boolean tablePresent = splitPane.getItems().contains(table);
                        if (treePresent && tablePresent) {
                            // With three panes, 0.25 and 0.75 give a quarter of the width each to
                            // tree and preview. With two panes, the single divider at 0.75 leaves
                            // the preview a quarter. A lone preview needs no divider.
                            splitPane.setDividerPositions(0.25d, 0.75d);
                        } else if (tablePresent || treePresent) {
                            splitPane.setDividerPositions(0.75d);
                        }
                    } else {
                        splitPane.getItems().remove(preview);
                    }
                }
            });
            
            // Initial positions for two dividers, which means three panes.
            splitPane.setDividerPositions(0.25d, 0.75d);
            
            // An invalidation listener fires again only after the value has been read. The
            // `getValue()` call inside it re-validates the property, so later changes keep
            // reaching this listener.
            model.addListener(new InvalidationListener() {
                @Override
                public void invalidated(Observable o) {
                    Folder newValue = model.getValue();
                    if (newValue != null) {
                        newValue.setLoggedInUser(userContext.getUser());
                        // Copies the current `showDeleted` value into the new folder only at
                        // assignment time; later toggles reach the tree and table through their
                        // own bound properties instead.
                        newValue.setIncludeTrashedChildren(showDeleted.get());
                    } else {
                        log.info("Folder updated to null");
                    }
                    // The event support receives the new folder even when it is null, so it stops
                    // matching events from the previous folder.
                    eventSupport.setSelectorFolder(model.getValue());
                    tree.bindFromModel();
                    table.bindFromModel();
                }
            });
            
            // The quota row is hidden, not removed, so it may still take layout space depending on
            // the FXML.
            remainingQuotaHBox.visibleProperty().bind(remainingQuota.isNotNull());
        }
        
        /**
         * Completes the chain root folder → tree → tree's selected folder → table. The table
         * therefore shows the contents of the folder chosen in the tree, not necessarily the root.
         */
        @Override
        protected void postInit() {
            tree.modelProperty().bind(model);
            table.modelProperty().bind(tree.selectedFolderProperty());
        }

        
        /**
         * The user is set here before assignment, and again by the model listener, so both
         * `setFolder` and direct `model` changes end up with a user set on a non-null folder.
         */
        public void setFolder(Folder folder) {
            
            if (folder != null) {
                folder.setLoggedInUser(userContext.getUser());
            }
            model.setValue(folder);
        }

        
        /**
         * Needs a current folder: with a null model, the `getChildDocuments()` call in the first
         * log statement throws `NullPointerException`. The toolbar button is disabled in that
         * state, but the outer `refresh()` method can still call this.
         */
        @FXML
        private void refresh() {
            Folder f = getFolder();
            log.debug("Refresing {}, child docs = {}", f, f.getChildDocuments());
            // Reloads the node by id through the service and casts the result, assuming the id of
            // a folder still resolves to a `Folder`.
            f = (Folder) service.findNode(f.getId());
            log.debug("Refresing reloaded node {}, child docs = {}", f, f.getChildDocuments());

            // Goes through `setFolder` so that the user is assigned and the model listener rebinds
            // the tree and table to the reloaded folder.
            setFolder(f);
        }

        Folder getFolder() {
            return model.get();
        }

        /**
         * Unwraps a UI component event into an action and its selection, then takes the same path
         * as a direct call.
         */
        @Override
        public void handle(NodeActionComponentEvent nae) {
            handle(nae.getNodeAction(), nae.getSelection());
        }

        @Override
        public void handle(NodeAction na, NodeSelection ns) {
            // Opening a folder is handled here rather than by the action itself: it moves the tree
            // selection, and through the `postInit()` binding the table then shows that folder.
            // Nothing happens when the action is disabled for the selection.
            if (na instanceof OpenFolderAction) {
                Folder target = ns.getTargetFolder();
                if (!na.isDisabled(ns)) {
                    tree.setSelectedFolder(target);
                }
            } else {
                // Every other action runs itself, with `root` passed as its UI context.
                na.execute(ns, root);
            }
        }

        /**
         * Re-reads the path, size, raw quota and quota label from their bound models on demand, so
         * those fields can show updated values without the selected folder changing.
         */
        void eventReceived() {
            getBinder().bindFromModel(fullPath, size, remainingQuota, remainingQuotaLabel);
        }

        /**
         * These package-private accessors return the FXML-injected nodes, so they give null until
         * the FXML has been loaded.
         */
        VBox getRoot() {
            return root;
        }

        DmsTreeControl getTree() {
            return tree;
        }

        
        DmsTableControl getTable() {
            return table;
        }

        DmsPreviewControl getPreview() {
            return preview;
        }

        Label getFullPath() {
            return fullPath;
        }

        Label getSize() {
            return size;
        }

        HBox getRemainingQuotaHBox() {
            return remainingQuotaHBox;
        }
        
        public DmsExplorerEventSupport getEventSupport() {
            return eventSupport;
        }
        
        
        
    }
}
