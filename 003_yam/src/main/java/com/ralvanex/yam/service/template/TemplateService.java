package com.ralvanex.yam.service.template;

import com.ralvanex.yam.model.template.TemplateDTO;
import com.ralvanex.yam.service.error.ServiceException;

import java.util.List;

/**
 * This interface specifies the service methods required to manage the Extensible Document Modelling data in the
 * application
 *
 */
public interface TemplateService {

    /**
     * Return the enhanced docmosis template content
     *
     * @param templateName name of the template
     * @return the enhanced docmosis template content
     */
    byte[] getTemplateContent(String templateName) throws ServiceException;

    /**
     * Takes the template by name with its new content as raw bytes; failures surface as
     * ServiceException.
     */
    TemplateDTO updateTemplate(String templateName, byte[] content) throws ServiceException;

    List<TemplateDTO> findAllTemplates() throws ServiceException;

}
