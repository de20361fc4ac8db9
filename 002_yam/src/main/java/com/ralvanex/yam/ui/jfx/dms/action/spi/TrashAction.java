/*
 * Moves selected nodes to the trash; it is offered outside the root when any selected node is not
 * yet trashed.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.security.DmsSecurityPolicyId;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

public class TrashAction extends BasicNodeAction {

    public TrashAction() {
        super("Delete", "trash.png");        
    }
    
    @Override
    public boolean isVisible(NodeSelection selection) {
        return !selection.isRoot() && selection.getSelectedNonTrashedCount()>0;
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        if (selection.isRoot()) {
            return true;
        }          
             
        // Every selected node must be untrashed: with four selected and one already in the trash,
        // 3 != 4, so the action is disabled.
        if (selection.getSelectedNonTrashedCount()!=selection.getSelectedNodes().size())  {
            return true;
        }
            
        // Each node must then pass both the model and the front-end trash checks.
        for (Node n : selection.getSelectedNodes()) {
            if (!n.isTrashable(user)) {
                return true;
            }
            if (!n.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isTrashable(user, n)) {
                return true;
            }         
        }
        
        return false;      
    }    

    @Override
    protected int getTargetNodeCount(NodeSelection selection) {
        // Counts only untrashed nodes as the nodes this action targets.
        return selection.getSelectedNonTrashedCount();
    }    
        
    @Override
    public void execute(NodeSelection selection, javafx.scene.Node jfxNode) {
        // All selected ids go to the service in one trash call.
        long[] selectedNodeIds = selection.getSelectedNodesId();
        service.trash(selectedNodeIds);
    }
}
