/*
 * Prints the head revision of each selected document with the platform desktop print facility. The
 * action is offered only where AWT Desktop supports printing. It shows when any document is
 * selected and is disabled unless each document passes both read checks.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.jfx.concurrent.ApplicationTask;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.security.DmsSecurityPolicyId;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import java.awt.Desktop;
import java.io.File;

import javafx.scene.Node;

public class PrintAction extends BasicNodeAction {

    public PrintAction() {
        super("Print", "print.png");
    }
    
    @Override
    public boolean isSupported() {
        return Desktop.isDesktopSupported() &&  Desktop.getDesktop().isSupported(Desktop.Action.PRINT);
    }
    
    @Override
    public boolean isVisible(NodeSelection selection) {
        return selection.getSelectedDocumentsCount() > 0;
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
    public void execute(NodeSelection selection, Node jfxNode) {
        // Each document gets its own background task, so an exception while fetching or printing
        // one stays inside that document's task.
        for (Document d : selection.getSelectedDocuments()) {

            ApplicationTask at = new ApplicationTask<Void>() {
                @Override
                protected Void call() throws Exception {
                    // The task passes itself to the revision storage while fetching the head
                    // revision's file, then hands that file to Desktop.print.
                    File file = revisionStorage.getRevision(d.getHeadRevision(), this);
                    Desktop.getDesktop().print(file);
                    return null;
                }
            };
            at.launch();
        }
    }
}
