/*
 * Restores trashed nodes; it is offered outside the root when any selected node is trashed.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.security.DmsSecurityPolicyId;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UntrashAction extends BasicNodeAction {
    private static final Logger log = LoggerFactory.getLogger(UntrashAction.class);

    public UntrashAction() {
        super("Undelete", "untrash.png");        
    }

    @Override
    public boolean isVisible(NodeSelection selection) {
        return !selection.isRoot() && selection.getSelectedTrashedCount()>0;
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        if (selection.isRoot()) {
            return true;
        }                    
        // Unlike permanent deletion, no check here requires every selected node to be trashed;
        // each node only has to pass both the model and front-end untrash checks.
        for (Node n : selection.getSelectedNodes()) {
            if (!n.isUntrashable(user)) {
                return true;
            }
            if (!n.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isUntrashable(user, n)) {
                return true;
            }         
        }
        
        return false;        
    }        

    @Override
    protected int getTargetNodeCount(NodeSelection selection) {
        // The trashed count is reported as the number of nodes this action targets.
        return selection.getSelectedTrashedCount();
    }    
        
    @Override
    public void execute(NodeSelection selection, javafx.scene.Node jfxNode) {
        // All selected ids are logged and sent to the service in one untrash call.
        long[] selectedNodeIds = selection.getSelectedNodesId();
        log.debug("untrashing {}", selectedNodeIds);
        service.untrash(selectedNodeIds);
    }    
}
