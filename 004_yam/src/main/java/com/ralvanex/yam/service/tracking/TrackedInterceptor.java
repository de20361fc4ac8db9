/*
 * Intercepts @Tracked bean calls and, when tracking is enabled, records user activity before the
 * call proceeds. A method without @NotTracked is logged as a request under the bean's simple class
 * name, the method name and the remote address and host. @NotTracked(trackOnline = true) only
 * marks the user online. A plain @NotTracked records nothing. The tracker methods are
 * @Asynchronous, so the intercepted call does not wait for them.
 */
package com.ralvanex.yam.service.tracking;

import com.ralvanex.util.web.remoteinfo.RemoteInfo;
import com.ralvanex.yam.tech.ServerConfig;

import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks logged in users & their requests
 */
@Interceptor
@Tracked
public class TrackedInterceptor {
    
    private static final Logger log = LoggerFactory.getLogger(TrackedInterceptor.class);    

    @Inject
    private TrackingServiceImpl tracker;
       
    @Inject
    private RemoteInfo remoteInfo;
    
    @Inject
    private ServerConfig config;

    @AroundInvoke
    private Object track(InvocationContext invocationContext) throws Exception {
        // With tracking disabled, the call proceeds with no annotation lookup or tracker call.
        if (!config.isTrackingEnabled()) {
            return invocationContext.proceed();
        }
        final String beanName = invocationContext.getTarget().getClass().getSimpleName();
        final String methodName = invocationContext.getMethod().getName();        
        // Only the annotation on the invoked method is read. A @NotTracked placed on the class is
        // not consulted here.
        final NotTracked notTracked = invocationContext.getMethod().getAnnotation(NotTracked.class);
        final boolean track = notTracked == null;
        final boolean trackOnline = notTracked != null && notTracked.trackOnline(); //method level
        log.trace("TrackedInterceptor id={} bean {} method {} remoteInfo {} @NotTracked {} trackOnline {}", System.identityHashCode(this), beanName, methodName, remoteInfo, notTracked, trackOnline);
        if(track) {
            tracker.trackRequest(beanName, methodName, remoteInfo.getRemoteAddress(), remoteInfo.getRemoteHost());
        } else {
            if(trackOnline) {
                tracker.trackOnline();
            }
        }
        // Tracking starts before the target runs, so it is recorded even when the call then fails.
        return invocationContext.proceed();
    }
}
