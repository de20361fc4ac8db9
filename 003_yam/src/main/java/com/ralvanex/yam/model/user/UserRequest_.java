/*
 * JPA static metamodel for UserRequest, whose static attribute fields the persistence provider
 * fills at startup so Criteria queries can name request properties with type checks.
 */
package com.ralvanex.yam.model.user;

import com.ralvanex.yam.model.Base_;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(UserRequest.class)
public class UserRequest_ extends Base_ {

    /**
     * These stay null until the provider has initialised the metamodel.
     */
    public static volatile SingularAttribute<UserRequest, Date> date;
    public static volatile SingularAttribute<UserRequest, String> method;
    public static volatile SingularAttribute<UserRequest, String> remoteHost;
    public static volatile SingularAttribute<UserRequest, String> service;
    public static volatile SingularAttribute<UserRequest, User> user;
    public static volatile SingularAttribute<UserRequest, String> remoteAddress;
}
