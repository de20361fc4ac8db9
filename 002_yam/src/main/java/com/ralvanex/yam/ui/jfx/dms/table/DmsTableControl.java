/*
 * Shows the child nodes of one folder in a multi-select JavaFX table. The layout comes from FXML,
 * and a nested controller owns the table, its columns, the context menu and the state properties.
 * The outer class exposes those properties and reacts to DMS change events. Depending on the
 * event, it rebinds single rows or reloads the whole table, then republishes the node selection.
 * The controller keeps the folder's trashed-children flag in step with showDeleted and rebuilds
 * the NodeSelection whenever the table selection or the folder changes. It also passes files
 * dropped on the table, or on a folder row, to the upload action.
 */
package com.ralvanex.yam.ui.jfx.dms.table;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.bind.BindModel;
import com.ralvanex.jfx.bind.BindingController;
import com.ralvanex.jfx.bind.table.BindTable;
import com.ralvanex.jfx.bind.table.BindingTableRow;
import com.ralvanex.jfx.bind.table.BindingTableView;
import com.ralvanex.jfx.scene.control.FxmlVBoxControl;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.yam.model.Base;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.Folder_mm;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.service.dms.pushpull.DmsEvents;
import com.ralvanex.yam.ui.jfx.dms.DmsResources;
import com.ralvanex.yam.ui.jfx.dms.action.NodeActionHandler;
import com.ralvanex.yam.ui.jfx.dms.action.NodeActionsMenu;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;
import com.ralvanex.yam.ui.jfx.dms.action.spi.UploadAction;
import com.ralvanex.yam.ui.jfx.user.UserContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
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
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.PickResult;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.VBox;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DmsTableControl
			extends FxmlVBoxControl<DmsTableControl.DmsTableController> implements DmsEvents {
	private static final Logger log = LoggerFactory.getLogger(DmsTableControl.class);

	/**
	 * The layout path, controller class and DMS resource bundle go to the base control, and every
	 * accessor below reaches its state through getController().
	 */
	public DmsTableControl() {
		super(
				"/yam/dms/DmsTable.fxml",
				DmsTableController.class,
				DmsResources.getBundle());
	}

	public ObjectProperty<NodeSelection> nodeSelectionProperty() {
		return getController().nodeSelection;
	}

	public ReadOnlyBooleanProperty tableFocusedProperty() {
		return getController().table.focusedProperty();
	}

	public BooleanProperty showDeletedProperty() {
		return getController().showDeleted;
	}

	public void setFolder(@NonNull Folder folder) {
		getController().model.setValue(folder);
	}

	public Folder getFolder() {
		return getController().model.getValue();
	}

	public ObjectProperty<Folder> modelProperty() {
		return getController().model;
	}

	/**
	 * The handler is stored on the context menu's actions, and NodeTableRow reads it back through
	 * the controller when a row is double-clicked.
	 */
	public void setNodeActionHandler(NodeActionHandler handler) {
		getController().contextMenu.getActions().setNodeActionHandler(handler);
	}

	@Override
	public <T extends com.ralvanex.yam.model.dms.Node> void nodesModified(List<T> nodes) {
		if (getFolder() != null) {
			bindTableRowFromModel(Base.getIdsList(nodes));
		}
	}

	@Override
	public void nodesRemoved(List<Long> nodesRemoved) {
		if (getFolder() != null) {
			bindFromModelIfDisplayingAnyOf(nodesRemoved);
		}
	}

	@Override
	public <T extends com.ralvanex.yam.model.dms.Node> void nodesAdded(List<T> nodes) {
		if (getFolder() != null) {
			Set<Folder> parents = Node.getAllParents(nodes);
			List<Long> parentIds = Base.getIdsList(parents);
			bindFromModelIfCurrentFolderAnyOf(parentIds);
		}
	}

	@Override
	public void nodesMoved(long newParentId, Map<Long, Long> nodeIdAndOldParentId) {
		if (getFolder() != null) {
			Set<Long> allParents = new HashSet<>();
			allParents.add(newParentId);
			allParents.addAll(nodeIdAndOldParentId.values());
			bindFromModelIfCurrentFolderAnyOf(allParents);
		}
	}

	@Override
	public void nodesTrashed(List<Long> ids) {
		if (getFolder() != null) {
			if (showDeletedProperty().get()) {
				log.debug("nodesTrashed binding table row from model{}", ids);
				bindTableRowFromModel(ids);
			} else {
				log.debug("bindFromModelIfFolderContainsAnyOf {}", ids);
				bindFromModelIfFolderContainsAnyOf(ids);
			}
		}
	}

	@Override
	public void nodeUntrashed(List<Long> ids) {
		if (getFolder() != null) {
			if (showDeletedProperty().get()) {
				log.debug("nodesUtrashed binding table row from model{}", ids);
				bindTableRowFromModel(ids);
			} else {
				bindFromModelIfFolderContainsAnyOf(ids);
			}
		}
	}

	/**
	 * Resolves each id with find(id, false) and silently drops ids it cannot resolve, keeping the
	 * input order; it returns an empty list when no folder is set.
	 */
	private List<Node> findNodes(List<Long> nodes) {
		List<Node> ret = new ArrayList<>();
		if (getFolder() != null) {
			for (Long id : nodes) {
				Node n = getFolder().find(id, false);
				if (n != null) {
					ret.add(n);
				}
			}

		}
		return ret;
	}

	/**
	 * Each row is rebound in place, and the selection is rebuilt once at the end only if at least
	 * one bindFromModel call reported true.
	 */
	private void bindTableRowFromModel(List<Long> nodes) {
		if (getFolder() != null) {
			boolean refreshNodeSelection = false;
			for (Node node : findNodes(nodes)) {
				boolean ok = BindingTableView.get(getController().table).bindFromModel(node);
				refreshNodeSelection |= ok;
				log.trace("bindTableRowFromModel {} ok= {}", node.getId(), refreshNodeSelection);
			}
			if (refreshNodeSelection) {
				getController().refreshNodeSelection();
			}
		}
	}

	/**
	 * Compares against the child list fetched for the current user with the flag true, then
	 * reloads everything and republishes the selection if any id matches.
	 */
	private void bindFromModelIfFolderContainsAnyOf(List<Long> ids) {
		if (getFolder() != null) {
			List<Node> allChildren = getFolder().getChildNodes(getController().userContext.getUser(), true);
			List<Long> allChildrenIds = Base.getIdsList(allChildren);
			if (CollectionUtils.containsAny(allChildrenIds, ids)) {
				bindFromModel();
				getController().refreshNodeSelection();
			}
		}
	}

	/**
	 * Takes a Collection so both the Set built in nodesMoved and the List built in nodesAdded can
	 * be passed.
	 */
	private void bindFromModelIfCurrentFolderAnyOf(Collection<Long> ids) {
		if (getFolder() != null && ids.contains(getFolder().getId())) {
			bindFromModel();
			getController().refreshNodeSelection();
		}
	}

	/**
	 * Intersects the ids of the rows now shown with the given ids, and a non-empty result means a
	 * visible row is affected.
	 */
	private void bindFromModelIfDisplayingAnyOf(List<Long> ids) {
		if (getFolder() != null) {
			List<Node> displayedNodes = getController().table.getItems();
			List<Long> displayedIds = Base.getIdsList(displayedNodes);
			displayedIds.retainAll(ids);
			if (!displayedIds.isEmpty()) {
				bindFromModel();
				getController().refreshNodeSelection();
			}
		}
	}

	/**
	 * CDI's dependent scope gives each injection its own controller, so no state is shared between
	 * tables.
	 */
	@Dependent
	public static class DmsTableController extends BindingController {

		private static final Logger log = LoggerFactory.getLogger(DmsTableController.class);

		@Inject
		private UserContext userContext;

		@FXML
		private VBox root;

		/**
		 * Rows are taken from the folder's childNodes property, and each one is rendered by
		 * NodeTableRow.
		 */
		@FXML
		@BindTable(property = Folder_mm.childNodes.class, tableRow = NodeTableRow.class)
		private TableView<Node> table;

		@FXML
		private TableColumn name;
		@FXML
		private TableColumn type;
		@FXML
		private TableColumn size;
		@FXML
		private TableColumn revision;
		@FXML
		private TableColumn editStatus;
		@FXML
		private TableColumn modifiedOn;
		@FXML
		private TableColumn modifiedBy;
		@FXML
		private TableColumn createdOn;
		@FXML
		private TableColumn createdBy;
		@FXML
		private TableColumn uploadStatus;
		@FXML
		private TableColumn notes;

		@Inject
		private NodeActionsMenu contextMenu;

		/**
		 * This property is the binding root, so getBinder().bindFromModel() rereads every row from
		 * the folder it holds.
		 */
		@BindModel
		private final ObjectProperty<Folder> model = new SimpleObjectProperty();
		private final BooleanProperty showDeleted = new SimpleBooleanProperty(false);

		/**
		 * A fresh NodeSelection is set on each change rather than mutating one, so the context
		 * menu's binding always sees a new value.
		 */
		private ObjectProperty<NodeSelection> nodeSelection = new SimpleObjectProperty();

		Folder getFolder() {
			return model.get();
		}

		@Override
		protected void init() {
			log.debug("init");
			table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
			table.setContextMenu(contextMenu);
			contextMenu.nodeSelectionProperty().bind(nodeSelection);

			// Any change to the selected items replaces the published selection, keeping the
			// context menu's actions in step with the table.
			table.getSelectionModel().getSelectedItems().addListener(new InvalidationListener() {
				@Override
				public void invalidated(Observable o) {
					nodeSelection.setValue(makeNodeSelection());
				}
			});

			// a single instance used to check whether the dragged files can be dropped
			final UploadAction uploadAction = Cdi.get(UploadAction.class);
			// Files are accepted only if the dragboard holds some and the upload action reports no
			// validation errors for the current folder, even while hovering a subfolder row. The
			// whole table is highlighted over empty rows, document rows or gaps. A folder row is
			// highlighted on its own instead.
			table.setOnDragOver(e -> {
				log.debug("URLs: " + e.getDragboard().getUrl());
				log.debug("Html: " + e.getDragboard().getHtml());
				log.debug("Files: " + e.getDragboard().getFiles());
				log.debug("Image: " + e.getDragboard().getImage());
				log.debug("Text: " + e.getDragboard().getString());
				log.debug("Rtf: " + e.getDragboard().getRtf());
				List<File> files = e.getDragboard().getFiles();
				if (!files.isEmpty() && uploadAction.getAddFileValidationErrors(getFolder(), files).isEmpty()) {
					log.info("Accepting transfer mode for " + e.getDragboard().getFiles());
					e.acceptTransferModes(TransferMode.COPY_OR_MOVE);
					PickResult pickResult = e.getPickResult();
					javafx.scene.Node node = pickResult.getIntersectedNode();
					// The drag is still accepted here, but with no picked node there is nothing to
					// highlight.
					if (node == null) {
						return;
					}
					final BindingTableRow tableRow = JfxUtils.findFirstParent(node, BindingTableRow.class);
					if (tableRow != null) {
						if (!tableRow.isHasValue() || !(tableRow.getModel() instanceof Folder)) {
							JfxUtils.addStyleClass(table, "dms-table-drop");
						} else {
							table.getStyleClass().remove("dms-table-drop");
							JfxUtils.addStyleClass(tableRow, "dms-table-row-drop");
						}
					} else {
						JfxUtils.addStyleClass(table, "dms-table-drop");
					}
				} else {
					log.info("Not Accepting transfer mode for " + e.getDragboard().getFiles());
				}
			});

			// Only the table-level highlight is cleared here, because each row removes its own row
			// highlight in its drag-exit handler.
			table.setOnDragExited(e -> table.getStyleClass().remove("dms-table-drop"));

			// The drop targets the folder of the row under the pointer if that row holds a Folder;
			// otherwise it targets the folder shown by the table, and consuming the event marks
			// the drop as handled.
			table.setOnDragDropped(e -> {
				if (e.getDragboard().getFiles().isEmpty()) {
					return;
				}

				PickResult pickResult = e.getPickResult();
				javafx.scene.Node node = pickResult.getIntersectedNode();
				if (node == null) {
					return;
				}

				final BindingTableRow tableRow = JfxUtils.findFirstParent(node, BindingTableRow.class);
				Folder folder = getFolder();
				if (tableRow != null && tableRow.isHasValue() && tableRow.getModel() instanceof Folder) {
					folder = (Folder) tableRow.getModel();
					tableRow.getStyleClass().remove("dms-table-row-drop");
				}
				Cdi.get(UploadAction.class).upload(folder, e.getDragboard().getFiles());
				table.getStyleClass().remove("dms-table-drop");
				e.consume();
			});
		}

		/**
		 * Read by NodeTableRow on double-click, so this returns whatever setNodeActionHandler last
		 * stored.
		 */
		NodeActionHandler getNodeActionHandler() {
			return contextMenu.getActions().getNodeActionHandler();
		}

		/**
		 * A folder change syncs the trashed flag and rebuilds the selection, while a showDeleted
		 * change only syncs the flag, because the rebind it may trigger does not need a new
		 * selection.
		 */
		@Override
		protected void postInit() {
			model.addListener(new ChangeListener<Folder>() {
				@Override
				public void changed(ObservableValue<? extends Folder> ov, Folder t, Folder t1) {
					setShowDeleteChildrenInModel();
					nodeSelection.setValue(makeNodeSelection());
				}
			});
			showDeleted.addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
					setShowDeleteChildrenInModel();

				}
			});

		}

		/**
		 * Copies showDeleted and the current user onto the folder every time, but reloads only if
		 * the flag actually flipped. For example, toggling showDeleted on while the folder had
		 * false triggers a rebind, while setting a folder whose flag already matches does not.
		 */
		private void setShowDeleteChildrenInModel() {
			Folder f = getFolder();
			if (f != null) {
				boolean oldValue = f.isIncludeTrashedChildren();
				boolean newValue = showDeleted.get();
				f.setIncludeTrashedChildren(newValue);
				f.setLoggedInUser(userContext.getUser());
				if (oldValue != newValue) {
					getBinder().bindFromModel();
				}
			}
		}

		/**
		 * Combines the table, the current folder and the live selected-items list into one
		 * snapshot object.
		 */
		private NodeSelection makeNodeSelection() {
			return new NodeSelection(table, model.get(), table.getSelectionModel().getSelectedItems());
		}

		private void refreshNodeSelection() {
			nodeSelection.set(makeNodeSelection());
		}

		/**
		 * Built from a fresh selection rather than from the nodeSelection property, so the result
		 * reflects the table at the moment of the call.
		 */
		public List<Document> getSelectedDocuments() {
			return makeNodeSelection().getSelectedDocuments();
		}

		/**
		 * As with List.add, index must be between 0 and the current column count, or an
		 * IndexOutOfBoundsException is thrown.
		 */
		public void addColumn(TableColumn column, int index) {
			table.getColumns().add(index, column);
		}

		public ObjectProperty<Folder> getModel() {
			return model;
		}

		public TableColumn getName() {
			return name;
		}

		public TableColumn getType() {
			return type;
		}

		public TableColumn getSize() {
			return size;
		}

		public TableColumn getRevision() {
			return revision;
		}

		public TableColumn getEditStatus() {
			return editStatus;
		}

		public TableColumn getModifiedOn() {
			return modifiedOn;
		}

		public TableColumn getModifiedBy() {
			return modifiedBy;
		}

		public TableColumn getCreatedOn() {
			return createdOn;
		}

		public TableColumn getCreatedBy() {
			return createdBy;
		}

		public TableColumn getUploadStatus() {
			return uploadStatus;
		}

		public TableColumn getNotes() {
			return notes;
		}

		public NodeActionsMenu getContextMenu() {
			return contextMenu;
		}

	}

}
