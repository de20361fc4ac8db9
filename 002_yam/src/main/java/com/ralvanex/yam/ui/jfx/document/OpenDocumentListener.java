package com.ralvanex.yam.ui.jfx.document;

import com.ralvanex.yam.model.document.DocumentFormat;

/**
 * Functional interface, so createButton and createButtons accept a lambda.
 */
@FunctionalInterface
public interface OpenDocumentListener {
    /**
     * open the current element as the supplied format
     * @param format the format to open
     */
    public void openDocument(DocumentFormat format);
}
