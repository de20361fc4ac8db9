/*
 * Base for services over one entity type T with id type I; each subclass names T through
 * getEntityType. find and save run in a transaction, which overrides the class-level
 * NOT_SUPPORTED, and hand back copies built by JPAUtils.copy with EclipseLink CopyGroups from
 * CopyGroupProducer rather than the managed instances. Other methods run without a transaction.
 * Subclasses share the injected entity manager, session context, remote info and document, DMS,
 * email and user services. Because Tracked is @Inherited, every subclass carries the tracking
 * interceptor binding.
 */
package com.ralvanex.yam.service.media;

import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.util.jpa.JPAUtils;
import com.ralvanex.util.logging.Logged;
import com.ralvanex.util.web.remoteinfo.RemoteInfo;
import com.ralvanex.yam.domain.copy.CopyGroupProducer;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.DomainService;
import com.ralvanex.yam.service.dms.DmsServiceLocal;
import com.ralvanex.yam.service.document.DocumentGenerationService;
import com.ralvanex.yam.service.email.EmailService;
import com.ralvanex.yam.service.email.YamEmail;
import com.ralvanex.yam.service.tracking.Tracked;
import com.ralvanex.yam.service.user.UserServiceLocal;
import com.ralvanex.yam.tech.Yam;

import java.util.List;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.SessionContext;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.metamodel.SingularAttribute;

import org.apache.commons.lang3.Validate;
import org.eclipse.persistence.sessions.CopyGroup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides some common services for services on domain objects.
 **/
@Logged
@Tracked
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public abstract class AbstractDomainService<T, I> implements DomainService<T, I> {

    private static final Logger log = LoggerFactory.getLogger(AbstractDomainService.class);

    @Inject
    @Yam
    protected EntityManager em;
    
    @Inject
    protected RemoteInfo remoteInfo;
    
    @Resource
    protected SessionContext ctx;
    
    @Inject
    protected DocumentGenerationService documentGeneration;

    @EJB
    protected DmsServiceLocal dmsService;

    @Inject
    protected EmailService emailService;

    @EJB
    protected UserServiceLocal userService;

    @Inject
    private CopyGroupProducer copyGroupProducer;

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public T find(I id) {
        // Looking up by the declared type also finds subclass rows in a JPA inheritance mapping.
        // When nothing matches, Validate.notNull throws NullPointerException with this message, so
        // find never returns null.
        T entity = em.find(getEntityType(), id);
        Validate.notNull(entity, "No entity of type " + getEntityType().getSimpleName() + " could be found for id " + id);
        entity = (T) em.find(entity.getClass(), id); //look up again by the concrete class
        // The copy group is built for the entity's runtime class, so subclass attributes are
        // covered.
        return copy(entity);
    }    
    
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public T save(T entity) {
        // merge returns a managed instance rather than the argument, so the copy is taken from
        // that returned instance.
        entity = em.merge(entity);
        return copy(entity);
    }
    
    protected <U> U copy(U entity) {
        if(entity == null) {
            return null;
        }        
        // A null entity yields null without asking the producer for a copy group.
        return copy(entity, newDefaultCopyGroup(entity.getClass()));
    }

    protected <U> List<U> copy(List<U> list) {
        if(list.isEmpty()) {
            return list;
        }
        
        // Picks the most general class among the list's runtime classes. It starts from the first
        // element's class and switches to a later class only when that class is a supertype of the
        // current pick.
        Class commonSuper = null;
        for(U o : list) {
            Class c = o.getClass();
            if(commonSuper == null) {
                commonSuper = c;
            } else {
                // For example, with [Video, Media] where Video extends Media, the pick moves from
                // Video to Media. With unrelated classes [Video, Audio], it stays on Video.
                if(c != commonSuper && c.isAssignableFrom(commonSuper)) {
                    commonSuper = c;
                }
            }
        }
        return copy(list, newDefaultCopyGroup(commonSuper));
    }
    
    /**
     * An empty list is returned as it is, without calling JPAUtils.
     */
    protected <U> List<U> copy(List<U> entities, CopyGroup cg) {
        if(entities.isEmpty()) {
            return entities;
        }
        
        return JPAUtils.copy(em, cg, entities);
    }
    
    protected <U> U copy(U entity, CopyGroup copyGroup) {
        if(entity == null) {
            return null;
        }
        return JPAUtils.copy(em, copyGroup, entity);
    }

    /**
     * Uses the declared entity type, not a subclass, so subclass-only attributes follow whatever
     * the producer builds for T.
     */
    protected CopyGroup newDefaultCopyGroup() {
        return copyGroupProducer.newDefaultCopyGroup(getEntityType());
    }

    protected CopyGroup newDefaultCopyGroup(Class c) {
        return copyGroupProducer.newDefaultCopyGroup(c);
    }    
    
    /**
     * Determines if this entity has any matching copies based on the specified field
     * @param <A> the type of attribute that we are comparing
     * @param entity the entity instance being validated
     * @param matchField the field to match
     * @param matchValue the value that we need to match to
     * @return <b>true</b> if there are other entities that match
     *          <b>false</b> otherwise
     */
    protected <A> boolean hasMatching(T entity, SingularAttribute<? super T,A> matchField,A matchValue) {
        // Matches on one singular attribute across all rows of the declared entity type.
        TypedQuery<T> query = JPAUtils.findByField(em,getEntityType(),matchField,matchValue);
        List<T> records = query.getResultList();
        if (records.isEmpty()) {
            return false; //no matching record
        }
        // Only a single result equal to entity counts as no copy. Two or more results return true
        // even when one of them is entity itself, so the outcome depends on T's equals.
        if (records.size() == 1 && records.get(0).equals(entity)) {
            return false; //1st record is the same entity, there are no copies
        }
        return true; //matching entities exist
    }
    
    protected YamEmail newEmail() {
        // Each call asks Cdi for a fresh YamEmail lookup instead of using an injected field.
        return Cdi.get(YamEmail.class);
    }

    public <U extends User> U getLoggedInUser() {
        // The cast is unchecked. A caller that expects a narrower User subtype than the one
        // returned gets a ClassCastException at its own assignment.
        return (U) userService.getLoggedInUser();
    }
    
    /**
     * Drives find, hasMatching and the no-argument default copy group.
     */
    protected abstract Class<T> getEntityType();
    
    // Deprecated methods
    @Deprecated
    protected T copyFull(T entity) {
        return copy(entity, getFullCopyGroup());
    }
    
    @Deprecated
    protected CopyGroup getFullCopyGroup() {
        // Builds the same group as newDefaultCopyGroup(), so copyFull and copy give the same
        // result for T.
        return copyGroupProducer.newDefaultCopyGroup(getEntityType());
    }
    
    @Deprecated
    protected List<T> copyFull(List<T> entities) {
        return copy(entities, getFullCopyGroup());
    }

    protected CopyGroupProducer getCopyGroupProducer() {
        return copyGroupProducer;
    }
}
