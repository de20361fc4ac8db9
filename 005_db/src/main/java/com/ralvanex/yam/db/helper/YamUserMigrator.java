/*
 * Finds a user of the given User subclass by user name, or creates and persists an inactive one if
 * none exists.
 */
package com.ralvanex.yam.db.helper;

import com.ralvanex.yam.model.user.User;

import java.util.List;

import javax.persistence.EntityManager;

public class YamUserMigrator {
    
    public static final <T extends User> T findOrCreateUser(EntityManager em, Class<T> appUserClass, String name) throws Exception {
        T user = null;
        // The entity name comes from the class's simple name, so it must match the JPA entity
        // name. If several users share the name, the first result is returned.
        List<T> l = em.createQuery("Select u from " + appUserClass.getSimpleName() + " u where u.userName = :name", appUserClass)
                .setParameter("name", name)
                .getResultList();
        
        if (!l.isEmpty()) {
            return l.get(0);
        }
        
        // newInstance needs an accessible no-argument constructor. The new user is persisted but
        // not flushed.
        user = appUserClass.newInstance();
        user.setUserName(name);
        user.setPassword(name);
        user.setActive(false);
        user.setChangePassword(false);
        em.persist(user);
        return user;
    }
}
