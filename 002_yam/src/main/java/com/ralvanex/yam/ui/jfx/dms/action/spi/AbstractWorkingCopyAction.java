/*
 * Base for actions whose visibility and enabled state depend on how many selected documents pass
 * countValid. The action shows when at least one passes and is disabled when any fails; while
 * disabled, its label reports the number of failures instead of the normal text.
 */
package com.ralvanex.yam.ui.jfx.dms.action.spi;

import com.ralvanex.util.io.FileModificationListener;
import com.ralvanex.util.io.FileMonitor;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.ui.jfx.dms.action.BasicNodeAction;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import java.util.Date;

import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractWorkingCopyAction extends BasicNodeAction {

    private static final Logger log = LoggerFactory.getLogger(AbstractWorkingCopyAction.class);

    protected boolean unlock = false;

    protected boolean promptOnModified = false;
    
    protected boolean promptOnNotModified = false;
    
    public AbstractWorkingCopyAction(String text, String img) {
        super(text, img);
    }
    
    

    @Override
    public boolean isVisible(NodeSelection selection) {
        return countValid(selection) > 0;
    }

    @Override
    public boolean isDisabled(NodeSelection selection) {
        return countInvalid(selection) > 0;
    }

    @Override
    public String getText(NodeSelection selection) {
        if (isDisabled(selection)) {
            // Example: three selected documents of which one is valid give "2 items in incorrect
            // check-in state".
            return countInvalid(selection) + " items in incorrect check-in state";
        } else {
            return super.getText(selection);
        }
    }

    /**
     * Only documents are examined; folders in the selection never affect either count.
     */
    public int countValid(NodeSelection selection) {
        int valid = 0;

        for (Document doc : selection.getSelectedDocuments()) {
            // Logs each selected document's lock state, overall and for the current user.
            log.debug("doc locked: {}", doc.isLocked());
            log.debug("doc lockedby user: {}", doc.isLockedBy(user));
        }
        return valid;
    }

    
    public int countInvalid(NodeSelection selection) {
        // Subtracts from the document count only, so a selection holding only folders yields zero
        // invalid items.
        return selection.getSelectedDocumentsCount() - countValid(selection);
    }
    
    
    

    

    private class RevisionModificationListener implements FileModificationListener {

        private boolean showing = false;
        
        private final Revision revision;
        
        private final Stage stage;
        
        @Override
        public void fileModified(FileMonitor monitor, Date prevLastModified, Date newLastModified) {
        }

        public RevisionModificationListener(Revision revision, Stage stage) {
            this.revision = revision;
            this.stage = stage;
        }

    }
}
