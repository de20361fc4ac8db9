/*
 * A startup singleton sets the JVM default locale once the container has created it. It then
 * copies the application title, name and build UID from ServerConfig into system properties and
 * initialises the Docmosis SystemManager. When the container destroys it, it releases the
 * SystemManager.
 */
package com.ralvanex.yam.tech;

import com.ralvanex.yam.service.template.exception.TemplateInitialisationException;
import com.docmosis.SystemManager;

import java.util.Locale;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A listener for EAR lifecycle events. Singleton session bean. Instantiated at server startup
 */
@Singleton
@Startup
public class LifecycleListener {

    private static final Logger log = LoggerFactory.getLogger(LifecycleListener.class);

    @Inject public ServerConfig config;

    /**
     * The steps run in order: locale, then system properties, then Docmosis. A failure in
     * initDocmosis is wrapped in a RuntimeException with a deployment-halted message.
     */
    @PostConstruct
    private void startup() {
        //Set default locale to Australian.
        Locale.setDefault(new Locale("en", "AU"));
        log.info("ApplicationLifecycleListener startup(). Setting JNLP Properties");
        initJnlpProperties();
        log.info("ApplicationLifecycleListener startup(). JNLP Properties set");
        try {
            initDocmosis();
        } catch (Exception e) {
            //throw exception causing deployment to halt
            throw new RuntimeException("Template initialisation failed, deployment halted", e);
        }
    }

    /**
     * Sets system properties used by JNLP files.
     */
    private void initJnlpProperties() {
        // The values come straight from config. System.setProperty throws NullPointerException on
        // a null value, so each of these values must be non-null for startup to finish.
        System.setProperty("yam.jnlp.title.short", config.getAppNameWithEnvironmentIfNotProd());
        log.info("yam.jnlp.title.short="+System.getProperty("yam.jnlp.title.short"));
        System.setProperty("yam.jnlp.title", config.getAppTitle());
        System.setProperty("yam.jnlp.menu", config.getAppName());
        System.setProperty("yam.build.uid", config.getBuildUID());
    }

    private void initDocmosis() throws TemplateInitialisationException {
        // Initialises only when SystemManager reports it is not yet initialised, so a second call
        // does nothing.
        if (!SystemManager.isInitialized()) {
            SystemManager.initialise();
        }
    }

    @PreDestroy
    private void shutdown() {
        log.info("ApplicationLifecycleListener shutdown");
        shutdownDocmosis();
    }

    /**
     * Releases only an initialised SystemManager. Otherwise it only logs a warning.
     */
    private void shutdownDocmosis() {
        log.info("Shutting down docmosis");
        if (SystemManager.isInitialized()) {
            log.trace("Shutting down SystemManager");
            SystemManager.release();
        } else {
            log.warn("System Manager was not initialised");
        }
    }
}
