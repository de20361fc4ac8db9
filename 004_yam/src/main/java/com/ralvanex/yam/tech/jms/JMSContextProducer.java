/*
 * Exposes a container-injected JMSContext as a CDI bean with the @Yam qualifier; the context is
 * bound to the connection factory named by JmsConnectionFactoryProducer.JNDI_LOCATION.
 */
package com.ralvanex.yam.tech.jms;

import com.ralvanex.yam.tech.Yam;

import javax.ejb.Stateless;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;
import javax.jms.JMSConnectionFactory;
import javax.jms.JMSContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
public class JMSContextProducer {

    private static final Logger log = LoggerFactory.getLogger(JMSContextProducer.class);

    @Inject
    @JMSConnectionFactory(JmsConnectionFactoryProducer.JNDI_LOCATION)
    private JMSContext context;

    @Produces
    @Yam
    public JMSContext getJMSContext() {
        log.debug("JmsContextProducer.getJmsContext() returning {}", context);
        // Returns the same injected context on every call; this bean neither creates nor closes
        // it.
        return context;
    }

}
