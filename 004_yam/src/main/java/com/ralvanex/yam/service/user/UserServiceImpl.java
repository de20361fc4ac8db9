/*
 * Generic base service for one user entity type. It lists users and groups, saves users after a
 * duplicate-name check, sets passwords and can email login details. It also finds the current user
 * by matching the caller principal's name to userName. getUserIfLoggedIn is the lookup that
 * getLoggedInUser, logout, login and changePassword all go through. Read-only methods run with
 * NOT_SUPPORTED, while save, resetPassword, logout and changePassword are REQUIRED so their entity
 * changes commit. Results go back through copyFull or JPAUtils.copy rather than as the entities
 * the query returned.
 */
package com.ralvanex.yam.service.user;

import com.ralvanex.util.jpa.JPAUtils;
import com.ralvanex.util.logging.Logged;
import com.ralvanex.yam.model.Base_;
import com.ralvanex.yam.model.template.model.LogonDetailsEmail;
import com.ralvanex.yam.model.user.Group;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.model.user.UserLogon;
import com.ralvanex.yam.model.user.User_;
import com.ralvanex.yam.service.error.ServiceErrorCode;
import com.ralvanex.yam.service.error.ServiceException;
import com.ralvanex.yam.service.media.AbstractDomainService;
import com.ralvanex.yam.service.tracking.NotTracked;
import com.ralvanex.yam.service.tracking.Tracked;
import com.ralvanex.yam.service.tracking.TrackingServiceImpl;
import com.ralvanex.yam.tech.ServerConfig;

import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.apache.commons.lang3.Validate;
import org.eclipse.persistence.sessions.CopyGroup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Logged
@Tracked
public abstract class UserServiceImpl<T extends User> extends AbstractDomainService<T, Long> implements UserServiceLocal<T> {

    private static final Logger log = LoggerFactory.getLogger(UserServiceImpl.class);

    @Inject
    private TrackingServiceImpl tracker;
    
    @Inject
    private ServerConfig config;
    
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<T> findAllUsers() {
        // Loads every row of the concrete entity type, then passes the whole list through
        // copyFull.
        return copyFull(JPAUtils.selectAll(em, getEntityType()).getResultList());
    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<Group> findAllGroups() {
        List<Group> l = JPAUtils.selectAll(em, Group.class).getResultList();
        // The groups are copied with the producer's default CopyGroup for Group, which is the
        // EclipseLink object that decides which attributes the copy carries.
        CopyGroup ucg = getCopyGroupProducer().newDefaultCopyGroup(Group.class);
        return JPAUtils.copy(em, ucg, l);
    }
    
    
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public T save(T user, boolean emailPassword) throws ServiceException {
        // When hasMatching finds a userName equal to this user's, the method fails with
        // USER_DUPLICATE_NAME and that name as the parameter, before anything is merged.
        if (hasMatching(user, User_.userName, user.getUserName())) {
            throw new ServiceException(ServiceErrorCode.USER_DUPLICATE_NAME, user.getUserName());
        }

        // merge returns the managed instance, so user is reassigned. The flush sends the write to
        // the database before any email goes out, so database errors surface first.
        user = em.merge(user);
        em.flush();

        if (emailPassword) {
            // emailPassword wraps every failure in a RuntimeException, which under
            // container-managed transactions rolls back the merged user as well.
            emailPassword(user);
        }
        return copyFull(user);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void resetPassword(Long userId, String password, boolean changePassword, boolean emailPassword) {
        // No merge or flush follows, because the changes to this managed entity are written when
        // the REQUIRED transaction commits.
        User u = em.find(User.class, userId);
        u.setPassword(password);
        u.setChangePassword(changePassword);
        if (emailPassword) {
            emailPassword(u);
        }
    }

    
    
    
    @Override
    @NotTracked(trackOnline = false)
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public T getLoggedInUser() {
        // Turns the null from getUserIfLoggedIn into an IllegalStateException, for callers that
        // need a user.
        T user = getUserIfLoggedIn();
        if (user == null) {
            throw new IllegalStateException("No user found for the current caller");
        }
        return user;
    }
    
    @Override
    @NotTracked(trackOnline = false)
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public T getUserIfLoggedIn() {
        String userName = ctx.getCallerPrincipal().getName();
        // setMaxResults(1) means at most one row comes back even if several match the caller's
        // name.
        List<T> l = JPAUtils.findByField(em, getEntityType(), User_.userName, userName).setMaxResults(1).getResultList();
        // The user may have been deleted.
        return l.isEmpty() ? null : l.get(0);
    }
    
    @NotTracked(trackOnline = false)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void logout() {
        // get() blocks until the asynchronous tracking finishes, which keeps the order set by the
        // next comment. Interruption or a tracking failure is only logged, and logout still goes
        // on.
        try {
            // the tracking marks the user online: it must be done before the user is marked offline
            tracker.trackRequest(this.getClass().getSimpleName(), "logout", remoteInfo.getRemoteAddress(), remoteInfo.getRemoteHost()).get();
        } catch (InterruptedException | ExecutionException ex) {
            log.warn("Log out not tracked", ex);
        }
        // If no row matches the caller, nothing is marked offline. Otherwise the online flag is
        // saved on commit.
        T user = getUserIfLoggedIn();
        if (user != null) {
            user.setOnline(false);
        }
    }
    
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public UserLogon<T> login() {
        // Throws IllegalStateException when the caller has no user row, so no UserLogon is built
        // for that caller.
        T raw = getLoggedInUser();
        T copy = copyFull(raw);
        List<Group> groups = findAllGroups();
        return new UserLogon<>(copy, groups);
    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<Long> getOnlineUserIds() {
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Long> cq = cb.createQuery(Long.class);
        // The query selects from User itself rather than the entity type T, returning the ids of
        // rows whose online flag is true.
        Root<User> from = cq.from(User.class);
        cq.where(cb.equal(from.get(User_.online), true));
        cq.select(from.get(Base_.id));
        return em.createQuery(cq).getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public T changePassword(char[] newPassword) {
        T u = getLoggedInUser();
        log.debug("User {} changing password", u.getUserName());
        // The char array is turned into a String and stored as given, and the changePassword flag
        // is cleared. The flush then writes both before the copy is made.
        u.setPassword(new String(newPassword));
        u.setChangePassword(false);
        em.flush();
        return copyFull(u);
    }

    /**
     * A missing full name or email makes Validate throw. That error and any sending error are
     * rethrown wrapped in a RuntimeException.
     */
    private void emailPassword(User user) {
        try {
            Validate.isTrue(user.getFullName() != null, "User %s does not have an associated contact", user.getUserName());
            Validate.isTrue(user.getEmail() != null, "User %s does not have an associated email address ", user.getFullName());
            
            log.debug("Sending Login Details email to user{} homePage: {}", user, config.getBaseUrl());
            // The message body comes from a LogonDetailsEmail built from the user and the
            // configured base URL. It is sent to the user's email address.
            emailService.sendEmail("Login Details", new LogonDetailsEmail(user, config.getBaseUrl()), user.getEmail());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
