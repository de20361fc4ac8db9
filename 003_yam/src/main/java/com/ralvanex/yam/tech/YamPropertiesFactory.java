package com.ralvanex.yam.tech;

import com.ralvanex.util.application.JWSUtils;
import com.ralvanex.util.config.internal.ApplicationPropertiesFactory;
import com.ralvanex.util.env.ApplicationEnvironment;
import com.ralvanex.util.props.PropertiesUtils;

import java.io.Serializable;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A factory that creates the fully configured {@link Properties} object based on the value of the
 * yam.environment JVM property.
 *
 * The application properties is guaranteed to be set as JVM properties by the end of {@code postConstruct}
 *
 */
@ApplicationScoped
public class YamPropertiesFactory implements ApplicationPropertiesFactory, Serializable {
    
    private static final Logger log = LoggerFactory.getLogger(YamPropertiesFactory.class);
    
    private static final String JVM_PARAM_ENVIRONMENT = "yam.environment";
    
    private Properties appProperties; // The fully configured Properties representing our application config
    
    @PostConstruct
    void postConstruct() {
        
        // Obtain the yam.environment property
        ApplicationEnvironment environment;
        String envProperty = JWSUtils.getSystemProperty(JVM_PARAM_ENVIRONMENT);
        if (envProperty == null) {
            environment = ApplicationEnvironment.LOCAL;
            log.info("JVM property " + JVM_PARAM_ENVIRONMENT + " was not be set, defaulting to: " + ApplicationEnvironment.LOCAL);
        } else {
            // valueOf is case-sensitive and throws IllegalArgumentException for an unknown name,
            // so a mistyped environment stops startup instead of falling back to LOCAL.
            environment = ApplicationEnvironment.valueOf(envProperty);
        }
        
        // Initialise the application properties and populate with yam.application.environment based on
        // the jvm property passed.
        
        appProperties = new Properties();
        // Seeded before loading so the environment name is part of the set handed to loadAppProps
        // and then published as a JVM property.
        appProperties.put("yam.application.environment", environment.name());
        
        // Load the application properties and set them as JVM properties for general consumption
        
        PropertiesUtils.loadAppProps(appProperties, environment);
        // Runs only after loading, so the JVM sees the complete set once postConstruct returns.
        PropertiesUtils.setSystemProperties(appProperties);
    }
    
    /**
     * {@inheritDoc }.
     *
     * @return the fully prepared and fully populated application properties as created and set up in {@code postConstruct}.
     */
    @Override
    public Properties getAppProperties() {
        // Null if called before postConstruct has run.
        return appProperties;
    }
    
}
