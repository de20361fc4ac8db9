/*
 * Document entity stored as DBBACKUPDOC that wraps one backup file; the no-argument constructor
 * serves JPA.
 */
package com.ralvanex.yam.model.dms.databasebackup;

import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.user.User;

import java.io.File;
import java.io.IOException;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.apache.commons.io.IOUtils;

@Entity
@DiscriminatorValue("DBBACKUPDOC")
public class DatabaseBackupDocument extends Document {
	/**
	 * Loads the entire file into memory and adds it as one revision named after the file and
	 * attributed to the user.
	 */
	public DatabaseBackupDocument(File file, User user) throws IOException {
		addRevision(new Revision(IOUtils.toByteArray(file.toURI()), file.getName(), user));
	}

	public DatabaseBackupDocument() {}
}
