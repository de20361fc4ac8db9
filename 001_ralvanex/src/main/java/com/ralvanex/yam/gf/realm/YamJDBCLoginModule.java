/*
 * Checks a user name and password against a JDBC realm and slows down repeated failures. It counts
 * failures per user name and client address in a static map that every instance shares. After each
 * failure it waits one second per counted failure and then throws LoginException. A success clears
 * that count and commits the realm's groups.
 */
package com.ralvanex.yam.gf.realm;

import com.sun.enterprise.security.BasePasswordLoginModule;
import com.sun.enterprise.security.auth.realm.jdbc.JDBCRealm;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import javax.security.auth.login.LoginException;
import javax.security.jacc.PolicyContext;
import javax.security.jacc.PolicyContextException;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Our own JDBCLogin module to counter dictionary based attacks
 *
 */
public class YamJDBCLoginModule extends BasePasswordLoginModule {

    private static final Logger log = LoggerFactory.getLogger(YamJDBCLoginModule.class);

    /**
     * The key is the user name plus "_" and the client address, and the value is the number of
     * consecutive failures. A ConcurrentHashMap is used because logins run on many threads at
     * once.
     */
    private static final Map<String, Long> passwordFails = new ConcurrentHashMap<>();

    /**
     * Authenticates this login module.
     */
    @Override
    protected void authenticateUser() throws LoginException {
        if (!(_currentRealm instanceof JDBCRealm)) {
            String msg = sm.getString("jdbclm.badrealm");
            throw new LoginException(msg);
        }

        JDBCRealm jdbcRealm = (JDBCRealm) _currentRealm;
        if (_username == null || _username.length() == 0) {
            String msg = sm.getString("jdbclm.nulluser");
            throw new LoginException(msg);
        }

        // If no request is available, or the lookup throws, the key is the bare user name, so
        // failures from every address for that user share one count.
        StringBuilder addrUserNameId = new StringBuilder(_username);
        try {
            // The JACC policy context supplies the servlet request of the current container call.
            // It is null when no web request is involved.
            HttpServletRequest request = (HttpServletRequest) PolicyContext.getContext("javax.servlet.http.HttpServletRequest");
            if (request != null) {
                addrUserNameId.append("_").append(request.getRemoteAddr());
            }
        } catch (PolicyContextException ex) {
            log.info("Exception while fetching ip address of logged in user " + ex.getMessage());
        }

        // A null group list means the name and password did not match.
        String[] grpList = jdbcRealm.authenticate(_username, getPasswordChar());
        if (grpList == null) {

            // merge adds one atomically: the first failure stores 1 and the third stores 3, even
            // when logins run concurrently.
            Long fails = passwordFails.merge(addrUserNameId.toString(), 1L, Long::sum);

            try {
                // The delay grows linearly, 3 s on the third failure and 10 s on the tenth, and it
                // holds the calling thread. An interrupt only cuts the wait short, and the login
                // still fails.
                Thread.sleep(fails * 1000L);
            } catch (InterruptedException ex) {
                //nothing to do
            }
            if (fails > 3) {
                log.warn("Login failed for user unique id :: {} , failed attempts :: {}", new Object[]{addrUserNameId, fails});
            } else {
                log.warn("Login failed for user unique id :: {} , failed attempts :: {}", new Object[]{addrUserNameId, fails});
            }

            String msg = sm.getString("jdbclm.loginfail", _username);
            throw new LoginException(msg);
        }
        // Resetting the count means the next failure after a success waits just one second again.
        passwordFails.remove(addrUserNameId.toString());
        if (log.isTraceEnabled()) {
            log.trace("JDBC login succeeded for: " + _username + " groups:" + Arrays.toString(grpList));
        }
        commitUserAuthentication(grpList);
    }
}
