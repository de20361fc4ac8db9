package com.ralvanex.yam.it;

import static com.ralvanex.yam.it.DeployedServer.ADMIN;
import static com.ralvanex.yam.it.DeployedServer.ADMIN_PASSWORD;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.error.ServiceErrorCode;
import com.ralvanex.yam.service.error.ServiceException;

import org.junit.jupiter.api.Test;

/**
 * The administrator's user calls: save refuses a second user of the same name; resetPassword sets
 * the password and the change flag, and fails without a change when asked to e-mail a user who has
 * no address.
 */
class UserAdministrationIT {

    @Test
    void saveRefusesADuplicateUserName() throws Exception {
        String name = DeployedServer.uniqueName("dup");
        DeployedServer.newUser(name, "Fir5t-Pass", "USER");
        User twin = new User();
        twin.setUserName(name);
        twin.setPassword("Other-Pa55");
        ServiceException e = assertThrows(ServiceException.class, () -> DeployedServer.userService().save(twin, false));
        assertNotNull(e.getError(ServiceErrorCode.USER_DUPLICATE_NAME), e.getMessage());
    }

    @Test
    void resetPasswordSetsThePasswordAndTheChangeFlag() throws Exception {
        String name = DeployedServer.uniqueName("reset");
        User user = DeployedServer.newUser(name, "Fir5t-Pass", "USER");
        assertFalse(user.isChangePassword());

        // (userId, password, changePassword, emailPassword)
        DeployedServer.userService().resetPassword(user.getId(), "N3w-Secret", true, false);
        DeployedServer.logon(name, "N3w-Secret");
        assertTrue(DeployedServer.userService().login().getUser().isChangePassword());

        // the log-on details cannot be e-mailed to a user without an address: nothing changes
        DeployedServer.logon(ADMIN, ADMIN_PASSWORD);
        assertThrows(RuntimeException.class, () -> DeployedServer.userService().resetPassword(user.getId(), "Other-Pa55", false, true));
        DeployedServer.logon(name, "N3w-Secret");
        assertTrue(DeployedServer.userService().login().getUser().isChangePassword());
    }
}
