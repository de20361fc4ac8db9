package com.ralvanex.yam.ui.loader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.jboss.weld.environment.deployment.discovery.BeanArchiveBuilder;
import org.jboss.weld.environment.deployment.discovery.BeanArchiveHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lets Weld SE find the bean archives under Java Web Start, where the class loader names the jars
 * by their http URLs, which Weld's own handler (files and folders only) skips. Registered in
 * META-INF/services.
 */
public class JnlpBeanArchiveHandler implements BeanArchiveHandler {

    private static final Logger log = LoggerFactory.getLogger(JnlpBeanArchiveHandler.class);

    private static final String CLASS_SUFFIX = ".class";

    /**
     * @param beanArchiveReference the jar's URL, or the jar: URL of a resource in it
     * @return the jar's classes; null for anything but an http(s) jar
     */
    @Override
    public BeanArchiveBuilder handle(String beanArchiveReference) {
        String ref = beanArchiveReference;
        if (ref.startsWith("jar:")) {
            ref = ref.substring("jar:".length());
            int sep = ref.indexOf("!/");
            if (sep >= 0) {
                ref = ref.substring(0, sep);
            }
        }
        if (!ref.startsWith("http:") && !ref.startsWith("https:")) {
            return null;
        }
        BeanArchiveBuilder builder = new BeanArchiveBuilder();
        try (InputStream in = new URL(ref).openStream(); JarInputStream jar = new JarInputStream(in)) {
            JarEntry entry;
            while ((entry = jar.getNextJarEntry()) != null) {
                String name = entry.getName();
                if (name.endsWith(CLASS_SUFFIX) && !name.startsWith("META-INF/") && !name.endsWith("module-info.class")) {
                    builder.addClass(name.substring(0, name.length() - CLASS_SUFFIX.length()).replace('/', '.'));
                }
            }
        } catch (IOException e) {
            log.warn("Could not read bean archive {}", ref, e);
            return null;
        }
        log.debug("Bean archive {}: {} classes", ref, builder.getClasses().size());
        return builder;
    }
}
