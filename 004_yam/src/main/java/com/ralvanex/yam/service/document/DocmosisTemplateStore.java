/*
 * Supplies Docmosis with templates by name. It prefers a stored TemplateDocument, which is wrapped
 * together with the storage service, and falls back to the legacy template model when no document
 * has that name.
 */
package com.ralvanex.yam.service.document;

import com.ralvanex.yam.model.dms.TemplateDocument;
import com.ralvanex.yam.model.template.docmosis.DocmosisTemplateAdapter;
import com.ralvanex.yam.service.dms.storage.StorageService;
import com.ralvanex.yam.service.template.TemplateServiceLocal;
import com.ralvanex.yam.service.template.exception.TemplateInitialisationException;
import com.ralvanex.yam.tech.docmosis.TemplateStoreAdapter;
import com.docmosis.template.Template;
import com.docmosis.template.TemplateNotFoundException;
import com.docmosis.template.TemplateStoreException;
import com.docmosis.template.store.TemplateIdentifier;

import java.io.IOException;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Stateless session bean used to find templates.
 * 
 */
@Stateless
public class DocmosisTemplateStore extends TemplateStoreAdapter {
    private static final Logger log = LoggerFactory.getLogger(DocmosisTemplateStore.class);
    
    @Inject
    private TemplateServiceLocal ejb;
    
    @Inject
    private StorageService storageService;
    
    
    @Override
    public Template getTemplate(TemplateIdentifier paramTemplateIdentifier) throws IOException,
            TemplateNotFoundException, TemplateStoreException {
        try {
            //get TemplateDocument
            TemplateDocument templateDocument = ejb.findTemplateDocument(paramTemplateIdentifier.getName());
            log.debug("found templateDocument= {}",templateDocument);
            // Only a found document gets the storage service; the legacy template below is wrapped
            // on its own.
            if(templateDocument!=null){
                //create Docmosis Template
                return new DocmosisTemplateAdapter(templateDocument,storageService);
            }else{
                //legacy lookup
                log.debug("TemplateDocument not found trying to get template in old way.");
                // Reached only when no TemplateDocument has the name, so the same name is looked
                // up in the older template model.
                com.ralvanex.yam.model.template.Template template = ejb.findTemplate(paramTemplateIdentifier.getName());
                return new DocmosisTemplateAdapter(template);
            }
        } catch (TemplateInitialisationException e) {
            // Initialisation failures from either lookup become a TemplateStoreException, one of
            // the exceptions declared by getTemplate.
            throw new TemplateStoreException("Exception initialising templates. Is docmosis up?", e);
        }

    }


}
