/*
 * Shows the version history of one selected document in a RevisionControl. The action is visible
 * only when exactly one document is selected and its head revision number exceeds 1, and disabled
 * when the user fails a read check. execute takes a fresh RevisionControl from the injected CDI
 * Instance, passes on the triggering node's style classes, and destroys the control as soon as
 * showRevisions returns.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.security.DmsSecurityPolicyId;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;
import com.ralvanex.yam.ui.jfx.dms.table.document.revision.RevisionControl;

import java.util.List;

import javafx.scene.Node;

import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewRevisionsAction extends BasicNodeAction  {

    private static final Logger log = LoggerFactory.getLogger(ViewRevisionsAction.class);
    
    @Inject
    private Instance<RevisionControl> revisionFactory;

    public ViewRevisionsAction() {
        super("View Versions", "viewrevisions.png");
    }
    
    @Override
    public boolean isDisabled(NodeSelection selection) {
        for (Document doc : selection.getSelectedDocuments()) {
            if (!doc.isReadable(user)) {
                return true;
            }
            if (!doc.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isReadable(user, doc)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean isVisible(NodeSelection selection) {
        if (selection.getSelectedDocumentsCount() == 1) {
            // A head revision number of 2 or more means at least one earlier version exists; a
            // document still at revision 1 has no history, so the action stays hidden.
            return selection.getSelectedDocuments().get(0).getHeadRevisionNumber() > 1;
        }
        return false;     
    }
    
    @Override
    public void execute(NodeSelection selection, Node jfxNode) {               
        if (selection.getSelectedDocumentsCount() == 1) {    
            Document d = selection.getSelectedDocuments().get(0);
            // The triggering node's style classes are copied into an array and passed on, so the
            // revision view receives the same styling.
            List<String> ss = jfxNode.getStyleClass();
            RevisionControl revisionControl = revisionFactory.get();
            revisionControl.showRevisions(d, ss.toArray(new String[0]));
            // destroy directly follows showRevisions, so the control lives only for the duration
            // of that call.
            revisionFactory.destroy(revisionControl);            
        }
    }
}
