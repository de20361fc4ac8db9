/*
 * Inserts a row straight into DUMMYENTITY with a known timestamp, then logs on as administrator
 * and expects the deployed OptimisticLockingService to return that timestamp as the row's version.
 * A second test asks for an id the test never inserted and expects null.
 */
package com.ralvanex.yam.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralvanex.yam.model.DummyEntity;
import com.ralvanex.yam.service.OptimisticLockingService;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * OptimisticLockingService reads the optimistic locking version of a row.
 */
class OptimisticLockingIT {

    @Test
    void returnsTheVersionOfTheRow() throws Exception {
        // The clock makes the id differ from run to run, so repeated runs insert rows with
        // different ids.
        long id = -System.currentTimeMillis();
        Timestamp version = Timestamp.valueOf("2024-05-06 07:08:09.123");
        DeployedServer.sqlUpdate("INSERT INTO DUMMYENTITY (ID, OLVERSION) VALUES (?, ?)", id, version);
        DeployedServer.logon(DeployedServer.ADMIN, DeployedServer.ADMIN_PASSWORD);
        assertEquals(version, DeployedServer.service(OptimisticLockingService.class).getOlVersion(DummyEntity.class, id));
    }

    @Test
    void aMissingRowHasNoVersion() throws Exception {
        DeployedServer.logon(DeployedServer.ADMIN, DeployedServer.ADMIN_PASSWORD);
        assertNull(DeployedServer.service(OptimisticLockingService.class).getOlVersion(DummyEntity.class, -System.currentTimeMillis()));
    }
}
