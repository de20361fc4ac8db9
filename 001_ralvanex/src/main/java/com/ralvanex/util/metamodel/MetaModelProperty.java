package com.ralvanex.util.metamodel;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Describes one bean property: declaring type, value type (never a primitive) and name.
 *
 * Nothing checks that the property exists; the reading methods tolerate beans whose runtime
 * class lacks it.
 */
public abstract class MetaModelProperty {

    private final Class<?> declaringType;
    private final Class<?> type;
    private final String name;

    protected MetaModelProperty(Class<?> declaringType, Class<?> type, String name) {
        this.declaringType = declaringType;
        this.type = type;
        this.name = name;
    }

    public Class<?> getDeclaringType() {
        return declaringType;
    }

    /**
     * @return the value type
     */
    public Class<?> getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * @return true if the bean is non-null and its runtime class has a getter for the property
     */
    public boolean isReadable(Object bean) {
        return bean != null && PropertyUtils.isReadable(bean, name);
    }

    /**
     * @return true if the bean is non-null and its runtime class has a setter for the property
     */
    public boolean isWritable(Object bean) {
        return bean != null && PropertyUtils.isWriteable(bean, name);
    }

    /**
     * @return the property value, null if the bean is null or lacks the property
     */
    public Object get(Object bean) {
        if (!isReadable(bean)) {
            return null;
        }
        try {
            return PropertyUtils.getSimpleProperty(bean, name);
        } catch (InvocationTargetException e) {
            throw wrap(e.getCause());
        } catch (IllegalAccessException | NoSuchMethodException e) {
            throw new IllegalStateException("Cannot read " + this + " of " + bean, e);
        }
    }

    /**
     * Sets the property value.
     *
     * @throws IllegalArgumentException if the bean has no setter for the property
     */
    public void set(Object bean, Object value) {
        if (!isWritable(bean)) {
            throw new IllegalArgumentException(this + " is not writable on " + bean);
        }
        try {
            PropertyUtils.setSimpleProperty(bean, name, value);
        } catch (InvocationTargetException e) {
            throw wrap(e.getCause());
        } catch (IllegalAccessException | NoSuchMethodException e) {
            throw new IllegalStateException("Cannot write " + this + " of " + bean, e);
        }
    }

    private static RuntimeException wrap(Throwable t) {
        return t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
    }

    @Override
    public String toString() {
        return declaringType.getSimpleName() + "." + name;
    }
}
