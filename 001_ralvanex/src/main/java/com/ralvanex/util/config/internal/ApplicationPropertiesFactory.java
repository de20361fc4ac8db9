package com.ralvanex.util.config.internal;

import java.util.Properties;

/**
 * Supplies the fully loaded application properties.
 */
public interface ApplicationPropertiesFactory {

    /**
     * @return the application properties
     */
    Properties getAppProperties();
}
