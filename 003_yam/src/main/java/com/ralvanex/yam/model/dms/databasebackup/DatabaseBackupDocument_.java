package com.ralvanex.yam.model.dms.databasebackup;

import com.ralvanex.yam.model.dms.Document_;

import javax.persistence.metamodel.StaticMetamodel;

/**
 * JPA static meta model class.
 * 
 */
@StaticMetamodel(DatabaseBackupDocument.class)
public class DatabaseBackupDocument_ extends Document_ {
}
