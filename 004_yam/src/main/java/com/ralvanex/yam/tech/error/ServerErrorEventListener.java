/*
 * Observes CDI ErrorEvent notifications, wraps their logging events in an ErrorDetail tagged with
 * the server about-config under the label "Server", and lodges it with the ErrorService.
 */
package com.ralvanex.yam.tech.error;

import com.ralvanex.util.error.ErrorDetail;
import com.ralvanex.util.error.ErrorLodgementException;
import com.ralvanex.util.error.ErrorService;
import com.ralvanex.util.logging.logback.ErrorEvent;
import com.ralvanex.yam.tech.ServerConfig;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;

@ApplicationScoped
public class ServerErrorEventListener {
    
    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(ServerErrorEventListener.class);
    
    @Inject
    private ServerConfig config;
    
    @Inject
    private ErrorService errorService;
    
    public void processEvents(@Observes ErrorEvent errorEvent) {
        
        final ErrorDetail error = new ErrorDetail.Builder().about(config.getAboutConfig(), "Server")
                .events(errorEvent.getLoggingEvents()).build();
        try {
            errorService.lodge(error);
        } catch (ErrorLodgementException e) {
            // A lodgement failure is logged as a warning and rethrown unchecked, so it propagates
            // to whoever fired the event.
            log.warn("Error lodging error", e);
            throw new RuntimeException(e);
        }
    }
    
}
