/*
 * Tree item for a single document, a leaf: both child hooks throw UnsupportedOperationException,
 * so it must never be asked to list or wrap children, unlike FolderTreeItem, which builds Document
 * and Folder children.
 */
package com.ralvanex.yam.ui.jfx.dms.tree;

import com.ralvanex.jfx.scene.control.AbstractEntityTreeItem;
import com.ralvanex.yam.model.dms.Document;

import java.util.List;

public class DocumentTreeItem extends NodeTreeItem<Document> {

    public DocumentTreeItem(Document entity) {
        super(entity);
    }

    @Override
    protected List getChildrenEntities() {
        throw new UnsupportedOperationException("Documents don't have children");
    }

    @Override
    protected AbstractEntityTreeItem wrapChildEntity(Object entity) {
        throw new UnsupportedOperationException("Documents don't have children");
    }

}
