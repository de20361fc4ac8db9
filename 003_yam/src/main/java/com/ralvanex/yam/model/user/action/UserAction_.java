/*
 * JPA static metamodel for the embeddable UserAction; unlike the entity metamodels it has no Base_
 * parent.
 */
package com.ralvanex.yam.model.user.action;

import com.ralvanex.yam.model.user.User;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(UserAction.class)
public class UserAction_ {

    public static volatile SingularAttribute<UserAction, Date> date;
    public static volatile SingularAttribute<UserAction, User> user;
}
