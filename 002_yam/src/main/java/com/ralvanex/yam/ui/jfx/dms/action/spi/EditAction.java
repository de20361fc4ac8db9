/*
 * Opens the current user's working copies of the selected documents in the desktop's associated
 * application. The checks run on the selection in turn: isVisible offers the action when any
 * selected document is locked by the user, isDisabled turns it off when any document is not
 * workable here or its front-end security policy forbids editing, and getText names the blocking
 * condition. execute starts one background task per document. Each task either reuses the local
 * working copy or fetches the head revision and registers it as a new working copy before starting
 * the editor.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.concurrent.ApplicationTask;
import com.ralvanex.util.plaf.OSUtils;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.security.DmsSecurityPolicyId;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import java.awt.Desktop;
import java.io.File;

import javafx.scene.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the file in the default application for the file (Advertise in
 * Desktop.Action.EDIT)
 *
 */
public class EditAction extends BasicNodeAction {

    private static final Logger log = LoggerFactory.getLogger(EditAction.class);

    public EditAction() {
        super("Edit", "edit.png");
    }

    /**
     * Available when the AWT desktop supports EDIT. On Linux OPEN alone is enough, which matches
     * the fallback to open in execute.
     */
    @Override
    public boolean isSupported() {
        return Desktop.isDesktopSupported() && (
                (Desktop.getDesktop().isSupported(Desktop.Action.EDIT)) || 
                (OSUtils.isLinux() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)));
    }

    /**
     * Visible if at least one selected document is locked by the current user. An empty selection
     * returns false.
     */
    @Override
    public boolean isVisible(NodeSelection selection) {
        for (Document doc : selection.getSelectedDocuments()) {
            if (doc.isLockedBy(user)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A single document failing either check disables the action for the whole selection. The
     * workable check comes first and short-circuits the policy lookup. An empty selection gives
     * false.
     */
    @Override
    public boolean isDisabled(NodeSelection selection) {
        for (Document doc : selection.getSelectedDocuments()) {
            if (!doc.isWorkable(user, getLocalMirror())) {
                return true;
            }

            if (!doc.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isEditable(user, doc)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getText(NodeSelection selection) {
        // Only locked documents are counted, and one document can raise several counters.
        // lockedDocument keeps the last locked document. It is read only in the single-document
        // branch, where a non-zero counter means it is the selected document.
        Document lockedDocument = null;
        int lockedByOthersCount = 0;
        int lockedAtOtherMirror = 0;
        int workingCopyNotFound = 0;
        int selectedDocuments = selection.getSelectedDocumentsCount();
        for (Document doc : selection.getSelectedDocuments()) {
            if (doc.isLocked()) {
                lockedDocument = doc;
                if (!doc.isLockedBy(user)) {
                    lockedByOthersCount++;
                }
                if (doc.isWorkInProgress() && !doc.isWorkingCopyAt(getLocalMirror())) {
                    lockedAtOtherMirror++;
                }
                if (doc.isWorkInProgress() && !doc.isWorkingCopyFileAvailable(user, getLocalMirror())) {
                    workingCopyNotFound++;
                }
            }
        }

        // The checks go in order of priority: a lock by another user, then a working copy on
        // another mirror, then a missing file. For example, one document locked by someone else
        // whose working copy is elsewhere shows only the lock holder.
        if (selectedDocuments == 1) {
            if (lockedByOthersCount > 0) {
                return "Locked by " + lockedDocument.getLockedBy().getDisplayValue();
            } else if (lockedAtOtherMirror > 0) {
                return "Working copy at  " + lockedDocument.getWorkingCopyMirror().getHostName();
            } else if (workingCopyNotFound > 0) {
                return "Working copy not found. (Use Relocate)";
            } else {
                return super.getText(selection);
            }

        } else {
            // With several documents the first non-zero counter is reported as a number. For
            // example, three selected, two locked by others and one with a missing file gives "2
            // documents locked by other users".
            if (lockedByOthersCount > 0) {
                return lockedByOthersCount + " documents locked by other users";
            } else if (lockedAtOtherMirror > 0) {
                return lockedAtOtherMirror + " documents locked on a different device";
            } else if (workingCopyNotFound > 0) {
                return workingCopyNotFound + " working copies not found. (Use Relocate)";
            } else {
                return super.getText(selection);
            }
        }
    }

    @Override
    public void execute(NodeSelection selection, Node jfxNode) {
        JfxUtils.getStage(jfxNode);
        // Each selected document gets its own ApplicationTask, launched one after the other.
        for (Document d : selection.getSelectedDocuments()) {
            ApplicationTask at = new ApplicationTask() {

                @Override
                protected Object call() throws Exception {
                    updateTitle("Editing " + d.getTitle());
                    File workingCopy = null;
                    // An existing local working copy is reused. Otherwise the head revision is
                    // retrieved through revisionStorage, with this task passed along, and its
                    // canonical path is registered with the service as the working copy for this
                    // mirror.
                    if (d.isWorkingCopyFileAvailable(user, getLocalMirror())) {
                        workingCopy = d.getWorkingCopyFile(user, getLocalMirror());
                    } else {
                        workingCopy = revisionStorage.getRevision(d.getHeadRevision(), this);
                        service.createWorkingCopy(d.getHeadRevision().getId(), getLocalMirror().getId(), workingCopy.getCanonicalPath());
                    }

                    // If Desktop.edit throws, for example where only OPEN is supported, the file
                    // is opened instead. An exception from open leaves call.
                    try {
                        Desktop.getDesktop().edit(workingCopy);
                    } catch (Exception e) {
                        log.warn("Action.EDIT " + workingCopy + "threw exception, will attempt open", e);
                        Desktop.getDesktop().open(workingCopy);
                    }

                    return null;
                }
            };
            at.launch();
        }
    }
}
