/*
 * Loads the template file named by each TemplateDefinition and stores it as a revision of a
 * TemplateDocument in the DMS templates folder. The overriding migrate picks a user and finds or
 * creates the templates folder under the root. It then hands off to the overload, which resolves
 * each file under "/templates/". For each definition, a document with the same template id gets a
 * new revision, and a definition with no document gets a new one. A missing file is skipped when
 * the definition is in the inherited yamTemplates collection and halts the migration otherwise.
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

    static {
        // Starts the Docmosis system manager once, when the class loads, unless something else
        // already started it.
        if (!SystemManager.isInitialized()) {
            SystemManager.initialise();
        }
    }

    @Override
    public void migrate(@NonNull EntityManager em, @NonNull List<TemplateDefinition> appTemplateDefinitions, Class resourceLoader) throws Exception {
        em.flush();
        // The first row of an unordered select-all becomes the author. getSingleResult throws if
        // the user table is empty.
        User user = JPAUtils.selectAll(em, User.class).setMaxResults(1).getSingleResult();
        log.info("Migrating templates as user {}", user.getUserName());
        em.flush();
        // The lookup uses the fixed TEMPLATES id, so a rerun reuses the folder made by an earlier
        // run instead of creating a second one.
        Folder templateFolder = em.find(Folder.class, FolderId.TEMPLATES.getId());
        if (templateFolder == null) {
            log.info("Templates folder didn't exist, creating a new one");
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
        // The path is a prefix, so a definition file name "a.odt" resolves to "/templates/a.odt".
        migrate(em, templateFolder, appTemplateDefinitions, "/templates/", resourceLoader);
    }
    
    public void migrate(@NonNull EntityManager em, @NonNull Folder parentFolder, @NonNull List<TemplateDefinition> appTemplateDefinitions, String path, Class resourceLoader) throws Exception {
        // The user is selected again because this overload can be called directly with any parent
        // folder and path.
        User user = JPAUtils.selectAll(em, User.class).setMaxResults(1).getSingleResult();
        for (TemplateDefinition td : appTemplateDefinitions) {
            log.info("Processing Template Definition " + td.getName());
            em.flush();
            String location = path + td.getFileName();
            URL u;
            if (resourceLoader != null) {
                // Class.getResource with a leading slash resolves from the classpath root of the
                // given class's loader.
                u = resourceLoader.getResource(location);
            } else {
                u = ResourceUtils.getResource(location);
            }
            if (u == null) {
                if (yamTemplates.contains(td)) {
                    log.warn("Could not find yam template: " + location + ". Migration will continue ");
                    continue;
                } else {
                    log.error("Could not find app template: " + location + ". Migration halted");
                    throw new RuntimeException("Could not find app template: " + location + " using ResourceUtils. Migration halted");
                }
            }
            // new File(URI) needs a file: URL, so each template must sit in an unpacked directory
            // rather than inside a jar.
            File f = new File(u.toURI());
            em.flush();
            Revision r = new Revision(FileUtils.readFileToByteArray(f), f.getName(), user);
            TemplateDocument doc = null;
            em.flush();
            List<TemplateDocument> list = JPAUtils.findByField(em, TemplateDocument.class, TemplateDocument_.templateId, td.getId()).getResultList();
            // The template id must map to at most one document. Two or more matches stop the whole
            // migration.
            if (list.size() > 1) {
                throw new IllegalStateException("More than one template document found for id: " + td.getId());
            } else if (list.isEmpty()) {
                doc = new TemplateDocument(r);
                doc.setParent(parentFolder);
                doc.setTemplateId(td.getId());
                log.info("Creating new template document: {}", doc);
                em.persist(doc);
            } else {
                doc = list.get(0);
                log.info("Adding new revision to template: {}", td.getName());
                // Each run adds another revision to an existing document, even when the file
                // content has not changed.
                doc.addRevision(r);
            }
            log.info("flushing for {}", td.getId());
            em.flush();
            log.info("flushed");
        }
    }
}
