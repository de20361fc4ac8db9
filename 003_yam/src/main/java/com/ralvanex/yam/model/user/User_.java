/*
 * JPA static metamodel for User, giving Criteria queries typed references to user columns and to
 * its group set alongside the attributes inherited from Base_.
 */
package com.ralvanex.yam.model.user;

import com.ralvanex.yam.model.Base_;

import java.util.Date;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(User.class)
public abstract class User_ extends Base_ {

    public static volatile SingularAttribute<User, String> password;
    public static volatile SingularAttribute<User, String> notes;
    public static volatile SingularAttribute<User, Date> lastRequestDate;
    public static volatile SingularAttribute<User, Boolean> active;
    /**
     * A SetAttribute rather than a SingularAttribute, because groups is a collection; Criteria
     * queries join through it instead of reading it as a single value.
     */
    public static volatile SetAttribute<User, Group> groups;
    public static volatile SingularAttribute<User, Boolean> online;
    public static volatile SingularAttribute<User, String> userName;
    public static volatile SingularAttribute<User, Boolean> changePassword;

}
