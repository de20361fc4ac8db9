/*
 * Locks each selected document for the current user, with one background task per document. The
 * action is visible whenever the selection holds documents. It is disabled if any document is not
 * lockable or its front-end security policy refuses the lock. getText reports how many documents
 * already hold locks, or who holds the one lock.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.concurrent.ApplicationTask;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.security.DmsSecurityPolicyId;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import javafx.scene.Node;

/**
 * Locks a file so user can edit it.
 *
 */
public class LockAction extends BasicNodeAction {

    public LockAction() {
        super("Lock", "lock.png");
    }

    @Override
    public boolean isVisible(NodeSelection selection) {
        return !selection.getSelectedDocuments().isEmpty();
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        // One refusal disables the whole selection, and the document's own check runs before the
        // policy lookup.
        for (Document doc : selection.getSelectedDocuments()) {
            if (!doc.isLockable(user)) {
                return true;
            }

            if (!doc.getSecurityPolicy(DmsSecurityPolicyId.FRONT_END).isLockable(user, doc)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getText(NodeSelection selection) {
        // Locks held by anyone, the current user included, are counted. lockedDocument keeps the
        // last locked one and is read only when exactly one is locked. For example, two locked
        // documents among five give "2 already locked", and none falls back to the base label.
        Document lockedDocument = null;
        int lockedCount = 0;
        for (Document doc : selection.getSelectedDocuments()) {
            if (doc.isLocked()) {
                lockedCount++;
                lockedDocument = doc;
            }
        }
        if (lockedCount == 0) {
            return super.getText(selection);
        } else if (lockedCount == 1) {
            return "Locked by " + lockedDocument.getLockedBy().getDisplayValue();
        } else {
            return lockedCount + " already locked";
        }
    }

    @Override
    public void execute(NodeSelection selection, Node jfxNode) {
        JfxUtils.getStage(jfxNode);
        // One ApplicationTask per document, each making a single service.lock call with the
        // document id.
        for (Document d : selection.getSelectedDocuments()) {
            ApplicationTask at = new ApplicationTask() {

                @Override
                protected Object call() throws Exception {
                    updateTitle("Editing " + d.getTitle());
                    service.lock(d.getId());
                    return null;
                }
            };
            at.launch();
        }
    }
}
