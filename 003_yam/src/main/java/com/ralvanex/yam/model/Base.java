package com.ralvanex.yam.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.eclipse.persistence.descriptors.changetracking.ChangeTracker;
import org.eclipse.persistence.internal.descriptors.PersistenceEntity;
import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.identitymaps.CacheKey;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;
import org.eclipse.persistence.queries.FetchGroup;
import org.eclipse.persistence.queries.FetchGroupTracker;
import org.eclipse.persistence.sessions.Session;

/**
 * Root of the persistent classes: a generated Long id, equality by id and class.
 * <p>
 * It carries what EclipseLink 2.7 weaving gives the root of a woven class tree (primary key and
 * cache key caching, fetch groups, attribute change tracking, PersistenceObject access), because
 * the woven subclasses (Media, Folder, DummyEntity) call it. EclipseLink does not weave a class
 * again that already declares PersistenceWeaved.
 */
@MappedSuperclass
public abstract class Base implements Serializable, Cloneable, PersistenceWeaved, PersistenceEntity, PersistenceObject,
        FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker, PersistenceWeavedChangeTracking {

    static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @Transient
    protected transient Object _persistence_primaryKey;
    @Transient
    protected transient CacheKey _persistence_cacheKey;
    @Transient
    protected transient PropertyChangeListener _persistence_listener;
    @Transient
    protected FetchGroup _persistence_fetchGroup;
    @Transient
    protected transient boolean _persistence_shouldRefreshFetchGroup;
    @Transient
    protected transient Session _persistence_session;

    protected Base() {
    }

    /**
     * Woven copy constructor, used by the subclasses' _persistence_new; copies nothing.
     */
    protected Base(PersistenceObject original) {
    }

    public Long getId() {
        return _persistence_get_id();
    }

    public void setId(Long id) {
        _persistence_set_id(id);
    }

    /**
     * The ids in iteration order.
     */
    public static long[] getIds(Collection<? extends Base> entities) {
        return entities.stream().mapToLong(Base::getId).toArray();
    }

    public static List<Long> getIdsList(Collection<? extends Base> entities) {
        List<Long> ret = new ArrayList<>(entities.size());
        for (Base b : entities) {
            ret.add(b.getId());
        }
        return ret;
    }

    /**
     * Same class and same id. An entity without an id equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass() || getId() == null) {
            return false;
        }
        return getId().equals(((Base) obj).getId());
    }

    @Override
    public int hashCode() {
        return getId() != null ? getId().hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " id=" + getId();
    }

    // EclipseLink weaving support (the members weaving adds to the root of a woven class tree)

    public Object _persistence_post_clone() {
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }

    @Override
    public Object _persistence_shallow_clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    @Override
    public Object _persistence_getId() {
        return _persistence_primaryKey;
    }

    @Override
    public void _persistence_setId(Object primaryKey) {
        _persistence_primaryKey = primaryKey;
    }

    @Override
    public CacheKey _persistence_getCacheKey() {
        return _persistence_cacheKey;
    }

    @Override
    public void _persistence_setCacheKey(CacheKey cacheKey) {
        _persistence_cacheKey = cacheKey;
    }

    /**
     * The abstract root has no instance of its own; woven concrete classes return theirs.
     */
    @Override
    public Object _persistence_new(PersistenceObject object) {
        throw new InstantiationError(getClass().getName());
    }

    /**
     * Property names are compared with ==: EclipseLink passes the interned attribute names.
     */
    @Override
    public Object _persistence_get(String name) {
        if (name == "id") {
            return id;
        }
        return null;
    }

    @Override
    public void _persistence_set(String name, Object value) {
        if (name == "id") {
            id = (Long) value;
        }
    }

    public Long _persistence_get_id() {
        _persistence_checkFetched("id");
        return id;
    }

    public void _persistence_set_id(Long id) {
        _persistence_checkFetchedForSet("id");
        _persistence_propertyChange("id", this.id, id);
        this.id = id;
    }

    @Override
    public PropertyChangeListener _persistence_getPropertyChangeListener() {
        return _persistence_listener;
    }

    @Override
    public void _persistence_setPropertyChangeListener(PropertyChangeListener listener) {
        _persistence_listener = listener;
    }

    /**
     * Tells the listener (set while the entity is managed) about a changed attribute.
     */
    public void _persistence_propertyChange(String name, Object oldValue, Object newValue) {
        if (_persistence_listener != null && oldValue != newValue) {
            _persistence_listener.propertyChange(new PropertyChangeEvent(this, name, oldValue, newValue));
        }
    }

    @Override
    public Session _persistence_getSession() {
        return _persistence_session;
    }

    @Override
    public void _persistence_setSession(Session session) {
        _persistence_session = session;
    }

    @Override
    public FetchGroup _persistence_getFetchGroup() {
        return _persistence_fetchGroup;
    }

    @Override
    public void _persistence_setFetchGroup(FetchGroup fetchGroup) {
        _persistence_fetchGroup = fetchGroup;
    }

    @Override
    public boolean _persistence_shouldRefreshFetchGroup() {
        return _persistence_shouldRefreshFetchGroup;
    }

    @Override
    public void _persistence_setShouldRefreshFetchGroup(boolean shouldRefresh) {
        _persistence_shouldRefreshFetchGroup = shouldRefresh;
    }

    @Override
    public void _persistence_resetFetchGroup() {
    }

    /**
     * Without a fetch group every attribute is fetched.
     */
    @Override
    public boolean _persistence_isAttributeFetched(String attribute) {
        return _persistence_fetchGroup == null || _persistence_fetchGroup.containsAttributeInternal(attribute);
    }

    /**
     * Loads an attribute that the fetch group left out.
     */
    public void _persistence_checkFetched(String attribute) {
        if (!_persistence_isAttributeFetched(attribute)) {
            EntityManagerImpl.processUnfetchedAttribute(this, attribute);
        }
    }

    public void _persistence_checkFetchedForSet(String attribute) {
        if (!_persistence_isAttributeFetched(attribute)) {
            EntityManagerImpl.processUnfetchedAttributeForSet(this, attribute);
        }
    }
}
