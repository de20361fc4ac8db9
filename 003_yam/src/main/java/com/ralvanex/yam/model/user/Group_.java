/*
 * JPA static metamodel for Group; the provider fills these attributes at runtime for type-safe
 * criteria queries.
 */
package com.ralvanex.yam.model.user;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Group.class)
public class Group_ { 


	public static volatile SingularAttribute<Group, String> description;
	public static volatile SingularAttribute<Group, String> id;

}
