/*
 * Startup singleton that takes a JMS ConnectionFactory from the JNDI name in JNDI_LOCATION and
 * publishes it as an application-scoped CDI bean qualified with @Yam, which JmsPushHandler
 * injects.
 */
package com.ralvanex.yam.tech.jms;

import com.ralvanex.yam.tech.Yam;

import javax.annotation.Resource;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.jms.ConnectionFactory;

@Singleton
@Startup
public class JmsConnectionFactoryProducer {

    public static final String JNDI_LOCATION = "jms/__defaultConnectionFactory";

    @Resource(lookup = JNDI_LOCATION)
    private ConnectionFactory connectionFactory;

    @Yam
    @Produces
    @ApplicationScoped
    public ConnectionFactory getJmsConnectionFactory() {
        return connectionFactory;
    }
}
