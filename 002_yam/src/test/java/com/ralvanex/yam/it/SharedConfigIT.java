/*
 * Logs on as administrator, reads the SharedConfig from the deployed SharedConfigService, and
 * checks its application name, title, version and heartbeat interval against fixed values and that
 * the build timestamp is not in the future.
 */
package com.ralvanex.yam.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ralvanex.util.config.AboutConfig;
import com.ralvanex.yam.model.server.SharedConfig;
import com.ralvanex.yam.service.server.SharedConfigService;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The shared config the client reads at start and for its heartbeat: the server's
 * application.properties.
 */
class SharedConfigIT {

    @Test
    void sharedConfigHoldsTheServersSettings() throws Exception {
        DeployedServer.logon(DeployedServer.ADMIN, DeployedServer.ADMIN_PASSWORD);
        SharedConfig config = DeployedServer.service(SharedConfigService.class).getSharedConfig();
        AboutConfig about = config.getAppConfig();
        assertEquals("yam", about.getAppName());
        assertEquals("yam document management", about.getAppTitle());
        assertEquals("1.0-SNAPSHOT", about.getAppVersion());
        // after(new Date()) is false for a timestamp equal to now, so this fails only when the
        // build time lies ahead of the test's clock.
        assertFalse(about.getBuildTimestamp().after(new Date()));
        assertEquals(3000, config.getHeartBeatInterval());
    }
}
