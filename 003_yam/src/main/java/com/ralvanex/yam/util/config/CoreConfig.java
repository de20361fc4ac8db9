/*
 * Application-scoped bean that reads the auspost.api.key setting once, under the yam prefix, from
 * the injected application properties.
 */
package com.ralvanex.yam.util.config;

import com.ralvanex.util.config.internal.ApplicationPropertiesFactory;
import com.ralvanex.util.props.StructuredProperties;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

@ApplicationScoped
public class CoreConfig implements Serializable{
    
    @Inject 
    private ApplicationPropertiesFactory appProps; 
    
    private String ausPostApiKey;
    
    /**
     * Runs after injection, so appProps is already set; the key is read only here, and later
     * property changes are not picked up.
     */
    @PostConstruct
    void postConstruct() {
        StructuredProperties props = new StructuredProperties(appProps.getAppProperties(), "yam");
        ausPostApiKey = props.getString("auspost.api.key");
    }

    public ApplicationPropertiesFactory getAppProps() {
        return appProps;
    }

    public String getAusPostApiKey() {
        return ausPostApiKey;
    }
    
    
}
