/*
 * Metamodel for DummyEntity, adding no attributes beyond those inherited from VersionedBase_.
 */
package com.ralvanex.yam.model;

import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = DummyEntity.class)
@SuppressWarnings({"all", "serial"})
public class DummyEntity_ extends VersionedBase_ {

}
