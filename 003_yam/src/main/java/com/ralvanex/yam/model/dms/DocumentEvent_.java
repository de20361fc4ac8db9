/*
 * JPA static metamodel for DocumentEvent that exposes its revision association for type-safe
 * criteria queries.
 */
package com.ralvanex.yam.model.dms;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DocumentEvent.class)
public class DocumentEvent_ extends NodeEvent_
{
    public static volatile SingularAttribute<DocumentEvent,Revision> revision;
}
