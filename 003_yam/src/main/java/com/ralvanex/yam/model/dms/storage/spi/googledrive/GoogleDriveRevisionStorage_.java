/*
 * JPA static metamodel for GoogleDriveRevisionStorage, adding revisionId to the inherited revision
 * storage attributes; fileId has no attribute here, since the entity derives it from its node
 * storage.
 */
package com.ralvanex.yam.model.dms.storage.spi.googledrive;

import com.ralvanex.yam.model.dms.storage.RevisionStorage_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The StaticMetamodel class for {@link GoogleDriveRevisionStorage}
 * 
 */
@StaticMetamodel(GoogleDriveRevisionStorage.class)
public class GoogleDriveRevisionStorage_ extends RevisionStorage_ {


    public static volatile SingularAttribute<GoogleDriveRevisionStorage, String> revisionId;

}
