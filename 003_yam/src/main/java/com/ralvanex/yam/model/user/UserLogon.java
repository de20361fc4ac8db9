/*
 * Serializable pairing of a user, of any User subtype, with a list of groups; both are stored as
 * passed in and exposed through generated getters and toString.
 */
package com.ralvanex.yam.model.user;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class UserLogon<T extends User> implements Serializable {

    private final T user;
    private final List<Group> allGroups;    

    public UserLogon(T user, List<Group> allGroups) {
        this.user = user;
        this.allGroups = allGroups;        
    }

}
