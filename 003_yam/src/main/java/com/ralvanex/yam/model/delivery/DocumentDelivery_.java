/*
 * JPA static metamodel for the embeddable DocumentDelivery, with one typed attribute per persisted
 * field for criteria queries; the transient contact id and attachment lists have no entries. The
 * provider fills these static fields at runtime.
 */
package com.ralvanex.yam.model.delivery;

import com.ralvanex.yam.model.phone.PhoneNumber;
import com.ralvanex.yam.model.user.User;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DocumentDelivery.class)
public class DocumentDelivery_ {

	public static volatile SingularAttribute<DocumentDelivery, Date> date;
	public static volatile SingularAttribute<DocumentDelivery, String> emailCc;
	public static volatile SingularAttribute<DocumentDelivery, DocumentDeliveryMethod> method;
	public static volatile SingularAttribute<DocumentDelivery, String> emailText;
	public static volatile SingularAttribute<DocumentDelivery, PhoneNumber> fax;
	public static volatile SingularAttribute<DocumentDelivery, User> user;
	public static volatile SingularAttribute<DocumentDelivery, String> email;

}
