/*
 * Declares JPA typed attribute handles for Money's amount and currency, so criteria queries can
 * name them without string paths.
 */
package com.ralvanex.yam.model.financial;

import java.math.BigDecimal;
import java.util.Currency;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The static metamodel for the Money embeddable
 */
@StaticMetamodel(Money.class)
public class Money_ {
	/**
	 * This is null until the persistence provider fills it.
	 */
	public static volatile SingularAttribute<Money, BigDecimal> amount;
	public static volatile SingularAttribute<Money, Currency> currency;
}
