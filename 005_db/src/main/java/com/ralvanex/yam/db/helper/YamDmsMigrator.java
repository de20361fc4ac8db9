/*
 * Helper that returns the DMS root folder, creating it under the given user when it cannot be
 * loaded.
 */
package com.ralvanex.yam.db.helper;

import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.FolderId;
import com.ralvanex.yam.model.user.User;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class YamDmsMigrator {

    private static final Logger log = LoggerFactory.getLogger(YamDmsMigrator.class);
    
    public static Folder getOrCreateRoot(EntityManager em, User user) {
        Folder root;
        try {
            root = em.getReference(Folder.class, FolderId.ROOT.getId());
            // getReference may hand back an uninitialised proxy without querying. Calling a getter
            // forces the load, so a missing row surfaces as an exception here.
            root.getCreatedBy(); //force init
            log.debug("Root folder exists {}", root);
        } catch (Exception e) {
            log.debug("Root folder didn't exist, creating ");
            //there is no root dir yet, create it using the given user
            root = Folder.newRoot("Documents", user);
            em.persist(root);
            // Flushing writes the root at once, so rows that reference it, such as the templates
            // folder, can be inserted next.
            em.flush();
        }
        return root;
    }

}
