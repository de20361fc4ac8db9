package com.ralvanex.yam.model.dms.storage.spi.file;

import com.ralvanex.yam.model.dms.storage.NodeStorage_;

import javax.persistence.metamodel.StaticMetamodel;

/**
 * The StaticMetamodel class for {@link FileNodeStorage}
 * 
 */
@StaticMetamodel(FileNodeStorage.class)
public class FileNodeStorage_ extends NodeStorage_ {


}
