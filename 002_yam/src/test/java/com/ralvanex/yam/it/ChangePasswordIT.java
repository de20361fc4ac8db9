/*
 * Creates a new user flagged to change the password and logs on as that user. The default Bean
 * Validation validator then checks a weak and a strong candidate against ChangePassword's
 * constraints before UserService.changePassword stores the strong one. Logging on again must work
 * with the new password and must fail with the old one.
 */
package com.ralvanex.yam.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.model.user.password.ChangePassword;
import com.ralvanex.yam.service.user.UserService;

import java.io.UncheckedIOException;

import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.jupiter.api.Test;

/**
 * Change password as the client's dialog does it: the new password must pass the user's password
 * rules (ChangePassword), then UserService.changePassword stores it for the next log on.
 */
class ChangePasswordIT {

    @Test
    void newPasswordPassesTheRulesAndWorksAtTheNextLogon() throws Exception {
        String name = DeployedServer.uniqueName("pw");
        DeployedServer.newUser(name, "Secret-1", "USER");
        // The flag is set with SQL so that the test can then check that changePassword clears it.
        DeployedServer.sqlUpdate("UPDATE YAMUSER SET CHANGEPASSWORD = true WHERE USERNAME = ?", name);
        DeployedServer.logon(name, "Secret-1");
        UserService<User> users = DeployedServer.userService();
        User me = users.login().getUser();

        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
        assertFalse(validator.validate(change(me, "weak")).isEmpty(), "a weak password is refused");
        assertTrue(validator.validate(change(me, "Better-Secret-2")).isEmpty());

        User changed = users.changePassword("Better-Secret-2".toCharArray());
        assertFalse(changed.isChangePassword());

        DeployedServer.logon(name, "Better-Secret-2");
        assertEquals(name, users.login().getUser().getUserName());
        DeployedServer.logon(name, "Secret-1");
        // DeployedServer.logon only sets the credentials; the refusal comes from the login call,
        // which raises UncheckedIOException.
        assertThrows(UncheckedIOException.class, users::login);
    }

    private static ChangePassword change(User user, String password) {
        // Both fields get the same value, so only the password rules, not a mismatch, decide the
        // validation result.
        ChangePassword cp = new ChangePassword(user);
        cp.setUserPassword(password);
        cp.setRepeatPassword(password);
        return cp;
    }
}
