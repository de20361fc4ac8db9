/*
 * Stores template files as documents in the DMS. The three-argument migrate makes sure a Templates
 * folder exists, creating it under the root folder if needed. The five-argument migrate then reads
 * each definition's file and either creates a TemplateDocument with a first Revision or adds a
 * Revision to the existing one. The first user returned by the query is the creator for folders
 * and revisions. Work is flushed after each definition.
 */
package com.ralvanex.yam.db.helper;

import com.ralvanex.util.jpa.JPAUtils;
import com.ralvanex.util.lang.ResourceUtils;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.FolderId;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.TemplateDocument;
import com.ralvanex.yam.model.dms.TemplateDocument_;
import com.ralvanex.yam.model.template.definitions.TemplateDefinition;
import com.ralvanex.yam.model.user.User;
import com.docmosis.SystemManager;

import java.io.File;
import java.net.URL;
import java.util.List;

import javax.persistence.EntityManager;

import lombok.NonNull;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YamDmsTemplateMigrator extends AbstractTemplateMigrator {

    private static final Logger log = LoggerFactory.getLogger(YamDmsTemplateMigrator.class);

    //only do this once
    static {
        if (!SystemManager.isInitialized()) {
            SystemManager.initialise();
        }
    }

    @Override
    public void migrate(@NonNull EntityManager em, @NonNull List<TemplateDefinition> appTemplateDefinitions, Class resourceLoader) throws Exception {
        // The explicit checks throw a NullPointerException that names the argument.
        if (em == null) {
            throw new NullPointerException("em");
        }
        if (appTemplateDefinitions == null) {
            throw new NullPointerException("appTemplateDefinitions");
        }

        em.flush();
        //we need a user to create the templates with

        User user = JPAUtils.selectAll(em, User.class).setMaxResults(1).getSingleResult();
        // getSingleResult throws NoResultException when no User row exists, so at least one user
        // must exist before anything is written.
        log.info("Migrating templates as user {}", user.getUserName());

        em.flush();
        //now get or create the template folder
        Folder templateFolder = em.find(Folder.class, FolderId.TEMPLATES.getId());
        // A null from find means a fresh file system. The folder is created with the fixed
        // TEMPLATES id so later runs find it instead of making another.
        if (templateFolder == null) {
            log.info("Templates folder didn't exist, creating a new one");
            //new fresh file system we need to create this folder

            templateFolder = new Folder(FolderId.TEMPLATES.getId());
            templateFolder.setParent(YamDmsMigrator.getOrCreateRoot(em, user));
            templateFolder.setTitle("Templates");
            templateFolder.setCreatedBy(user);
            em.persist(templateFolder);
            em.flush();
            log.info("Templates folder created {}", templateFolder);
        } else {
            log.info("Templates folder existed {}", templateFolder);
        }

        // Files are looked up under /templates/, relative to resourceLoader when one is given.
        migrate(em, templateFolder, appTemplateDefinitions, "/templates/",resourceLoader );
        
    }

    /**
     * Can also load definitions into any folder from any path. The path must end with a slash,
     * because the file name is appended directly, for example "/templates/" + "StandardEmail.odt".
     */
    public void migrate(@NonNull EntityManager em, @NonNull Folder parentFolder, @NonNull List<TemplateDefinition> appTemplateDefinitions, String path, Class resourceLoader) throws Exception {
        if (em == null) {
            throw new NullPointerException("em");
        }
        if (parentFolder == null) {
            throw new NullPointerException("parentFolder");
        }
        if (appTemplateDefinitions == null) {
            throw new NullPointerException("appTemplateDefinitions");
        }

        User user = JPAUtils.selectAll(em, User.class).setMaxResults(1).getSingleResult();

        for (TemplateDefinition td : appTemplateDefinitions) {

            log.info("Processing Template Definition " + td.getName());

            em.flush();
            //get the file
            String location = path + td.getFileName();
            URL u;
            // Class.getResource resolves a leading slash from the classpath root.
            if (resourceLoader != null) {
                u = resourceLoader.getResource(location);
            } else {
                u = ResourceUtils.getResource(location);
            }

            if (u == null) {
                // A missing built-in file is skipped with a warning. A missing application file
                // aborts the whole run, leaving earlier definitions already flushed.
                if (yamTemplates.contains(td)) {
                    log.warn("Could not find yam template: " + location + ". Migration will continue ");
                    continue;
                } else {
                    log.error("Could not find app template: " + location + ". Migration halted");
                    throw new RuntimeException("Could not find app template: " + location + " using ResourceUtils. Migration halted");
                }
            }

            // new File(URI) accepts only hierarchical file: URIs, so a resource packed inside a
            // jar throws IllegalArgumentException here.
            File f = new File(u.toURI());

            em.flush();
            //create the revision 

            Revision r = new Revision(FileUtils.readFileToByteArray(f), f.getName(), user);;

            TemplateDocument doc = null;

            em.flush();
            //see if there are existing docs for this template
            List<TemplateDocument> list = JPAUtils.findByField(em, TemplateDocument.class, TemplateDocument_.templateId, td.getId()).getResultList();

            // A template id must map to at most one document. Zero documents means create one, one
            // means add a revision, and more than one is an error.
            if (list.size() > 1) {
                throw new IllegalStateException("More than one template document found for id: " + td.getId());
            }

            if (list.isEmpty()) {
                //make us a doc
                doc = new TemplateDocument(r);
                doc.setParent(parentFolder);
                doc.setTemplateId(td.getId());

                log.info("Creating new template document: {}", doc);
                em.persist(doc);
            } else {
                doc = list.get(0);
                //existing template so add a new revision and flush
                log.info("Adding new revision to template: {}", td.getName());
                // The document is managed, so the new revision is written by the flush below
                // without a persist call.
                doc.addRevision(r);
            }
            log.info("flushing for {}", td.getId());
            // Flushing per definition writes each document before the next is read, so a
            // constraint failure surfaces at the template that caused it.
            em.flush();
            log.info("flushed");
        }

    }

}
