/*
 * Creates push proxies for interfaces by delegating to a PushProxyFactory that is resolved from
 * CDI on each call, and produces one proxy for AdminEvents as an injectable bean.
 */
package com.ralvanex.yam.tech.push;

import com.ralvanex.yam.service.admin.AdminEvents;

import javax.enterprise.context.Dependent;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Dependent
public class PushProducer {

    private static final Logger log = LoggerFactory.getLogger(PushProducer.class);

    @Inject
    private Instance<PushProxyFactory> factory;

    @Produces
    public AdminEvents newAdminPush() {
        return newPush(AdminEvents.class);
    }

    public <T> T newPush(Class<T> c) {
        // With a null selector, JmsPushHandler sets only the class and method properties on each
        // message.
        return newPush(c, null);
    }

    public <T> T newPush(Class<T> c, PushSelector selector) {
        PushProxyFactory f = factory.get();
        log.debug("PushProxyFactory created for {} will attempt to create Proxyy", c.getName());
        T ret = f.newProxy(c, selector);
        log.debug("PushProxyFactory created proxy for {}", c.getName());
        return ret;
    }

}
