/*
 * Renames one selected non-root node through an input dialog that validates the entry as a file
 * name. getNewName turns the dialog result into either a changed name or null, and execute calls
 * the service only when a changed name comes back.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.dialog.Dialogs;
import com.ralvanex.jfx.validator.SimpleValidator;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.security.DmsSecurityPolicyId;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RenameAction extends BasicNodeAction {
    private static final Logger log = LoggerFactory.getLogger(RenameAction.class);

    public RenameAction() {
        super("Rename", "rename.png");
    }

    @Override
    public boolean isVisible(NodeSelection selection) {
        return !selection.isRoot() && selection.isSingle();
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        Node selectedNode = selection.getSelectedNode();
        // Renaming needs both the model rule and the front-end policy to allow it; the next line
        // also disables the action whenever it would be hidden.
        boolean renamable = selectedNode.isRenamable(user) && selectedNode.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isRenamable(user, selectedNode);
        return !isVisible(selection) || !renamable;
    }
    
    /**
     * Being static, it needs no action instance. It returns null both on cancel and when the
     * entered text equals the current title, so callers need only one null check.
     */
    public static String getNewName(Node node, Stage stage) {
        String newName = Dialogs.showInputDialog(stage,
                "Enter the new file name",
                "Rename " + node.getTitle(),
                "Rename ",
                node.getTitle(),
                SimpleValidator.FILE_NAME_INPUT_VALIDATOR);

        if (newName==null) { //User cancelled
            return null;
        }

        if (newName.equals(node.getTitle())) {
            return null;
        }
        
        return newName;
    }

    @Override
    public void execute(NodeSelection selection, javafx.scene.Node jfxNode) {
        Node node = selection.getSelectedNode();
        String newName = getNewName(node, JfxUtils.getStage(jfxNode));
        if (newName!=null) {
            service.rename(node.getId(), newName);
        }                       
    }    
}
