/*
 * Checks a cache flush end to end against the deployed server. A row is written with SQL, read
 * through OptimisticLockingService, changed behind the server's back and read again, still with
 * its old version. A JMS consumer on the push topic is opened before AdminService flushes the
 * cache; it must receive an AdminEvents message whose method property names cacheFlushed.
 * Afterwards the service must return the changed version.
 */
package com.ralvanex.yam.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.yam.model.DummyEntity;
import com.ralvanex.yam.service.OptimisticLockingService;
import com.ralvanex.yam.service.admin.AdminEvents;
import com.ralvanex.yam.service.admin.AdminService;
import com.ralvanex.yam.tech.pushpull.ClassMetadataSelector;
import com.sun.messaging.ConnectionConfiguration;
import com.sun.messaging.ConnectionFactory;

import java.net.URL;
import java.sql.Timestamp;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.junit.jupiter.api.Test;

/**
 * AdminService.flushDatabaseCache empties the server's database cache and pushes
 * AdminEvents.cacheFlushed on the topic yamPushTopic, where a client's JMS consumer receives it.
 */
class AdminServiceIT {

    @Test
    void flushesTheCacheAndPushesCacheFlushed() throws Exception {
        DeployedServer.logon(DeployedServer.ADMIN, DeployedServer.ADMIN_PASSWORD);
        OptimisticLockingService ol = DeployedServer.service(OptimisticLockingService.class);
        // The id is the current time in milliseconds, negated, so each run inserts a new key.
        long id = -System.currentTimeMillis();
        Timestamp cached = Timestamp.valueOf("2024-01-01 00:00:00");
        Timestamp changed = Timestamp.valueOf("2024-02-02 00:00:00");
        DeployedServer.sqlUpdate("INSERT INTO DUMMYENTITY (ID, OLVERSION) VALUES (?, ?)", id, cached);
        assertEquals(cached, ol.getOlVersion(DummyEntity.class, id));
        // behind the server's back: the cache still holds the old version
        DeployedServer.sqlUpdate("UPDATE DUMMYENTITY SET OLVERSION = ? WHERE ID = ?", changed, id);
        // This read returns the old version, which proves the server answers from its cache; the
        // last assertion only means something because of it.
        assertEquals(cached, ol.getOlVersion(DummyEntity.class, id));

        // as the client's JmsSessionFactory connects: OpenMQ on the server's host, port 7676
        ConnectionFactory cf = new ConnectionFactory();
        cf.setProperty(ConnectionConfiguration.imqAddressList, new URL(DeployedServer.URL).getHost() + ":7676");
        Connection con = cf.createConnection("guest", "guest");
        try {
            Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // The selector compares the CLASS metadata property with the full name of AdminEvents,
            // so this consumer sees admin events only.
            MessageConsumer consumer = session.createConsumer(session.createTopic("yamPushTopic"),
                    ClassMetadataSelector.CLASS.name() + " = '" + AdminEvents.class.getName() + "'");
            // Delivery starts here, before the flush, because a topic consumer gets only messages
            // published while it exists.
            con.start();

            DeployedServer.service(AdminService.class).flushDatabaseCache();

            // receive waits up to 10 seconds and returns null if nothing arrives, which the next
            // assertion reports.
            Message m = consumer.receive(10_000);
            assertNotNull(m, "no message on yamPushTopic");
            assertTrue(m.getStringProperty(ClassMetadataSelector.METHOD.name()).contains("cacheFlushed"), m.toString());
        } finally {
            con.close();
        }
        // After the flush the service reads the row from the database again and returns the
        // version set by the UPDATE.
        assertEquals(changed, ol.getOlVersion(DummyEntity.class, id));
    }
}
