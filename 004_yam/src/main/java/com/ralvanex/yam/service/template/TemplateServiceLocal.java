/*
 * Local view for loading a Template by id and the first TemplateDocument whose template id
 * matches.
 */
package com.ralvanex.yam.service.template;

import com.ralvanex.yam.model.dms.TemplateDocument;
import com.ralvanex.yam.model.template.Template;
import com.ralvanex.yam.service.template.exception.TemplateInitialisationException;

/**
 * See related service {@link TemplateServiceImpl}
 */
public interface TemplateServiceLocal {
    public Template findTemplate(String id) throws TemplateInitialisationException;
    TemplateDocument findTemplateDocument(String id);

}
