/*
 * Logs on as a fresh user, makes two UserService calls and after each waits until the newest
 * USERREQUEST row for that user names the call just made; then reads the user back and expects a
 * last request date and the online flag.
 */
package com.ralvanex.yam.it;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.user.UserService;

import org.junit.jupiter.api.Test;

/**
 * TrackedInterceptor and TrackingServiceImpl record each tracked call: the caller's last request
 * (USERREQUEST) and request date, and mark the caller online.
 */
class TrackingIT {

    /**
     * ID breaks ties between requests stored with the same date, so the first row is the latest
     * call.
     */
    private static final String LAST_METHOD = "SELECT METHOD FROM USERREQUEST WHERE USER_ID = ? ORDER BY REQUESTDATE DESC, ID DESC";

    @Test
    void recordsTheCallersLastRequest() throws Exception {
        String name = DeployedServer.uniqueName("track");
        User u = DeployedServer.newUser(name, "Secret-1", "USER");
        DeployedServer.logon(name, "Secret-1");
        UserService<User> users = DeployedServer.userService();

        users.findAllGroups();
        assertTrue(DeployedServer.await(() -> "findAllGroups".equals(DeployedServer.sqlValue(LAST_METHOD, u.getId()))));
        users.findAllUsers();
        assertTrue(DeployedServer.await(() -> "findAllUsers".equals(DeployedServer.sqlValue(LAST_METHOD, u.getId()))));

        User tracked = users.find(u.getId());
        assertNotNull(tracked.getLastRequestDate());
        assertTrue(tracked.isOnline());
    }
}
