/*
 * Loads the user message email template definition into the target database through
 * YamTemplateMigrator, inside a single target transaction that is committed only if that call
 * returns without throwing.
 */
package com.ralvanex.yam.db.v1_3_0;

import com.ralvanex.yam.db.helper.YamTemplateMigrator;
import com.ralvanex.yam.db.jpa.AbstractMigrator;
import com.ralvanex.yam.model.document.UserMessageEmailDocumentModel;
import com.ralvanex.yam.model.template.definitions.TemplateDefinition;

import java.util.Arrays;
import java.util.List;

public class TemplateMigrator_v1_3_0 extends AbstractMigrator {

    @Override
    public void migrate() throws Exception {

        List<TemplateDefinition> DEFINITIONS = Arrays.asList(UserMessageEmailDocumentModel.TEMPLATE);
        
        begin();
        new YamTemplateMigrator().migrate(targetEm, DEFINITIONS);
        commit();
    }
}
