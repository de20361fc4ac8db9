package com.ralvanex.yam.service;

import com.ralvanex.yam.model.VersionedBase;

import java.sql.Timestamp;

/**
 * Versions here are Timestamps, not counters, and a null result means no row with that id exists
 * in the current transaction.
 */
public interface OptimisticLockingService {

    /**
     * Returns the optimistic locking version of the instance with id in entityClass within this transaction.
     *
     * @param entityClass the class to find
     * @param id the id of the instance
     * @return the version or null if the instance doesn't exist.
     */
    <T extends VersionedBase> Timestamp getOlVersion(Class<T> entityClass, Long id);

}
