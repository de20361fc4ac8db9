/*
 * Carries the document whose working-copy file was found modified, for delivery to CDI observers
 * of this event.
 */
package com.ralvanex.yam.service.dms.work;

import com.ralvanex.yam.model.dms.Document;

public class WorkingCopyModifiedEvent {
    private final Document document;

    public WorkingCopyModifiedEvent(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

}
