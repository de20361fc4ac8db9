package com.ralvanex.yam.ui.jfx.dms.tree;

import com.ralvanex.jfx.scene.control.AbstractEntityTreeItem;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.ui.jfx.dms.images.DmsImages;

import java.util.List;

import javafx.scene.Node;

public class FolderTreeItem extends NodeTreeItem<Folder> {

    public FolderTreeItem(Folder entity) {
        super(entity);
    }

    @Override
    protected String getDisplayName() {
        return getEntity().getTitle();
    }

    @Override
    protected Node getBaseGraphic() {
        return DmsImages.getBaseIcon(getEntity(), false, false);
    }

    @Override
    protected List getChildrenEntities() {
        // Children are listed for the logged-in user. The wrapper below accepts documents as well
        // as folders.
        return getEntity().getChildFolders(userContext.getUser(), true);
    }

    @Override
    protected AbstractEntityTreeItem wrapChildEntity(Object entity) {
        // Any child entity other than a Document or Folder throws IllegalArgumentException.
        if (entity instanceof Document) {
            return new DocumentTreeItem((Document) entity);
        } else if (entity instanceof Folder) {
            return new FolderTreeItem((Folder) entity);
        } else {
            throw new IllegalArgumentException("Unknown entity type "+entity);
        }                
    }
    
    /**
     * Finds the tree item for the node with the supplied node ID below this
     * folder. If the id is not found, then it returns null.
     *
     * @param nodeId
     * @return 
     */
    public NodeTreeItem findTreeItem(long nodeId) {
        // First, look up the entity with this id in the folder's model
        Object entity = getEntity().find(nodeId);
        if(entity != null) {
            // The entity comes from this folder's model, so an id absent from that model returns
            // null even if a tree item exists.
            return (NodeTreeItem) findTreeItemForEntity(entity);
        } else {
            return null;
        }
    }       
}
