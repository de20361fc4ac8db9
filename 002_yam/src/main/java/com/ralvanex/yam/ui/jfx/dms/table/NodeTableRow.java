/*
 * Renders one DMS node, either a folder or a document, as a table row. Annotated bindings fill
 * most column cells, while edit status and upload status are computed in code. The icon and status
 * are redrawn by refreshGui after each bind from the model and whenever the row's model or trashed
 * flag changes. For documents, it shows lock state as text and CSS classes, and shows upload
 * progress taken from the sync status. A primary double-click opens a folder or views a document
 * through the parent controller's handler, and clicking an empty row clears the table selection.
 */
package com.ralvanex.yam.ui.jfx.dms.table;

import com.ralvanex.jfx.bind.Bind;
import com.ralvanex.jfx.bind.converter.string.ByteCountDisplaySizeConverter;
import com.ralvanex.jfx.bind.converter.string.DateTimeConverter;
import com.ralvanex.jfx.bind.converter.string.DisplayableConverter;
import com.ralvanex.jfx.bind.table.BindTableColumn;
import com.ralvanex.jfx.bind.table.BindingTableRow;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Document_mm;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.Node_mm;
import com.ralvanex.yam.model.dms.RevisionSynchStatus;
import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.dms.RevisionStorageService;
import com.ralvanex.yam.service.dms.work.WorkingCopyModifiedEvent;
import com.ralvanex.yam.ui.jfx.dms.action.NodeActionHandler;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;
import com.ralvanex.yam.ui.jfx.dms.action.spi.OpenFolderAction;
import com.ralvanex.yam.ui.jfx.dms.action.spi.ViewFileAction;
import com.ralvanex.yam.ui.jfx.dms.images.DmsImages;
import com.ralvanex.yam.ui.jfx.user.UserContext;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeTableRow extends BindingTableRow<Node> {
	private static final Logger log = LoggerFactory.getLogger(NodeTableRow.class);

	/**
	 * These classes are added only when the current user holds the lock; the modified one is used
	 * when that user's working copy differs according to the local mirror.
	 */
	public static final String CSS_DOC_LOCKED = "document-locked";
	public static final String CSS_DOC_LOCKED_MODIFIED = "document-locked-modified";

	@Inject
	private UserContext userCtx;

	@Inject
	private RevisionStorageService revisionStorage;

	@BindTableColumn
	@Bind(property = Node_mm.title.class)
	private final Label name = new Label();

	@BindTableColumn
	@Bind(property = Node_mm.size.class, converter = ByteCountDisplaySizeConverter.class)
	private final Label size = new Label();

	@BindTableColumn
	@Bind(property = Node_mm.typeDisplayValue.class)
	private final Label type = new Label();

	@BindTableColumn
	@Bind(property = Document_mm.headRevisionNumber.class)
	private final Label revision = new Label();

	/**
	 * This cell has no binding; updateStatus sets its text.
	 */
	@BindTableColumn
	private final Label editStatus = new Label();

	@BindTableColumn
	@Bind(property = Node_mm.modifiedOn.class, converter = DateTimeConverter.class)
	private final Label modifiedOn = new Label();

	@BindTableColumn
	@Bind(property = Node_mm.modifiedBy.class, converter = DisplayableConverter.class)
	private final Hyperlink modifiedBy = new Hyperlink();

	@BindTableColumn
	@Bind(property = Node_mm.createdOn.class, converter = DateTimeConverter.class)
	private final Label createdOn = new Label();

	@BindTableColumn
	@Bind(property = Node_mm.createdBy.class, converter = DisplayableConverter.class)
	private final Hyperlink createdBy = new Hyperlink();

	@BindTableColumn
	@Bind(property = Node_mm.notes.class)
	private final Label notes = new Label();

	/**
	 * postInit fills this with a progress bar overlaid by a centred label.
	 */
	@BindTableColumn
	private final StackPane uploadStatus = new StackPane();

	/**
	 * Bound only so that its listener can trigger refreshGui when a node is trashed or restored;
	 * it is not displayed.
	 */
	@Bind(property = Node_mm.trashed.class)
	private final BooleanProperty trashed = new SimpleBooleanProperty();

	private final ProgressBar progressBar = new ProgressBar();
	private final Label statusLabel = new Label();

	@Inject
	@Any
	private Instance<ViewFileAction> viewFileAction;

	@Inject
	@Any
	private Instance<OpenFolderAction> openFolderAction;

	/**
	 * Fetched once in postInit and passed to the per-user working-copy check in updateStatus.
	 */
	private Mirror localMirror;

	@Override
	protected void postInit() {
		localMirror = revisionStorage.getLocalMirror();
		// A maximal preferred width lets the pane and bar stretch to whatever width the column
		// gives them.
		uploadStatus.setPrefWidth(Integer.MAX_VALUE);
		// Binding managed to visible makes the hidden bar take no layout space.
		progressBar.managedProperty().bind(progressBar.visibleProperty());
		progressBar.setMinHeight(20);
		progressBar.setPrefWidth(Integer.MAX_VALUE);
		uploadStatus.getChildren().add(progressBar);
		uploadStatus.getChildren().add(statusLabel);
		StackPane.setAlignment(statusLabel, Pos.CENTER);
		progressBar.setVisible(false);
		statusLabel.setVisible(false);
		uploadStatus.setVisible(false);
		// One listener serves both the model and the trashed properties, since either change needs
		// the same redraw.
		ChangeListener il = new ChangeListener() {
			@Override
			public void changed(ObservableValue ov, Object t, Object t1) {
				refreshGui();
			}
		};
		modelProperty().addListener(il);
		trashed.addListener(il);

		// Only the modifiedBy link is wired, and openUser currently just logs the user.
		modifiedBy.setOnAction(new EventHandler() {
			@Override
			public void handle(Event t) {
				if (t instanceof ActionEvent) {
					openUser(getModel().getModifiedBy());
				}
			}
		});

		// double clicking on rows
		setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent t) {
				openNodeIfDoubleClick(t);
				clearSelectionIfClickingOnBackground();
			}
		});

		//right click outside of a row
		setOnContextMenuRequested(new EventHandler() {
			@Override
			public void handle(Event t) {
				if (t instanceof ContextMenuEvent) {
					clearSelectionIfClickingOnBackground();
				}
			}
		});
		// Removes the row highlight that the table's drag-over handler adds to folder rows.
		super.setOnDragExited(e -> getStyleClass().remove("dms-table-row-drop"));
	}

	/**
	 * Runs after the binder has filled the annotated cells, so the computed cells and icon follow
	 * the same model.
	 */
	@Override
	protected void postBindFromModel(Object... excludeNodes) {
		refreshGui();
	}

	private void refreshGui() {
		updateIcon();
		updateStatus();
	}

	/**
	 * Every cell and class is reset first, because rows are reused for different nodes; otherwise
	 * a folder row could keep a previous document's lock text or highlight.
	 */
	private void updateStatus() {
		uploadStatus.setVisible(false);
		statusLabel.setVisible(false);
		progressBar.setVisible(false);
		editStatus.setText("");
		getStyleClass().removeAll(CSS_DOC_LOCKED, CSS_DOC_LOCKED_MODIFIED);
		setStyle("");
		if (getModel() != null && getModel() instanceof Document) {
			Document d = (Document) getModel();

			// The text prefix comes from isWorkingCopyModified() with no arguments, while the CSS
			// choice uses the per-user, per-mirror check. A document locked and modified by
			// another user shows "Locked & modified " followed by " by " and getLockedBy().
			if (d.isLocked()) {
				boolean modified = d.isWorkingCopyModified();
				String base = modified ? "Locked & modified " : "Locked ";
				if (d.isLockedBy(userCtx.getUser())) {
					if (d.isWorkingCopyModified(userCtx.getUser(), localMirror)) {
						getStyleClass().add(CSS_DOC_LOCKED_MODIFIED);
					} else {
						getStyleClass().add(CSS_DOC_LOCKED);
					}
					editStatus.setText(base);
				} else {
					editStatus.setText(base + " by " + d.getLockedBy());
				}
			}

			uploadStatus.setVisible(true);
			statusLabel.setVisible(true);
			String text = d.getSynchStatus().getDisplayValue();
			progressBar.setVisible(false);
			// With progress 0.427 the percentage truncates to 42 and the label reads the status
			// text plus "- 42%"; at 0 no percentage is added, but the bar still shows.
			if (d.getSynchStatus() == RevisionSynchStatus.UPLOADING) {
				if (d.getUploadProgress() > 0) {
					int pct = (int) (d.getUploadProgress() * 100d);
					text += "- " + pct + "%";
				}
				progressBar.setProgress(d.getUploadProgress());
				progressBar.setVisible(true);
			}

			statusLabel.setText(text);
		}
	}

	/**
	 * Empty filler rows lose their icon, so a reused row does not keep a stale graphic.
	 */
	private void updateIcon() {
		if (getModel() != null) {
			name.setGraphic(DmsImages.getBaseIcon(getModel(), true, true));
		} else {
			name.setGraphic(null);
		}
	}

	/**
	 * Acts only on a primary-button double-click on a non-empty row, with the node's own parent as
	 * the selection folder. The cast requires this row to sit inside a DmsTableController's table,
	 * and nodes that are neither folders nor documents are ignored.
	 */
	private void openNodeIfDoubleClick(MouseEvent t) {
		if (getItem() != null && t.getClickCount() == 2 && t.getButton() == MouseButton.PRIMARY) {
			Node node = getItem();
			Folder parent = node.getParent();

			DmsTableControl.DmsTableController controller = (DmsTableControl.DmsTableController) getParentController();
			NodeActionHandler actionHandler = controller.getNodeActionHandler();

			NodeSelection ns = new NodeSelection(this, parent, node);
			if (node instanceof Folder) {
				actionHandler.handle(openFolderAction.get(), ns);
			} else if (node instanceof Document) {
				actionHandler.handle(viewFileAction.get(), ns);
			}
		}
	}

	/**
	 * A row with no item is filler below the last node, so clicking it counts as clicking the
	 * table background.
	 */
	private void clearSelectionIfClickingOnBackground() {
		boolean tableBackground = (getItem() == null);
		if (tableBackground) {
			log.debug("Table background clicked, clearing selection");
			getTableView().getSelectionModel().clearSelection();
		}
	}

	/**
	 * Rebinds this row from the model when the working copy of its document is modified.
	 */
	public void workingCopyModified(@Observes WorkingCopyModifiedEvent event) {
		// Matches by equals against this row's model, so only the row showing that document
		// rebinds.
		if (event.getDocument().equals(getModel())) {
			getBinder().bindFromModel();
		}
	}

	private void openUser(User user) {
		log.debug("Opening user {}", user);
	}

	@Override
	public String toString() {
		// The identity hash distinguishes reused row instances that currently show the same model.
		return "NodeTableRow{ model = " + getModel() + " ihc=@" + System.identityHashCode(this);
	}
}
