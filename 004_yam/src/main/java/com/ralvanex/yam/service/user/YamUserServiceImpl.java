package com.ralvanex.yam.service.user;

import com.ralvanex.yam.model.user.User;

import javax.ejb.Stateless;

/**
 * The application's user service bean: UserServiceImpl for the User entity. It names
 * UserServiceLocal itself, because a session bean exposes only the business interfaces of its own
 * implements clause.
 */
@Stateless
public class YamUserServiceImpl extends UserServiceImpl<User> implements UserServiceLocal<User> {

    @Override
    protected Class<User> getEntityType() {
        return User.class;
    }
}
