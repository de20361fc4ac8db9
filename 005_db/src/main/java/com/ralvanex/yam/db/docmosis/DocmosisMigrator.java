/*
 * Migrator that works inside one begin/commit pair on targetEm. It blanks the workingCopy,
 * analysis and thumbnail columns of every Template row and then loads all templates.
 */
package com.ralvanex.yam.db.docmosis;

import com.ralvanex.util.jpa.JPAUtils;
import com.ralvanex.yam.db.jpa.AbstractMigrator;
import com.ralvanex.yam.model.template.Template;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocmosisMigrator extends AbstractMigrator  {

    private static final Logger log = LoggerFactory.getLogger(DocmosisMigrator.class);
    
    @Override
    public void migrate() throws Exception {
        begin();
        //clear out analysis from all existing records
        
        int i = targetEm.createQuery("Update Template set workingCopy = null, analysis = null, thumbnail = null ").executeUpdate();
        // The bulk JPQL update goes straight to the database, bypassing the persistence context,
        // and returns the number of rows changed.
        log.debug ("Old templates updated: {}", i);
        List<Template> t = JPAUtils.selectAll(targetEm, Template.class).getResultList();
        for (Template template : t) {
        }
        
        // Runs only if the update and the select succeeded, since an exception skips it.
        commit();
    }
    
    
}
