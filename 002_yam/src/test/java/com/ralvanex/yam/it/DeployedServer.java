package com.ralvanex.yam.it;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ralvanex.jfx.Fx;
import com.ralvanex.util.application.JWSUtils;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.util.config.internal.RalvanexUtilConfig;
import com.ralvanex.util.transport.RemoteServiceFactory;
import com.ralvanex.util.transport.rpc.client.impl.CommonsRpcClientTransport;
import com.ralvanex.util.transport.rpc.client.impl.RpcCredentialsProvider;
import com.ralvanex.yam.model.user.Group;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.user.UserService;
import com.ralvanex.yam.tech.event.JvmStartupEvent;
import com.ralvanex.yam.ui.jfx.user.UserContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.stream.Collectors;
import javafx.application.Platform;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.se.SeContainer;
import javax.enterprise.inject.se.SeContainerInitializer;
import javax.enterprise.inject.spi.CDI;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;

/**
 * The server that bin/server-start.sh deployed (Maven's pre-integration-test phase runs it), as the
 * client reaches it: remote services from the client's RemoteServiceFactory (HTTP RPC, BASIC auth)
 * in a CDI SE container holding only the transport beans. The URL is the system property
 * {@code ralvanex.application.url}, http://localhost:8080/yam by default. All calls use the
 * credentials of the last {@link #logon}; ITs run one after another in one JVM.
 */
public final class DeployedServer {

    public static final String URL = System.getProperty(JWSUtils.APPLICATION_URL_PROPERTY, "http://localhost:8080/yam");

    /**
     * The administrator of yam-data.sql (groups ADMIN and USER).
     */
    public static final String ADMIN = "admin";

    /**
     * The server's database (bin/server-start.sh), for checks the services can't make.
     */
    public static final String DB_URL = System.getProperty("yam.db.url", "jdbc:postgresql://localhost:5432/yam");

    public static final String ADMIN_PASSWORD = "admin";

    /**
     * The SMTP port of the server's application.properties (yam.outgoing.email.port).
     */
    public static final int SMTP_PORT = 3025;

    private static final BasicCredentialsProvider CREDENTIALS = new BasicCredentialsProvider();

    private static SeContainer container;

    private static GreenMail greenMail;

    private DeployedServer() {
    }

    /**
     * The credentials of every following call.
     */
    public static void logon(String userName, String password) {
        CREDENTIALS.clear();
        CREDENTIALS.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userName, password));
    }

    /**
     * @return the client's proxy of the server's service
     */
    public static synchronized <T> T service(Class<T> serviceInterface) throws Exception {
        if (container == null) {
            System.setProperty(JWSUtils.APPLICATION_URL_PROPERTY, URL);
            container = SeContainerInitializer.newInstance().disableDiscovery()
                    .addBeanClasses(RemoteServiceFactory.class, CommonsRpcClientTransport.class, JWSUtils.class,
                            RalvanexUtilConfig.class, Credentials.class)
                    .initialize();
            Runtime.getRuntime().addShutdownHook(new Thread(container::close));
        }
        return serviceInterface.cast(container.select(RemoteServiceFactory.class).get().create(serviceInterface));
    }

    @SuppressWarnings("unchecked")
    public static UserService<User> userService() throws Exception {
        return service(UserService.class);
    }

    /**
     * Saves a new active user, as the administrator, in the given groups (ids, e.g. "USER"); the
     * credentials stay the administrator's.
     *
     * @return the saved user
     */
    public static User newUser(String userName, String password, String... groupIds) throws Exception {
        logon(ADMIN, ADMIN_PASSWORD);
        UserService<User> users = userService();
        Set<String> ids = Set.of(groupIds);
        User u = new User();
        u.setUserName(userName);
        u.setPassword(password);
        u.setGroups(users.findAllGroups().stream().filter(g -> ids.contains(g.getId())).collect(Collectors.toSet()));
        return users.save(u, false);
    }

    /**
     * @return a user name no other run has used
     */
    public static String uniqueName(String prefix) {
        return prefix + Long.toString(System.currentTimeMillis(), 36);
    }

    /**
     * @return GreenMail listening as the server's SMTP server, started on first use; its mail
     * stays until the tests purge it
     */
    public static synchronized GreenMail greenMail() {
        if (greenMail == null) {
            greenMail = new GreenMail(new ServerSetup(SMTP_PORT, null, ServerSetup.PROTOCOL_SMTP));
            greenMail.start();
            Runtime.getRuntime().addShutdownHook(new Thread(greenMail::stop));
        }
        return greenMail;
    }

    /**
     * Runs an SQL update with the parameters on the server's database (user and password yam).
     *
     * @return the number of rows changed
     */
    public static int sqlUpdate(String sql, Object... params) throws SQLException {
        try (Connection c = DriverManager.getConnection(DB_URL, "yam", "yam"); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        }
    }

    /**
     * @return the first column of the first row the SQL query with the parameters selects from the
     * server's database, null when it selects no row
     */
    public static Object sqlValue(String sql, Object... params) throws SQLException {
        try (Connection c = DriverManager.getConnection(DB_URL, "yam", "yam"); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    /**
     * Waits up to 10 s for the condition, e.g. for the server's asynchronous work.
     *
     * @return whether it came true
     */
    public static boolean await(Check condition) throws Exception {
        return await(10, condition);
    }

    /**
     * Waits up to the given seconds for the condition.
     *
     * @return whether it came true
     */
    public static boolean await(int seconds, Check condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(200);
        }
        return true;
    }

    /**
     * A condition on the server's state.
     */
    @FunctionalInterface
    public interface Check {

        boolean holds() throws Exception;
    }

    /**
     * The RPC credentials bean of the transport: the credentials of the last logon.
     */
    @ApplicationScoped
    public static class Credentials {

        @Produces
        @RpcCredentialsProvider
        CredentialsProvider credentials() {
            return CREDENTIALS;
        }
    }

    /**
     * @return the group ids of the user
     */
    public static Set<String> groupIds(User user) {
        return user.getGroups().stream().map(Group::getId).collect(Collectors.toSet());
    }

    /**
     * The client's whole CDI container; another IT's transport-only container may already be the
     * JVM's current one.
     */
    /**
     * Starts the client as Main does and logs on as the administrator through its UserContext
     * (auto log on), on the FX thread.
     */
    static void logOnClient() throws Exception {
        System.setProperty(RalvanexUtilConfig.AUTO_LOGIN, "true");
        System.setProperty(RalvanexUtilConfig.AUTO_LOGIN_USER, ADMIN);
        System.setProperty(RalvanexUtilConfig.AUTO_LOGIN_PASSWORD, ADMIN_PASSWORD);
        bootClientCdi();
        Fx.start();
        Platform.setImplicitExit(false);
        Cdi.fireEvent(new JvmStartupEvent());
        Fx.run(() -> {
            try {
                Cdi.get(UserContext.class).login();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static void bootClientCdi() throws Exception {
        try {
            CDI.current();
        } catch (IllegalStateException none) {
            Cdi.isSe();
            return;
        }
        java.lang.reflect.Field f = Cdi.class.getDeclaredField("seContainer");
        f.setAccessible(true);
        if (f.get(null) == null) {
            f.set(null, SeContainerInitializer.newInstance().initialize());
        }
    }
}
