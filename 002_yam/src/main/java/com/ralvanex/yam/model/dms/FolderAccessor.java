/*
 * Edits a Folder's two child lists, folders and documents, together with each child's parent
 * field, which it sets directly. After a change, or after a removal that finds nothing, it calls
 * childUpdateReceived on the folder. addChild skips that call when the node is already a child or
 * has an unsupported type.
 */
package com.ralvanex.yam.model.dms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FolderAccessor extends NodeAccessor {

    private static final Logger log = LoggerFactory.getLogger(FolderAccessor.class);

    public FolderAccessor(Folder node) {
        super(node);
    }

    public Folder getFolder() {
        return (Folder) node;
    }

    /**
     * @throws IllegalArgumentException if the id passed in is the same as this
     * nodes id
     */
    public void removeChild(long id) {

        if (id == getFolder().getId()) {
            throw new IllegalArgumentException("cannot remove node child node from itself");
        }

        // Folders are searched before documents, so a folder that shares its id with a document is
        // the one removed. Returning right after remove keeps the for-each from advancing over a
        // changed list.
        for (Folder childFolder : getFolder().getFolders()) {
            if (childFolder.getId() == id) {
                getFolder().getFolders().remove(childFolder);
                childFolder.parent = null;
                getFolder().childUpdateReceived();
                return;
            }
        }

        for (Document childDocument : getFolder().getDocuments()) {
            if (childDocument.getId() == id) {
                getFolder().getDocuments().remove(childDocument);
                childDocument.parent = null;
                getFolder().childUpdateReceived();
                return;
            }
        }

        // A missing id only logs a warning; the folder is still notified.
        log.warn("Did not remove child id={} from {} as it was not found. All children: {}", id, getFolder(), getFolder().getChildNodes(null, true));
        getFolder().childUpdateReceived();
    }

    public void addChild(Node node) {
        // Duplicates are found by equality across all children and leave the folder unchanged.
        if (getFolder().getChildNodes(null, true).contains(node)) {
            log.warn("Node {} is already a child of {}", node, getFolder());
            return;
        }
        if (node instanceof Folder) {
            getFolder().getFolders().add((Folder) node);
        } else if (node instanceof Document) {
            getFolder().getDocuments().add((Document) node);
        } else {
            throw new IllegalArgumentException("Unsupported node type " + node);
        }
        // Only this folder's list and the parent field change; any earlier parent's list is left
        // as it was.
        node.parent = getFolder();
        getFolder().childUpdateReceived();
    }
}
