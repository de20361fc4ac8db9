/*
 * Reads and updates Template entities and turns them into TemplateDTO summaries. It also finds the
 * TemplateDocument linked to a template id. Lookups run without a transaction; only updateTemplate
 * opens one, so that its change is written. findTemplate is the shared lookup, and it fails
 * through Validate when the id or the row is missing.
 */
package com.ralvanex.yam.service.template;

import com.ralvanex.util.jpa.JPAUtils;
import com.ralvanex.yam.model.dms.TemplateDocument;
import com.ralvanex.yam.model.dms.TemplateDocument_;
import com.ralvanex.yam.model.template.Template;
import com.ralvanex.yam.model.template.TemplateDTO;
import com.ralvanex.yam.service.error.ServiceException;
import com.ralvanex.yam.tech.Yam;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @deprecated {@link TemplateServiceLocal}
 */
@Stateless
@Local({TemplateService.class, TemplateServiceLocal.class})
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Deprecated
public class TemplateServiceImpl implements TemplateServiceLocal, TemplateService {

    private static final Logger log = LoggerFactory.getLogger(TemplateServiceImpl.class);

    @Inject
    @Yam
    private EntityManager em;

    public byte[] getTemplateContent(String id) throws ServiceException {
        Validate.notNull(id, "id is required");
        // A missing template makes findTemplate throw NullPointerException from Validate, and that
        // exception is not wrapped here.
        return findTemplate(id).getContent();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public TemplateDTO updateTemplate(String id, byte[] content) throws ServiceException {
        try {
            Template t = findTemplate(id);
            // The template was loaded inside this transaction and is managed, so setting its
            // content is enough for the change to be written.
            t.setContent(content);
            // Flushing inside the try makes database errors appear here, where they are logged and
            // wrapped, instead of at commit.
            em.flush();
            return makeDTO(t);
        } catch (Exception e) {
            log.error("Exception updating template content", e);
            throw new ServiceException(e);
        }
    }

    public List<TemplateDTO> findAllTemplates() throws ServiceException {
        // Loads every template row, then keeps only the active ones. The result list is sized for
        // the full list.
        List<Template> list = JPAUtils.selectAll(em, Template.class).getResultList();
        List<TemplateDTO> ret = new ArrayList<>(list.size());
        for (Template template : list) {
            if (template.isActive()) {
                ret.add(makeDTO(template));
            }
        }

        return ret;
    }

    @Override
    public Template findTemplate(String id) {
        Validate.notNull(id, "id is required");
        Template ret = em.find(Template.class, id);
        Validate.notNull(ret, "template not found for id %s", id);
        return ret;
    }

    @Override
    public TemplateDocument findTemplateDocument(String id) {
        Validate.notNull(id, "id is required");
        // With several matching documents, the first one in result order is returned, and the
        // query sets no ordering. An empty result gives null rather than an exception.
        List<TemplateDocument> templateDocuments = JPAUtils.findByField(em, TemplateDocument.class, TemplateDocument_.templateId, id).getResultList();
        log.debug("templateDocument= {}", templateDocuments);
        return CollectionUtils.isEmpty(templateDocuments) ? null : templateDocuments.get(0); // first match
    }

    private static TemplateDTO makeDTO(Template template) {
        TemplateDTO dto = new TemplateDTO();
        dto.setId(template.getId());
        dto.setName(template.getName());
        dto.setLastModified(template.getLastModified());
        dto.setThumbnail(template.getThumbnail());
        dto.setType(template.getType());
        // Size is the byte count of the content, so building a DTO reads the whole content array.
        dto.setSize(template.getContent().length);
        return dto;
    }
}
