/*
 * JPA static metamodel for DocumentEmailEvent that adds the email attribute to the inherited
 * DocumentEvent_ attributes.
 */
package com.ralvanex.yam.model.dms;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DocumentEmailEvent.class)
public class DocumentEmailEvent_ extends DocumentEvent_
{
    public static volatile SingularAttribute<DocumentEmailEvent,String> email;
}
