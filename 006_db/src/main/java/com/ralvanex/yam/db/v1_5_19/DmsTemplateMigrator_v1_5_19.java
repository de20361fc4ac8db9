package com.ralvanex.yam.db.v1_5_19;

import com.ralvanex.util.jpa.JPAUtils;
import com.ralvanex.yam.db.helper.YamDmsMigrator;
import com.ralvanex.yam.db.jpa.AbstractMigrator;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.FolderId;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.TemplateDocument;
import com.ralvanex.yam.model.template.Template;
import com.ralvanex.yam.model.user.User;

import java.io.IOException;
import java.util.List;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts every Template row into a TemplateDocument in a new templates folder, within a single
 * transaction.
 */
public class DmsTemplateMigrator_v1_5_19 extends AbstractMigrator {
    private static final Logger log = LoggerFactory.getLogger(DmsTemplateMigrator_v1_5_19.class);
    private static final String DOT_ODT = ".odt";


    public DmsTemplateMigrator_v1_5_19() {
    }
    
    @Override
    public void migrate() throws Exception {
        log.info("migrating templates to dms");
        begin();
        // The first user listed is treated as the admin. get(0) throws if there are no users.
        User admin = JPAUtils.selectAll(targetEm, User.class).getResultList().get(0);
        // The folder is always created with the fixed templates id and is never looked up first.
        Folder templateFolder = new Folder(FolderId.TEMPLATES.getId());
        templateFolder.setParent(YamDmsMigrator.getOrCreateRoot(targetEm, admin));
        templateFolder.setTitle("Templates");
        templateFolder.setCreatedBy(admin);
        persist(templateFolder);
        List<Template> templates = JPAUtils.selectAll(targetEm, Template.class).getResultList();
        for (Template template : templates) {
            log.debug("template= {}", template.getName());
            persist(templateToDocument(templateFolder, template, admin));
        }
        // Nothing is committed unless every template converts.
        commit();
    }
    
     /**
     * Converts the specified template into a template document in the templates
     * folder.
     *
     * @param parentFolder where to create the document
     * @param template the template to convert
     * @param user the user doing the change that will be the author of the new revision
     * @return the new template document, with it's first revision
     * @throws IOException
     */
    public static Document templateToDocument(@NonNull Folder parentFolder, @NonNull Template template, @NonNull User user) throws IOException {

        // The revision file name is the template name plus ".odt", e.g. "Invoice" becomes
        // "Invoice.odt".
        TemplateDocument document = new TemplateDocument(new Revision(template.getContent(), template.getName() + DOT_ODT, user));
        document.setTemplateId(template.getId());

        // The parent folder's security policy is disabled before adding the document and is not
        // re-enabled here.
        parentFolder.disableSecurityPolicy();
        parentFolder.addDocument(user, document);

        return document;
    }
    
    public static void main(String[] args) throws Exception {
        new DmsTemplateMigrator_v1_5_19().migrate();
    }
    
}
