/*
 * Lets the user add a chosen file as a new revision of one selected document. Permissions are
 * checked before the action is offered and again once the concrete file is known.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.security.DmsSecurityPolicyId;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import java.io.File;
import java.io.IOException;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.FileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddRevisionAction extends BasicNodeAction {
    private static final Logger log = LoggerFactory.getLogger(AddRevisionAction.class);

    public AddRevisionAction() {
        super("Add Version", "add.png");
    }

    @Override
    public boolean isVisible(NodeSelection selection) {
        // Requires a single selection whose one node is a document, which also lets
        // getSelectedNode succeed in execute.
        return selection.isSingle() && selection.getSelectedDocumentsCount() == 1;
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        for (Document doc : selection.getSelectedDocuments()) {
            // No revision exists yet, so null is passed; both the document's own check and the
            // front-end security policy must allow adding.
            if (!doc.isCanAddRevision(user, null)) {
                return true;
            }
            if (!doc.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isCanAddRevision(user, doc)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void execute(NodeSelection selection, Node jfxNode) {
        FileChooser fileChooser = new FileChooser();

        // A null owner ties the dialog to no window; cancelling returns null and nothing happens.
        File selectedFile = fileChooser.showOpenDialog(null);
        if (selectedFile != null) {
            try {
                Revision r = new Revision(selectedFile, user);
                Document doc = (Document) selection.getSelectedNode();
                // Repeated with the real revision because isDisabled checked without one; a
                // rejection here shows an error dialog and stores nothing.
                if (!doc.isCanAddRevision(user, r)) {
                    Alert alert = new Alert(Alert.AlertType.ERROR, selectedFile.getName() + " can not be added as a new revision", ButtonType.OK);
                    alert.showAndWait();
                } else {
                    revisionStorage.addRevision(selection.getSelectedNodeId(), r);
                }
            } catch (IOException ex) {
                // An IOException from building or storing the revision is only logged; no dialog
                // is shown.
                log.warn("Failed to add revision ", ex);
            }
        }
    }
}
