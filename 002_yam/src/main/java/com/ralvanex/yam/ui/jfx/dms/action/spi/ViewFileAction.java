/*
 * Opens each selected document's head revision in the desktop's default application. Each document
 * gets its own ApplicationTask, which fetches the revision file through revisionStorage, marks it
 * read-only and hands it to java.awt.Desktop. The action is offered only where Desktop supports
 * OPEN, shown when at least one document is selected, and disabled if any selected document fails
 * a read check.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewFileAction extends BasicNodeAction {

    private static final Logger log = LoggerFactory.getLogger(ViewFileAction.class);

    public ViewFileAction() {
        super("View", "open_file.png");
    }
    
    @Override
    public boolean isSupported() {
        return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN);
    }
    
    @Override
    public boolean isVisible(NodeSelection selection) {
        return selection.getSelectedDocumentsCount() > 0;
    }        
    
    @Override
    public boolean isDisabled(NodeSelection selection) {
        // A single unreadable document disables the action for the whole selection; both the
        // document's own check and the front-end policy must pass, and an empty selection yields
        // false.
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
        for (Document d : selection.getSelectedDocuments()) {
            // One task per document, so each document is fetched and opened independently of the
            // others.
            ApplicationTask at = new ApplicationTask() {
                @Override
                protected Object call() throws Exception {
                    updateTitle("Viewing " + d.getTitle());
                    log.debug("requesting revision {}", d.getHeadRevision());

                    File f = revisionStorage.getRevision(d.getHeadRevision(), this);
                    log.debug("got revision file: {}", f);
                    // The fetched file is made read-only before the external application receives
                    // it.
                    f.setReadOnly();
                    Desktop.getDesktop().open(f);

                    return null;
                }
            };

            at.launch();
        }
    }    
}
