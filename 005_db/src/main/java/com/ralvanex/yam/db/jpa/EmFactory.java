/*
 * Keeps one shared pair of entity manager factories, built once when the class is first used, and
 * hands out new entity managers from them. The source unit is optional and the target unit is
 * required. close shuts both factories, so it belongs after every migrator has finished.
 */
package com.ralvanex.yam.db.jpa;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Hands out entity managers for the source and target persistence units.
 *
 */
public class EmFactory {

    private static final Logger log = LoggerFactory.getLogger(EmFactory.class);

    private static final EmFactory INSTANCE = new EmFactory();

    private EntityManagerFactory sourceEmf;
    private final EntityManagerFactory targetEmf;

    private EmFactory() {
        
        log.debug("Creating source emf");
        try {
            // A missing or failing source-PU is tolerated: sourceEmf stays null and newSource then
            // returns null.
            sourceEmf = Persistence.createEntityManagerFactory("source-PU");
        } catch (Exception ex) {
            log.warn("source-PU does not exist");
            sourceEmf = null;
        }
        log.debug("Creating target emf");
        // Not guarded: if target-PU cannot be built, the exception escapes static initialisation
        // and the class fails to load.
        targetEmf = Persistence.createEntityManagerFactory("target-PU");
        log.debug("Completed initialising");
    }

    public static EntityManager newSource() {
        
        EntityManager ret = null;
        
        
        if(INSTANCE.sourceEmf != null){
            ret = INSTANCE.sourceEmf.createEntityManager();
        }
        
        return ret;
    }

    public static EntityManager newTarget() {
        return INSTANCE.targetEmf.createEntityManager();
    }

    public static void close() {
        if(INSTANCE.sourceEmf != null){
            INSTANCE.sourceEmf.close();
        }
        INSTANCE.targetEmf.close();
    }
}
