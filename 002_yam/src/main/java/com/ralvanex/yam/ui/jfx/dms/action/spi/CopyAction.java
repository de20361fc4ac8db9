/*
 * Puts the selected nodes on the clipboard for copying; this is allowed anywhere, including the
 * root, when every node passes both copy checks.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.security.DmsSecurityPolicyId;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import java.util.List;

public class CopyAction extends BasicNodeAction {

    public CopyAction() {
        super("Copy", "copy.png");
    }

    @Override
    public boolean isVisible(NodeSelection selection) {
        return !selection.isEmpty();
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        // Returns true at the first node that fails either its own copyable check or the front-end
        // policy; an empty selection is not disabled, but isVisible hides it.
        for (Node doc : selection.getSelectedNodes()) {
            if (!doc.isCopyable(user)) {
                return true;
            }
            if (!doc.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isCopyable(user, doc)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void execute(NodeSelection selection, javafx.scene.Node jfxNode) {
         List<Node> selectedNodes = selection.getSelectedNodes();
         clipboard.copy(selectedNodes);
    }
}
