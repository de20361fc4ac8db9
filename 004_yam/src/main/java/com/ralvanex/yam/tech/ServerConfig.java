/*
 * Application-scoped bean, under both the JSF and CDI annotations and named serverConfig, that
 * reads the application properties once and exposes them through getters. postConstruct builds the
 * about, outgoing-email and database-backup config objects with the "yam" prefix. It also reads
 * scalar settings through StructuredProperties, falling back to defaults. Many getters delegate to
 * aboutConfig, and the rest return fields set only in postConstruct. Before postConstruct runs,
 * delegating getters throw NullPointerException and the rest return Java defaults. Some settings
 * are read only when their parent flag is on, and otherwise keep their Java defaults.
 */
package com.ralvanex.yam.tech;

import com.ralvanex.util.config.AboutConfig;
import com.ralvanex.util.config.OutgoingEmailConfig;
import com.ralvanex.util.config.internal.ApplicationPropertiesFactory;
import com.ralvanex.util.env.ApplicationEnvironment;
import com.ralvanex.util.props.StructuredProperties;
import com.ralvanex.yam.model.dms.databasebackup.DatabaseBackupConfig;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.faces.bean.ApplicationScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
@javax.enterprise.context.ApplicationScoped
@Named("serverConfig")
public class ServerConfig implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(ServerConfig.class);

    /**
     * Supplies the Properties that postConstruct reads. Nothing else in this class uses it.
     */
    @Inject
    private ApplicationPropertiesFactory appPropsFactory;

    private AboutConfig aboutConfig;
    private OutgoingEmailConfig outgoingEmailConfig;
    private DatabaseBackupConfig databaseBackupConfig;

    /**
     * These fields are assigned only in postConstruct and have no setters, so they keep the values
     * read at startup.
     */
    private boolean errorLodgementEnabled;
    private long heartBeatInterval;
    private boolean batchJobsEnabled;
    private boolean trackingEnabled;
    private boolean userSessionCleanupBatchEnabled;
    private boolean dmsEnabled;
    private List<Annotation> storageProviders;
    private boolean dmsEventPublishingEnabled;
    private boolean dmsUploadsProgressEnabled;
    private boolean dmsRevisionDataCleanupEnabled;
    private boolean databaseBackupEnabled;
    /**
     * An Integer rather than an int, so it stays null when tracking is disabled, because it is
     * only assigned inside that branch.
     */
    private Integer requestCleanupDays;

    @PostConstruct
    void postConstruct() {
        Properties appProperties = appPropsFactory.getAppProperties();
        aboutConfig = new AboutConfig(appProperties, "yam");
        outgoingEmailConfig = new OutgoingEmailConfig(appProperties, "yam", "outgoing.email");

        final StructuredProperties sp = new StructuredProperties(appProperties, "yam");

        // Keys are read relative to the "yam" prefix, and the second argument is the fallback.
        // With no properties set, error lodgement and batch jobs are on and tracking is off.
        errorLodgementEnabled = sp.getBoolean("error.lodgement.enabled", true);
        heartBeatInterval = sp.getLong("heartbeat.interval", 3000L);
        batchJobsEnabled = sp.getBoolean("batch.jobs.enabled", true);
        trackingEnabled = sp.getBoolean("tracking.enabled", false);

        // With tracking.enabled=false, userSessionCleanupBatchEnabled stays false and
        // requestCleanupDays stays null, whatever their own keys say. With it true, the cleanup
        // batch falls back to true and the days to 14.
        if (trackingEnabled) {
            userSessionCleanupBatchEnabled = sp.getBoolean("batch.usersessioncleanup.enabled", trackingEnabled);
            requestCleanupDays = sp.getInteger("request.cleanup.days", 14);
        }

        dmsEnabled = sp.getBoolean("dms.enabled", true);

        // When dms.enabled is false, all three DMS sub-flags stay false, even if their keys are
        // set to true.
        if (dmsEnabled) {
            dmsEventPublishingEnabled = sp.getBoolean("dms.event.publishing.enabled", true);
            dmsUploadsProgressEnabled = sp.getBoolean("dms.uploads.progress.enabled", true);
            dmsRevisionDataCleanupEnabled = sp.getBoolean("dms.revision.data.cleanup.enabled", true);
        }

        // DatabaseBackupConfig is built whether or not backup.enabled is true. The flag is kept
        // separately in databaseBackupEnabled.
        databaseBackupEnabled = sp.getBoolean("backup.enabled", false);
        databaseBackupConfig = new DatabaseBackupConfig(appProperties, "yam", "backup");

    }

    /**
     * Each about-related getter delegates to aboutConfig, so calling it before postConstruct
     * throws NullPointerException.
     */
    public String getAppName() {
        return aboutConfig.getAppName();
    }

    public String getAppNameWithEnvironmentIfNotProd() {
        return aboutConfig.getAppNameWithEnvironmentIfNotProd();
    }

    public String getAppOwner() {
        return aboutConfig.getAppOwner();
    }

    public String getAppVersion() {
        return aboutConfig.getAppVersion();
    }

    public String getBuildNumber() {
        return aboutConfig.getBuildNumber();
    }

    public Date getBuildTimestamp() {
        return aboutConfig.getBuildTimestamp();
    }

    public String getFormattedBuildTimestamp() {
        return aboutConfig.getFormattedBuildTimestamp();
    }

    public String getBuildUID() {
        return aboutConfig.getBuildUID();
    }

    public String getAppTitle() {
        return aboutConfig.getAppTitle();
    }

    public ApplicationEnvironment getEnvironment() {
        return aboutConfig.getEnvironment();
    }

    public String getBaseUrl() {
        return aboutConfig.getBaseUrl();
    }

    /**
     * Returns the AboutConfig object itself, the same one the delegating getters read.
     */
    public AboutConfig getAboutConfig() {
        return aboutConfig;
    }

    public OutgoingEmailConfig getOutgoingEmailConfig() {
        return outgoingEmailConfig;
    }

    public DatabaseBackupConfig getDatabaseBackupConfig() {
        return databaseBackupConfig;
    }

    public boolean isErrorLodgementEnabled() {
        return errorLodgementEnabled;
    }

    /**
     * Returns the value of heartbeat.interval, or 3000 when the key is absent. No unit is applied
     * here.
     */
    public long getHeartBeatInterval() {
        return heartBeatInterval;
    }

    public boolean isBatchJobsEnabled() {
        return batchJobsEnabled;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public boolean isUserSessionCleanupBatchEnabled() {
        return userSessionCleanupBatchEnabled;
    }

    public boolean isDmsEnabled() {
        return dmsEnabled;
    }

    public List<Annotation> getStorageProviders() {
        return storageProviders;
    }

    public boolean isDmsEventPublishingEnabled() {
        return dmsEventPublishingEnabled;
    }

    public boolean isDmsUploadsProgressEnabled() {
        return dmsUploadsProgressEnabled;
    }

    public boolean isDmsRevisionDataCleanupEnabled() {
        return dmsRevisionDataCleanupEnabled;
    }

    public boolean isDatabaseBackupEnabled() {
        return databaseBackupEnabled;
    }

    /**
     * Returns 14 by default when tracking is enabled, and null when it is disabled.
     */
    public Integer getRequestCleanupDays() {
        return requestCleanupDays;
    }

}
