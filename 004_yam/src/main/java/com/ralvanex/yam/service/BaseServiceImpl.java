/*
 * Looks up any Base entity by type and primary key through the injected entity manager, giving
 * null when none exists.
 */
package com.ralvanex.yam.service;

import com.ralvanex.yam.model.Base;
import com.ralvanex.yam.tech.Yam;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;

@Stateless
@LocalBean
public class BaseServiceImpl {
    @Inject @Yam private EntityManager em;
    
    public <T extends Base> T find(Class<T> c, Long id){
        return em.find(c, id);
    }
}
