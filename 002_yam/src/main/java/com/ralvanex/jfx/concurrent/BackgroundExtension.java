/*
 * Collects each interface injected with the Background qualifier while the CDI container starts,
 * then registers one Dependent-scoped bean per interface whose instances are JDK proxies over that
 * type's default bean. The types set is the only state shared between collect and addBeans, and it
 * relies on the container raising injection point events before AfterBeanDiscovery.
 */
package com.ralvanex.jfx.concurrent;

import com.sun.javafx.tk.Toolkit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import javafx.application.Platform;

import javax.enterprise.context.Dependent;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.enterprise.inject.spi.ProcessInjectionPoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CDI extension that adds a {@link Background} bean for each interface injected with that
 * qualifier. The bean wraps the type's default bean: a call made on the FX thread runs on a
 * worker thread inside a nested event loop, so the UI stays responsive while the caller still
 * gets the result (or exception) in line. Calls from other threads go straight through.
 */
public class BackgroundExtension implements Extension {

    private static final Logger log = LoggerFactory.getLogger(BackgroundExtension.class);

    private final Set<Class<?>> types = new HashSet<>();

    <T, X> void collect(@Observes ProcessInjectionPoint<T, X> pip) {
        InjectionPoint ip = pip.getInjectionPoint();
        if (ip.getQualifiers().stream().anyMatch(q -> q instanceof Background)) {
            // Only a plain interface type can be proxied, so parameterized or class types become
            // definition errors, which fail deployment.
            if (ip.getType() instanceof Class && ((Class<?>) ip.getType()).isInterface()) {
                types.add((Class<?>) ip.getType());
            } else {
                pip.addDefinitionError(new IllegalArgumentException("@Background needs an interface type: " + ip));
            }
        }
    }

    void addBeans(@Observes AfterBeanDiscovery abd) {
        for (Class<?> type : types) {
            log.debug("Adding @Background bean for {}", type.getName());
            // Each produced instance looks up the type's default bean at creation time and wraps
            // it, and Any is added so the bean also matches Any lookups.
            abd.addBean()
                    .types(type, Object.class)
                    .qualifiers(Background.Literal.INSTANCE, Any.Literal.INSTANCE)
                    .scope(Dependent.class)
                    .produceWith(instance -> wrap(type, instance.select(type).get()));
        }
    }

    private static Object wrap(Class<?> type, Object delegate) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> invoke(delegate, method, args));
    }

    private static Object invoke(Object delegate, Method method, Object[] args) throws Throwable {
        // Object methods such as equals and toString, calls off the FX thread, and moments when no
        // nested loop may start go straight to the delegate.
        if (method.getDeclaringClass() == Object.class || !Platform.isFxApplicationThread() || !Toolkit.getToolkit().canStartNestedEventLoop()) {
            return call(delegate, method, args);
        }
        Object loopKey = new Object();
        Object[] result = new Object[1];
        Throwable[] error = new Throwable[1];
        // The result and the error come back through single-element arrays, and the loop exit is
        // posted with runLater so that it runs on the FX thread.
        Thread worker = new Thread(() -> {
            try {
                result[0] = call(delegate, method, args);
            } catch (Throwable t) {
                error[0] = t;
            } finally {
                Platform.runLater(() -> Platform.exitNestedEventLoop(loopKey, null));
            }
        }, "Background-" + method.getName());
        worker.setDaemon(true);
        worker.start();
        // The caller waits here while UI events are still dispatched, until the worker's posted
        // exit runs, so the result arrives in line.
        Platform.enterNestedEventLoop(loopKey);
        if (error[0] != null) {
            throw error[0];
        }
        return result[0];
    }

    private static Object call(Object delegate, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            // Rethrows the delegate's own exception, so callers see it and not the reflection
            // wrapper.
            throw e.getCause();
        }
    }
}
