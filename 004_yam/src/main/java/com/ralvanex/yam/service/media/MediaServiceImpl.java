/*
 * Looks up Media entities straight through the entity manager and returns the managed result, with
 * no copying. findMedia(Long) runs outside a transaction and returns null when no row exists. The
 * deprecated overload loads an entity of any class and reads a named property from it as Media.
 */
package com.ralvanex.yam.service.media;

import com.ralvanex.util.reflect.RalvanexPropertyUtils;
import com.ralvanex.yam.model.media.Media;
import com.ralvanex.yam.tech.Yam;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.ExcludeDefaultInterceptors;
import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default MediaService implementation
 */
@Stateless
@ExcludeDefaultInterceptors
public class MediaServiceImpl implements MediaServiceLocal {
    
    private static final Logger log = LoggerFactory.getLogger(MediaServiceImpl.class);

    @Inject @Yam
    private EntityManager em;
    
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public Media findMedia(Long id) {
        return em.find(Media.class, id);
    }
    
    @Deprecated
    public Media findMedia(Class entityType, Object id, String attribute) {
        // A property that holds something other than Media causes a ClassCastException at the
        // cast.
        Object entity = em.find(entityType, id);
        return (Media) RalvanexPropertyUtils.getProperty(entity, attribute);
    }

}
