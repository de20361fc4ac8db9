package com.ralvanex.yam.tech;

import com.ralvanex.jfx.config.JavaFXDynamicConfig;
import com.ralvanex.util.config.AboutConfig;
import com.ralvanex.util.config.internal.ApplicationPropertiesFactory;
import com.ralvanex.util.env.ApplicationEnvironment;
import com.ralvanex.util.props.StructuredProperties;
import com.ralvanex.util.props.StructuredPropertyEntry;
import com.ralvanex.yam.model.server.SharedConfig;
import com.ralvanex.yam.model.user.Theme;
import com.ralvanex.yam.service.server.SharedConfigService;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.inject.Named;

import lombok.Getter;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@ApplicationScoped
public class ClientConfig implements Serializable, JavaFXDynamicConfig {

    //<editor-fold defaultstate="collapsed" desc="Static constants">
    private static final Logger log = LoggerFactory.getLogger(ClientConfig.class);

    private static final String LOCAL_PREF_THEME = "theme";

    private static final String LOCAL_PREF_USER_NAME = "user.name";

    private static final String LOCAL_PREF_USER_PASSWORD = "user.password";

    //</editor-fold>
    @Inject
    private Instance<SharedConfigService> serverConfigServiceFactory;

    @Inject
    private ApplicationPropertiesFactory appPropsFactory;

    private AboutConfig appConfig;

    private SharedConfig serverConfig;

    @Getter
    private boolean autoLodgeErrors;

    @Getter
    private boolean performanceErrorsEnabled;

    @Getter
    private Integer performanceErrorsLodgeMinutes;

    @Getter
    private Long performanceMaxUnresponsiveMillis;

    @Getter
    private boolean dmsEnabled;

    @Getter
    private boolean dmsUploadImageAutoResize;

    @Getter
    private Integer dmsUploadImageAutoResizeWidth;

    @Getter
    private Integer dmsUploadImageAutoResizeHeight;

    @Getter
    private String libreOfficeDownloadURL;

    @Getter
    private SortedMap<String, Theme> registeredThemes;

    @Getter
    private Theme theme;

    @Getter
    private String userName;

    @Getter
    private String userPassword;

    //<editor-fold defaultstate="collapsed" desc="postConstruct">
    @PostConstruct
    void postConstruct() {
        Properties appProperties = appPropsFactory.getAppProperties();

        appConfig = new AboutConfig(appProperties, "yam");

        StructuredProperties props = new StructuredProperties(appProperties, "yam");

        autoLodgeErrors = props.getBoolean("error.lodgement.auto", true);

        performanceErrorsEnabled = props.getBoolean("error.performance.enabled", false);

        performanceErrorsLodgeMinutes = props.getInteger("error.performance.lodge.minutes", 3);

        performanceMaxUnresponsiveMillis = props.getLong("error.performance.unresponsive.max.millis", 2500L);

        dmsEnabled = props.getBoolean("dms.enabled", true);

        dmsUploadImageAutoResize = props.getBoolean("dms.upload.image.autoresize", false);

        if (dmsUploadImageAutoResize) {
            dmsUploadImageAutoResizeWidth = props.getInteger("dms.upload.image.autoresize.width");
            dmsUploadImageAutoResizeHeight = props.getInteger("dms.upload.image.autoresize.height");
        }

        libreOfficeDownloadURL = props.getString("libreoffice.download.url");

        List<StructuredPropertyEntry<String>> themes = props.getStringList("themes");

        registeredThemes = new TreeMap<>();

        for (StructuredPropertyEntry<String> entry : themes) {
            Theme t = new Theme(entry.getKey(), entry.getValue());

            registeredThemes.put(t.getDisplayValue(), t);
        }

        Validate.notEmpty(registeredThemes, "No themes were found");

        String themeName = getPreferences().get(LOCAL_PREF_THEME, null);

        //if no local theme pref found, try default by theme key
        if (themeName == null) {
            themeName = props.getString("theme.default", null);
        }

        if (themeName != null) {
            theme = registeredThemes.get(themeName);
        }

        //if still not found, use first in the theme list
        if (theme == null) {
            theme = registeredThemes.values().iterator().next();
        }

        userName = getPreferences().get(LOCAL_PREF_USER_NAME, "");
        userPassword = getPreferences().get(LOCAL_PREF_USER_PASSWORD, "");
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getServerAppVersion">
    /**
     * Get the version of the yam from the server config
     *
     */
    public String getServerAppVersion() {
        return getServerConfig().getAppConfig().getAppVersion();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getBuildNumber">
    /**
     * Get the build number of the yam from the server config
     *
     */
    public String getServerBuildNumber() {
        return getServerConfig().getAppConfig().getBuildNumber();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getBuildTimestamp">
    /**
     * Get the build timestamp of the yam from the server config
     *
     */
    public Date getServerBuildTimestamp() {
        return getServerConfig().getAppConfig().getBuildTimestamp();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getAppName">
    /**
     * Get the application name from the server config
     *
     */
    public String getServerAppName() {
        return getServerConfig().getAppConfig().getAppName();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getAppTitle">
    /**
     * Get the application title from the server config
     *
     */
    public String getServerAppTitle() {
        return getServerConfig().getAppConfig().getAppTitle();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getEnvironment">
    /**
     * Get the environment from the server config
     *
     */
    public ApplicationEnvironment getServerEnvironment() {
        return getServerConfig().getAppConfig().getEnvironment();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getHeartBeatInterval">
    /**
     * Get the heart beat interval from the server config
     *
     */
    public long getHeartBeatInterval() {
        return getServerConfig().getHeartBeatInterval();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getTheme">
    /**
     * Get the css path of the configured theme
     *
     * @return the css theme path
     */
    public String getCssThemePath() {
        return "/css/themes/" + theme.getFolderName();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getCssPath">
    @Override
    public String getCssPath() {
        return getCssThemePath();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="setTheme">
    /**
     * Set the theme. Must be one of those registered.
     *
     * @param theme the theme to set
     */
    public void setTheme(Theme theme) {
        Validate.notNull(theme);
        Validate.isTrue(registeredThemes.containsValue(theme), "Theme not found: %s", theme.getDisplayValue());
        this.theme = theme;
        put(LOCAL_PREF_THEME, theme.getDisplayValue());
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="setUserName">
    public void setUserName(String userName) {
        Validate.notNull(userName);
        if (!Objects.equals(userName, this.userName)) {
            this.userName = userName;
            put(LOCAL_PREF_USER_NAME, userName);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="setUserPassword">
    public void setUserPassword(String userPassword) {
        Validate.notNull(userPassword);
        if (!Objects.equals(userPassword, this.userPassword)) {
            this.userPassword = userPassword;
            put(LOCAL_PREF_USER_PASSWORD, userPassword);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="clearAutoLoginPassword">
    public void clearAutoLoginPassword() {
        userPassword = "";
        getPreferences().remove(LOCAL_PREF_USER_PASSWORD);
        try {
            getPreferences().flush();
        } catch (BackingStoreException ex) {
            java.util.logging.Logger.getLogger(ClientConfig.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getPreferences">
    public Preferences getPreferences() {
        String prefsPath = "/" + appConfig.getAppName() + "/" + appConfig.getEnvironment().name();

        return Preferences.userRoot().node(prefsPath);
    }

    public Preferences getMachinePreferences() {
        String prefsPath = "/" + appConfig.getAppName() + "/" + appConfig.getEnvironment().name();
        return Preferences.systemRoot().node(prefsPath);
    }

    private void put(String key, String value) {
        getPreferences().put(key, value);
        try {
            getPreferences().flush();
        } catch (BackingStoreException ex) {
            java.util.logging.Logger.getLogger(ClientConfig.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="getServerConfig">
    private SharedConfig getServerConfig() {
        if (serverConfig == null) {
            SharedConfigService serverConfigService = serverConfigServiceFactory.get();
            serverConfig = serverConfigService.getSharedConfig();
        }
        return serverConfig;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="AboutConfig delegate methods">
    //<editor-fold defaultstate="collapsed" desc="getAppName">
    /**
     * Get the application name from the properties file
     *
     * @return the properties defined by the $appName.app.name property in application.properties (eg. will get 'yam' if
     * 'yam.app.name' is defined in application.properties)
     *
     */
    public String getAppName() {
        return appConfig.getAppName();
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getAppOwner">
    /**
     * Get the application owner from the properties file.
     *
     * @return the properties defined by the $appName.app.owner property in application.properties
     *
     */
    public String getAppOwner() {
        return appConfig.getAppOwner();
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getAppVersion">
    /**
     * Get the version of the yam from application.properties
     *
     */
    public String getAppVersion() {
        return appConfig.getAppVersion();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getBuildNumber">
    /**
     * Get the build number of the yam from application.properties
     *
     */
    public String getBuildNumber() {
        return appConfig.getBuildNumber();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getBuildTimestamp">
    /**
     * Get the build timestamp of the yam from application.properties
     *
     */
    public Date getBuildTimestamp() {
        return appConfig.getBuildTimestamp();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getFormattedBuildTimestamp">
    /**
     * Get the build timestamp, formatted, of the yam from application.properties
     *
     */
    public String getFormattedBuildTimestamp() {
        return appConfig.getFormattedBuildTimestamp();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getBuildUID">
    /**
     * Get the build UID of the yam from application.properties
     *
     */
    public String getBuildUID() {
        return appConfig.getBuildUID();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getAppTitle">
    /**
     * Get the application title from the properties file
     *
     * @return the properties defined by the $appName.app.title property in application.properties (eg. will get 'Yam' if
     * 'yam.app.title' is defined in application.properties)
     *
     */
    public String getAppTitle() {
        return appConfig.getAppTitle();
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getEnvironment">
    /**
     * Get the environment from the properties file
     *
     * @return the properties defined by the $appName.app.environment property in application.properties (eg. will get
     * DEVELOPMENT if 'yam.app.environment=DEVELOPMENT' is defined in application.properties)
     *
     */
    public ApplicationEnvironment getEnvironment() {
        return appConfig.getEnvironment();
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getBaseUrl">
    /**
     * Get the base url of the application
     */
    public String getBaseUrl() {
        return appConfig.getBaseUrl();
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getAppConfig">
    public AboutConfig getAppConfig() {
        return appConfig;
    }
//</editor-fold>

    public void setAutoLodgeErrors(boolean autoLodgeErrors) {
        this.autoLodgeErrors = autoLodgeErrors;
    }

//</editor-fold>
}
