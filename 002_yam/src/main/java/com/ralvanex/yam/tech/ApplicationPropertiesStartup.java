package com.ralvanex.yam.tech;

import com.ralvanex.util.config.internal.ApplicationPropertiesFactory;
import com.ralvanex.yam.tech.event.JvmStartupEvent;

import javax.annotation.Priority;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.interceptor.Interceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the application properties at JVM start-up, ahead of the other start-up observers, so
 * that the settings they publish as JVM properties (the server URL read by JWSUtils) are set
 * before the JMS connection and the log on read them.
 */
@ApplicationScoped
public class ApplicationPropertiesStartup {

    private static final Logger log = LoggerFactory.getLogger(ApplicationPropertiesStartup.class);

    @Inject
    private ApplicationPropertiesFactory appPropertiesFactory;

    void startup(@Observes @Priority(Interceptor.Priority.LIBRARY_BEFORE) JvmStartupEvent event) {
        log.debug("Loaded {} application properties", appPropertiesFactory.getAppProperties().size());
    }
}
