/*
 * Makes remote service clients available for injection. Each producer method asks the injected
 * RemoteServiceFactory for a client of one service interface and casts the result to that
 * interface.
 */
package com.ralvanex.yam.tech.service.hessian;

import com.ralvanex.util.transport.RemoteServiceFactory;
import com.ralvanex.yam.service.OptimisticLockingService;
import com.ralvanex.yam.service.admin.AdminService;
import com.ralvanex.yam.service.dms.DmsService;
import com.ralvanex.yam.service.dms.mirror.MirrorService;
import com.ralvanex.yam.service.server.SharedConfigService;
import com.ralvanex.yam.service.template.TemplateService;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class RemoteServiceProducer {

    private static final Logger log = LoggerFactory.getLogger(RemoteServiceProducer.class);

    @Inject
    private RemoteServiceFactory factory;

    /**
     * The producers carry no scope annotation, so CDI's default dependent scope applies and each
     * injection point gets its own factory.create call.
     */
    @Produces
    public TemplateService newTemplateService() throws Exception {
        // The cast holds only if create returns an object that implements the class passed in.
        // Otherwise a ClassCastException reaches the injection point.
        return (TemplateService) factory.create(TemplateService.class);
    }

    @Produces
    public SharedConfigService newSharedConfigService() throws Exception {
        return (SharedConfigService) factory.create(SharedConfigService.class);
    }

    @Produces
    public AdminService newAdminService() throws Exception {
        return (AdminService) factory.create(AdminService.class);
    }

    @Produces
    public DmsService newDmsService() throws Exception {
        return (DmsService) factory.create(DmsService.class);
    }

    @Produces
    public MirrorService newMirrorService() throws Exception {
        return (MirrorService) factory.create(MirrorService.class);
    }

    @Produces
    public OptimisticLockingService newOptimisticLockingService() throws Exception {
        return (OptimisticLockingService) factory.create(OptimisticLockingService.class);
    }

}
