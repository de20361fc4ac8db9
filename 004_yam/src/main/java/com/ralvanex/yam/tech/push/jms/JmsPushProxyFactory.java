/*
 * Builds JDK dynamic proxies for an interface. Each proxy is backed by a new dependent
 * JmsPushHandler, which is initialised with the interface and selector before the proxy is
 * created.
 */
package com.ralvanex.yam.tech.push.jms;

import com.ralvanex.yam.tech.push.PushProxyFactory;
import com.ralvanex.yam.tech.push.PushSelector;

import java.lang.reflect.Proxy;

import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JmsPushProxyFactory implements PushProxyFactory {

    private static final Logger log = LoggerFactory.getLogger(JmsPushProxyFactory.class);

    @Inject
    private Instance<JmsPushHandler> handlerFactory;

    @Override
    public <T> T newProxy(Class<T> clazz, PushSelector selector) {
        JmsPushHandler handler = handlerFactory.get();
        handler.init(clazz, selector);
        // The thread context class loader must be able to see clazz, or proxy creation throws
        // IllegalArgumentException.
        T proxy = (T) Proxy.newProxyInstance(
                Thread.currentThread().getContextClassLoader(),
                new Class[]{clazz}, handler);
        log.debug("Created new JmsPushProxy for class {}", clazz.getName());
        return proxy;
    }
}
