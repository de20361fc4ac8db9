package com.ralvanex.yam.model.dms.databasebackup;

import com.ralvanex.yam.model.dms.Folder_;

import javax.persistence.metamodel.StaticMetamodel;

/**
 * JPA static meta model class.
 * 
 */
@StaticMetamodel(DatabaseBackupFolder.class)
public class DatabaseBackupFolder_ extends Folder_ {
}
