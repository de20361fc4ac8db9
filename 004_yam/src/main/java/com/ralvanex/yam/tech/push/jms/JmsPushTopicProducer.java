/*
 * Declares the push topic as a JMS destination named by JNDI_LOCATION. As a startup singleton
 * bean, it produces that topic for injection points qualified with @YamPush by looking up the same
 * name through its session context.
 */
package com.ralvanex.yam.tech.push.jms;

import com.ralvanex.yam.tech.push.YamPush;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.enterprise.inject.Produces;
import javax.jms.JMSDestinationDefinition;
import javax.jms.Topic;

@JMSDestinationDefinition(
        name = JmsPushTopicProducer.JNDI_LOCATION,
        interfaceName = "javax.jms.Topic",
        description = "Yam Push Topic",
        destinationName = JmsPushTopicProducer.JNDI_LOCATION
)
@Singleton
@Startup
public class JmsPushTopicProducer {

    public static final String JNDI_LOCATION = "yamPushTopic";

    @Resource
    private SessionContext ctx;

    @Produces
    @YamPush
    public Topic getTopic() {
        return (Topic) ctx.lookup(JNDI_LOCATION);
    }
}
