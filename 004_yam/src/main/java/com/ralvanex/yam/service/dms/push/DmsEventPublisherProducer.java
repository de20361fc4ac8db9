/*
 * Produces the @YamDms DmsEventPublisher, which is either the JMS-backed publisher or a proxy that
 * does nothing, depending on server configuration.
 */
package com.ralvanex.yam.service.dms.push;

import com.ralvanex.util.reflect.DoNothingInvocationHandler;
import com.ralvanex.yam.service.dms.YamDms;
import com.ralvanex.yam.service.dms.event.jms.PushDmsEventPublisher;
import com.ralvanex.yam.tech.ServerConfig;

import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

public class DmsEventPublisherProducer {

    @Inject
    private ServerConfig config;

    @Inject
    private Instance<PushDmsEventPublisher> jmsFactory;

    @Produces
    @YamDms
    public DmsEventPublisher newEventPublisher(){
        if(config.isDmsEventPublishingEnabled()){
            // Resolved through Instance, so the JMS publisher bean is only obtained when
            // publishing is enabled.
            return jmsFactory.get();
        }else{
            // When publishing is disabled, callers still receive an implementation of the
            // interface.
            return DoNothingInvocationHandler.newProxy(DmsEventPublisher.class);
        }
    }
}
