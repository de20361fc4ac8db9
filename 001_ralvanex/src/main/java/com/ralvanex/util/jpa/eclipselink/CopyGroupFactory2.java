package com.ralvanex.util.jpa.eclipselink;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.metamodel.Attribute;
import javax.persistence.metamodel.ManagedType;
import javax.persistence.metamodel.Metamodel;
import javax.persistence.metamodel.PluralAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds, from the JPA metamodel, a default TypedCopyGroup per entity type: every attribute of
 * the type and of its subclasses, with each relationship copied through the default group of the
 * related type (so the groups nest recursively), except the excluded attributes, which are left
 * out wherever they appear.
 */
public class CopyGroupFactory2 {

    private static final Logger log = LoggerFactory.getLogger(CopyGroupFactory2.class);

    private final Metamodel metamodel;

    private final Map<Class<?>, TypedCopyGroup> groups = new LinkedHashMap<>();

    private final Set<Attribute<?, ?>> excluded = new LinkedHashSet<>();

    public CopyGroupFactory2(EntityManager em) {
        this.metamodel = em.getMetamodel();
    }

    /**
     * Leaves the attribute out of every default group, whatever type it is reached from.
     *
     * @return this
     */
    public synchronized CopyGroupFactory2 excludeAttribute(Attribute<?, ?> attribute) {
        excluded.add(attribute);
        for (TypedCopyGroup group : groups.values()) {
            if (appliesTo(attribute, group.getEntityType())) {
                group.removeAttribute(attribute.getName());
            }
        }
        return this;
    }

    /**
     * @return the default group of the type, shared: changes to it change what every later
     * newInstance returns
     */
    public synchronized TypedCopyGroup getGroup(Class<?> type) {
        TypedCopyGroup group = groups.get(type);
        if (group == null) {
            group = new TypedCopyGroup(true, type);
            // registered before it is filled, so relationship cycles reach this same group
            groups.put(type, group);
            fill(group);
        }
        return group;
    }

    /**
     * @return a deep copy of the default group of the type, free to change
     */
    public synchronized TypedCopyGroup newInstance(Class<?> type) {
        return (TypedCopyGroup) getGroup(type).clone();
    }

    private void fill(TypedCopyGroup group) {
        Class<?> type = group.getEntityType();
        Set<String> added = new LinkedHashSet<>();
        for (ManagedType<?> mt : managedTypes(type)) {
            for (Attribute<?, ?> attribute : mt.getAttributes()) {
                String name = attribute.getName();
                if (added.contains(name) || isExcluded(attribute)) {
                    continue;
                }
                added.add(name);
                Class<?> target = relationshipTarget(attribute);
                if (target != null) {
                    group.addAttribute(attribute, getGroup(target));
                } else {
                    group.addAttribute(attribute);
                }
            }
        }
        log.trace("Built default copy group {}", group);
    }

    /**
     * The managed type of the class and those of its managed subclasses.
     */
    private List<ManagedType<?>> managedTypes(Class<?> type) {
        List<ManagedType<?>> ret = new ArrayList<>();
        for (ManagedType<?> mt : metamodel.getManagedTypes()) {
            if (mt.getJavaType() != null && type.isAssignableFrom(mt.getJavaType())) {
                if (mt.getJavaType() == type) {
                    ret.add(0, mt);
                } else {
                    ret.add(mt);
                }
            }
        }
        if (ret.isEmpty()) {
            throw new IllegalArgumentException(type + " is not a managed type");
        }
        return ret;
    }

    /**
     * @return the related entity class, null if the attribute is no relationship to an entity
     */
    private static Class<?> relationshipTarget(Attribute<?, ?> attribute) {
        switch (attribute.getPersistentAttributeType()) {
            case MANY_TO_ONE:
            case ONE_TO_ONE:
            case ONE_TO_MANY:
            case MANY_TO_MANY:
                break;
            default:
                return null;
        }
        Type<?> target = attribute instanceof PluralAttribute ? ((PluralAttribute<?, ?, ?>) attribute).getElementType() : ((SingularAttribute<?, ?>) attribute).getType();
        if (target.getPersistenceType() != Type.PersistenceType.ENTITY) {
            return null;
        }
        return target.getJavaType();
    }

    private boolean isExcluded(Attribute<?, ?> attribute) {
        for (Attribute<?, ?> ex : excluded) {
            if (ex.getName().equals(attribute.getName())) {
                Class<?> exOwner = ex.getDeclaringType().getJavaType();
                Class<?> owner = attribute.getDeclaringType().getJavaType();
                if (exOwner.isAssignableFrom(owner) || owner.isAssignableFrom(exOwner)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the exclusion concerns a group of the given type: the attribute's type is the group
     * type, one of its superclasses or one of its subclasses.
     */
    private static boolean appliesTo(Attribute<?, ?> attribute, Class<?> groupType) {
        Class<?> owner = attribute.getDeclaringType().getJavaType();
        return owner.isAssignableFrom(groupType) || groupType.isAssignableFrom(owner);
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder("CopyGroupFactory2{excluded=[");
        boolean first = true;
        for (Attribute<?, ?> ex : excluded) {
            sb.append(first ? "" : ", ").append(ex.getDeclaringType().getJavaType().getSimpleName()).append('.').append(ex.getName());
            first = false;
        }
        sb.append("]");
        for (TypedCopyGroup group : groups.values()) {
            sb.append("\n  ").append(group);
        }
        return sb.append('}').toString();
    }
}
