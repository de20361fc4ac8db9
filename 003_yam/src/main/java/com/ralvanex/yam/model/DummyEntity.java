/*
 * Concrete entity with no fields of its own, inheriting the id and timestamp version from
 * VersionedBase and meeting EclipseLink's persistence interfaces by handing each call to the
 * superclass.
 */
package com.ralvanex.yam.model;

import javax.persistence.Entity;

import lombok.NoArgsConstructor;

import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;

@Entity
@SuppressWarnings({"all", "serial"})
@NoArgsConstructor
public class DummyEntity extends VersionedBase implements PersistenceWeaved, PersistenceObject,
		PersistenceWeavedFetchGroups, PersistenceWeavedChangeTracking {

	@Override
	public Object _persistence_post_clone() {
		// After the superclass copies state, this clone drops the listener, fetch group, session
		// and cached primary key, so it holds none of those from the object it was cloned from.
		super._persistence_post_clone();
		this._persistence_listener = null;
		this._persistence_fetchGroup = null;
		this._persistence_session = null;
		this._persistence_primaryKey = null;
		return this;
	}

	@Override
	public Object _persistence_new(final PersistenceObject original) {
		return new DummyEntity(original);
	}

	public DummyEntity(final PersistenceObject original) {
		super(original);
	}

	@Override
	public Object _persistence_get(final String s) {
		return super._persistence_get(s);
	}

	@Override
	public void _persistence_set(final String s, final Object o) {
		super._persistence_set(s, o);
	}


}
