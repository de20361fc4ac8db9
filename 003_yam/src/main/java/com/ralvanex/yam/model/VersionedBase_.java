/*
 * Metamodel for VersionedBase, adding the Timestamp olVersion attribute to the id inherited from
 * Base_.
 */
package com.ralvanex.yam.model;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(VersionedBase.class)
public abstract class VersionedBase_ extends Base_ {

	public static volatile SingularAttribute<VersionedBase, Timestamp> olVersion;

}
