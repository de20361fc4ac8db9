/*
 * Records user activity in its own transactions. trackRequest and trackOnline look up the User
 * whose user name equals the caller principal's name, mark that user online and stamp the last
 * request date. trackRequest also stores a UserRequest row. Both run asynchronously in
 * REQUIRES_NEW transactions, apart from the caller's transaction. cleanupRequestsOlderThan
 * bulk-deletes old request rows.
 */
package com.ralvanex.yam.service.tracking;

import com.ralvanex.util.jpa.JPAUtils;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.model.user.UserRequest;
import com.ralvanex.yam.model.user.UserRequest_;
import com.ralvanex.yam.model.user.User_;
import com.ralvanex.yam.service.user.UserServiceLocal;
import com.ralvanex.yam.tech.ServerConfig;
import com.ralvanex.yam.tech.Yam;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

import javax.annotation.Resource;
import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.Root;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@LocalBean
@Stateless
public class TrackingServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(TrackingServiceImpl.class);
    
    @Inject @Yam
    private EntityManager em;
    
    @Resource
    private SessionContext ctx;
    
    @Inject
    private ServerConfig config;

    @EJB
    private UserServiceLocal userService;
    
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)    
    public Future<Void> trackRequest(String service, String method, String remoteAddress, String remoteHost) {
        // The enabled check is repeated here because this method can also be called without going
        // through the interceptor.
        if (!config.isTrackingEnabled()) {
            return new AsyncResult<>(null);
        }        
        final User user = getUserTrackOnline();
        if (user != null) {
            UserRequest ur = new UserRequest();
            ur.setService(service);
            ur.setMethod(method);
            // The request date is copied from the user's last request date, which was just
            // stamped, so the row and the user share one timestamp.
            ur.setDate(user.getLastRequestDate());
            ur.setRemoteAddress(remoteAddress);
            ur.setRemoteHost(remoteHost);
            ur.setUser(user);
            log.trace("Persisting User request {} ", ur);
            em.persist(ur);
        } else {
            // With no User for the principal name, only a warning is logged and no row is stored.
            log.warn("User not logged in for request service:{} method:{} remoteAddr:{} remoteHost:{}", service, method, remoteAddress, remoteHost);
        }
        // The Future is already complete and holds null.
        return new AsyncResult<>(null);
    }

    @Asynchronous    
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void trackOnline() {
        if (!config.isTrackingEnabled()) {
            return;
        }        
        // Only the online flag and last request date change; no request row is stored.
        getUserTrackOnline();
    }

    private User getUserTrackOnline() {
        final User u = getUserIfLoggedIn();
        if (u != null) {
            u.setOnline(true);
            u.setLastRequestDate(new Date());
        }
        // The flush writes the user update within this new transaction. It runs even when no user
        // was found.
        em.flush();
        return u;
    } 

    private User getUserIfLoggedIn() {
        final String userName = ctx.getCallerPrincipal().getName();
        // setMaxResults(1) picks a single user if several share the name, and no match gives null.
        final List<User> l =  JPAUtils.findByField(em,User.class,User_.userName,userName).setMaxResults(1).getResultList();
        return l.isEmpty() ? null : l.get(0);
    }
    
    public void cleanupRequestsOlderThan(Date before) {
        CriteriaBuilder cb = em.getCriteriaBuilder();

        CriteriaDelete<UserRequest> delete
            = cb.createCriteriaDelete(UserRequest.class);
        Root<UserRequest> root = delete.from(UserRequest.class);
        // The comparison is strict: with before set to midnight, a request dated exactly midnight
        // is kept.
        delete.where(cb.lessThan(root.get(UserRequest_.date), before));
        // A bulk delete goes straight to the database and skips entities already loaded in the
        // persistence context. No transaction attribute is declared, so the EJB default REQUIRED
        // applies.
        int deleted = em.createQuery(delete).executeUpdate();
        log.debug("cleaned up {} entries", deleted);
    }
    
}
