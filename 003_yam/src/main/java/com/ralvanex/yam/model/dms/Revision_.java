/*
 * JPA static metamodel for Revision. It covers file metadata, the revision number, copy links,
 * timestamps, content, synch status, storage, mirrors, upload progress and the owning document. It
 * extends no other metamodel class, so every attribute, including the id, is declared here.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.model.dms.storage.RevisionStorage;
import com.ralvanex.yam.model.user.User;

import java.util.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Revision.class)
public class Revision_
{
    /**
     * The id is a String attribute declared directly, because this class has no metamodel
     * superclass.
     */
    public static volatile SingularAttribute<Revision,String> id;
    public static volatile SingularAttribute<Revision,String> fileName;
    public static volatile SingularAttribute<Revision, Long> fileSize;
    public static volatile SingularAttribute<Revision,String> mimeType;
    public static volatile SingularAttribute<Revision,Integer> number;
    /**
     * copyOf and copies together link a revision to the revision it was copied from and to its own
     * copies.
     */
    public static volatile SingularAttribute<Revision,Revision> copyOf;
    public static volatile ListAttribute<Revision,Revision> copies;
    public static volatile SingularAttribute<Revision,Date> createdOn;
    public static volatile SingularAttribute<Revision, Date> modifiedOn;
    public static volatile SingularAttribute<Revision,User> addedBy;
    public static volatile SingularAttribute<Revision, Date> addedOn;
    /**
     * Points to the separate RevisionData entity, so queries on revision metadata do not need to
     * join the content bytes.
     */
    public static volatile SingularAttribute<Revision,RevisionData> data;
    /**
     * Enum-valued attribute, compared against RevisionSynchStatus constants in criteria
     * predicates.
     */
    public static volatile SingularAttribute<Revision,RevisionSynchStatus> synchStatus;
    public static volatile ListAttribute<Revision, RevisionStorage> storage;
    public static volatile ListAttribute<Revision,Mirror> mirrors;
    public static volatile SingularAttribute<Revision, Float> uploadProgress;
    public static volatile SingularAttribute<Revision,Date> uploadProgressTimestamp;
    /**
     * Lets criteria queries join from a revision to its document.
     */
    public static volatile SingularAttribute<Revision,Document> document;
}
