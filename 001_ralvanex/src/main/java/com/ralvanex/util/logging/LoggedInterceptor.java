/*
 * Wraps each intercepted call to time it and log entry, exit or the thrown exception under the
 * logger of the method's declaring class. When that logger has debug off, the call goes straight
 * through with no timing.
 */
package com.ralvanex.util.logging;

import java.io.Serializable;

import javax.annotation.Priority;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs, at debug level with the target's logger, each call of a {@link Logged} bean with its
 * duration.
 */
@Logged
@Interceptor
@Priority(Interceptor.Priority.LIBRARY_BEFORE)
public class LoggedInterceptor implements Serializable {

    private static final long serialVersionUID = 1L;

    @AroundInvoke
    public Object log(InvocationContext ctx) throws Exception {
        Logger log = LoggerFactory.getLogger(ctx.getMethod().getDeclaringClass());
        if (!log.isDebugEnabled()) {
            return ctx.proceed();
        }
        String method = ctx.getMethod().getName();
        long ts = System.currentTimeMillis();
        log.debug("{}: ENTRY", method);
        try {
            Object ret = ctx.proceed();
            log.debug("{}: EXIT after {} ms", method, System.currentTimeMillis() - ts);
            return ret;
        } catch (Exception e) {
            // The exception is logged and rethrown unchanged, so callers see the same failure as
            // without the interceptor.
            log.debug("{}: threw {} after {} ms", method, e, System.currentTimeMillis() - ts);
            throw e;
        }
    }
}
