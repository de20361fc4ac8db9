/*
 * Puts the selected nodes on the clipboard for moving; unlike Copy it is hidden at the root (null
 * context) and requires every node to be movable.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.security.DmsSecurityPolicyId;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import java.util.List;

public class CutAction extends BasicNodeAction {
    public CutAction() {
        super("Cut", "cut.png");
    }

    @Override
    public boolean isVisible(NodeSelection selection) {
        return !selection.isRoot() && !selection.isEmpty();
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        // An invisible cut is also reported as disabled, so any selection with a null context is
        // disabled whatever its permissions.
        if (!isVisible(selection)) {
            return true;
        }
        for (Node n : selection.getSelectedNodes()) {
            if (!n.isMovable(user)) {
                return true;
            }
            if (!n.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isMovable(user, n)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void execute(NodeSelection selection, javafx.scene.Node jfxNode) {
        List<Node> selectedNodes = selection.getSelectedNodes();
        clipboard.cut(selectedNodes);
    }
}
