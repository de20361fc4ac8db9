package com.ralvanex.util.props;

import com.ralvanex.util.env.ApplicationEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the application properties from the classpath.
 *
 * Files: {@value #BASE_FILE}, then the overlay {@code /application-<ENVIRONMENT>.properties}
 * (e.g. {@code /application-PROD.properties}), whose entries win.
 */
public final class PropertiesUtils {

    private static final Logger log = LoggerFactory.getLogger(PropertiesUtils.class);

    public static final String BASE_FILE = "/application.properties";

    private PropertiesUtils() {
    }

    /**
     * Adds the base file and the environment's overlay to {@code target}.
     */
    public static void loadAppProps(Properties target, ApplicationEnvironment env) {
        boolean base = load(target, BASE_FILE);
        boolean overlay = load(target, "/application-" + env.name() + ".properties");
        if (!base && !overlay) {
            log.warn("No application properties found on the classpath for environment {}", env);
        }
    }

    /**
     * Sets every entry as a JVM system property, unless the JVM already has it (-D wins).
     */
    public static void setSystemProperties(Properties props) {
        for (String name : props.stringPropertyNames()) {
            if (System.getProperty(name) == null) {
                System.setProperty(name, props.getProperty(name));
            }
        }
    }

    /**
     * @return false if the resource does not exist
     */
    private static boolean load(Properties target, String resource) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = PropertiesUtils.class.getClassLoader();
        }
        try (InputStream in = cl.getResourceAsStream(resource.substring(1))) {
            if (in == null) {
                log.debug("{} not found", resource);
                return false;
            }
            target.load(in);
            log.info("Loaded {}", resource);
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + resource, e);
        }
    }
}
