/*
 * Permanently deletes selected nodes that are already in the trash; it is offered outside the root
 * when some selected node is trashed.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.security.DmsSecurityPolicyId;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

public class RemoveAction extends BasicNodeAction {

    public RemoveAction() {
        super("Delete Permanently", "delete.png");        
    }
    
    @Override
    public boolean isVisible(NodeSelection selection) {
        return !selection.isRoot() && selection.getSelectedTrashedCount()>0; 
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        // Every selected node must be trashed and must pass both removal checks.
        if (selection.getSelectedTrashedCount() < selection.getSelectedNodesId().length) {
            return true;
        }
        for (Node n : selection.getSelectedNodes()) {
            if (!n.isRemovable(user)) {
                return true;
            }
            if (!n.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isRemovable(user, n)) {
                return true;
            }            
        }
        return false;
    }    

    @Override
    protected int getTargetNodeCount(NodeSelection selection) {
        // Reports the trashed count, not the full selection size, as the number of nodes this
        // action targets.
        return selection.getSelectedTrashedCount();
    }    
        
    @Override
    public void execute(NodeSelection selection, javafx.scene.Node jfxNode) {
        // All selected ids go to the service in a single remove call.
        long[] selectedNodeIds = selection.getSelectedNodesId();
        service.remove(selectedNodeIds);
    }
}
