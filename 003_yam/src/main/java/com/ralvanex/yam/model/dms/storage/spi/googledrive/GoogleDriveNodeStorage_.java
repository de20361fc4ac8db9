/*
 * JPA static metamodel for GoogleDriveNodeStorage, adding the fileId attribute to the inherited
 * node storage attributes for Criteria queries.
 */
package com.ralvanex.yam.model.dms.storage.spi.googledrive;

import com.ralvanex.yam.model.dms.storage.NodeStorage_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The StaticMetamodel class for {@link GoogleDriveNodeStorage}
 * 
 */
@StaticMetamodel(GoogleDriveNodeStorage.class)
public class GoogleDriveNodeStorage_ extends NodeStorage_ {


    public static volatile SingularAttribute<GoogleDriveNodeStorage, String> fileId;

}
