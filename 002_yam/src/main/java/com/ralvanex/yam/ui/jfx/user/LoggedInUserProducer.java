package com.ralvanex.yam.ui.jfx.user;

import com.ralvanex.yam.model.user.LoggedInUser;
import com.ralvanex.yam.model.user.User;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

/**
 * Produces the user logged in through UserContext for @LoggedInUser injection points (null before
 * log on).
 */
@ApplicationScoped
public class LoggedInUserProducer {

    @Inject
    private UserContext userContext;

    @Produces
    @LoggedInUser
    public User getLoggedInUser() {
        return userContext.getUser();
    }
}
