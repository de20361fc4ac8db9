package com.ralvanex.util.application;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.jnlp.UnavailableServiceException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java Web Start helpers: JVM/JNLP properties, the server URL and relaunching.
 *
 * The JNLP API is reached through reflection, so this class works (and compiles) without it.
 * Outside Web Start the server URL comes from the {@value #APPLICATION_URL_PROPERTY} property.
 */
@ApplicationScoped
public class JWSUtils {

    private static final Logger log = LoggerFactory.getLogger(JWSUtils.class);

    /**
     * System property (also read as {@code jnlp.ralvanex.application.url}) holding the server base
     * URL, e.g. {@code http://localhost:8080/yam}, used when not running under Web Start.
     */
    public static final String APPLICATION_URL_PROPERTY = "ralvanex.application.url";

    /**
     * Web Start passes only {@code jnlp.*} properties to unsigned applications.
     */
    private static final String JNLP_PREFIX = "jnlp.";

    /**
     * Set by some Web Start hosts to the JNLP file the application was launched from; IcedTea-Web
     * 1.8 does not set it, so there the JNLP file must be named by the caller.
     */
    private static final String ORIGINAL_JNLP_PROPERTY = "jnlpx.origFilenameArg";

    private static final String SERVICE_MANAGER = "javax.jnlp.ServiceManager";

    private static final String BASIC_SERVICE = "javax.jnlp.BasicService";

    private static final String MAPACHO_PACKAGE = "uno.anahata.mapacho";

    /**
     * @return the system property {@code name}, or else {@code jnlp.name}; null if neither is set
     */
    public static String getSystemProperty(String name) {
        String val = System.getProperty(name);
        if (val == null) {
            val = System.getProperty(JNLP_PREFIX + name);
        }
        return val;
    }

    /**
     * @return true when running under Web Start, where javaws can launch the application again
     */
    public static boolean isRelaunchSupported() {
        return getBasicService() != null;
    }

    /**
     * Starts the application again through javaws. The current instance keeps running.
     *
     * @param jnlp the JNLP file, relative to the codebase (or absolute); if blank the JNLP the
     * application was launched from
     */
    public static void relaunchApplication(String jnlp) throws IOException, UnavailableServiceException {
        URL codeBase = getCodeBase();
        if (codeBase == null) {
            throw new IOException("Not running under Java Web Start");
        }
        String target = StringUtils.isNotBlank(jnlp) ? jnlp.trim() : System.getProperty(ORIGINAL_JNLP_PROPERTY);
        if (StringUtils.isBlank(target)) {
            throw new IOException("No JNLP file to relaunch");
        }
        URL jnlpUrl = new URL(codeBase, target);
        File javaws = new File(System.getProperty("java.home"), "bin" + File.separator + "javaws");
        List<String> command = new ArrayList<>();
        command.add(javaws.isFile() ? javaws.getAbsolutePath() : "javaws");
        // a JNLP file cannot give --add-opens (README): the new JVM gets this one's
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (arg.startsWith("--add-opens")) {
                command.add("-J" + arg);
            }
        }
        command.add(jnlpUrl.toExternalForm());
        log.info("Relaunching {} with {}", jnlpUrl, command);
        new ProcessBuilder(command).inheritIO().start();
    }

    /**
     * @return true when the JavaFX preloader is the mapacho launcher's
     */
    public static boolean isMapacho() {
        String preloader = System.getProperty("javafx.preloader");
        return preloader != null && preloader.startsWith(MAPACHO_PACKAGE);
    }

    /**
     * @return the server base URL without a trailing slash: the JNLP codebase under Web Start,
     * otherwise the {@value #APPLICATION_URL_PROPERTY} property; null if neither is known
     */
    public String getApplicationURL() {
        String url = null;
        URL codeBase = getCodeBase();
        if (codeBase != null) {
            url = codeBase.toExternalForm();
        }
        if (url == null) {
            url = getSystemProperty(APPLICATION_URL_PROPERTY);
        }
        if (url == null) {
            log.warn("No application URL: not under Web Start and {} is not set", APPLICATION_URL_PROPERTY);
            return null;
        }
        return StringUtils.removeEnd(url.trim(), "/");
    }

    /**
     * @return the host of {@link #getApplicationURL()}, null if there is no URL
     */
    public String getApplicationHost() {
        String url = getApplicationURL();
        if (url == null) {
            return null;
        }
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            throw new IllegalStateException("Invalid application URL " + url, e);
        }
    }

    /**
     * @return the JNLP BasicService, null when not running under Web Start
     */
    private static Object getBasicService() {
        try {
            Class<?> sm = Class.forName(SERVICE_MANAGER);
            // getServiceNames is null when the API is present but Web Start is not running
            if (sm.getMethod("getServiceNames").invoke(null) == null) {
                return null;
            }
            return sm.getMethod("lookup", String.class).invoke(null, BASIC_SERVICE);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (InvocationTargetException e) {
            log.debug("BasicService unavailable", e.getCause());
            return null;
        } catch (ReflectiveOperationException | LinkageError e) {
            log.debug("JNLP API not usable", e);
            return null;
        }
    }

    /**
     * @return the JNLP codebase, null when not running under Web Start
     */
    private static URL getCodeBase() {
        Object bs = getBasicService();
        if (bs == null) {
            return null;
        }
        try {
            return (URL) Class.forName(BASIC_SERVICE).getMethod("getCodeBase").invoke(bs);
        } catch (ReflectiveOperationException e) {
            log.warn("Could not read the JNLP codebase", e);
            return null;
        }
    }
}
