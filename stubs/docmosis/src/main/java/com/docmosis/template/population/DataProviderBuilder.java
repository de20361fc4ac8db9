/* Stand-in for Docmosis (com.docmosis.template.population.DataProviderBuilder; commercial engine, not available): only the members yam calls. */
package com.docmosis.template.population;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects named values and Java beans. A field "a.b.c" takes "a" from the named values, else from the
 * first unnamed bean with a property "a", then follows bean properties (or map keys) "b" and "c".
 */
public class DataProviderBuilder {

    private static final Logger log = LoggerFactory.getLogger(DataProviderBuilder.class);

    private final Map<String, Object> named = new LinkedHashMap<>();
    private final List<Object> unnamed = new ArrayList<>();

    /**
     * The bean's properties become top-level fields.
     */
    public void addJavaObject(Object bean) {
        if (bean != null) {
            unnamed.add(bean);
        }
    }

    /**
     * The object's properties become fields under the given name.
     */
    public void addJavaObject(Object object, String name) {
        named.put(name, object);
    }

    public void add(String name, String value) {
        named.put(name, value);
    }

    public DataProvider getDataProvider() {
        Map<String, Object> namedValues = new LinkedHashMap<>(named);
        List<Object> beans = new ArrayList<>(unnamed);
        return fieldName -> {
            String[] path = fieldName.split("\\.");
            Object value = null;
            boolean found = namedValues.containsKey(path[0]);
            if (found) {
                value = namedValues.get(path[0]);
            } else {
                for (Object bean : beans) {
                    if (hasProperty(bean, path[0])) {
                        value = property(bean, path[0]);
                        found = true;
                        break;
                    }
                }
            }
            for (int i = 1; found && value != null && i < path.length; i++) {
                value = property(value, path[i]);
            }
            return value == null ? null : String.valueOf(value);
        };
    }

    private static boolean hasProperty(Object bean, String name) {
        return bean instanceof Map ? ((Map<?, ?>) bean).containsKey(name) : getter(bean, name) != null;
    }

    private static Object property(Object bean, String name) {
        if (bean instanceof Map) {
            return ((Map<?, ?>) bean).get(name);
        }
        Method getter = getter(bean, name);
        if (getter == null) {
            return null;
        }
        try {
            if (!getter.canAccess(bean)) {
                getter.setAccessible(true);
            }
            return getter.invoke(bean);
        } catch (ReflectiveOperationException | RuntimeException e) {
            log.warn("Could not read property {} of {}", name, bean.getClass().getName(), e);
            return null;
        }
    }

    private static Method getter(Object bean, String name) {
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                if (pd.getName().equals(name)) {
                    return pd.getReadMethod();
                }
            }
        } catch (IntrospectionException e) {
            log.warn("Could not introspect {}", bean.getClass().getName(), e);
        }
        return null;
    }
}
