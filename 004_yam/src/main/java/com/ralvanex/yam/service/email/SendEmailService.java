/*
 * Stateless EJB that delivers Email objects through an OutgoingEmailService built from the
 * server's outgoing email configuration, either blocking or on a container-managed asynchronous
 * call, logging and rethrowing every failure as ServiceException.
 */
package com.ralvanex.yam.service.email;

import com.ralvanex.util.email.Email;
import com.ralvanex.util.email.OutgoingEmailService;
import com.ralvanex.yam.service.error.ServiceException;
import com.ralvanex.yam.tech.ServerConfig;

import java.util.concurrent.Future;

import javax.annotation.PostConstruct;
import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@LocalBean
public class SendEmailService {

    private final static Logger log = LoggerFactory.getLogger(SendEmailService.class);

    @Inject
    private ServerConfig config;
    
    private OutgoingEmailService outgoingEmailService;
    

    @PostConstruct
    private void init() {
        // Runs after injection, so config is already set; each bean instance builds its own
        // OutgoingEmailService.
        this.outgoingEmailService = new OutgoingEmailService(config.getOutgoingEmailConfig());
    }

    @Asynchronous
    public Future<Void> sendAsync(Email email) {
        send(email);
        // The future carries no value and is returned only after send completed without throwing.
        return new AsyncResult<> (null);
    }

    public void send(Email email)  throws ServiceException {
        long ts = System.currentTimeMillis();
        try {
            outgoingEmailService.sendEmail(email);
            ts = System.currentTimeMillis() - ts;
            log.debug("Sending email {} took {}", email, ts);
        } catch(Throwable e){
            log.error("Exception sending email",e);
            // Catching Throwable means even Errors from the mail layer reach the caller as a
            // ServiceException with the original as cause.
            throw new ServiceException("Exception sending email, will rethrow in ServiceException to force transaction rollback if tx present", e);
        }
    }
    
}
