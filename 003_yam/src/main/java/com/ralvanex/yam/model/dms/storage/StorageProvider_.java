/*
 * JPA static metamodel for StorageProvider; the file and Google Drive provider metamodels extend
 * it, so these attributes are available on each of them for Criteria queries.
 */
package com.ralvanex.yam.model.dms.storage;

import com.ralvanex.yam.model.Base_;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The StaticMetamodel class for {@link StorageProvider}
 * 
 */
@StaticMetamodel(StorageProvider.class)
public abstract class StorageProvider_ extends Base_ {


    public static volatile SingularAttribute<StorageProvider, Double> downloadOrder;
    public static volatile SingularAttribute<StorageProvider, Boolean> active;
    public static volatile SingularAttribute<StorageProvider, Date> lastModified;

}
