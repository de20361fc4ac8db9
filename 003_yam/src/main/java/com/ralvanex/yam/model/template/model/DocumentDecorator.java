/*
 * Base for models that wrap an inner document model, so one model can be nested inside another
 * while each layer reports its own template id.
 */
package com.ralvanex.yam.model.template.model;

public abstract class DocumentDecorator implements DocumentModel {

    protected DocumentModel content;
    private String templateId;

    public DocumentDecorator(String templateId, DocumentModel content) {
        this.templateId = templateId;
        this.content = content;
    }

    public DocumentModel getContent() {
        return content;
    }

    @Override
    public String getTemplateId() {
        return templateId;
    }
}
