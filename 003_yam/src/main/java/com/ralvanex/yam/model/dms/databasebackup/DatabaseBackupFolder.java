/*
 * Folder entity stored as DBBACKUPFOL; the three-argument constructor passes parent, title and
 * creator to Folder, and the empty one serves JPA.
 */
package com.ralvanex.yam.model.dms.databasebackup;

import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.user.User;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DBBACKUPFOL")
public class DatabaseBackupFolder extends Folder {
	public DatabaseBackupFolder(Folder parent, String title, User createdBy) {
		super(parent, title, createdBy);
	}

	public DatabaseBackupFolder() {}
}
