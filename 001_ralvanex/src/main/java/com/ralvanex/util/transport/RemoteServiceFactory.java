/*
 * Turns calls on a service interface into HTTP round trips. create checks the type, builds the
 * endpoint URL from the application URL and gives a RemoteInvocationHandler to a JDK proxy. Each
 * call is wrapped in an Rpc, streamed with the configured compression and posted through the
 * shared transport. The decoded body is then returned, or thrown when the exception header says
 * so.
 */
package com.ralvanex.util.transport;

import com.ralvanex.util.application.JWSUtils;
import com.ralvanex.util.config.internal.RalvanexUtilConfig;
import com.ralvanex.util.io.CompressionType;
import com.ralvanex.util.transport.rpc.Rpc;
import com.ralvanex.util.transport.rpc.RpcStreamer;
import com.ralvanex.util.transport.rpc.SerializationType;
import com.ralvanex.util.transport.rpc.client.impl.CommonsRpcClientTransport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.apache.commons.lang3.Validate;
import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates client proxies of server services. Each call is sent as an Rpc in an HTTP POST to
 * {@code <application URL>/rpc/<interface name>} through CommonsRpcClientTransport; the proxy
 * returns the server's result or throws the server's exception. See RpcStreamer for the format.
 */
@ApplicationScoped
public class RemoteServiceFactory {

    private static final Logger log = LoggerFactory.getLogger(RemoteServiceFactory.class);

    /**
     * Path of the RPC endpoint below the application URL; the interface name follows it.
     */
    public static final String RPC_PATH = "/rpc/";

    @Inject
    private JWSUtils jwsUtils;

    @Inject
    private CommonsRpcClientTransport transport;

    @Inject
    private RalvanexUtilConfig config;

    /**
     * @return a proxy implementing the interface whose calls run on the server
     */
    public Object create(Class<?> serviceInterface) throws Exception {
        // Proxy.newProxyInstance accepts only interfaces, so a class fails here with a clear
        // message.
        Validate.isTrue(serviceInterface.isInterface(), "%s is not an interface", serviceInterface);
        String appUrl = jwsUtils.getApplicationURL();
        Validate.notNull(appUrl, "could not find application URL");
        // For example, an application URL of base and the interface a.B give base/rpc/a.B.
        String url = appUrl + RPC_PATH + serviceInterface.getName();
        log.debug("Creating remote proxy of {} at {}", serviceInterface.getName(), url);
        return Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class<?>[]{serviceInterface},
                new RemoteInvocationHandler(serviceInterface, url));
    }

    /**
     * It is an inner class, not static, so every call reads the factory's injected transport and
     * config; each proxy gets its own handler with its interface and URL.
     */
    private class RemoteInvocationHandler implements InvocationHandler {

        private final Class<?> serviceInterface;

        private final String url;

        RemoteInvocationHandler(Class<?> serviceInterface, String url) {
            this.serviceInterface = serviceInterface;
            this.url = url;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Calls to Object methods are answered locally and never sent; the JDK proxy passes
            // only equals, hashCode and toString here, so default covers toString.
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return "Remote " + serviceInterface.getName() + " at " + url;
                }
            }
            // The Rpc records the interface that create got, not method.getDeclaringClass(), so
            // the server looks the method up on that interface even when it is inherited.
            Rpc rpc = new Rpc(serviceInterface, method, args);
            try {
                return call(rpc);
            } catch (IOException e) {
                // An IOException is rethrown as is only when the method declares a matching type.
                // Otherwise the proxy would wrap the undeclared checked exception in
                // UndeclaredThrowableException, so it is thrown as UncheckedIOException.
                for (Class<?> declared : method.getExceptionTypes()) {
                    if (declared.isInstance(e)) {
                        throw e;
                    }
                }
                throw new UncheckedIOException("Remote call " + rpc + " failed", e);
            }
        }

        private Object call(Rpc rpc) throws Throwable {
            long ts = System.currentTimeMillis();
            // The same compression goes into the header, so the server can decode the body.
            CompressionType compression = config.getRpcCompression();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            RpcStreamer.write(compression, rpc, body);

            HttpPost post = new HttpPost(url);
            post.setHeader(RpcStreamer.COMPRESSION_HEADER, compression.name());
            post.setHeader(RpcStreamer.SERIALIZATION_HEADER, SerializationType.JAVA.name());
            // A ByteArrayEntity is repeatable, which lets the transport send the request again
            // after a 401.
            post.setEntity(new ByteArrayEntity(body.toByteArray(), ContentType.create(RpcStreamer.CONTENT_TYPE)));

            Object result;
            boolean thrown;
            // Closing the response frees the pooled connection on every path, including the throws
            // inside.
            try (CloseableHttpResponse resp = transport.execute(post)) {
                StatusLine sl = resp.getStatusLine();
                if (sl.getStatusCode() != HttpStatus.SC_OK) {
                    EntityUtils.consumeQuietly(resp.getEntity());
                    throw new IOException("Remote call " + rpc + " to " + url + " failed: " + sl.getStatusCode() + " " + sl.getReasonPhrase());
                }
                Header ch = resp.getFirstHeader(RpcStreamer.COMPRESSION_HEADER);
                // With no header the body is read as uncompressed; an unknown name makes valueOf
                // throw IllegalArgumentException.
                CompressionType rc = ch != null ? CompressionType.valueOf(ch.getValue()) : CompressionType.NONE;
                Header eh = resp.getFirstHeader(RpcStreamer.EXCEPTION_HEADER);
                // Only the value true, in any case, marks the body as a thrown Throwable.
                thrown = eh != null && Boolean.parseBoolean(eh.getValue());
                try (InputStream in = resp.getEntity().getContent()) {
                    result = RpcStreamer.read(rc, in);
                } catch (ClassNotFoundException e) {
                    throw new IOException("Could not read the result of " + rpc, e);
                }
            }
            log.debug("{} took {} ms", rpc, System.currentTimeMillis() - ts);
            // The server's exception is thrown after the response is closed. A server-side
            // IOException still goes through invoke's catch and is wrapped unless the method
            // declares it.
            if (thrown) {
                Throwable t = (Throwable) result;
                log.debug("{} threw {}", rpc, t.toString());
                throw t;
            }
            return result;
        }
    }
}
