/*
 * Uploads the local working copy of each selected document as a new revision, without calling
 * unlock. Visibility and enablement read each document's work-in-progress state against the
 * inherited local mirror.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.concurrent.ApplicationTask;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import java.io.File;

import javafx.scene.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveAction extends BasicNodeAction {
    private static final Logger log = LoggerFactory.getLogger(SaveAction.class);

    public SaveAction() {
        super("Save", "save.png");
    }

    @Override
    public boolean isVisible(NodeSelection selection) {
        // Visible when at least one selected document is in progress for this user.
        for (Document doc : selection.getSelectedDocuments()) {
            if (doc.isWorkInProgress(user, getLocalMirror())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        // Every selected document must be in progress and have a working copy newer than its head
        // revision, and one failure disables the action. With two documents, one edited and one
        // not in progress, the action is visible but disabled.
        for (Document doc : selection.getSelectedDocuments()) {
            if (doc.isWorkInProgress(user, getLocalMirror())) {
                if (!doc.isWorkingCopyFileAfterHead(user, getLocalMirror())) {
                    log.debug("Not modified since");
                    return true;
                }
            } else {
                log.debug("Not work in progress");
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void execute(NodeSelection selection, Node jfxNode) {
        
        JfxUtils.getStage(jfxNode);
        
        for (Document d : selection.getSelectedDocuments()) {
            // One background task per document: each titles itself with the document name, wraps
            // the working copy file in a Revision owned by the user and stores it under the
            // document id.
            ApplicationTask at = new ApplicationTask() {
                @Override
                protected Object call() throws Exception {
                    updateTitle("Saving " + d.getTitle());
                    File workingCopy = d.getWorkingCopyFile(user, getLocalMirror());
                    Revision rev = new Revision(workingCopy, user);
                    revisionStorage.addRevision(d.getId(), rev);
                    return null;
                }
            };
            at.launch();
        }        

    }        
}
