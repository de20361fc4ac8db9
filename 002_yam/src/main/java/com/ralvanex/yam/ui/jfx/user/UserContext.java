/*
 * Holds the signed-in user for the JavaFX client and exposes one boolean property per group, so
 * views can bind to role membership. At startup init builds the authenticator and preloads it with
 * credentials from the auto-login settings or the client config. It then installs the
 * authenticator as the JVM default, and the same object is produced as the RPC credentials
 * provider. login asks the user service for a logon and creates a property for each group listed.
 * setUser then sets those properties and writes the user back into the client config before a
 * LogonEvent fires. The group lookups, reload and password checks need login to have run first.
 */
package com.ralvanex.yam.ui.jfx.user;

import com.ralvanex.jfx.binding.BooleanArrayBinding;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.util.config.internal.RalvanexUtilConfig;
import com.ralvanex.util.transport.rpc.client.impl.RpcCredentialsProvider;
import com.ralvanex.yam.model.user.Group;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.model.user.UserLogon;
import com.ralvanex.yam.service.user.UserService;
import com.ralvanex.yam.tech.ClientConfig;
import com.ralvanex.yam.tech.event.LogonEvent;

import java.net.Authenticator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class UserContext {

    private static final Logger log = LoggerFactory.getLogger(UserContext.class);

    private User user;

    /**
     * One property per group from the last logon; created false in login and then set by setUser,
     * so properties returned by groupProperty follow later reloads.
     */
    private final Map<Group, BooleanProperty> roles = new HashMap<>();

    @Inject
    private UserService<? extends User> userService;

    @Inject
    private Instance<ChangePasswordControl> cpcFactory;

    /**
     * Produced for injection points qualified as RPC credentials providers; assigned in init.
     */
    @Produces
    @RpcCredentialsProvider
    protected YamAuthenticator authenticator;

    @Inject
    private ClientConfig clientConfig;

    @Inject
    private RalvanexUtilConfig ralvanexUtilConfig;

    @Inject
    private Event<LogonEvent> logonEvent;

    /**
     * Every group from the last logon, not only the user's own; null until login runs.
     */
    private List<Group> groups;

    @PostConstruct
    private void init() {        
        log.debug("init() {}", this);
        authenticator = new YamAuthenticator();
        log.debug("ralvanexUtilConfig.isAutoLogin() {}", ralvanexUtilConfig.isAutoLogin());
        log.debug("ralvanexUtilConfig.getAutoLoginUser() {}", ralvanexUtilConfig.getAutoLoginUser());
        log.debug("ralvanexUtilConfig.getAutoLoginPassword() {}", ralvanexUtilConfig.getAutoLoginPassword() == null ? null : "****");
        log.debug("clientConfig.getUserName() {}", clientConfig.getUserName());
        log.debug("clientConfig.getUserPass() {}", clientConfig.getUserPassword() == null ? null : "****");
        // Any one auto-login setting is enough to preload credentials, and each missing value
        // falls back to the client config, so an auto-login user alone is paired with the stored
        // password.
        if (ralvanexUtilConfig.isAutoLogin()
                || ralvanexUtilConfig.getAutoLoginUser() != null
                || ralvanexUtilConfig.getAutoLoginPassword() != null) {
            String userName = ralvanexUtilConfig.getAutoLoginUser();
            if (userName == null) {
                userName = clientConfig.getUserName();
            }
            String password = ralvanexUtilConfig.getAutoLoginPassword();
            if (password == null) {
                password = clientConfig.getUserPassword();
            }
            authenticator.setCredentials(userName, password);
        }

        // Installed as the process-wide default, so java.net connections that need credentials ask
        // this authenticator whether or not credentials were preloaded.
        Authenticator.setDefault(authenticator);
        log.debug("UserContext specified credentials provider on http transport{}", this);
    }

    public void login() throws Exception {
        log.debug("Calling userService.login()");
        UserLogon logon = userService.login();
        User u = logon.getUser();
        log.debug("User logon ok for user {} userContext {}", u, this);
        // Fades out the logon dialog once the server has accepted the credentials.
        authenticator.hideDialog();

        groups = logon.getAllGroups();
        // Each login puts a new false property for every group, so properties handed out before a
        // second login are no longer updated.
        for (Group ug : groups) {
            roles.put(ug, new SimpleBooleanProperty(false));
        }

        // Must follow the loop, because setUser updates the property of every group by lookup.
        setUser(u);
        logonEvent.fire(new LogonEvent());
    }

    public ReadOnlyBooleanProperty groupProperty(Group userGroup) {
        Validate.notNull(userGroup, "userGroup is required");
        // Returns null for a group that was not in the logon's group list.
        return roles.get(userGroup);
    }

    public ReadOnlyBooleanProperty groupProperty(Enum userGroup) {
        // Matches the enum constant's name against group ids; for example constant ADMIN matches
        // the group whose id is "ADMIN".
        for (Group g : groups) {
            if (g.getId().equals(userGroup.name())) {
                return roles.get(g);
            }
        }

        throw new IllegalArgumentException("No group found for userGroup " + userGroup);
    }

    /**
     * Each argument goes through groupProperty, so an unknown name throws here; the binding is
     * true while any given group is true.
     */
    public BooleanBinding groupsProperty(Enum... userGroup) {
        List<BooleanExpression> l = new ArrayList();
        for (Enum g : userGroup) {
            l.add(groupProperty(g));
        }
        return new BooleanArrayBinding(BooleanArrayBinding.BindingMode.OR, l);
    }

    public User reload() {
        // Refetches by id and reapplies it, so the group properties and the client config follow
        // changes made on the server.
        setUser(userService.find(user.getId()));
        return user;
    }

    public void changePassword(String title, boolean force) {
        log.debug("Showing change password dialog for user {}", getUser());
        // A null result means the dialog was dismissed without a new password.
        char[] newPassword = Cdi.get(ChangePasswordControl.class).showChangePasswordDialog(getUser(), title);
        if (newPassword != null) {
            user = userService.changePassword(newPassword);
            setUser(user);
            // Updates the authenticator so later requests send the new password instead of the
            // replaced one.
            authenticator.setCredentials(user.getUserName(), user.getPassword());
        } else if (force) {
            // When the change is required, dismissing the dialog ends the application.
            Platform.exit();
        }
    }

    public void checkPasswordChangeRequired() {
        if (user.isChangePassword()) {
            changePassword("Password change required", true);
        }
    }

    private void setUser(User u) {
        user = u;
        // Each property becomes true only if the user's own groups contain that group.
        for (Group ug : groups) {
            log.debug("ug={}", ug.getDisplayValue());
            roles.get(ug).setValue(u.getGroups().contains(ug));
        }

        log.debug("clientConfig.setUserName ({})", u.getUserName());
        clientConfig.setUserName(u.getUserName());
        // The password is kept in the client config only with auto-login on; otherwise any stored
        // auto-login password is cleared.
        if (ralvanexUtilConfig.isAutoLogin()) {
            log.debug("clientConfig.setUserPassword ({})", u.getPassword() == null ? null : "****");
            clientConfig.setUserPassword(u.getPassword());
        } else {
            log.debug("clientConfig.clearAutoLoginPassword()");
            clientConfig.clearAutoLoginPassword();
        }
    }

    public User getUser() {
        return user;
    }

    public YamAuthenticator getAuthenticator() {
        return authenticator;
    }

    public List<Group> getGroups() {
        return groups;
    }

}
