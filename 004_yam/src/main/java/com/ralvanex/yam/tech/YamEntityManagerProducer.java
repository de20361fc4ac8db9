package com.ralvanex.yam.tech;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * Produces the {@code @Yam EntityManager}: the container-managed (JTA, transaction-scoped)
 * EntityManager of the persistence unit {@value #UNIT_NAME} (META-INF/persistence.xml).
 */
@ApplicationScoped
public class YamEntityManagerProducer {

    public static final String UNIT_NAME = "yam";

    @Produces
    @Yam
    @PersistenceContext(unitName = UNIT_NAME)
    private EntityManager em;
}
