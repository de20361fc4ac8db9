/*
 * Stands in for the container in unit tests. set and call inject fields and run lifecycle methods
 * by reflection, and fake builds java.lang.reflect.Proxy implementations whose Object methods work
 * by identity. request and Response build servlet objects on top of fake, and serverConfig
 * combines set and call to give a ServerConfig over any Properties, typically appProperties. The
 * fake request reads straight from the maps and array passed in, so changing them afterwards
 * changes what it answers.
 */
package com.ralvanex.yam.test;

import com.ralvanex.util.config.internal.ApplicationPropertiesFactory;
import com.ralvanex.yam.tech.ServerConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What the tests put in place of the container: field injection, interface fakes, servlet
 * requests and responses, and a ServerConfig read from the shipped application.properties.
 */
public final class Fakes {

    private Fakes() {
    }

    /**
     * Sets the field (declared by the object's class or a superclass), as the container injects it.
     */
    public static void set(Object target, String name, Object value) {
        // The search starts at the runtime class, so when a subclass field shadows a superclass
        // field of the same name, only the subclass field is set.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                // Wrapped in an unchecked exception so callers of set need not declare it.
                throw new IllegalStateException(e);
            }
        }
        // Reached only when no class up to Object declares the name, so a misspelt field fails the
        // test at once.
        throw new IllegalArgumentException("No field " + name + " in " + target.getClass());
    }

    /**
     * Calls the no-argument method (of any visibility), as the container calls a @PostConstruct.
     */
    public static void call(Object target, String method) throws Exception {
        // getDeclaredMethod searches only the object's own class, so a method declared by a
        // superclass fails with NoSuchMethodException.
        Method m = target.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        // Anything the method throws arrives wrapped in InvocationTargetException.
        m.invoke(target);
    }

    /**
     * @return an implementation of the interface whose calls go to the handler; Object's
     * methods answer by identity
     */
    public static <T> T fake(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    // equals is true only for the same proxy instance, so two fakes of one
                    // interface are never equal.
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return "Fake " + type.getSimpleName();
                default:
                    // Every other method goes to the handler, including the interface's default
                    // methods. If the handler answers null for a method with a primitive return
                    // type, the proxy throws NullPointerException.
                    return handler.invoke(proxy, method, args);
            }
        }));
    }

    /**
     * @return the application properties shipped with the server (application.properties)
     */
    public static Properties appProperties() {
        Properties props = new Properties();
        // The resource is looked up from the root of the test classpath.
        try (InputStream in = Fakes.class.getResourceAsStream("/application.properties")) {
            props.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return props;
    }

    /**
     * @return a ServerConfig initialised from the properties
     */
    public static ServerConfig serverConfig(Properties props) throws Exception {
        ServerConfig config = new ServerConfig();
        set(config, "appPropsFactory", (ApplicationPropertiesFactory) () -> props);
        call(config, "postConstruct");
        return config;
    }

    /**
     * @return a request with the path info, headers, parameters and body
     */
    public static HttpServletRequest request(String pathInfo, Map<String, String> headers, Map<String, String> params, byte[] body) {
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        ServletInputStream sis = new ServletInputStream() {
            @Override
            public int read() {
                return in.read();
            }

            @Override
            public boolean isFinished() {
                // Finished once every byte of the body has been read; with an empty body it is
                // finished from the start.
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                // Always ready because the whole body is in memory; a read listener is accepted
                // but never called.
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
            }
        };
        return fake(HttpServletRequest.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getPathInfo":
                    return pathInfo;
                case "getHeader":
                    // The lookup uses the exact key, so header names are case-sensitive here,
                    // unlike in a real container.
                    return headers.get(args[0]);
                case "getHeaderNames":
                    return Collections.enumeration(headers.keySet());
                case "getParameter":
                    return params.get(args[0]);
                case "getInputStream":
                    return sis;
                default:
                    // Every other method, for example getMethod or getContentType, answers null.
                    return null;
            }
        });
    }

    /**
     * A response that keeps what the servlet sets.
     */
    public static class Response {

        /**
         * Starts at 200, so a servlet that never sets a status counts as successful, as with a
         * real response.
         */
        public int status = 200;

        public final Map<String, String> headers = new HashMap<>();

        public String contentType;

        public final ByteArrayOutputStream body = new ByteArrayOutputStream();

        /**
         * Each call makes a new proxy, but all of them write into this Response's fields.
         */
        public HttpServletResponse asServletResponse() {
            ServletOutputStream sos = new ServletOutputStream() {
                @Override
                public void write(int b) {
                    // Bytes go straight into body without buffering, so nothing has to be flushed
                    // before a test reads them.
                    body.write(b);
                }

                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public void setWriteListener(WriteListener writeListener) {
                }
            };
            return fake(HttpServletResponse.class, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "setStatus":
                    case "sendError":
                        // setStatus and sendError record the code the same way. A message passed
                        // to sendError is dropped, and the body is left as it is.
                        status = (Integer) args[0];
                        return null;
                    case "setHeader":
                        // When a header is set twice, only the last value is kept.
                        headers.put((String) args[0], (String) args[1]);
                        return null;
                    case "setContentType":
                        contentType = (String) args[0];
                        return null;
                    case "getOutputStream":
                        return sos;
                    default:
                        return null;
                }
            });
        }
    }
}
