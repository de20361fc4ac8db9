/*
 * Releases the locks on the selected documents and deals with their working copies. For each
 * document whose working copy is modified, it asks the user one of two things. On this computer it
 * asks whether to upload the copy as a new revision; on another computer it asks whether to
 * discard those changes. It then unlocks the document, unless that already happened during the
 * upload. Last, it deletes a working copy that lives on this computer, or makes it read-only if
 * deletion fails.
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

import javafx.scene.Node;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForceUnlockAction extends BasicNodeAction {

    private static final Logger log = LoggerFactory.getLogger(ForceUnlockAction.class);

    public ForceUnlockAction() {
        super("Force Unlock", "unlock.png");
    }

    @Override
    public boolean isVisible(NodeSelection selection) {
        // Visible when any selected document is force-unlockable for this user and mirror.
        // isDisabled always returns false, so visibility alone gates the action.
        return selection.getSelectedDocuments().stream().anyMatch((doc) -> (doc.isForceUnlockable(user, getLocalMirror())));
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        return false;
    }

    @Override
    public void execute(NodeSelection selection, Node jfxNode) {
        Stage stage = JfxUtils.getStage(jfxNode);
        for (Document d : selection.getSelectedDocuments()) {
            // equals is called on the local mirror, so a document with no working-copy mirror
            // counts as not on this computer.
            boolean isSameMirror = getLocalMirror().equals(d.getWorkingCopyMirror());
            // isRevisionAdded marks that unlock already ran together with a successful upload, so
            // it is not repeated. performUnlock turns false on a declined remote prompt or a
            // failed upload.
            boolean isRevisionAdded = false;
            boolean performUnlock = true;
            if (d.isWorkingCopyModified()) {
                // On this computer, answering No leaves performUnlock true. The document is then
                // still unlocked and its local copy deleted below without an upload.
                if (isSameMirror) {
                    //Ask if we want to save it.
                    DialogResponse dr = Dialogs.showConfirmDialog(stage, d.getTitle() + " was modified since it was checked out. Would you like to upload the new revision?", "Document modified", d.getTitle() + " modified", DialogOptions.YES_NO);
                    // The document is unlocked first and the working copy is then uploaded as a
                    // new revision. isRevisionAdded is set only when both steps succeed. Otherwise
                    // the local working copy is kept.
                    if (dr == DialogResponse.YES) {
                        File workingCopy = d.getWorkingCopyFile();
                        try {
                            service.unlock(d.getId());
                            Revision r = new Revision(workingCopy, user);
                            revisionStorage.addRevision(d.getId(), r);
                            isRevisionAdded = true;
                        } catch (Exception e) {
                            log.error("Exception adding revision on unlock", e);
                            performUnlock = false;
                        }
                    }

                } else {
                    DialogResponse dr = Dialogs.showConfirmDialog(stage, 
                                                                  d.getTitle() + " was modified on the pc " + d.getWorkingCopyMirror().getHostName() + ". The changes will get lost if you force unlock the document. Would you like to proceed unlocking the document?", 
                                                                  "Document modified", d.getTitle() + " modified", DialogOptions.YES_NO);
                    // Any response other than YES keeps the lock on this document and moves on to
                    // the next.
                    if (dr != DialogResponse.YES) {
                        performUnlock = false;
                    }
                }

            }
            if (performUnlock) {
                // Skipped only after a successful unlock and upload, which avoids unlocking twice.
                if (!isRevisionAdded) {
                    service.unlock(d.getId());
                }
                // Only a working copy on this computer can be removed. If deletion fails, the
                // file is set read-only instead.
                if (isSameMirror) {
                    File workingCopy = d.getWorkingCopyFile();
                    // A null file means there is nothing on disk to remove.
                    if (workingCopy != null) {
                        //Then this computer has the working copy so we need to delete that...
                        try {
                            log.info("Deleting Working Copy");
                            // File.delete reports most failures by returning false rather than
                            // throwing, so both paths fall back to setReadOnly.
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
    }
}
