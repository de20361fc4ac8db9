package com.ralvanex.util.jpa;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.SingularAttribute;

import org.eclipse.persistence.internal.queries.AttributeItem;
import org.eclipse.persistence.jpa.JpaEntityManager;
import org.eclipse.persistence.queries.AttributeGroup;
import org.eclipse.persistence.sessions.CopyGroup;

/**
 * JPA helpers: typed queries and detached copies (EclipseLink).
 */
public final class JPAUtils {

    private JPAUtils() {
    }

    /**
     * @return a detached copy of the entity holding what the copy group names; null for null
     */
    public static <T> T copy(EntityManager em, CopyGroup copyGroup, T entity) {
        if (entity == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        T ret = (T) em.unwrap(JpaEntityManager.class).copy(entity, fresh(copyGroup));
        return ret;
    }

    /**
     * @return detached copies of the entities, in the same order; objects shared between them are
     * copied once
     */
    public static <T> List<T> copy(EntityManager em, CopyGroup copyGroup, List<T> entities) {
        if (entities == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        List<T> ret = (List<T>) em.unwrap(JpaEntityManager.class).copy(entities, fresh(copyGroup));
        return ret;
    }

    /**
     * @return a query for all entities of the type
     */
    public static <T> TypedQuery<T> selectAll(EntityManager em, Class<T> type) {
        CriteriaQuery<T> q = em.getCriteriaBuilder().createQuery(type);
        q.select(q.from(type));
        return em.createQuery(q);
    }

    /**
     * @return a query for the entities of the type whose attribute equals the value (is null for
     * a null value)
     */
    public static <T, A> TypedQuery<T> findByField(EntityManager em, Class<T> type, SingularAttribute<? super T, A> attribute, A value) {
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<T> q = cb.createQuery(type);
        Root<T> root = q.from(type);
        q.select(root).where(value == null ? cb.isNull(root.get(attribute)) : cb.equal(root.get(attribute), value));
        return em.createQuery(q);
    }

    /**
     * @return a deep copy of the group whose nested groups all share one new map of copies, so
     * that a copy run starts from scratch and keeps object identity across the copied graph
     */
    private static CopyGroup fresh(CopyGroup group) {
        CopyGroup ret = group.clone();
        shareCopies(ret, ret.getCopies(), Collections.newSetFromMap(new IdentityHashMap<>()));
        return ret;
    }

    private static void shareCopies(CopyGroup group, Map<?, ?> copies, Set<CopyGroup> visited) {
        if (!visited.add(group)) {
            return;
        }
        group.setCopies(copies);
        if (!group.hasItems()) {
            return;
        }
        for (AttributeItem item : group.getItems().values()) {
            if (item.getGroup() instanceof CopyGroup) {
                shareCopies((CopyGroup) item.getGroup(), copies, visited);
            }
            if (item.getGroups() != null) {
                for (AttributeGroup nested : item.getGroups().values()) {
                    if (nested instanceof CopyGroup) {
                        shareCopies((CopyGroup) nested, copies, visited);
                    }
                }
            }
        }
    }
}
