package com.ralvanex.util.reflect;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Bean property access.
 */
public final class RalvanexPropertyUtils {

    private RalvanexPropertyUtils() {
    }

    /**
     * @param bean the bean
     * @param stopClass properties declared by this class and its superclasses are left out (all
     * when it is the bean's class); when the bean is no subclass of it, only getClass is left out
     * @param includeNulls whether properties whose value is null are included
     * @return the readable properties of the bean by name
     */
    public static Map<String, Object> describe(Object bean, Class<?> stopClass, boolean includeNulls) {
        Map<String, Object> ret = new LinkedHashMap<>();
        if (bean.getClass() == stopClass) {
            return ret;
        }
        Class<?> stop = stopClass != null && stopClass.isAssignableFrom(bean.getClass()) ? stopClass : Object.class;
        try {
            BeanInfo info = Introspector.getBeanInfo(bean.getClass(), stop);
            for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
                if (pd.getReadMethod() == null) {
                    continue;
                }
                Object value = pd.getReadMethod().invoke(bean);
                if (value != null || includeNulls) {
                    ret.put(pd.getName(), value);
                }
            }
        } catch (IntrospectionException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not describe " + bean, e);
        }
        return ret;
    }

    /**
     * @param name a property name, nested ("a.b") and indexed ("a[0]") names are allowed
     * @return the property value
     * @throws IllegalArgumentException if the property can not be read
     */
    public static Object getProperty(Object bean, String name) {
        try {
            return PropertyUtils.getProperty(bean, name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not read property " + name + " of " + bean, e);
        }
    }
}
