/*
 * JPA static metamodel for Mirror, used to build type-safe Criteria queries on its persistent
 * attributes. The persistence provider fills these static fields when the persistence unit starts,
 * so they are null before that. Each field name has to match the field of the same name in Mirror.
 */
package com.ralvanex.yam.model.dms.mirror;

import com.ralvanex.yam.model.Base_;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.user.User;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Mirror.class)
@SuppressWarnings({"MissingStaticMetamodelAnnotation", "PublicInnerClass"})
public class Mirror_ extends Base_ {
    public static volatile SingularAttribute<Mirror, String> hostName;
    public static volatile SingularAttribute<Mirror, String> osUserHome;
    public static volatile SingularAttribute<Mirror, String> dataDirectory;
    public static volatile SingularAttribute<Mirror, String> ipAddress;
    // Typed as Boolean, the wrapper of the primitive active field.
    public static volatile SingularAttribute<Mirror, Boolean> active;
    public static volatile SingularAttribute<Mirror, MirrorType> type;
    public static volatile SingularAttribute<Mirror, String> userName;
    public static volatile SingularAttribute<Mirror, String> broadcastAddress;
    public static volatile SingularAttribute<Mirror, String> osUserName;
    public static volatile SingularAttribute<Mirror, String> path;
    public static volatile SingularAttribute<Mirror, String> macAddress;
    public static volatile SingularAttribute<Mirror, String> password;
    public static volatile SingularAttribute<Mirror, User> createdBy;
    // ListAttribute fields stand for the entity's List collections and are used for joins rather
    // than plain comparisons.
    public static volatile ListAttribute<Mirror, Document> workingCopies;
    public static volatile SingularAttribute<Mirror, String> domain;
    public static volatile ListAttribute<Mirror, Revision> revisionsPendingUpload;
}
