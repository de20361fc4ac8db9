package com.ralvanex.util.cdi;

import java.lang.annotation.Annotation;
import java.util.Set;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.se.SeContainer;
import javax.enterprise.inject.se.SeContainerInitializer;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.CDI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static access to CDI beans and events. Inside a Java EE container it uses the container's
 * BeanManager; elsewhere it boots a CDI SE container (Weld SE) on first use.
 */
public final class Cdi {

    private static final Logger log = LoggerFactory.getLogger(Cdi.class);

    private static SeContainer seContainer;

    private Cdi() {
    }

    /**
     * Boots the SE container if no CDI container is running yet.
     *
     * @return true if CDI runs in a container booted here (Java SE), false inside a Java EE
     * container
     */
    public static boolean isSe() {
        getBeanManager();
        synchronized (Cdi.class) {
            return seContainer != null;
        }
    }

    /**
     * @return a contextual reference of the bean of the given type; a new instance for each call
     * of a dependent bean
     * @throws IllegalArgumentException if no bean of that type exists
     */
    public static <T> T get(Class<T> type) {
        return get(type, new Annotation[0]);
    }

    /**
     * @return a contextual reference of the bean of the given type and qualifiers
     * @throws IllegalArgumentException if no bean matches
     */
    public static <T> T get(Class<T> type, Annotation... qualifiers) {
        BeanManager bm = getBeanManager();
        Class<?> lookupType = type;
        Set<Bean<?>> beans = bm.getBeans(lookupType, qualifiers);
        // A class taken from getClass() of a bean may be a container generated proxy subclass
        while (beans.isEmpty() && lookupType.getSuperclass() != null && lookupType.getName().contains("$")) {
            lookupType = lookupType.getSuperclass();
            beans = bm.getBeans(lookupType, qualifiers);
        }
        Bean<?> bean = bm.resolve(beans);
        if (bean == null) {
            throw new IllegalArgumentException("No CDI bean found for " + type.getName());
        }
        CreationalContext<?> ctx = bm.createCreationalContext(bean);
        @SuppressWarnings("unchecked")
        T ret = (T) bm.getReference(bean, lookupType, ctx);
        return ret;
    }

    /**
     * Fires the event to all its observers.
     */
    public static void fireEvent(Object event) {
        getBeanManager().fireEvent(event);
    }

    private static BeanManager getBeanManager() {
        synchronized (Cdi.class) {
            if (seContainer != null) {
                return seContainer.getBeanManager();
            }
            try {
                return CDI.current().getBeanManager();
            } catch (IllegalStateException e) {
                log.info("No CDI container running, booting CDI SE");
                long ts = System.currentTimeMillis();
                seContainer = SeContainerInitializer.newInstance().initialize();
                log.info("CDI SE container booted in {} ms", System.currentTimeMillis() - ts);
                return seContainer.getBeanManager();
            }
        }
    }
}
