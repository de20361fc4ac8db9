package com.ralvanex.util.jpa.eclipselink;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.metamodel.Attribute;

import org.eclipse.persistence.queries.AttributeGroup;
import org.eclipse.persistence.sessions.CopyGroup;

/**
 * A CopyGroup for an entity type that copies only the attributes in the group (cascade tree),
 * addressed through JPA metamodel attributes.
 */
public class TypedCopyGroup extends CopyGroup {

    private static final long serialVersionUID = 1L;

    private final boolean defaultGroup;

    private final Class<?> entityType;

    /**
     * @param defaultGroup true for the default group of the type built by CopyGroupFactory2, false
     * for a group holding only the attributes added to it
     * @param entityType the entity type (or the root of the entity types) the group copies
     */
    public TypedCopyGroup(boolean defaultGroup, Class<?> entityType) {
        super(entityType.getSimpleName());
        this.defaultGroup = defaultGroup;
        this.entityType = entityType;
        cascadeTree();
    }

    public void addAttribute(Attribute<?, ?> attribute) {
        addAttribute(attribute.getName());
    }

    /**
     * Adds the attribute, copied with the given group; a group already set for the attribute is
     * replaced.
     */
    public void addAttribute(Attribute<?, ?> attribute, TypedCopyGroup group) {
        removeAttribute(attribute.getName());
        addAttribute(attribute.getName(), (CopyGroup) group);
    }

    /**
     * @return the group the attribute is copied with, null if it has none
     */
    public TypedCopyGroup getGroup(Attribute<?, ?> attribute) {
        return (TypedCopyGroup) getGroup(attribute.getName());
    }

    public boolean isDefaultGroup() {
        return defaultGroup;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * Lists the attributes, each nested group by its type only.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TypedCopyGroup{").append(entityType.getSimpleName()).append(defaultGroup ? " (default)" : "").append(": ");
        Set<String> names = new TreeSet<>(hasItems() ? getItems().keySet() : Collections.<String>emptySet());
        boolean first = true;
        for (String name : names) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(name);
            AttributeGroup nested = getGroup(name);
            if (nested != null) {
                sb.append("->").append(nested instanceof TypedCopyGroup ? ((TypedCopyGroup) nested).getEntityType().getSimpleName() : nested.getName());
            }
        }
        return sb.append('}').toString();
    }
}
