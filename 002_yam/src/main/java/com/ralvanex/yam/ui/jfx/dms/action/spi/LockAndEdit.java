/*
 * Locks each selected document and opens its working copy in the desktop editor in one step. It
 * performs the lock from LockAction and then the working-copy and editor steps from EditAction.
 * The action is shown whenever documents are selected. It is disabled when any document cannot be
 * locked or edited under its own checks or its security policies. getText explains the blocking
 * state with the same priorities as EditAction. Each document is handled in its own background
 * task, so the lock, download and launch run per document.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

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

public class LockAndEdit extends BasicNodeAction {

    private static final Logger log = LoggerFactory.getLogger(LockAndEdit.class);

    public LockAndEdit() {
        super("Lock & Edit", "lockandedit.png");
    }

    @Override
    public boolean isSupported() {
        // Same support test as EditAction: EDIT support, or OPEN support on Linux, which the
        // fallback in execute relies on.
        return Desktop.isDesktopSupported() && (
               (Desktop.getDesktop().isSupported(Desktop.Action.EDIT)) || 
               (OSUtils.isLinux() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)));
    }

    @Override
    public boolean isVisible(NodeSelection selection) {
        return !selection.getSelectedDocuments().isEmpty();
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        for (Document doc : selection.getSelectedDocuments()) {
            // The default policy from getSecurityPolicy() with no id is checked for editing
            // together with the lockable test. The front-end policy must then allow both locking
            // and editing, so four checks can block a document.
            if (!doc.isLockable(user) || !doc.getSecurityPolicy().isEditable(user, doc)) {
                return true;
            } else {
                if (!doc.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isLockable(user, doc)) {
                    return true;
                }

                if (!doc.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isEditable(user, doc)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getText(NodeSelection selection) {
        // Counts only locked documents; one document may raise several counters. For example, a
        // single document locked by this user whose working copy sits on another mirror gives
        // "Working copy at" plus that mirror's host name.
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

        // Order of priority is other user's lock, then other mirror, then missing file. The
        // single-document branch reads lockedDocument, which is set whenever a counter is
        // non-zero.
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
            // For several documents only the first non-zero count is shown. For example, four
            // selected with one on another device and two files missing gives "1 documents locked
            // on a different device".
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
        // One ApplicationTask per selected document, launched in selection order.
        for (Document d : selection.getSelectedDocuments()) {
            ApplicationTask at = new ApplicationTask() {

                @Override
                protected Object call() throws Exception {
                    log.debug("Lock And Edit document {} id={}", d.getTitle(), d.getId());
                    updateTitle("Editing " + d.getTitle());
                    // The lock is taken before the working copy is fetched or created. If locking
                    // throws, the task stops before anything is downloaded or opened; if getting
                    // the working copy throws, the lock is released again.
                    service.lock(d.getId());
                    File workingCopy;
                    try {
                        // After locking, a local working copy is reused if present. Otherwise the
                        // head revision is fetched through revisionStorage and registered with the
                        // service under its canonical path for this mirror.
                        if (d.isWorkingCopyFileAvailable(user, getLocalMirror())) {
                            workingCopy = d.getWorkingCopyFile(user, getLocalMirror());
                        } else {
                            workingCopy = revisionStorage.getRevision(d.getHeadRevision(), this);
                            service.createWorkingCopy(d.getHeadRevision().getId(), getLocalMirror().getId(), workingCopy.getCanonicalPath());
                        }
                    } catch (Exception e) {
                        // The exception is rethrown after unlocking, so the task still fails but
                        // the document does not stay locked without a working copy.
                        service.unlock(d.getId());
                        throw e;
                    }

                    // If edit throws, open is tried instead. The lock stays in place either way.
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
