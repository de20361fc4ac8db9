/*
 * Saves each selected document the user has locked and is editing, then releases its lock.
 * isVisible needs at least one document that is both locked by the user and in progress;
 * isDisabled needs all of them to be.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.jfx.concurrent.ApplicationTask;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import java.io.File;

import javafx.scene.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveAndUnlockAction extends BasicNodeAction {
    private static final Logger log = LoggerFactory.getLogger(SaveAndUnlockAction.class);

    public SaveAndUnlockAction() {
        super("Save & Unlock", "saveandunlock.png");
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        for (Document doc : selection.getSelectedDocuments()) {            
            if (!doc.isLockedBy(user)) {
                return true;
            }
            if (!doc.isWorkInProgress(user, getLocalMirror())) {
                return true;
            }
        }        
        return false;
        
    }
    
    @Override
    public boolean isVisible(NodeSelection selection) {
        for (Document doc : selection.getSelectedDocuments()) {
            if (doc.isWorkInProgress(user, getLocalMirror()) && doc.isLockedBy(user)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void execute(NodeSelection selection, Node jfxNode) {
        for (Document d : selection.getSelectedDocuments()) {
            // Each document is handled in its own task, so documents may finish in any order.
            ApplicationTask at = new ApplicationTask() {
                @Override
                protected Object call() throws Exception {
                    updateTitle("Saving " + d.getTitle());
                    
                    // A revision is uploaded only when the working copy is newer than the head,
                    // and afterwards the local file is set read-only; an unchanged copy is only
                    // unlocked.
                    if (d.isWorkingCopyFileAfterHead(user, getLocalMirror())) {
                        File workingCopy = d.getWorkingCopyFile(user, getLocalMirror());
                        if (workingCopy != null) {
                            Revision rev = new Revision(workingCopy, user);
                            revisionStorage.addRevision(d.getId(), rev);
                            workingCopy.setReadOnly();
                        }
                    }
                    // Unlock runs whether or not an upload happened, but an exception from
                    // addRevision leaves call before this line, so that document stays locked.
                    service.unlock(d.getId());
                    
                    return null;
                }
            };
            at.launch();
        }
    }    
}
