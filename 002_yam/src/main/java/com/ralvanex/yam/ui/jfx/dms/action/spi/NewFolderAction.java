/*
 * Creates a subfolder under the selection's target folder after asking the user for a name.
 * Visibility depends only on a target folder existing. Enabling also needs the folder's own create
 * permission and the front-end policy's add-folder check, which is passed the target in both
 * folder positions.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.dialog.Dialogs;
import com.ralvanex.jfx.validator.SimpleValidator;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.security.DmsSecurityPolicyId;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import javafx.stage.Stage;

public class NewFolderAction extends BasicNodeAction {

    public NewFolderAction() {
        super("New Folder", "new_folder.png");
    }

    @Override
    public boolean isVisible(NodeSelection selection) {
        return selection.getTargetFolder() != null;
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        Folder target = selection.getTargetFolder();
        return target == null || !target.isCanCreateFolder(user) || !target.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isCanAddFolder(user, target, target);
    }

    @Override
    public String getText(NodeSelection selection) {
        // The label names the target folder when one exists and otherwise is the plain "New
        // Folder".
        return isVisible(selection) ? "New folder under " + selection.getTargetFolder().getTitle() : "New Folder";
    }

    public static String getNewName(Node parent, Stage stage) {
        // Input is checked by the file-name validator, and the dialog result is returned
        // unchanged. execute treats a null result as nothing to create.
        String newName = Dialogs.showInputDialog(stage,
                "Enter the new of the new folder",
                "Create new folder in " + parent.getTitle(),
                "New Folder",
                "New Folder", SimpleValidator.FILE_NAME_INPUT_VALIDATOR);
        return newName;
    }

    @Override
    public void execute(NodeSelection selection, javafx.scene.Node node) {
        Folder parent = selection.getTargetFolder();
        String name = getNewName(parent, JfxUtils.getStage(node));
        if (name != null) {
            // The folder is created through the service under the parent id with the entered name.
            service.addFolder(parent.getId(), name);
        }
    }
}
