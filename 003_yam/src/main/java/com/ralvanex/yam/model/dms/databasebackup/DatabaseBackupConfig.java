package com.ralvanex.yam.model.dms.databasebackup;

import com.ralvanex.util.io.RalvanexFileUtils;
import com.ralvanex.util.plaf.OSUtils;
import com.ralvanex.util.props.StructuredProperties;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Properties;

import org.apache.commons.lang3.Validate;

/**
 * A configuration class for holding a database backup configuration from the properties.
 */
public class DatabaseBackupConfig {
	private String cronExpression;
	private String executable;
	private String fileName;
	private String dateformat;
	private File location;
	private Integer keepDays;
	private String dmsUserName;
	
	public DatabaseBackupConfig(Properties props, String... prefixes) {
		Validate.notNull(props);
		
		StructuredProperties sprops = new StructuredProperties(props, prefixes);
		
		cronExpression = sprops.getString("cron.expression", "0 30 *");
		// There is no default, so this stays null when the property is missing.
		executable = sprops.getString("executable", null);
		
		fileName = sprops.getString("filename", "yam-backup");
		dateformat = sprops.getString("dateformat", "dd-MM-yyyy_HH-mm-ss");
		
		// Used only when no "location" property is given. It is a fixed directory on Linux and a
		// user-directory subfolder elsewhere.
		File defaultLocation = OSUtils.isLinux() ? new File("/opt/yam-backups") : RalvanexFileUtils.getRalvanexUserDirectory("yam-backups"); 
		
		String locationStr = sprops.getString("location", null);
		location = locationStr != null ? new File(locationStr) : defaultLocation;
		
		keepDays = sprops.getInteger("keep.days", 7); // Older backups will be deleted.
		
		dmsUserName = sprops.getString("dms.user.name", null);
	}
	
	/**
	 * Creates a date and time formatter for the file name.
	 * @return an instance of date formatter. The pattern is based on the dateformat setting.
	 */
	public DateFormat getFormatter() {
		// A new formatter is built on every call because SimpleDateFormat is not thread-safe. An
		// invalid pattern throws IllegalArgumentException here, not in the constructor.
		return dateformat != null ? new SimpleDateFormat(dateformat) : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
	}
	
	/**
	 * 
	 * @return The cron like expression when the job will be run.
	 */
	public String getCronExpression() {
		return cronExpression;
	}
	
	/**
	 * @return The location of the executable for database dump.
	 */
	public String getExecutable() {
		return executable;
	}
	
	/**
	 * @return The file name _prefix_ of the backup file.
	 */
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * @return The date format pattern for the backup file name.
	 */
	public String getDateformat() {
		return dateformat;
	}
	
	/**
	 * @return The desired backup file directory.
	 */
	public File getLocation() {
		return location;
	}
	
	/**
	 * @return The number of days after which backups will be deleted. 
	 */
	public Integer getKeepDays() {
		return keepDays;
	}
	
	/**
	 * @return The name of the DMS user who will be listed as owner of the backups
	 */
	public String getDmsUserName() {
		return dmsUserName;
	}
	
	/**
	 * Leaves every field null. getFormatter() then falls back to the locale's medium date-time
	 * format.
	 */
	private DatabaseBackupConfig() {}
}
