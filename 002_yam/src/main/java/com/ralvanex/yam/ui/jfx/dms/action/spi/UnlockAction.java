/*
 * Releases the user's lock on the selected documents, offering to upload any edited working copy
 * first and removing local working copies afterwards. isVisible needs one selected document with a
 * valid lock for the user, and isDisabled needs every one to be unlockable against the inherited
 * local mirror. execute shares a failure list between its two passes.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.dialog.DialogOptions;
import com.ralvanex.jfx.dialog.DialogResponse;
import com.ralvanex.jfx.dialog.Dialogs;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnlockAction extends BasicNodeAction {
    private static final Logger log = LoggerFactory.getLogger(UnlockAction.class);

    public UnlockAction() {
        super("Unlock", "unlock.png");
    }

    
    @Override
    public boolean isVisible(NodeSelection selection) {
        for (Document doc :selection.getSelectedDocuments()) {
            if (doc.isValidLock(user)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        for (Document doc :selection.getSelectedDocuments()) {
            if (!doc.isUnlockable(user, getLocalMirror())) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void execute(NodeSelection selection, Node jfxNode) {
        // This stage owns the confirm dialogs shown in the first pass.
        Stage stage = JfxUtils.getStage(jfxNode);
         
         // First pass: ask about and upload every modified working copy before any document is
         // unlocked. A document whose upload fails is logged and left locked with its working copy.
         List<Document> failed = new ArrayList<>();
         for (Document d : selection.getSelectedDocuments()) {
            File workingCopy = null;
            // Only a working copy newer than the head prompts the user; unchanged copies go
            // straight to the second pass.
            if (d.isWorkingCopyFileAfterHead(user, getLocalMirror())) {
                DialogResponse dr = Dialogs.showConfirmDialog(stage, 
                        d.getTitle() + " was modified since it was checked out. Would you like to upload the new revision?",                        
                        "Document modified", 
                        d.getTitle() + " modified", 
                        DialogOptions.YES_NO);
                // Answering No uploads nothing and adds nothing to the failure list, so the second
                // pass still unlocks the document and deletes its working copy, discarding the
                // local edits.
                if (dr == DialogResponse.YES) {
                    workingCopy = d.getWorkingCopyFile(user, getLocalMirror());
                    try {
                        Revision r = new Revision(workingCopy, user);
                        revisionStorage.addRevision(d.getId(), r);
                    } catch (Exception e) {
                        log.error("Exception adding revision on unlock", e);
                        failed.add(d);
                    }
                }
            }                        
        }        

        // For each other document the working copy path is read first, then the document is
        // unlocked, then its file is removed.
        for (Document d : selection.getSelectedDocuments()) {
            if (failed.contains(d)) {
                continue;
            }
            File workingCopy = d.getWorkingCopyFile(user, getLocalMirror());
            service.unlock(d.getId());
            if (workingCopy != null) {
                try {
                    log.info("Deleting Working Copy");
                    // File.delete reports failure by returning false rather than throwing, so both
                    // that result and any exception fall back to marking the file read-only.
                    if (!workingCopy.delete()) {
                        log.error("Working Copy could not be deleted, marking as read only");
                        workingCopy.setReadOnly();
                    }
                } catch (Exception e) {
                    log.error("Working Copy could not be deleted, marking as read only", e);
                    workingCopy.setReadOnly();
                }
            }
        }        

    }    
}
