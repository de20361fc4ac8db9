package com.ralvanex.util.config;

import com.ralvanex.util.env.ApplicationEnvironment;
import com.ralvanex.util.props.StructuredProperties;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application identity and build information, read from {@code <appPrefix>.app.*}.
 *
 * Keys: {@code app.name}, {@code app.owner}, {@code app.title}, {@code app.version},
 * {@code app.build.number}, {@code app.build.timestamp} (ISO 8601 such as
 * {@code 2024-05-01T10:15:30Z}, or epoch millis), {@code app.build.uid}, {@code app.base.url},
 * and the environment from {@code application.environment} or else {@code app.environment}.
 */
@Getter
public class AboutConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(AboutConfig.class);

    private static final String BUILD_TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ssX";

    private static final String DISPLAY_TIMESTAMP_FORMAT = "dd/MM/yyyy HH:mm:ss";

    private final String appName;
    private final String appOwner;
    private final String appTitle;
    private final String appVersion;
    private final String buildNumber;
    /**
     * Never null: the time this config was loaded when no build timestamp is configured.
     */
    private final Date buildTimestamp;
    private final String buildUID;
    private final String baseUrl;
    private final ApplicationEnvironment environment;

    public AboutConfig(Properties props, String appPrefix) {
        StructuredProperties sp = new StructuredProperties(props, appPrefix);
        appName = sp.getString("app.name", appPrefix);
        appOwner = sp.getString("app.owner");
        appTitle = sp.getString("app.title", appName);
        appVersion = sp.getString("app.version");
        buildNumber = sp.getString("app.build.number");
        buildTimestamp = parseTimestamp(sp.getString("app.build.timestamp"));
        baseUrl = sp.getString("app.base.url");
        String env = sp.getString("application.environment", sp.getString("app.environment"));
        environment = env != null ? ApplicationEnvironment.valueOf(env.trim()) : ApplicationEnvironment.LOCAL;
        buildUID = sp.getString("app.build.uid", appVersion + "-" + buildNumber + "-" + buildTimestamp.getTime());
    }

    /**
     * @return the app name, followed by the environment unless it is PROD
     */
    public String getAppNameWithEnvironmentIfNotProd() {
        return environment == ApplicationEnvironment.PROD ? appName : appName + " " + environment;
    }

    public String getFormattedBuildTimestamp() {
        return new SimpleDateFormat(DISPLAY_TIMESTAMP_FORMAT).format(buildTimestamp);
    }

    private static Date parseTimestamp(String value) {
        if (value != null && !value.trim().isEmpty()) {
            String v = value.trim();
            try {
                return v.matches("\\d+") ? new Date(Long.parseLong(v)) : new SimpleDateFormat(BUILD_TIMESTAMP_FORMAT).parse(v);
            } catch (ParseException | NumberFormatException e) {
                log.warn("Invalid build timestamp '{}', using the load time", v);
            }
        }
        return new Date();
    }

    @Override
    public String toString() {
        return "AboutConfig{" + appName + " " + appVersion + " build " + buildNumber + " " + environment + "}";
    }
}
