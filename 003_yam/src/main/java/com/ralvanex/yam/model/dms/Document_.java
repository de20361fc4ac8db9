/*
 * JPA static metamodel for Document. Beyond the Node_ attributes, it adds the revision list, the
 * user holding the lock and when the lock was taken, and the working copy's path, mirror and
 * modification time.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.model.user.User;

import java.util.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Document.class)
public class Document_ extends Node_
{
    /**
     * Declared as a list attribute, so criteria joins from a document to its revisions use list
     * joins.
     */
    public static volatile ListAttribute<Document,Revision> revisions;
    public static volatile SingularAttribute<Document,User> lockedBy;
    public static volatile SingularAttribute<Document,Date> lockedOn;
    public static volatile SingularAttribute<Document,String> workingCopyPath;
    public static volatile SingularAttribute<Document,Mirror> workingCopyMirror;
    public static volatile SingularAttribute<Document, Date> workingCopyModifiedOn;
}
