/*
 * JPA static metamodel for FileStorageProvider; it inherits the common provider attributes and
 * adds the folder attribute for Criteria queries.
 */
package com.ralvanex.yam.model.dms.storage.spi.file;

import com.ralvanex.yam.model.dms.storage.StorageProvider_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The StaticMetamodel class for {@link FileStorageProvider}
 * 
 */
@StaticMetamodel(FileStorageProvider.class)
public class FileStorageProvider_ extends StorageProvider_ {


    public static volatile SingularAttribute<FileStorageProvider, String> folder;

}
