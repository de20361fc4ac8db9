/*
 * Lists the storage providers marked active, lowest downloadOrder first, using a Criteria query
 * built on the StorageProvider_ metamodel.
 */
package com.ralvanex.yam.service.dms.storage;

import com.ralvanex.yam.model.dms.storage.StorageProvider;
import com.ralvanex.yam.model.dms.storage.StorageProvider_;
import com.ralvanex.yam.tech.Yam;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Root;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class StorageProviderService  {

    @Inject @Yam
    private EntityManager em;
    
    public List<StorageProvider> getActiveProviders(){
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<StorageProvider> cq = cb.createQuery(StorageProvider.class);
        
        Root<StorageProvider> from = cq.from(StorageProvider.class);
        CriteriaQuery<StorageProvider> select = cq.select(from);
        cq.where(cb.equal(from.get(StorageProvider_.active),true));
        // Ascending order puts the lowest downloadOrder first; ties have no defined order.
        select.orderBy(new Order[]{cb.asc( from.get(StorageProvider_.downloadOrder))});
        // Returns an empty list, not null, when no provider is active; RevisionDataCleanupBatch
        // checks this with isEmpty().
        return em.createQuery(select).getResultList();
    }
}
