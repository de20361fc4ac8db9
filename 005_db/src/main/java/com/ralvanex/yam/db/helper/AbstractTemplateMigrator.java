/*
 * Base for template migrators. It holds the four built-in template definitions and offers
 * overloads that merge them with application definitions. Every overload ends in the one abstract
 * migrate, which takes an optional resource-loading class. Subclasses decide how templates are
 * stored, and they use yamTemplates to tell built-in definitions apart from application ones.
 */
package com.ralvanex.yam.db.helper;

import com.ralvanex.yam.model.template.TemplateType;
import com.ralvanex.yam.model.template.definitions.TemplateDefinition;
import com.ralvanex.yam.model.template.docmosis.TemplateId;
import com.docmosis.SystemManager;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTemplateMigrator {

    private static final Logger log = LoggerFactory.getLogger(AbstractTemplateMigrator.class);

    static {
        // Runs once, when the class is first initialised, before any subclass instance can use
        // SystemManager.
        SystemManager.initialise();
    }

    /**
     * Filled by the constructor and package-private so subclasses here can test membership with
     * contains, which relies on TemplateDefinition's equals.
     */
    List<TemplateDefinition> yamTemplates = new ArrayList<>();

    public AbstractTemplateMigrator() {
        yamTemplates.add(new TemplateDefinition(TemplateId.LOGON_DETAILS.name(), "Login Details Email", "LogonDetailsEmail.odt", TemplateType.CONTENT));
        yamTemplates.add(new TemplateDefinition(TemplateId.STANDARD_EMAIL.name(), "Standard Email Header / Footer", "StandardEmail.odt", TemplateType.WRAPPER));
        yamTemplates.add(new TemplateDefinition(TemplateId.STANDARD_DOCUMENT.name(), "Standard Document (PDF) Header / Footer", "StandardDocument.odt", TemplateType.WRAPPER));
        yamTemplates.add(new TemplateDefinition(TemplateId.LANDSCAPE_STANDARD_DOCUMENT.name(), "Landscape Standard Document (PDF) Header / Footer", "LandscapeStandardDocument.odt", TemplateType.WRAPPER));
    }

    public void migrateYamTemplates(EntityManager em) throws Exception {
        migrate(em, yamTemplates);
    }
    
    public void migrateYamTemplates(EntityManager em, Class resourceLoader) throws Exception {
        migrate(em, yamTemplates, resourceLoader);
    }

    /**
     * Copies yamTemplates first, so adding application definitions never grows the shared list.
     * Built-in templates come first in the order. A null list throws from addAll.
     */
    public void migrateAll(EntityManager em, List<TemplateDefinition> appTemplateDefinitions) throws Exception {
        List<TemplateDefinition> all = new ArrayList<>(yamTemplates);
        all.addAll(appTemplateDefinitions);
        migrate(em, all);
    }

    /**
     * A null resourceLoader makes both subclasses fall back to ResourceUtils for the lookup.
     */
    public void migrate(EntityManager em, List<TemplateDefinition> appTemplateDefinitions) throws Exception {
        migrate(em, appTemplateDefinitions, null);
    }


    public abstract void migrate(@NonNull EntityManager em, @NonNull List<TemplateDefinition> appTemplateDefinitions, Class resourceLoader) throws Exception;

}
