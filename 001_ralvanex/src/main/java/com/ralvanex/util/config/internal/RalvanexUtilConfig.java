package com.ralvanex.util.config.internal;

import com.ralvanex.util.application.JWSUtils;
import com.ralvanex.util.config.OutgoingEmailConfig;
import com.ralvanex.util.io.CompressionType;

import java.io.File;
import java.util.Properties;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

/**
 * Settings of the company library. Each key is read from the JVM (or JNLP) system properties,
 * and else from the application properties when an ApplicationPropertiesFactory bean exists.
 */
@ApplicationScoped
public class RalvanexUtilConfig {

    public static final String RPC_COMPRESSION = "ralvanex.rpc.compression";
    public static final String JMS_PORT = "ralvanex.jms.port";
    public static final String AUTO_LOGIN = "ralvanex.autologin";
    public static final String AUTO_LOGIN_USER = "ralvanex.autologin.user";
    public static final String AUTO_LOGIN_PASSWORD = "ralvanex.autologin.password";
    public static final String ERROR_LODGEMENT_DIR = "ralvanex.error.lodgement.dir";
    public static final String ERROR_LODGEMENT_EMAIL = "ralvanex.error.lodgement.email";
    /**
     * Prefix of the OutgoingEmailConfig keys used to mail error reports.
     */
    public static final String ERROR_LODGEMENT_SMTP = "ralvanex.error.lodgement.smtp";

    @Inject
    private Instance<ApplicationPropertiesFactory> appPropertiesFactory;

    /**
     * @return the compression of RPC calls and revision transfers, GZIP by default
     */
    public CompressionType getRpcCompression() {
        String val = getProperty(RPC_COMPRESSION);
        return val != null ? CompressionType.valueOf(val.trim()) : CompressionType.GZIP;
    }

    /**
     * @return the port of the JMS broker, 7676 by default
     */
    public int getJmsPort() {
        String val = getProperty(JMS_PORT);
        return val != null ? Integer.parseInt(val.trim()) : 7676;
    }

    public boolean isAutoLogin() {
        return Boolean.parseBoolean(getProperty(AUTO_LOGIN));
    }

    /**
     * @return the auto login user, null when not set
     */
    public String getAutoLoginUser() {
        return getProperty(AUTO_LOGIN_USER);
    }

    /**
     * @return the auto login password, null when not set
     */
    public String getAutoLoginPassword() {
        return getProperty(AUTO_LOGIN_PASSWORD);
    }

    /**
     * @return the directory error reports are written to, by default ralvanex/error-reports in the
     * user's home
     */
    public File getErrorLodgementDirectory() {
        String val = getProperty(ERROR_LODGEMENT_DIR);
        if (val != null) {
            return new File(val.trim());
        }
        return new File(System.getProperty("user.home"), "ralvanex" + File.separator + "error-reports");
    }

    /**
     * @return the address error reports are mailed to, null to only write them to the directory
     */
    public String getErrorLodgementEmail() {
        return getProperty(ERROR_LODGEMENT_EMAIL);
    }

    /**
     * @return the SMTP settings for mailing error reports (keys below
     * {@value #ERROR_LODGEMENT_SMTP})
     */
    public OutgoingEmailConfig getErrorLodgementEmailConfig() {
        Properties props = new Properties();
        Properties app = getAppProperties();
        if (app != null) {
            props.putAll(app);
        }
        props.putAll(System.getProperties());
        return new OutgoingEmailConfig(props, ERROR_LODGEMENT_SMTP);
    }

    private String getProperty(String name) {
        String val = JWSUtils.getSystemProperty(name);
        if (val == null) {
            Properties app = getAppProperties();
            if (app != null) {
                val = app.getProperty(name);
            }
        }
        return val;
    }

    private Properties getAppProperties() {
        if (appPropertiesFactory == null || !appPropertiesFactory.isResolvable()) {
            return null;
        }
        return appPropertiesFactory.get().getAppProperties();
    }
}
