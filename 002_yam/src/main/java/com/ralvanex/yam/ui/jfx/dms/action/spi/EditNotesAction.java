/*
 * Lets the user change the notes of one selected node in a text-area dialog and saves the result
 * through the service. The action is visible for a single non-root selection. It is enabled only
 * when both the node and its front-end security policy allow notes editing.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.jfx.DialogUtils;
import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.security.DmsSecurityPolicyId;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditNotesAction extends BasicNodeAction {

    private static final Logger log = LoggerFactory.getLogger(EditNotesAction.class);

    public EditNotesAction() {
        super("Notes", "notes.png");
    }

    @Override
    public boolean isVisible(NodeSelection selection) {
        return !selection.isRoot() && selection.isSingle();
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        Node selectedNode = selection.getSelectedNode();
        boolean editable = selectedNode.isNotesEditable(user) && selectedNode.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isNotesEditable(user, selectedNode);
        // isVisible is checked again so a root or multi-node selection still reports disabled.
        return !isVisible(selection) || !editable;
    }

    /**
     * Returns null both when the dialog result is null and when the text equals the current notes.
     * Callers therefore see only changed notes.
     */
    public static String getNotes(Node node, Stage stage) {
        String notes = DialogUtils.showTextAreaDialog(stage, "Notes", "Notes", "Enter the notes", node.getNotes());
        if (notes == null) {
            return null;
        } else if (notes.equals(node.getNotes())) {
            return null;
        } else {
            return notes;
        }
    }

    @Override
    public void execute(NodeSelection selection, javafx.scene.Node jfxNode) {
        Node node = selection.getSelectedNode();
        String notes = getNotes(node, JfxUtils.getStage(jfxNode));
        // Null means nothing to save, so no service call is made.
        if (notes != null) {
            service.notes(node.getId(), notes);
        }
    }
}
