/*
 * Wraps a Document for NodeAccessor and returns it cast back to Document.
 */
package com.ralvanex.yam.model.dms;

public class DocumentAccesor extends NodeAccessor {

    public DocumentAccesor(Document node) {
        super(node);
    }

    public Document getDocument() {
        return (Document) node;
    }
}
