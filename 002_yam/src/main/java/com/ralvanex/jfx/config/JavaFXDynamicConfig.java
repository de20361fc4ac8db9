package com.ralvanex.jfx.config;

/**
 * JavaFX settings that can change while the application runs.
 */
public interface JavaFXDynamicConfig {

    /**
     * @return the classpath folder of the current CSS theme
     */
    String getCssPath();
}
