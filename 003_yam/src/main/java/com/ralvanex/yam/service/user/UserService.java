package com.ralvanex.yam.service.user;

import com.ralvanex.yam.model.user.Group;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.model.user.UserLogon;
import com.ralvanex.yam.service.error.ServiceException;

import java.util.List;

/**
 * T fixes the concrete User subtype that every lookup, save and logon of this service works with.
 */
public interface UserService<T extends User> {
    
    T find(Long id);
    
    List<T> findAllUsers();

    List<Group> findAllGroups();

    /**
     * Persist the specified user, generate a temporary password and send an activation email
     *
     * @param user the user to save
     */
    T save(T user, boolean welcome) throws ServiceException;

    /**
     * Sets the user's password and whether it must be changed at the next logon; emailPassword
     * e-mails the login details, as welcome does on save.
     */
    void resetPassword(Long userId, String password, boolean changePassword, boolean emailPassword);

    List<Long> getOnlineUserIds();

    UserLogon<T> login();

    void logout();

    /**
     * Changes the password for the logged on user
     *
     * @param newPassword the new password
     */
    T changePassword(char[] newPassword);

}
