/*
 * Moves every stored template into the document management model, all in one target transaction.
 * It creates a Templates folder under the root folder and adds one TemplateDocument per Template
 * row. The first user found is recorded as creator of the new folder and documents.
 * templateToDocument does the per-template conversion and is public and static, so it can be
 * called on its own.
 */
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
import com.docmosis.SystemManager;

import java.io.IOException;
import java.util.List;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DmsTemplateMigrator_v1_5_19 extends AbstractMigrator {

    private static final Logger log = LoggerFactory.getLogger(DmsTemplateMigrator_v1_5_19.class);

    private static final String DOT_ODT = ".odt";

    static {
        // A new TemplateDocument is analysed (and can be persisted) only once Docmosis is initialised.
        if (!SystemManager.isInitialized()) {
            SystemManager.initialise();
        }
    }

    @Override
    public void migrate() throws Exception {
        log.info("migrating templates to dms");

        begin();

        // Needs at least one User row; the admin is whichever user selectAll returns first, as no
        // ordering is applied here.
        User admin = JPAUtils.selectAll(targetEm, User.class).getResultList().get(0);

        Folder templateFolder = new Folder(FolderId.TEMPLATES.getId());
        //template folder parent is the default root dms folder
        templateFolder.setParent(YamDmsMigrator.getOrCreateRoot(targetEm, admin));
        templateFolder.setTitle("Templates");
        templateFolder.setCreatedBy(admin);
        persist(templateFolder);

        List<Template> templates = JPAUtils.selectAll(targetEm, Template.class).getResultList();

        for (Template template : templates) {
            log.debug("template= {}", template.getName());
            persist(templateToDocument(templateFolder, template, admin));
        }

        commit();
    }

    /**
     * Helper method to convert a template to a dms template document
     *
     * @param parentFolder
     * @param template
     * @param user
     * @return
     * @throws IOException
     */
    public static Document templateToDocument(@NonNull Folder parentFolder, @NonNull Template template, @NonNull User user) throws IOException {

        // The revision takes the template's content and a file name built from its name, e.g.
        // template "invoice" gives "invoice.odt".
        TemplateDocument document = new TemplateDocument(new Revision(
                template.getContent(),
                template.getName() + DOT_ODT,
                user)
        );

        document.setTemplateId(template.getId());

        // The folder's security policy is switched off before the document is added and is not
        // switched back on here.
        parentFolder.disableSecurityPolicy();
        parentFolder.addDocument(user, document);

        return document;
    }

    public static void main(String[] args) throws Exception {
        // Calls migrate directly rather than through run, so clean and close are not called.
        new DmsTemplateMigrator_v1_5_19().migrate();
    }
}
