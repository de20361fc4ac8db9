package com.ralvanex.util.transport.rpc.client.impl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * Qualifies the org.apache.http.client.CredentialsProvider that answers the server's
 * authentication for RPC and other calls through CommonsRpcClientTransport.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface RpcCredentialsProvider {
}
