/*
 * Builds the revision dialog: a GridPane that loads its own layout from FXML with a CDI-provided
 * RevisionController, then shows itself as a custom input dialog for a given document.
 */
package com.ralvanex.yam.ui.jfx.dms.table.document.revision;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.dialog.Dialogs;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.tech.ClientConfig;
import com.ralvanex.yam.ui.jfx.dms.DmsResources;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import javax.inject.Inject;

public class RevisionControl extends GridPane {
    @Inject
    private ClientConfig config;
    private final RevisionController controller;

    public RevisionControl() {
        FXMLLoader loader = JfxUtils.loader("/yam/dms/document/revision/DmsRevision.fxml", DmsResources.getBundle());
        // This GridPane becomes the FXML root; the controller gets the same node and is set before
        // load() so its @FXML fields are injected during loading.
        loader.setRoot(this);
        controller = Cdi.get(RevisionController.class);
        controller.setRootNode(this);
        loader.setController(controller);
        try {
            loader.load();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * The document is set first so the table and the revert flag are ready before the dialog
     * opens; the dialog's validity follows the binder's formValid property.
     */
    public void showRevisions(Document doc, String[] styleSheetList) {
        controller.setDocument(doc);

        Dialogs.showCustomInputDialog(new Stage(), null, "Versions", this, controller.getBinder().formValidProperty(), styleSheetList);
    }

    public RevisionController getController() {
        return controller;
    }
}
