/*
 * Clears the shared JPA cache of the persistence unit and then signals this through the injected
 * AdminEvents.
 */
package com.ralvanex.yam.service.admin;

import com.ralvanex.yam.tech.Yam;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@LocalBean
public class AdminServiceImpl implements AdminService {

    private static final Logger log = LoggerFactory.getLogger(AdminServiceImpl.class);
    @Inject
    @Yam
    private EntityManager em;
    @Inject
    private AdminEvents push;

    public void flushDatabaseCache() {
        log.debug("Flushing db cache");
        // Evicts every cached entity of every type, so later reads go back to the database.
        em.getEntityManagerFactory().getCache().evictAll();
        log.debug("db cache fulshed will send JMS message through {}", push);
        // Sent only after the eviction has returned.
        push.cacheFlushed();
    }
}
