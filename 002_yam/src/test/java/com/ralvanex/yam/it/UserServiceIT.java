/*
 * Runs UserService calls against the deployed server; before each test the administrator logs on
 * and a new proxy is taken, so every test starts as the administrator. One test checks that login
 * returns the administrator with groups ADMIN and USER, one logs a new user on and off and waits
 * for the online list to follow, and one looks up a new user, all users and all groups.
 */
package com.ralvanex.yam.it;

import static com.ralvanex.yam.it.DeployedServer.ADMIN;
import static com.ralvanex.yam.it.DeployedServer.ADMIN_PASSWORD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.yam.model.user.Group;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.model.user.UserLogon;
import com.ralvanex.yam.service.user.UserService;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Log on, log out and the user and group lookups of UserService, as the client calls them.
 */
class UserServiceIT {

    private UserService<User> users;

    @BeforeEach
    void logon() throws Exception {
        DeployedServer.logon(ADMIN, ADMIN_PASSWORD);
        users = DeployedServer.userService();
    }

    @Test
    void loginReturnsTheUserWithAllGroups() {
        UserLogon<User> logon = users.login();
        assertEquals(ADMIN, logon.getUser().getUserName());
        // The group ids must equal exactly ADMIN and USER, so the administrator may belong to no
        // other group.
        assertEquals(Set.of("ADMIN", "USER"), DeployedServer.groupIds(logon.getUser()));
        assertTrue(logon.getAllGroups().stream().map(Group::getId).collect(Collectors.toSet()).containsAll(Set.of("ADMIN", "USER")));
    }

    @Test
    void logoutMarksTheUserOffline() throws Exception {
        String name = DeployedServer.uniqueName("out");
        User u = DeployedServer.newUser(name, "Secret-1", "USER");
        DeployedServer.logon(name, "Secret-1");
        // users was taken under the administrator, yet the online check below expects the new
        // user, so the credentials set by DeployedServer.logon just before are the ones this call
        // uses.
        users.login();
        assertTrue(DeployedServer.await(() -> users.getOnlineUserIds().contains(u.getId())), "online after log on");
        users.logout();
        // Back to the administrator to read the online list; await allows for the change not
        // showing at once.
        DeployedServer.logon(ADMIN, ADMIN_PASSWORD);
        assertTrue(DeployedServer.await(() -> !users.getOnlineUserIds().contains(u.getId())), "offline after log out");
        assertFalse(users.find(u.getId()).isOnline());
    }

    @Test
    void findsUsersAndGroups() throws Exception {
        User u = DeployedServer.newUser(DeployedServer.uniqueName("find"), "Secret-1", "USER");
        User found = users.find(u.getId());
        assertEquals(u.getUserName(), found.getUserName());
        assertEquals(Set.of("USER"), DeployedServer.groupIds(found));
        assertTrue(users.findAllUsers().stream().anyMatch(x -> x.getId().equals(u.getId())));
        assertTrue(users.findAllUsers().stream().anyMatch(x -> x.getUserName().equals(ADMIN)));
        // Filtering to ADMIN and USER before comparing lets other groups exist while still
        // requiring both.
        assertEquals(Set.of("ADMIN", "USER"), users.findAllGroups().stream().map(Group::getId).filter(Set.of("ADMIN", "USER")::contains).collect(Collectors.toSet()));
        // Only checks that a list comes back.
        assertNotNull(users.getOnlineUserIds());
    }
}
