package com.ralvanex.util.logging;

import java.io.Serializable;

import javax.annotation.Priority;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;

import org.slf4j.MDC;

/**
 * Puts the {@link Mdc} entry of the called method, or else of its class, into the SLF4J MDC for
 * the duration of the call and restores the previous value afterwards.
 */
@Mdc(key = "", value = "")
@Interceptor
@Priority(Interceptor.Priority.LIBRARY_BEFORE)
public class MdcInterceptor implements Serializable {

    private static final long serialVersionUID = 1L;

    @AroundInvoke
    public Object mdc(InvocationContext ctx) throws Exception {
        Mdc mdc = ctx.getMethod().getAnnotation(Mdc.class);
        if (mdc == null && ctx.getTarget() != null) {
            Class<?> type = ctx.getTarget().getClass();
            while (mdc == null && type != null) {
                mdc = type.getAnnotation(Mdc.class);
                type = type.getSuperclass();
            }
        }
        if (mdc == null) {
            return ctx.proceed();
        }
        String previous = MDC.get(mdc.key());
        MDC.put(mdc.key(), mdc.value());
        try {
            return ctx.proceed();
        } finally {
            if (previous != null) {
                MDC.put(mdc.key(), previous);
            } else {
                MDC.remove(mdc.key());
            }
        }
    }
}
