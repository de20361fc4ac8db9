/*
 * JPA static metamodel for RevisionStorage, filled by the persistence provider so Criteria queries
 * can refer to its provider, revision and sync date attributes type-safely.
 */
package com.ralvanex.yam.model.dms.storage;

import com.ralvanex.yam.model.Base_;
import com.ralvanex.yam.model.dms.Revision;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The StaticMetamodel class for {@link RevisionStorage}
 * 
 */
@StaticMetamodel(RevisionStorage.class)
public abstract class RevisionStorage_ extends Base_ {


    /**
     * Every RevisionStorage metamodel subclass inherits these attributes.
     */
    public static volatile SingularAttribute<RevisionStorage, StorageProvider> provider;
    public static volatile SingularAttribute<RevisionStorage, Date> synchedOn;
    public static volatile SingularAttribute<RevisionStorage, Revision> revision;

}
