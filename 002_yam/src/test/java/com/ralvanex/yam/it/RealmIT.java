/*
 * Checks the server's log-on through UserService.login after DeployedServer.logon has set the
 * credentials. A wrong administrator password must fail with an UncheckedIOException whose cause
 * mentions status 401. Two failures in a row for one new name must take at least one and two
 * seconds.
 */
package com.ralvanex.yam.it;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.yam.service.user.UserService;

import java.io.UncheckedIOException;

import org.junit.jupiter.api.Test;

/**
 * The realm (YamJDBCLoginModule) refuses wrong credentials, and delays each repeated failure of a
 * user by one second more.
 */
class RealmIT {

    @Test
    void refusesAWrongPassword() throws Exception {
        DeployedServer.logon(DeployedServer.ADMIN, "wrong");
        UserService<?> users = DeployedServer.userService();
        UncheckedIOException e = assertThrows(UncheckedIOException.class, users::login);
        assertTrue(e.getCause().getMessage().contains("401"), e.getCause().getMessage());
    }

    @Test
    void delaysRepeatedFailures() throws Exception {
        // uniqueName gives a name not used by earlier runs, so both timings start from this test's
        // own failures.
        String name = DeployedServer.uniqueName("nobody");
        long first = failedLoginMillis(name);
        long second = failedLoginMillis(name);
        assertTrue(first >= 1000, "first failure took " + first + " ms");
        assertTrue(second >= 2000, "second failure took " + second + " ms");
    }

    private static long failedLoginMillis(String userName) throws Exception {
        // the transport drops refused credentials
        DeployedServer.logon(userName, "wrong");
        UserService<?> users = DeployedServer.userService();
        // Only the login call is timed, and the bounds are lower ones, so a slow round trip cannot
        // fail them.
        long ts = System.currentTimeMillis();
        assertThrows(UncheckedIOException.class, users::login);
        return System.currentTimeMillis() - ts;
    }
}
