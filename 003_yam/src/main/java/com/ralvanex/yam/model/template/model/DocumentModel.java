/*
 * Minimal contract: a model only has to report its template id.
 */
package com.ralvanex.yam.model.template.model;

public interface DocumentModel {

    public String getTemplateId();

}
