/*
 * Provides a menu action for opening one selected folder, offered only where the AWT desktop
 * supports OPEN.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.security.DmsSecurityPolicyId;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import java.awt.Desktop;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenFolderAction extends BasicNodeAction {

    private static final Logger log = LoggerFactory.getLogger(OpenFolderAction.class);

    public OpenFolderAction() {
        super("Open Folder", "open_folder.png");
    }

    @Override
    public boolean isSupported() {
        return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN);
    }

    @Override
    public boolean isVisible(NodeSelection selection) {
        // Visible only when exactly one node is selected and that node is a folder.
        return selection.isSingle() && selection.getSelectedFoldersCount() == 1;
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        Node selectedNode = selection.getSelectedNode();
        // Disabled when either the node's own readable check or the front-end security policy's
        // readable check refuses the user.
        return !selectedNode.isReadable(user) || !selectedNode.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isReadable(user, selectedNode);
    }

    @Override
    public void execute(NodeSelection selection, javafx.scene.Node jfxNode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
