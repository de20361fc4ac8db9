/*
 * JPA static metamodel for GoogleDriveStorageProvider; the persistence provider sets these four
 * string attributes, on top of the inherited provider attributes, so Criteria queries can filter
 * providers by account, root folder or credential attributes without string names.
 */
package com.ralvanex.yam.model.dms.storage.spi.googledrive;

import com.ralvanex.yam.model.dms.storage.StorageProvider_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The StaticMetamodel class for {@link GoogleDriveStorageProvider}
 * 
 */
@StaticMetamodel(GoogleDriveStorageProvider.class)
public class GoogleDriveStorageProvider_ extends StorageProvider_ {


    public static volatile SingularAttribute<GoogleDriveStorageProvider, String> accountId;
    public static volatile SingularAttribute<GoogleDriveStorageProvider, String> clientSecrets;
    public static volatile SingularAttribute<GoogleDriveStorageProvider, String> rootFolderId;
    public static volatile SingularAttribute<GoogleDriveStorageProvider, String> tokens;

}
