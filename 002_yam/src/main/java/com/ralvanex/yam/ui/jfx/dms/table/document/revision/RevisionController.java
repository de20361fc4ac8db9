/*
 * Drives the revision dialog: setDocument stores the document bound to the revision table, works
 * out whether the logged-in user may revert, and queues a descending sort by revision number.
 * postInit ties the download and revert buttons to the table selection and that revert flag.
 * Download fetches each selected revision in its own ApplicationTask, then asks for a folder and
 * moves the file there under a name carrying the revision number. Revert replaces the document
 * with the one the DMS service returns and rebinds the view.
 */
package com.ralvanex.yam.ui.jfx.dms.table.document.revision;

import com.ralvanex.jfx.bind.BindModel;
import com.ralvanex.jfx.bind.BindView;
import com.ralvanex.jfx.bind.BindingController;
import com.ralvanex.jfx.bind.table.BindTable;
import com.ralvanex.jfx.concurrent.ApplicationTask;
import com.ralvanex.jfx.layout.ControlledScreen;
import com.ralvanex.jfx.layout.ScreensController;
import com.ralvanex.jfx.message.JfxMessage;
import com.ralvanex.jfx.message.JfxMessages;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Document_mm;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.user.LoggedInUser;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.dms.DmsService;
import com.ralvanex.yam.service.dms.RevisionStorageService;
import com.ralvanex.yam.ui.jfx.JfxYamMessages;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;

import javax.inject.Inject;

import org.apache.commons.collections.comparators.ComparatorChain;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RevisionController extends BindingController implements ControlledScreen {
    private static final Logger log = LoggerFactory.getLogger(RevisionController.class);

    private ScreensController screensController;

    @Inject
    private RevisionStorageService revisionStorageService;
    
    @Inject
    private DmsService dmsService;

    @Inject
    private JfxMessages jfxMessages;
    
    @Inject
    @LoggedInUser
    protected User user;

    @FXML
    @BindView
    private GridPane rootNode;

    @FXML
    private Button download;
    @FXML
    private Button revert;

    @FXML
    @BindTable(
        property = Document_mm.revisions.class,
        tableRow = RevisionTableRow.class
    )
    private TableView<Revision> revisionTable;
    @FXML
    private TableColumn<Revision, Integer> number;

    @BindModel
    private final ObjectProperty<Document> document = new SimpleObjectProperty<>();
    

    /**
     * Holds whether the current document is revertable for the logged-in user; recomputed on every
     * setDocument and used to gate the revert button.
     */
    private final BooleanProperty revertable = new SimpleBooleanProperty();

    public Document getDocument() {
        return document.get();
    }

    public void setDocument(Document doc) {
        document.set(doc);
        // doc must not be null, since isRevertableTo is called on it directly.
        revertable.set(doc.isRevertableTo(user, null));

        // Queued on the FX thread, so it runs after this call returns; the sort order is rebuilt
        // to just the number column, descending, so revision 5 lists above revision 4.
        Platform.runLater(() -> {
                    revisionTable.getSortOrder().clear();
                    number.setSortType(TableColumn.SortType.DESCENDING);
                    revisionTable.getSortOrder().add(number);
                });
    }

    @Override
    protected void init() {
    }

    @Override
    protected void postInit() {
        download.disableProperty().bind(revisionTable.getSelectionModel().selectedItemProperty().isNull());
        // Revert needs both a selected row and revertable; with no selection or a non-revertable
        // document the button stays disabled, which is what lets revert() read the selected item
        // without a check.
        revert.disableProperty().bind(revisionTable.getSelectionModel().selectedItemProperty().isNull().or(revertable.not()));
    }

    @FXML
    private void download() {
        // Every selected row gets its own task, folder prompt and move, so two selected rows mean
        // two directory dialogs.
        List<Revision> selectedRevisions = revisionTable.getSelectionModel().getSelectedItems();
        for (final Revision revision: selectedRevisions) {
            ApplicationTask<File> at = new ApplicationTask<File>() {
                @Override
                protected File call() throws Exception {
                    // The task passes itself to the storage service along with the revision; the
                    // returned File is what succeeded() moves.
                    return revisionStorageService.getRevision(revision, this);
                }

                @Override
                protected void succeeded() {
                    File revisionFile = super.getValue();

                    DirectoryChooser dc = new DirectoryChooser();
                    File directory = dc.showDialog(null);
                    // A null directory means the chooser was cancelled; then nothing is moved and
                    // no message is shown.
                    if (directory != null) {
                        try {
                            jfxMessages.clearMessages();
                            
                            // Rename the file so its name includes the revision number, then move it into the chosen directory.
                            String originalName = revision.getFileName();
                            int extensionIndex = originalName.lastIndexOf('.');
                            // Example: report.pdf at revision 3 becomes report(3).pdf; a name
                            // without a dot, such as README, is kept unchanged.
                            String fileName = extensionIndex < 0 ? originalName
                                    : originalName.substring(0, extensionIndex) + "(" + revision.getNumber() + ")" + originalName.substring(extensionIndex);
                            // One move straight into the chosen folder under the new name; Commons IO
                            // copies across drives. An existing file of the same name there makes
                            // Commons IO throw an IOException.
                            FileUtils.moveFile(revisionFile, new File(directory, fileName));
                            
                            jfxMessages.addMessage(getBinder().getView(null), null, JfxMessage.info("Downloaded the file"));
                        } catch (IOException ex) {
                            // Failures are logged and reported to the user.
                            log.warn("Cannot save file to folder " + directory, ex);
                            jfxMessages.addMessage(getBinder().getView(null), null, JfxMessage.error("Cannot save the file to folder " + directory));
                        }
                    }
                }
            };
            at.launch();
        }
    }
    
    @FXML
    private void revert() throws IOException {
        jfxMessages.clearMessages();
        // The returned document goes through setDocument so revertable and the sort order are
        // recomputed; an IOException from the service propagates out of the handler.
        setDocument(dmsService.revertToRevision(revisionTable.getSelectionModel().getSelectedItem().getId()));
        // Pushes the new model into the bound controls, refreshing the revision table before the
        // success message is added.
        getBinder().bindFromModel();
        jfxMessages.addMessage(getBinder().getView(null), null, JfxYamMessages.RECORD_REVERTED);
    }


    @Override
    public void setScreensController(ScreensController screensController) {
        this.screensController = screensController;
    }

    @Override
    public ScreensController getScreensController() {
        return screensController;
    }

    /**
     * RevisionControl sets itself here before loading the FXML.
     */
    void setRootNode(GridPane rootNode) {
        this.rootNode = rootNode;
    }

    /**
     * Orders two row items by the value a column's cell value factory produces for each, using
     * that column's own comparator.
     */
    private static class ColumnComparator implements Comparator {
        private final TableColumn column;

        public ColumnComparator(final TableColumn column) {
            this.column = column;
        }

        @Override
        @SuppressWarnings("unchecked")
        public int compare(final Object o1, final Object o2) {
            final ObservableValue<?> obj1 =
                (ObservableValue<?>)column.getCellValueFactory().call(
                        new TableColumn.CellDataFeatures(
                            column.getTableView(),
                            column, o1));
            final ObservableValue<?> obj2 =
                (ObservableValue<?>)column.getCellValueFactory().call(new TableColumn.CellDataFeatures(column.getTableView(), column, o2));
            final int compare = column.getComparator().compare(obj1.getValue(), obj2.getValue());
            // Ascending keeps the comparator's sign and any other sort type flips it: for values 2
            // and 5, ascending gives a negative result, descending a positive one.
            return column.getSortType() == TableColumn.SortType.ASCENDING ? compare : -compare;
        }
    }

    /**
     * ComparatorChain returns the first non-zero result, so later columns only break ties left by
     * earlier ones in list order.
     */
    public class TableColumnListComparator extends ComparatorChain {
        public TableColumnListComparator(final ObservableList<? extends TableColumn> columns) {
            for (TableColumn column : columns) {
                addComparator(new ColumnComparator(column));
            }
        }
    }
}
