package com.ralvanex.yam.service.user;

import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.tracking.NotTracked;

import javax.ejb.Local;

/**
 * Implemented by User Services (Authentication and Authorisation)
 **/
@Local
public interface UserServiceLocal<U extends User> extends UserService<U> {

    /**
     * Returns the logged in user.
     * 
     * @return The logged in user.
     */
    @NotTracked(trackOnline=false)
    U getLoggedInUser();

    /**
     * Returns the user if they are logged in or null otherwise.
     * 
     * @return The logged in user or null if not logged in.
     */
    @NotTracked(trackOnline=false)
    U getUserIfLoggedIn();
    
}
