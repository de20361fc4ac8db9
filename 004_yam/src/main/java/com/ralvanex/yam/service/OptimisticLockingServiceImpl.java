/*
 * Reads the optimistic-locking version timestamp of a versioned entity by loading it through the
 * injected entity manager. With transactions not supported, the lookup runs outside any
 * transaction the caller holds.
 */
package com.ralvanex.yam.service;

import com.ralvanex.util.logging.Logged;
import com.ralvanex.yam.model.VersionedBase;
import com.ralvanex.yam.tech.Yam;

import java.sql.Timestamp;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Concrete implementation of {@link OptimisticLockingService} using the injected entity manager.
 */
@Logged
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class OptimisticLockingServiceImpl implements OptimisticLockingService {

    private static final Logger log = LoggerFactory.getLogger(OptimisticLockingServiceImpl.class);
    @Inject
    @Yam
    protected EntityManager em;

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends VersionedBase> Timestamp getOlVersion(Class<T> type, Long id) {
        VersionedBase entity = em.find(type, id);
        // A missing entity gives null rather than an exception, so a null result means no such
        // row.
        return entity == null ? null : entity.getOlVersion();
    }
}
