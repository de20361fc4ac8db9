package com.ralvanex.yam.tech.service.hessian;

import com.ralvanex.util.transport.RemoteServiceFactory;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.user.UserService;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CDI producers of the remote UserService, built by RemoteServiceFactory like the other remote
 * services. The client injects it both raw (UserService) and parameterized
 * (UserService&lt;? extends User&gt;); CDI matches a raw bean only to a raw injection point and a
 * UserService&lt;User&gt; bean only to the parameterized one, so each shape has its own producer.
 */
@ApplicationScoped
public class UserServiceProducer {

    private static final Logger log = LoggerFactory.getLogger(UserServiceProducer.class);

    @Inject
    private RemoteServiceFactory factory;

    @Produces
    public UserService newUserService() throws Exception {
        return create();
    }

    @Produces
    @SuppressWarnings("unchecked")
    public UserService<User> newTypedUserService() throws Exception {
        return create();
    }

    private UserService create() throws Exception {
        log.debug("Creating remote UserService");
        return (UserService) factory.create(UserService.class);
    }
}
