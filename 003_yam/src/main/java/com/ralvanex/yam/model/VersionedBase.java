/*
 * Adds an optimistic-locking Timestamp to Base, read through getOlVersion, with the woven
 * accessors for it. The name-based _persistence_get and _persistence_set answer "olVersion" and
 * pass every other name on to Base.
 */
package com.ralvanex.yam.model;

import java.sql.Timestamp;

import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;

/**
 * Base with an optimistic locking version: the time of the last update.
 * <p>
 * Woven as EclipseLink 2.7 weaves a subclass of a woven class (DummyEntity calls these members).
 */
@MappedSuperclass
public abstract class VersionedBase extends Base implements PersistenceWeaved, PersistenceObject,
        PersistenceWeavedFetchGroups, PersistenceWeavedChangeTracking {

    static final long serialVersionUID = 1L;

    /**
     * There is no public setter; only _persistence_set_olVersion or _persistence_set writes it.
     */
    @Version
    private Timestamp olVersion;

    protected VersionedBase() {
    }

    protected VersionedBase(PersistenceObject original) {
        super(original);
    }

    public Timestamp getOlVersion() {
        return _persistence_get_olVersion();
    }

    // EclipseLink weaving support

    @Override
    public Object _persistence_post_clone() {
        // Base's version already clears these four fields; the cache key and the refresh flag stay
        // as they are.
        super._persistence_post_clone();
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }

    @Override
    public Object _persistence_get(String name) {
        if (name == "olVersion") {
            return olVersion;
        }
        return super._persistence_get(name);
    }

    @Override
    public void _persistence_set(String name, Object value) {
        if (name == "olVersion") {
            olVersion = (Timestamp) value;
            // Returning here ends the chain, so Base never sees this name.
            return;
        }
        super._persistence_set(name, value);
    }

    /**
     * The fetch check first loads the version if a fetch group left it out.
     */
    public Timestamp _persistence_get_olVersion() {
        _persistence_checkFetched("olVersion");
        return olVersion;
    }

    public void _persistence_set_olVersion(Timestamp olVersion) {
        _persistence_checkFetchedForSet("olVersion");
        // The listener gets the old and new values before the field changes; passing the same
        // reference reports nothing.
        _persistence_propertyChange("olVersion", this.olVersion, olVersion);
        this.olVersion = olVersion;
    }
}
