package com.ralvanex.yam.model.template.model;

import com.ralvanex.yam.model.template.docmosis.TemplateId;

/**
 * Wraps a document's content in the standard header and footer (template STANDARD_DOCUMENT),
 * with the title shown in the header.
 */
public class StandardDocument extends DocumentDecorator {

    private final String title;

    public StandardDocument(String title, DocumentModel content) {
        super(TemplateId.STANDARD_DOCUMENT.name(), content);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
