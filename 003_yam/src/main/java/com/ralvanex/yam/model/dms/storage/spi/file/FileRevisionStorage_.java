package com.ralvanex.yam.model.dms.storage.spi.file;

import com.ralvanex.yam.model.dms.storage.RevisionStorage_;

import javax.persistence.metamodel.StaticMetamodel;

/**
 * The StaticMetamodel class for {@link FileRevisionStorage}
 * 
 */
@StaticMetamodel(FileRevisionStorage.class)
public class FileRevisionStorage_ extends RevisionStorage_ {


}
