package com.ralvanex.jfx.bind.converter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.ClassUtils;

/**
 * Registry of the default converters, keyed by their (domain type, node type) arguments. A bound
 * node with no converter of its own uses the one registered for its types.
 */
public class ConverterFactory {

    private static final List<Object[]> CONVERTERS = new CopyOnWriteArrayList<>();

    /** Domain to node by toString, for text nodes showing a non-String value. */
    private static final Converter<Object, String> TO_STRING = new Converter<Object, String>() {
        @Override
        public Object getAsDomainModelValue(Object node, String nodeModelValue) {
            throw new UnsupportedOperationException("No converter from text for " + node);
        }

        @Override
        public String getAsNodeModelValue(Object node, Object domainModelValue) {
            return domainModelValue == null ? null : domainModelValue.toString();
        }
    };

    private ConverterFactory() {
    }

    /**
     * Registers the converter under the type arguments of its Converter interface; a later one for
     * the same types wins.
     */
    public static void addConverter(Converter<?, ?> converter) {
        Type[] args = typeArguments(converter.getClass());
        CONVERTERS.add(0, new Object[]{rawType(args[0]), rawType(args[1]), converter});
    }

    /**
     * @return the registered converter whose domain type takes domainType and whose node type is
     * nodeType, else toString for String nodes, else null
     */
    public static Converter getConverter(Class<?> domainType, Class<?> nodeType) {
        Class<?> domain = ClassUtils.primitiveToWrapper(domainType);
        for (Object[] c : CONVERTERS) {
            if (((Class<?>) c[0]).isAssignableFrom(domain) && nodeType.isAssignableFrom((Class<?>) c[1])) {
                return (Converter) c[2];
            }
        }
        return nodeType == String.class ? TO_STRING : null;
    }

    private static Type[] typeArguments(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == Converter.class) {
                    return ((ParameterizedType) t).getActualTypeArguments();
                }
            }
        }
        return new Type[]{Object.class, Object.class};
    }

    private static Class<?> rawType(Type t) {
        if (t instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) t).getRawType();
        }
        return t instanceof Class ? (Class<?>) t : Object.class;
    }
}
