package com.ralvanex.util.transport.rpc.client.impl;

import com.ralvanex.util.env.ApplicationInstanceUUID;

import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client's HTTP connection to the server: one pooled Apache HttpClient with a cookie store
 * that sends BASIC credentials preemptively from the {@link RpcCredentialsProvider} bean and the
 * {@value #APPLICATION_INSTANCE_HEADER} header on every request. When the server still answers
 * 401 the credentials are cleared, so that the provider asks for new ones, and the request is
 * sent again.
 */
@ApplicationScoped
public class CommonsRpcClientTransport {

    private static final Logger log = LoggerFactory.getLogger(CommonsRpcClientTransport.class);

    public static final String APPLICATION_INSTANCE_HEADER = "-x-ralvanex-application-instance";

    private static final int MAX_AUTH_ATTEMPTS = 10;

    @Inject
    @RpcCredentialsProvider
    private Instance<CredentialsProvider> credentialsProvider;

    private CloseableHttpClient client;

    @PostConstruct
    private void init() {
        PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
        cm.setMaxTotal(50);
        cm.setDefaultMaxPerRoute(20);
        client = HttpClients.custom()
                .setConnectionManager(cm)
                .setDefaultCookieStore(new BasicCookieStore())
                .build();
    }

    @PreDestroy
    private void close() {
        try {
            client.close();
        } catch (IOException e) {
            log.debug("Exception closing http client", e);
        }
    }

    /**
     * Executes the request. The caller must close the response.
     *
     * @return the response; a 401 only when the credentials were refused
     * {@value #MAX_AUTH_ATTEMPTS} times, or the request could not be sent again
     */
    public CloseableHttpResponse execute(HttpUriRequest request) throws IOException {
        request.setHeader(APPLICATION_INSTANCE_HEADER, ApplicationInstanceUUID.VALUE);
        HttpHost target = URIUtils.extractHost(request.getURI());
        CredentialsProvider creds = credentialsProvider.isResolvable() ? credentialsProvider.get() : null;
        boolean repeatable = !(request instanceof HttpEntityEnclosingRequest)
                || ((HttpEntityEnclosingRequest) request).getEntity() == null
                || ((HttpEntityEnclosingRequest) request).getEntity().isRepeatable();
        for (int attempt = 1;; attempt++) {
            HttpClientContext ctx = HttpClientContext.create();
            if (creds != null) {
                ctx.setCredentialsProvider(creds);
                AuthCache authCache = new BasicAuthCache();
                authCache.put(target, new BasicScheme());
                ctx.setAuthCache(authCache);
            }
            CloseableHttpResponse resp = client.execute(request, ctx);
            if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_UNAUTHORIZED || creds == null
                    || !repeatable || attempt >= MAX_AUTH_ATTEMPTS) {
                return resp;
            }
            log.debug("{} refused the credentials for {} (attempt {})", target, request.getRequestLine(), attempt);
            EntityUtils.consumeQuietly(resp.getEntity());
            resp.close();
            // the provider asks for new credentials when the request is sent again
            creds.clear();
        }
    }
}
